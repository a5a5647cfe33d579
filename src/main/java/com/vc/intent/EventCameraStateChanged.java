package com.vc.intent;

/** The local camera was switched on or off. */
public class EventCameraStateChanged {
}
