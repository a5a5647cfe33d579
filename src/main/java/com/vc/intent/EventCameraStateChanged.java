/*
 * Empty marker class with no state; only the type itself carries information.
 */
package com.vc.intent;

public class EventCameraStateChanged {
}
