/*
 * Tracks one round of uploading contact aliases to the server and works out which sent email
 * aliases the server reported back. sendAliases records the email-form aliases of the batch,
 * starts the native upload and marks the state SENDING. setReceivedAliases later stores the
 * server's reply and marks TASK_FINISHED. getExcludeEmails intersects the two sets to produce
 * plain emails. Each piece of state sits in an atomic field, so the send, the reply and the read
 * can happen on different threads.
 */
package com.vc.model;

import android.text.TextUtils;
import android.util.Pair;

import com.vc.app.App;
import com.vc.data.enums.SendAliasToServerState;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SendContactsHelper {

    private final static String TAG = SendContactsHelper.class.getSimpleName();

    private final boolean PRINT_LOG = false;

    /**
     * Holds the email-form subset of the most recent batch, replaced as a whole on each send; it
     * stays null until the first sendAliases call.
     */
    private final AtomicReference<HashSet<String>>  mSendedEmailAliases         = new AtomicReference<>(null);
    private final AtomicReference<HashSet<String>>  mReceivedAliases            = new AtomicReference<>(null);
    private final AtomicReference<SendAliasToServerState> mSendContactAliasesState  = new AtomicReference<>(SendAliasToServerState.IDLE);
    private final AtomicLong                        mAliasSendStartTime         = new AtomicLong();

    public void resetSendAliasToServerState() {
        mSendContactAliasesState.set(SendAliasToServerState.IDLE);
    }

    /**
     * Saves the email aliases before anything else, so getExcludeEmails compares against this
     * batch even before a reply arrives; data.first must not be null, and data.second is handed
     * unchanged to the native call. Returns true only when there is something to send.
     */
    public boolean sendAliases(Pair<String[], String[]> data) {
        boolean isNeedAttachListener;

        saveEmailAliases(data);
        if (data.first.length > 0) {
            mSendContactAliasesState.set(SendAliasToServerState.SENDING);
            mAliasSendStartTime.set(System.currentTimeMillis());
            App.getManagers().getAppLogic().getJniManager().AddToExternalContactList(data.first, data.second);
            isNeedAttachListener = true;
        } else {
            // Clearing the previous reply makes getExcludeEmails return an empty set for an empty
            // batch instead of reusing older results.
            mReceivedAliases.set(null);
            mSendContactAliasesState.set(SendAliasToServerState.TASK_FINISHED_NO_CONTACTS);
            isNeedAttachListener = false;
        }
        return isNeedAttachListener;
    }

    private void saveEmailAliases(Pair<String[], String[]> data) {
        HashSet<String> emails = new HashSet<>();
        for (String alias : data.first)
            if (alias.startsWith("#mailto:"))
                emails.add(alias);
        mSendedEmailAliases.set(emails);
    }

    public void setReceivedAliases(HashSet<String> receivedAliases) {
        mReceivedAliases.set(receivedAliases);
        mSendContactAliasesState.set(SendAliasToServerState.TASK_FINISHED);
    }

    /**
     * Returns only aliases that were both sent as email and received back, with the prefix
     * removed; for example, sent {"#mailto:u"} and received {"#mailto:u", "x"} give {"u"}. If
     * either set is null, the result is empty.
     */
    public HashSet<String> getExcludeEmails() {
        HashSet<String> excludeEmails = new HashSet<>();

        HashSet<String> mailAliases = mSendedEmailAliases.get();
        HashSet<String> receivedAliases =  mReceivedAliases.get();
        if (mailAliases != null && receivedAliases != null) {
            for (String alias : receivedAliases) {
                if (mailAliases.contains(alias)) {
                    // An alias that is only the prefix becomes an empty string and is skipped
                    // below.
                    String email = alias.replace("#mailto:", "");
                    if (!TextUtils.isEmpty(email)) {
                        excludeEmails.add(email);
                    }
                }
            }
        }
        return excludeEmails;
    }
}
