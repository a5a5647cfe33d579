package com.vc.intent;

/** The own profile details were changed on the server. */
public class EventMyProfileDetailsUpdated {
}
