package com.vc.intent;

/** The camera capture mode (size or orientation) changed, so the self-view must be laid out again. */
public class EventCaptureModeChanged {
}
