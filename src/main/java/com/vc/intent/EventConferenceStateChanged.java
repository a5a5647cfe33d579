package com.vc.intent;

/** The state of the current conference changed. */
public class EventConferenceStateChanged {
}
