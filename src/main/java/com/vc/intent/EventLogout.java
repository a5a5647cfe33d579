package com.vc.intent;

/** The user has been logged out. */
public class EventLogout {
}
