package com.vc.intent;

/** The contacts shown in the chat must be refreshed. */
public class EventRequestUpdateContactsInChat {
}
