/*
 * Holds one PeerDescription, set once by package-private construction, and returns it unchanged.
 */
package com.vc.data.contacts;

public class PeerWrapper
{
    private final PeerDescription mPeer;

    PeerWrapper(PeerDescription peer)
    {
        mPeer = peer;
    }

    public PeerDescription getOriginPeer()
    {
        return mPeer;
    }

}
