/*
 * Empty marker class with no state; its type is the whole message.
 */
package com.vc.intent;

public class EventSocialNetworkInfoRecieved {
}
