package com.vc.intent;

/** A camera open/close/switch task has finished. */
public class EventCameraTaskFinished {
}
