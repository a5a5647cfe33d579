package com.vc.intent;

/** The details of a peer were updated. */
public class EventPeerDetailesUpdated {
}
