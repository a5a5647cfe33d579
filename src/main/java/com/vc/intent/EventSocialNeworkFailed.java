/*
 * Empty marker class with no fields; receivers can tell it apart only by type.
 */
package com.vc.intent;

public class EventSocialNeworkFailed {
}
