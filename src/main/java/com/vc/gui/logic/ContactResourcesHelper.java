/*
 * Picks a status icon for a peer: offline whenever isOnline is false, otherwise by PeerStatus
 * type.
 */
package com.vc.gui.logic;

import com.vc.data.enums.PeerStatus;
import com.vc.interfaces.ContactResources;
import com.vc.videochat.R;

public class ContactResourcesHelper implements ContactResources {
    private static final String TAG = "ContactResourcesHelper";
    private static final int STATUS_ONLINE = R.drawable.tc_ic_status_online;
    private static final int STATUS_BUSY = R.drawable.tc_ic_status_busy;
    private static final int STATUS_CONFERENCE = R.drawable.tc_ic_status_conference;
    private static final int STATUS_OFFLINE = R.drawable.tc_ic_status_offline;

    @Override
    public int getStatusResId(int status, boolean isOnline) {
        if (!isOnline) {
            return STATUS_OFFLINE;
        }
        // PUBLIC, VIP_PUBLIC and MULTIHOST share the conference icon; any type not listed falls
        // back to the offline icon, as an offline peer does.
        switch (PeerStatus.getType(status)) {
            case ONLINE:
                return STATUS_ONLINE;
            case BUSY:
                return STATUS_BUSY;
            case PUBLIC:
            case VIP_PUBLIC:
            case MULTIHOST:
                return STATUS_CONFERENCE;
            default:
                return STATUS_OFFLINE;
        }
    }
}
