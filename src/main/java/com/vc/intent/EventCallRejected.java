package com.vc.intent;

/** The current outgoing or incoming call was rejected or dropped before the conference started. */
public class EventCallRejected {
}
