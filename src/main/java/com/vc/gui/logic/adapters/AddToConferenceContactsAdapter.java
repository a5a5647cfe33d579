/*
 * Adapts online contacts for a list view. The contacts come from the profile, filtered by the
 * conference interlocutor ids and the online status code, and exclude the local user.
 * updateContacts rebuilds the rows in sorted order. Before swapping them in, it compares the old
 * and new rows by position, then sends either an invalidation or a change notification.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.logic.listview.ContactAbRow;
import com.vc.interfaces.ContactRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddToConferenceContactsAdapter  extends BaseAdapter {

    private final List<ContactRow> rows = new ArrayList<>();
    private  LayoutInflater mInflater;


    public AddToConferenceContactsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

    }

    /**
     * The conference interlocutor ids and the online status code go to the contact store, and its
     * peer list is returned; updateContacts sorts this list in place, so it must be modifiable.
     */
    public static List<PeerDescription> getAvailableNotInConferenceList() {
        ArrayList<String> list = MyProfile.getConferenceInterlocutors().getIdList();
        return MyProfile.getContacts().getImageOfContacts(list,PeerStatus.ONLINE.toInt()).getPeerList();
    }

    public void updateContacts() {
        // makes data of contacts online
        List<PeerDescription> online = getAvailableNotInConferenceList();

        // Sorting uses PeerDescription's natural order, so the rows keep the same order across
        // refreshes and the positional view-type check below stays meaningful.
        Collections.sort(online);

        List<ContactRow> newRows =  new ArrayList<>();
        final String myId = MyProfile.getMyId();
        for(PeerDescription peer : online) {
            // The local user is skipped case-insensitively, so ids "Abc" and "abc" match.
            if(!peer.getId().equalsIgnoreCase(myId)) {
                ContactAbRow row = new ContactAbRow(peer, "", "");
                newRows.add(row);

            }
        }

        // This must run before rows is cleared, because it reads the old rows.
        boolean isInvalidate = isNeedInvalidateList(rows, newRows);

        rows.clear();
        rows.addAll(newRows);

        if(isInvalidate) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }




    /**
     * Returns true when the sizes differ or any position changes view type. For example, 3 old
     * rows and 4 new ones give true, and 3 and 3 rows of type 0 give false. ContactAbRow always
     * reports type 0, so only a size change leads to invalidation.
     */
    private boolean isNeedInvalidateList(List<ContactRow> rows1, List<ContactRow> rows2) {
        boolean isNeead = true;

        if(rows1.size() == rows2.size()) {
            isNeead = false;
            for(int ii = 0; ii < rows1.size(); ++ii) {
                int pType1 = rows1.get(ii).getViewType();
                int pType2 = rows2.get(ii).getViewType();

                if(pType1 != pType2) {
                    isNeead = true;
                    break;
                }
            }
        }
        return isNeead;
    }



    @Override
    public int getItemViewType(int position) {

        ContactRow row = rows.get(position);
        return row.getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Row view types must fall in 0 to 14 to stay inside this declared count.
        return 15;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return null;
    }
}
