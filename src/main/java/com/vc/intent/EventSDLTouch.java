/*
 * Empty marker class with no fields or methods; its type is the message.
 */
package com.vc.intent;

public class EventSDLTouch {
}
