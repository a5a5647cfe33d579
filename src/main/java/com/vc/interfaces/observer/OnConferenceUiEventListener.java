/*
 * Callback for an action picked on a conference participant; the nested enum names the six actions
 * that can be picked.
 */
package com.vc.interfaces.observer;

import com.vc.data.contacts.PeerConference;

public interface OnConferenceUiEventListener {

    enum ConferencePeerAction {
        CHAT,
        INVITE_TO_PODIUM,
        REMOVE_FROM_PODIUM,
        KICK,
        BAN,
        ADD_TO_AB
    }

    void onConferencePeerAction(PeerConference peer, ConferencePeerAction action);
}
