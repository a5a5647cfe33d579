package com.vc.intent;

/** The postponed status-update task has run. */
public class EventScheduledFutureCompleted {
}
