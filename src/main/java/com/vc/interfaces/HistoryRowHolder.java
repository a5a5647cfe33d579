package com.vc.interfaces;

import com.vc.data.enums.CallTypes;

/** A row of the call / chat history. */
public interface HistoryRowHolder {

    HistoryRowHolder pushData(String peerId, long dateTime, String chatMsg, CallTypes callType);
}
