package com.vc.intent;

/** The conference participant list changed. */
public class EventUpdatePeerList {
}
