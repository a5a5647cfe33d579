package com.vc.intent;

/** The application state changed, so the forms to show must be chosen again. */
public class EventUpdateFormOrder {
}
