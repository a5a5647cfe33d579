/*
 * Empty marker class with no fields or methods; only its type matters.
 */
package com.vc.intent;

public class EventUpdatePeerList {
}
