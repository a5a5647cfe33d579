/*
 * Lists online contacts, excluding the local user, so they can be added to a conference.
 * setItemClickBehavior must pick a listener before binding. The small-screen listener invites the
 * clicked peer through the JNI manager. The full-screen listener toggles the peer in `selected`
 * and in the profile's conference interlocutors, and updates the row highlight. Both listeners
 * share a 500 ms repeat-click guard. updateContacts reloads the rows and rebuilds `selected` from
 * the profile, and status updates either reload the rows or remove one.
 */
package com.vc.gui.logic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.logic.listview.AddUserViewHolder;
import com.vc.gui.logic.listview.ContactAbRow;
import com.vc.interfaces.ContactHolder;
import com.vc.interfaces.ContactRow;
import com.vc.interfaces.observer.OnRecyclerViewItemClickListener;
import com.vc.utils.contacts.ContactsManager;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AddUsersToConferenceRecyclerAdapter extends RecyclerView.Adapter<AddUserViewHolder> {
	private static final String TAG = "AddUsersToConferenceRecyclerAdapter";

	private final List<ContactRow> rows = new ArrayList<>();
	private RecyclerView mRecyclerView;

	private OnRecyclerViewItemClickListener mItemClickListener;

	public static final int FULL_SCREEN_CLICK_BEHAVIOR = 1;
	public static final int SMALL_SCREEN_CLICK_BEHAVIOR = 2;
	/**
	 * Shared by both listeners; lastTag is used only by the small-screen listener and lastPosition
	 * only by the full-screen one.
	 */
	private long lastPeerClickTime;
	private Object lastTag;
	private int lastPosition = -1;

	private final OnRecyclerViewItemClickListener onSmallScreenItemClickListener = new OnRecyclerViewItemClickListener() {
		@Override
		public void onItemClicked(View v, int idx, long id) {
			Object tag = v.getTag();
			if(tag == null) {
				return;
			}

			long currentTime = System.currentTimeMillis();
			long timespan = currentTime - lastPeerClickTime;
			// A click on the same tag within 500 ms of the previous click is ignored. For example,
			// clicks at 1000 and 1400 ms drop the second, while clicks at 1000 and 1600 ms process
			// both.
			boolean stateProcessed = ((timespan <= 500) && (lastTag.equals(tag)));

			if(!stateProcessed && (tag instanceof ContactHolder)) {
				ContactHolder contactHolder = (ContactHolder) tag;
				int viewType = contactHolder.getViewType();

				// Only type 0 acts, and AddUserViewHolder always reports 0.
				if(viewType == 0) {
					String contactId = Objects.requireNonNull(contactHolder.getContactId());
					App.getManagers().getAppLogic().getJniManager().InvitePeer(contactId);
				}
			}

			// These update even for ignored clicks, so a burst with every gap at or under 500 ms
			// stays suppressed until a longer pause.
			lastTag = tag;
			lastPeerClickTime = currentTime;
		}

		@Override
		public boolean onItemLongClicked(View v, int pos, long id) {
			return true;
		}
	};

	private List<String> selected = new ArrayList<>();

	private final OnRecyclerViewItemClickListener onFullScreenItemClickListener = new OnRecyclerViewItemClickListener() {
		@Override
		public void onItemClicked(View v, int idx, long id) {
			long currentTime = System.currentTimeMillis();
			long timespan = currentTime - lastPeerClickTime;
			// Here the guard compares adapter positions rather than tags.
			boolean stateProcessed = ((timespan <= 500) && (idx == lastPosition));

			if (!stateProcessed) {
				if (v.getTag() instanceof AddUserViewHolder
						&& !selected.contains(((AddUserViewHolder) v.getTag()).getContactId())) {
					// The profile uses the id of the row at idx, while `selected` uses the
					// holder's bound id; both match while positions are current.
					MyProfile.getContacts().addConferenceInterlocutor(getContactId(idx));
					selected.add(((AddUserViewHolder) v.getTag()).getContactId());
					((AddUserViewHolder) v.getTag()).hightLightItem();
				}else{
					MyProfile.getContacts().removeConferenceInterlocutor(getContactId(idx));
					selected.remove(((AddUserViewHolder) v.getTag()).getContactId());
					((AddUserViewHolder) v.getTag()).unHightLightItem();

				}
			}

			lastPosition = idx;
			lastPeerClickTime = currentTime;
		}

		@Override
		public boolean onItemLongClicked(View v, int pos, long id) {
			return true;
		}
	};

	/**
	 * Returns the live list, so the caller's changes affect highlighting on the next bind.
	 */
	public List<String> getSelected() {
		return selected;
	}

	public AddUsersToConferenceRecyclerAdapter() {
		// Rows load immediately, but no listener is set yet, so setItemClickBehavior must follow
		// before the first bind.
		updateContacts();
	}

	public static List<PeerDescription> getAvailableInConferenceList() {
		List<String> list = MyProfile.getContacts().updateConferenceInterlocutors();
		return MyProfile.getContacts().getImageOfContactsIn(list, PeerStatus.ONLINE.toInt()).getPeerList();
	}

	@Override
	public AddUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tc_contact_ab, parent, false);
		return new AddUserViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AddUserViewHolder holder, int position) {
		if (mItemClickListener != null) {
			holder.initView(rows.get(position).getPeerDesc().getId(), mItemClickListener);
		} else {
			// Binding fails fast when no click behavior was chosen.
			throw new IllegalArgumentException("At first You must invoke  setItemClickListener()");
		}
		// Holders are recycled, so the background is set on every bind; otherwise a reused view
		// would keep the previous row's highlight.
		if (selected.contains(holder.getContactId())) {
			holder.hightLightItem();
		} else {
			holder.unHightLightItem();
		}
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.mRecyclerView = recyclerView;
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Any other value leaves the current listener unchanged.
	 */
	public void setItemClickBehavior(int type) {
		switch (type) {
			case FULL_SCREEN_CLICK_BEHAVIOR:
				mItemClickListener = onFullScreenItemClickListener;
				break;
			case SMALL_SCREEN_CLICK_BEHAVIOR:
				mItemClickListener = onSmallScreenItemClickListener;
				break;

		}
	}


	public void updateContacts() {
		// makes data of contacts online
		MyProfile.getContacts().update();
		// The contact store is refreshed first, so this list reflects current statuses.
		List<PeerDescription> online = ContactsManager.getAvailableOnline();

		Collections.sort(online);

		List<ContactRow> newRows =  new ArrayList<>();
		final String myId = MyProfile.getMyId();
		for(PeerDescription peer : online) {
			if(!peer.getId().equalsIgnoreCase(myId)) {
				ContactAbRow row = new ContactAbRow(peer, "", "");
				newRows.add(row);
			}
		}

		List<PeerDescription> in = getAvailableInConferenceList();
		// Rebuilt from the profile, so selection follows the profile's interlocutor list after
		// each reload.
		selected.clear();
		for (int j = 0; j < in.size(); j++) {
			selected.add(in.get(j).getId());
		}


		rows.clear();
		rows.addAll(newRows);

		notifyDataSetChanged();
	}

	public void updateStatuses(HashMap<String, Integer> statuses) {
		for (Map.Entry<String, Integer> entry : statuses.entrySet()) {
			updateStatus(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * An online status reloads everything, because the peer's sorted position is unknown here. Any
	 * other status removes the first row with that id, and an id that is not listed is ignored.
	 * `selected` is not changed on removal.
	 */
	private void updateStatus(String id, int status) {
		if (status == PeerStatus.ONLINE.toInt()) {
			updateContacts();
		} else {
			for (int i = 0; i < getItemCount(); i++) {
				if (getContactId(i).equals(id)) {
					rows.remove(i);
					notifyItemRemoved(i);
					break;
				}
			}
		}
	}

	public String getContactId(int idx) {
		ContactRow row = rows.get(idx);
		PeerDescription desc = row.getPeerDesc();
		return desc.getId();
	}

}
