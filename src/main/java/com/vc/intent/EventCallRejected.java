/*
 * Empty marker class with no fields or methods; its type is the whole message.
 */
package com.vc.intent;

public class EventCallRejected {
}
