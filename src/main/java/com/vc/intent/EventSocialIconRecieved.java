package com.vc.intent;

/** The social network icons have been downloaded. */
public class EventSocialIconRecieved {
}
