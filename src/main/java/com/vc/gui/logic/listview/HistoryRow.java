/*
 * Holds one history entry: user id, time value, chat message and call type. The constructor is
 * private, so new rows come only from pushData, which ignores the receiver's own fields.
 */
package com.vc.gui.logic.listview;

import com.vc.data.enums.CallTypes;
import com.vc.interfaces.HistoryRowHolder;

public class HistoryRow implements HistoryRowHolder {

    private String   mUserId;
    private long     mDate;
    private String   mChatMsg;
    private CallTypes mCallType;

    private HistoryRow(String userId, long date, String chatMsg, CallTypes callType) {
        mUserId = userId;
        mDate = date;
        mChatMsg = chatMsg;
        mCallType = callType;
    }

	public String getUserId() {
		return mUserId;
	}

	public String getChatMsg() {
		return mChatMsg;
	}

	public CallTypes getCallType(){
	    return mCallType;
    }

    public long getDate(){
	    return this.mDate;
    }

	/**
	 * Returns a fresh row built from the arguments and leaves this instance unchanged.
	 */
	@Override
	public HistoryRow pushData(String peerId, long dateTime, String chatMsg, CallTypes callType) {

        return new HistoryRow(peerId, dateTime, chatMsg, callType);
    }
}
