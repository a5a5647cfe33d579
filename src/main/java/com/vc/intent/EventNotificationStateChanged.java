package com.vc.intent;

/** A status-bar notification was cleared. */
public class EventNotificationStateChanged {
}
