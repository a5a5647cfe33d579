/*
 * Chooses notification icons by kind: calls get the incoming, outgoing or missed icon, chat and
 * sent messages share the chat icon, new contacts get the add-contact icon, and app state, logout
 * and failed autologin get the launcher icon.
 */
package com.vc.gui.logic;

import com.vc.interfaces.StatusBarResources;
import com.vc.videochat.R;

public class StatusBarResourcesHelper implements StatusBarResources {
    private static final String TAG = "StatusBarResourcesHelper";

    @Override
    public int getIconId(StatusBarResource resource) {
        // The default branch catches any constant not listed, so such a kind also gets the
        // launcher icon.
        switch (resource) {
            case INCOMING_CALL:
                return R.drawable.tc_ic_call_in;
            case OUTGOING_CALL:
                return R.drawable.tc_ic_call_out;
            case MISSED_CALL:
                return R.drawable.tc_ic_call_missed;
            case CHAT_MESSAGE:
            case SENT_MESSAGES:
                return R.drawable.tc_im_btn_chat_dialog;
            case NEW_CONTACTS:
                return R.drawable.tc_im_btn_add_contact_dialog;
            case APP_STATE:
            case LOGOUT:
            case AUTOLOGIN_FAILED:
            default:
                return R.drawable.tc_launcher_icon;
        }
    }

    /** NotifyHelper decodes the large icon with BitmapFactory, so it must be a raster: the launcher icon. */
    @Override
    public int getBigIconId(StatusBarResource resource) {
        return R.drawable.tc_launcher_icon;
    }
}
