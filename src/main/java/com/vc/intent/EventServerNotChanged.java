package com.vc.intent;

/** The server to connect to is the one already in use. */
public class EventServerNotChanged {
}
