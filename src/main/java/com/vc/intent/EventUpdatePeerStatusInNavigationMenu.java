package com.vc.intent;

/** The peer statuses in the navigation menu must be refreshed. */
public class EventUpdatePeerStatusInNavigationMenu {
}
