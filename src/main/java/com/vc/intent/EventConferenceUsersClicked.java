/*
 * Empty marker class with no state; its type alone is the signal.
 */
package com.vc.intent;

public class EventConferenceUsersClicked {
}
