/*
 * Callback to call a peer, or to show its profile or call history.
 */
package com.vc.interfaces.observer;

public interface OnContactActionListener {

    void makeCall(String peerId);

    void showProfile(String peerId);

    void showCallHistory(String peerId);
}
