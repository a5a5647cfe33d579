/*
 * Empty marker class with no fields or methods; its type alone carries meaning.
 */
package com.vc.intent;

public class EventT9DictionaryLoaded {
}
