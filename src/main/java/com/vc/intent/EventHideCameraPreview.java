package com.vc.intent;

/** The self-view preview must be hidden. */
public class EventHideCameraPreview {
}
