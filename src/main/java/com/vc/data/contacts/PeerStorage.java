/*
 * Keeps the in-memory list of peers that the jni layer reports, plus a separate singleton list of
 * conference interlocutor ids. The peer list sits in an AtomicReference. fillContactsList, update
 * and clear swap in a whole new list, while addNewPeer and delete edit the current list in place.
 * Most read methods either scan the current list or wrap cloned entries, so callers cannot change
 * stored peers. waitForAdd and waitForDelete stamp a request time and id, and update clears the
 * matching time when a refresh grows or shrinks the list.
 */
package com.vc.data.contacts;

import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.PeerStatus;
import com.vc.utils.LibUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class PeerStorage
{
    private static final String TAG = "PeerStorage";
    private static final boolean CHECK_CONTACTS_FROM_JNI = false;

    /**
     * Each method reads the reference once, so a loop already running keeps walking the old list
     * if update or clear swaps in a new one meanwhile.
     */
    private final AtomicReference<ArrayList<PeerDescription>> mContacts = new AtomicReference<ArrayList<PeerDescription>>(new ArrayList<PeerDescription>());

    /**
     * Start times are epoch milliseconds, and 0 means no wait is pending. The reset methods clear
     * only the time, so the paired LastId fields keep the id of the latest request.
     */
    private final AtomicLong mDeleteRequestStartTime = new AtomicLong(0);
    private final AtomicLong mAddRequestStartTime = new AtomicLong(0);
    private final AtomicReference<String> mDeleteRequestLastId = new AtomicReference<String>("");
    private final AtomicReference<String> mAddRequestLastId = new AtomicReference<String>("");


    /**
     * Removes only the first entry whose id matches case-insensitively, editing the live list
     * through its iterator. An unknown id leaves the list as it is.
     */
    public void delete(final String id)
    {
        Iterator<PeerDescription> iterator = mContacts.get().iterator();
        while (iterator.hasNext())
        {
            PeerDescription contact = iterator.next();
            if (contact.getId().equalsIgnoreCase(id))
            {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Builds the peer from the name and status LibUtils reports for the id, and appends it without
     * checking for an entry with the same id.
     */
    public void addNewPeer(final String id)
    {
        String displayName = LibUtils.getInstance().getDisplayName(id);
        int status = LibUtils.getInstance().getStatus(id, true);

        PeerDescription newPeer = new PeerDescription(id, status, displayName, false);
        mContacts.get().add(newPeer);
    }

    private void resetAddWait()
    {
        mAddRequestStartTime.set(0);
    }

    /**
     * The time is cleared again only by update, when the next refresh returns more peers than
     * before.
     */
    public void waitForAdd(String id)
    {
        mAddRequestStartTime.set(System.currentTimeMillis());
        mAddRequestLastId.set(id);
    }

    private void resetDeleteWait()
    {
        mDeleteRequestStartTime.set(0);
    }

    public void waitForDelete(String id)
    {
        mDeleteRequestStartTime.set(System.currentTimeMillis());
        mDeleteRequestLastId.set(id);
    }

    /**
     * A null or empty id, or one not stored, gives a wrapper around null. A match gives a clone,
     * so edits through the wrapper never reach the stored peer.
     */
    public PeerWrapper getPeer(final String id)
    {
        PeerDescription peer = null;
        if(!TextUtils.isEmpty(id))
        {
            for (PeerDescription contact : mContacts.get())
            {
                if (contact.getId().equalsIgnoreCase(id))
                {
                    peer = contact.clone();
                    break;
                }
            }
        }
        return new PeerWrapper(peer);
    }

    /**
     * Returns the matched peer's own in-AB flag, whereas isInAb checks only presence. An unknown
     * or null id gives false.
     */
    public boolean isPeerInAb(final String id)
    {
        PeerDescription peer = null;
        for (PeerDescription contact : mContacts.get())
        {
            if (contact.getId().equalsIgnoreCase(id))
            {
                peer = contact;
                break;
            }
        }
        if (peer != null)
        {
            return peer.isInAB();
        }
        return false;
    }

    /**
     * A stored peer is queried with its stored id and false. Any other id goes to the jni call as
     * given, with true. So an id that differs from a stored one only in case is sent in the stored
     * spelling.
     */
    public int getPeerStatus(final String id)
    {
        for (PeerDescription peer : mContacts.get())
        {
            if(peer.getId().equalsIgnoreCase(id))
            {
                return App.getManagers().getAppLogic().getJniManager().GetStatus(peer.getId(), false);
            }
        }
        return App.getManagers().getAppLogic().getJniManager().GetStatus(id, true);
    }

    public int size()
    {
        return mContacts.get().size();
    }

    /**
     * Clones every peer into a new list, so the wrapper holds copies, not the stored entries.
     */
    public PeerListWrapper getImageOfContacts()
    {
        ArrayList<PeerDescription> peers = mContacts.get();
        ArrayList<PeerDescription> image = new ArrayList<PeerDescription>(peers.size());
        for (PeerDescription peer : peers)
            image.add(peer.clone());
        return new PeerListWrapper(image);
    }

    /**
     * Keeps peers absent from currentConf whose stored status equals statusOfContacts. The
     * membership check uses List.contains, so it is case-sensitive, unlike the id lookups above.
     */
    public PeerListWrapper getImageOfContacts(final List<String> currentConf, final int statusOfContacts)
    {
        final ArrayList<PeerDescription> peers = mContacts.get();
        final ArrayList<PeerDescription> image = new ArrayList<PeerDescription>(peers.size());
        for (final PeerDescription peer : peers)
        {
            if (!currentConf.contains(peer.getId()) && peer.getStatus() == statusOfContacts)
            {
                image.add(peer.clone());
            }
        }
        return new PeerListWrapper(image);
    }

    public PeerListWrapper getImageOfContacts(final int statusOfContacts)
    {
        final ArrayList<PeerDescription> peers = mContacts.get();
        final ArrayList<PeerDescription> image = new ArrayList<PeerDescription>(peers.size());
        for (final PeerDescription peer : peers)
        {
            if (peer.getStatus() == statusOfContacts)
            {
                image.add(peer.clone());
            }
        }
        return new PeerListWrapper(image);
    }

    /**
     * Mirror of the two-argument getImageOfContacts: keeps peers that are in currentConf and have
     * the given status.
     */
    public PeerListWrapper getImageOfContactsIn(final List<String> currentConf, final int statusOfContacts)
    {
        final ArrayList<PeerDescription> peers = mContacts.get();
        final ArrayList<PeerDescription> image = new ArrayList<PeerDescription>(peers.size());
        for (final PeerDescription peer : peers)
        {
            if (currentConf.contains(peer.getId()) && peer.getStatus() == statusOfContacts)
            {
                image.add(peer.clone());
            }
        }
        return new PeerListWrapper(image);
    }

    /**
     * Returns the live list, not a copy, so caller edits change the storage until the next swap.
     */
    public ArrayList<PeerDescription> getContactList()
    {
        return mContacts.get();
    }

    /**
     * Sorts a cloned image, so the stored order is untouched, and the order comes from
     * PeerDescription's natural ordering. With isShowContacts on, each peer is logged with its
     * index before and after sorting.
     */
    public PeerListWrapper getSortedImageOfContacts()
    {
        ArrayList<PeerDescription> peerList = getImageOfContacts().getPeerList();
        if(App.getConfig().isShowContacts)
        {
            final String tag = "-----------Contacts-----------";
            Log.e(tag, "origin");
            for(int i = 0; i < peerList.size(); i++)
                Log.e("" + i, peerList.get(i).toString());
            Log.e(tag, "origin");
        }

        Collections.sort(peerList);

        if(App.getConfig().isShowContacts)
        {
            final String tag = "-----------Contacts-----------";
            Log.e(tag, "sorted");
            for(int i = 0; i < peerList.size(); i++)
                Log.e("" + i, peerList.get(i).toString());
            Log.e(tag, "sorted");
        }
        return new PeerListWrapper(peerList);
    }

    public boolean isInAb(String id)
    {
        if(id != null)
        {
            for (PeerDescription contact : mContacts.get())
                if (contact.getId().equalsIgnoreCase(id))
                    return true;
        }
        return false;
    }

    /**
     * Also empties the interlocutor singleton, so both lists start fresh.
     */
    public void clear()
    {
        mContacts.set(new ArrayList<PeerDescription>());

        ConferenceInterlocutors.getInstance().clearInterlocutors();
    }

    /**
     * The new list is published only after UpdateContactList returns, so readers of mContacts see
     * either the old list or the filled one.
     */
    public void fillContactsList()
    {
        ArrayList<PeerDescription> currentContacts = new ArrayList<PeerDescription>();
        App.getManagers().getAppLogic().getJniManager().UpdateContactList(currentContacts);
        mContacts.set(currentContacts);
    }

    public void update()
    {
        // The sizes before and after decide which wait to reset. 10 peers becoming 11 calls
        // resetAddWait, 10 becoming 9 calls resetDeleteWait, and an equal count resets neither,
        // even if the ids changed.
        int oldSize = mContacts.get().size();
        ArrayList<PeerDescription> currentContacts = new ArrayList<PeerDescription>();
        App.getManagers().getAppLogic().getJniManager().UpdateContactList(currentContacts);
        mContacts.set(currentContacts);
        int newSize = currentContacts.size();
        Log.d(TAG, "update: NewSize: " + newSize + " OldSize: " + oldSize);
        if (newSize > oldSize)
        {
            MyProfile.getContacts().resetAddWait();
        }
        if (newSize < oldSize)
        {
            MyProfile.getContacts().resetDeleteWait();
        }
        if(App.getConfig().isShowContactsUpdate)
            Log.e(TAG, "update contasts. size = " + newSize +", added " + (newSize - oldSize));
    }

    // Logs display names of the contacts delivered by the jni layer
    private void checkContactsFromJni(ArrayList<PeerDescription> copyForCheck)
    {
        String strId = "ContactsArrived";
        for (int i = 0; i < copyForCheck.size(); i++)
            Log.i(strId, copyForCheck.get(i).getDisplayName());
    }

//-------Contact group members functions block start
    private List<String> getConferenceInterlocutors()
    {
        return ConferenceInterlocutors.getInstance().getInterlocutors();
    }

    /**
     * Works on a clone so that removals do not touch the shared list mid-loop, then writes the
     * result back. For [a, b] where b's jni status maps to LOGOFF, the stored list becomes [a].
     * The returned list is the singleton's live one.
     */
    public List<String> updateConferenceInterlocutors()
    {
        ArrayList<String> interlocutors = (ArrayList)ConferenceInterlocutors.getInstance().getInterlocutors().clone();

        for(Iterator<String> it = interlocutors.iterator(); it.hasNext();)
        {
            String interlocutorId = it.next();
            final PeerStatus type = PeerStatus.getType(App
                    .getManagers().getAppLogic().getJniManager().GetStatus(interlocutorId, false));
            if(PeerStatus.INVALID.equals(type) ||
                    PeerStatus.LOGOFF.equals(type) ||
                    PeerStatus.UNDEFINED.equals(type))
                it.remove();
        }

        ConferenceInterlocutors.getInstance().setInterlocutors(interlocutors);
        return getConferenceInterlocutors();
    }

    /**
     * Ids already present are skipped, so the list holds no duplicates.
     */
    public void addConferenceInterlocutor(String contactId)
    {
        ArrayList<String> interlocutors = (ArrayList)ConferenceInterlocutors.getInstance().getInterlocutors().clone();
        if(!interlocutors.contains(contactId))
        {
            interlocutors.add(contactId);
            ConferenceInterlocutors.getInstance().setInterlocutors(interlocutors);
        }
    }

    public void removeConferenceInterlocutor(String contactId)
    {
        ArrayList<String> interlocutors = (ArrayList)ConferenceInterlocutors.getInstance().getInterlocutors().clone();
        interlocutors.remove(contactId);
        ConferenceInterlocutors.getInstance().setInterlocutors(interlocutors);
    }

    public void clearConferenceInterlocutors()
    {
    }

    /**
     * Process-wide holder of interlocutor ids. The nested holder class creates the single instance
     * the first time getInstance runs.
     */
    public static class ConferenceInterlocutors
    {
        ArrayList<String> interlocutorsList = new ArrayList<String>();

        private static class SingletonHolder
        {
            private static ConferenceInterlocutors INSTANCE = new ConferenceInterlocutors();
        }

        private ConferenceInterlocutors() {
        }

        public static ConferenceInterlocutors getInstance()
        {
            return SingletonHolder.INSTANCE;
        }

        /**
         * Copies the given items instead of keeping the caller's list. A non-empty current list is
         * first replaced by a fresh one, while an empty one is appended to in place. Either way
         * the stored list ends with exactly the given items.
         */
        void setInterlocutors(ArrayList<String> interlocutorsList)
        {
            if(this.interlocutorsList.size() > 0)
                this.interlocutorsList = new ArrayList<String>();
            for(String item : interlocutorsList)
            {
                if(this.interlocutorsList != null)
                    this.interlocutorsList.add(item);
            }

        }

        ArrayList<String> getInterlocutors()
        {
            return interlocutorsList;
        }

        /**
         * Replaces the list rather than clearing it, so a list a caller got earlier from
         * getInterlocutors keeps its items.
         */
        void clearInterlocutors()
        {
            if(interlocutorsList != null)
                interlocutorsList = new ArrayList<String>();
        }
    }

}
