/*
 * Wraps a PeerDescription as a list row with a fixed view type of 0, a text target and replacement
 * pair, and a mutable show-menu flag. The peer and both texts are final. The single-argument
 * constructor uses empty strings for the two texts, and both constructors start with the menu
 * hidden.
 */
package com.vc.gui.logic.listview;

import com.vc.data.contacts.PeerDescription;
import com.vc.interfaces.ContactRow;

public class ContactAbRow implements ContactRow {

    private final PeerDescription mPeer;
    private final String mTextTarget;
    private final String mTextReplacement;
    /**
     * Public and also reachable through setShowMenuFlag, so either path changes the same state.
     */
    public boolean isShowMenu;

    public ContactAbRow(PeerDescription peer) {
        mPeer = peer;
        mTextTarget = "";
        mTextReplacement = "";
        isShowMenu = false;
    }

    public ContactAbRow(PeerDescription peer,
                        String textTarget,
                        String textReplacement) {

        mPeer = peer;
        mTextTarget = textTarget;
        mTextReplacement = textReplacement;
        isShowMenu = false;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public PeerDescription getPeerDesc() {
        return mPeer;
    }

    @Override
    public boolean getShowMenuFlag() {
        return isShowMenu;
    }

    @Override
    public void setShowMenuFlag(boolean newState) {
        isShowMenu = newState;
    }

    /**
     * Fails if the row was built with a null peer.
     */
    public String getPeerId() {
        return mPeer.getId();
    }

}
