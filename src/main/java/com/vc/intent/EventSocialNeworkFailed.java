package com.vc.intent;

/** Loading the social network data failed. */
public class EventSocialNeworkFailed {
}
