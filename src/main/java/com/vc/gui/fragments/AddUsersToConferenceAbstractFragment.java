/*
 * Shows a contact list for adding users to a conference: onCreateView inflates the layout and
 * setupUI wires a RecyclerView to a new adapter, a linear layout manager and a divider decoration.
 * While the fragment is resumed it listens on the default EventBus, and each status update it
 * receives is passed to the adapter. The getters return null until setupUI has run.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.gui.logic.adapters.AddUsersToConferenceRecyclerAdapter;
import com.vc.gui.logic.listview.ListItemDecoration;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class AddUsersToConferenceAbstractFragment extends Fragment {

	protected RecyclerView mContactList;
	private AddUsersToConferenceRecyclerAdapter mAdapter;
	private LinearLayoutManager mLinearLayoutManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.tc_fragment_add_contacts_to_conference, container, false);
		setupUI(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause, so status events reach the
		// adapter only while the fragment is resumed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	protected void setupUI(View v) {
		mAdapter = new AddUsersToConferenceRecyclerAdapter();
		mContactList = (RecyclerView) v.findViewById(R.id.lv_chat_contacts);
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		// These calls go through the getters, so a subclass that overrides them changes what gets
		// attached to the list.
		getContactList().setLayoutManager(getLinearLayoutManager());
		getContactList().addItemDecoration(new ListItemDecoration(getResources().getDrawable(R.drawable.tc_item_divider)));
		getContactList().setAdapter(getAdapter());
	}

	/**
	 * The greenrobot EventBus calls this on the main thread, so the adapter is updated on the UI
	 * thread; a null map or an adapter not yet built leaves the list unchanged.
	 */
	public void onEventMainThread(EventEndStatusUpdate event) {
		HashMap<String, Integer> statusMap = event.getResult();
		if (mAdapter != null && statusMap != null)
			mAdapter.updateStatuses(statusMap);
	}

	public AddUsersToConferenceRecyclerAdapter getAdapter() {
		return mAdapter;
	}

	public RecyclerView getContactList() {
		return mContactList;
	}

	public LinearLayoutManager getLinearLayoutManager(){
		return mLinearLayoutManager;
	}
}
