package com.vc.intent;

/** The conference video surface was touched. */
public class EventSDLTouch {
}
