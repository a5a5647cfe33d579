package com.vc.intent;

/** The server cannot be reached. */
public class EventServerUnavailable {
}
