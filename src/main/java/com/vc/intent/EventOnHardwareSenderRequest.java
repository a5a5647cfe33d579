package com.vc.intent;

/** The engine requested the video sender (posted in TV mode). */
public class EventOnHardwareSenderRequest {
}
