package com.vc.interfaces;

/** Drawables for contacts. */
public interface ContactResources {

    /** The drawable id of the status icon for a peer status. */
    int getStatusResId(int status, boolean isOnline);
}
