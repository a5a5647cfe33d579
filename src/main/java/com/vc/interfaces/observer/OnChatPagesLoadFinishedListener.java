/*
 * Callback told that chat pages finished loading and whether any messages exist.
 */
package com.vc.interfaces.observer;

public interface OnChatPagesLoadFinishedListener {

    void onLoadFinished(boolean haveMessages);
}
