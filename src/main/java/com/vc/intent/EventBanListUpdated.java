package com.vc.intent;

/** The server sent a new ban list. */
public class EventBanListUpdated {
}
