package com.vc.intent;

/** The engine asked to show or hide the participant grid. */
public class EventConferenceUsersClicked {
}
