/*
 * Empty marker class with no fields; its type alone carries the meaning.
 */
package com.vc.intent;

public class EventNotificationStateChanged {
}
