package com.vc.intent;

/** The network state changed and the internet connection should be checked. */
public class EventCheckInet {
}
