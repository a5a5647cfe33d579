package com.vc.intent;

/** The social network manifest has been received. */
public class EventSocialNetworkInfoRecieved {
}
