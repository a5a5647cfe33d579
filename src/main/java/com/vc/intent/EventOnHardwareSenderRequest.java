/*
 * Empty marker class with no state; receivers can tell it apart only by type.
 */
package com.vc.intent;

public class EventOnHardwareSenderRequest {
}
