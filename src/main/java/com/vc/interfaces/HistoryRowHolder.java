/*
 * pushData returns a HistoryRowHolder, which allows calls to be chained after filling.
 */
package com.vc.interfaces;

import com.vc.data.enums.CallTypes;

public interface HistoryRowHolder {

    HistoryRowHolder pushData(String peerId, long dateTime, String chatMsg, CallTypes callType);
}
