/*
 * Contract for clearing and updating notifications: all at once, by NotifyType, or for peer
 * additions, chat, sent messages, call history, failed autologin and app state.
 */
package com.vc.interfaces;

import com.vc.data.NotificationsStorage;

import java.util.HashSet;

public interface INotificationsStorage extends IManagers {

    void clearAll();

    void clearPeerAddedNotify();

    void updatePeerAddedNotify(HashSet<String> peers);

    void clearChatNotify();

    void clearSentMessagesNotify();

    void clearAllCallHistoryNotify();

    void clearNotify(NotificationsStorage.NotifyType type);

    void updateAutologinFailedNotify();

    void updateAppStateNotify();

    void stopAppStateNotify();
}
