package com.vc.intent;

/** The T9 contact dictionary has been built. */
public class EventT9DictionaryLoaded {
}
