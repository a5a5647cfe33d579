/*
 * Empty marker class with no state; only its type carries meaning.
 */
package com.vc.intent;

public class EventRequestUpdateContactsInChat {
}
