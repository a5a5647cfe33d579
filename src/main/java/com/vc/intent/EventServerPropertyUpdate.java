package com.vc.intent;

/** New server properties have arrived. */
public class EventServerPropertyUpdate {
}
