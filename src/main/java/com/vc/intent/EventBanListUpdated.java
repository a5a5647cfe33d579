/*
 * Empty marker class with no fields or methods; only its type carries meaning.
 */
package com.vc.intent;

public class EventBanListUpdated {
}
