/*
 * Wraps a peer description list and returns the same list instance it was given, without copying.
 */
package com.vc.data.contacts;

import java.util.ArrayList;

public class PeerListWrapper {

    private final ArrayList<PeerDescription> mPeerList;

    public PeerListWrapper(ArrayList<PeerDescription> list) {
        mPeerList = list;
    }

    public ArrayList<PeerDescription> getPeerList() {
        return mPeerList;
    }

}
