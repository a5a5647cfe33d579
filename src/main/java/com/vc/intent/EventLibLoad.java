package com.vc.intent;

/** The native library has been loaded and prepared. */
public class EventLibLoad {
}
