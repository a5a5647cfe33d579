package com.vc.utils;

import android.os.Handler;
import android.os.Message;

/** Posts enum commands to a handler: the command's ordinal goes into msg.arg1 (read back with E.values()[msg.arg1]). */
public class MessageSender<E extends Enum> {

    private static final int MSG_COMMAND = 1;

    private final Handler mHandler;

    public MessageSender(Handler handler) {
        mHandler = handler;
    }

    public boolean sendCommand(E command) {
        final Message msg = mHandler.obtainMessage(MSG_COMMAND, command.ordinal(), 0, command);
        return mHandler.sendMessage(msg);
    }

    public void removeCommands(E command) {
        mHandler.removeMessages(MSG_COMMAND, command);
    }
}
