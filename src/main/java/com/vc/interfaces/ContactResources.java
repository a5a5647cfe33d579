/*
 * Maps a status code and an online flag to an int resource id.
 */
package com.vc.interfaces;

public interface ContactResources {

    int getStatusResId(int status, boolean isOnline);
}
