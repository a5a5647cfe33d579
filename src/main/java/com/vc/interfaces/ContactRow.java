/*
 * Row data contract: view type, peer description and a show-menu flag that can be changed.
 */
package com.vc.interfaces;

import com.vc.data.contacts.PeerDescription;

public interface ContactRow {

    int getViewType();

    PeerDescription getPeerDesc();

    boolean getShowMenuFlag();

    void setShowMenuFlag(boolean show);
}
