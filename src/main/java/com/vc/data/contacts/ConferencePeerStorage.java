/*
 * Keeps the current list of conference peers behind an atomic reference whose list is swapped
 * whole rather than edited in place. update has the JNI manager fill a fresh list, publishes it,
 * then checks each entry. Readers take one snapshot with get and build their own result from it,
 * so a concurrent swap does not change what they iterate.
 */
package com.vc.data.contacts;

import android.util.Log;

import com.vc.app.App;
import com.vc.utils.log.TextDumpHelper;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ConferencePeerStorage {

    private static final String TAG = ConferencePeerStorage.class.getSimpleName();
    private final static boolean CHECK_CONTACTS_FROM_JNI = true;

    /**
     * Writers install a new list instead of changing the stored one, so readers can iterate a
     * snapshot without locking.
     */
    private final AtomicReference<ArrayList<PeerConference>> mContacts = new AtomicReference<>(new ArrayList<>());

    public ConferencePeerStorage() {
    }

    public int size() {
        return mContacts.get().size();
    }

    /**
     * Returns copy of contact list
     */
    public ArrayList<PeerConference> getImageOfContacts() {
        ArrayList<PeerConference> original = mContacts.get();
        ArrayList<PeerConference> result = new ArrayList<>(original.size());
        for (PeerConference c : original) {
            // Each element is cloned, so callers can edit the result without touching the stored
            // peers.
            result.add(c.clone());
        }

        return result;
    }

    /**
     * Returns a new list of strings
     */
    public ArrayList<String> getIdList() {
        ArrayList<PeerConference> contactsList = mContacts.get();
        ArrayList<String> listId = new ArrayList<>(contactsList.size());

        for (PeerConference item : contactsList) {
            listId.add(item.getPeerId());
        }

        return listId;
    }

    public void clear() {
        mContacts.set(new ArrayList<>());
    }

    /**
     * Replaces existing list with a new one (received from jni)
     */
    public void update() {
        // The old list is kept only to report its size and matching entry if a new entry is
        // rejected.
        ArrayList<PeerConference> list = mContacts.get();
        int oldSize = list.size();

        ArrayList<PeerConference> newContacts = new ArrayList<>();
        // The native side fills the empty list passed in.
        App.getManagers().getAppLogic().getJniManager().UpdateConferencePeerList(newContacts);

        TraceHelper.print(" " + TextDumpHelper.dump(newContacts));

        // The list is published before the checks, so a rejected entry is already stored when the
        // exception below is thrown.
        mContacts.set(newContacts);

        if (CHECK_CONTACTS_FROM_JNI) {
            int newSize = newContacts.size();
            for (int i = 0; i < newContacts.size(); ++i) {
                TraceHelper.print("contact " + i + " " + newContacts.get(i));

                PeerConference pd = newContacts.get(i);
                if (pd == null || pd.getPeerId() == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("bad ").append(i).append(" contact received = ").append(pd)
                            .append(". new contact list size = ").append(newSize)
                            .append(" old contact list size = ").append(oldSize);
                    // The old entry is added only when the old list reaches that index; with old
                    // size 2 and bad index 3, none is added.
                    if (i < oldSize) {
                        PeerConference oldPd = list.get(i);
                        sb.append(" old ").append(i).append(" contact = ").append(oldPd);
                    }
                    throw new IllegalArgumentException(sb.toString());
                }
            }
            if (App.getConfig().isShowContactsUpdate) {
                Log.e(TAG, "update contasts. size = " + newSize + ", added " + (newSize - oldSize));
            }
        }
    }

}
