/*
 * Small-screen variant of the add-users-to-conference panel. It sizes its root as a full-height
 * panel pinned to the parent's right edge and gives the contact list its background and click
 * behavior. It reloads contacts on resume or when update is called, and re-applies the sizing on
 * configuration changes.
 */
package com.vc.gui.fragments;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vc.gui.logic.adapters.AddUsersToConferenceRecyclerAdapter;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public class AddUsersToConferenceSmallFragment extends AddUsersToConferenceAbstractFragment {
	private static final boolean PRINT_LOG = false;
	protected static final String TAG = AddUsersToConferenceSmallFragment.class.getSimpleName();
	final int mMagin = MeasurementsHelper.dimenToPx(R.dimen.conference_manage_button_width);
	final int mMaginBottom = MeasurementsHelper.dimenToPx(R.dimen.conference_add_list_bottom_margin);
	private final int mMinWidth = MeasurementsHelper.dimenToPx(R.dimen.conference_min_add_user_list_width);

	@Override
	protected void setupUI(View v) {
		updateLayoutParams(v);
		super.setupUI(v);
		getContactList().setBackgroundResource(R.drawable.tc_bg_add_user_to_conference);

		getAdapter().setItemClickBehavior(AddUsersToConferenceRecyclerAdapter.SMALL_SCREEN_CLICK_BEHAVIOR);
	}

	private void updateLayoutParams(View v){
		// Half of the x value from getRialSize is the preferred width, so a screen x of 1080 gives
		// 540.
		int minContactListWidth = DeviceScreenInfo.getRialSize().x / 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.topMargin = mMagin;
		layoutParams.bottomMargin = mMaginBottom;

		// The larger of the two widths wins: with mMinWidth at 600 px, a 540 px half-width becomes
		// 600, while a 1280 px screen keeps 640.
		if(minContactListWidth > mMinWidth)
			layoutParams.width = minContactListWidth;
		else
			layoutParams.width = mMinWidth;

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		v.setLayoutParams(layoutParams);
	}

	public void update() {
		TraceHelper.printTraceMethodNameIfNeed();

		// Calls made while paused are not lost, because onResume calls update itself.
		if (!isResumed()){
			return;
		}

		// The first visible row is saved before the data changes and restored afterwards with
		// offset 0. This keeps the list from jumping back to the top when the contacts are
		// reloaded.
		int position = getLinearLayoutManager().findFirstVisibleItemPosition();
		getAdapter().updateContacts();
		getAdapter().notifyDataSetChanged();
		getLinearLayoutManager().scrollToPositionWithOffset(position, 0);
	}

	@Override
	public void onResume() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onResume();
		update();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onConfigurationChanged(newConfig);
		// getView is null before the view is created and after it is destroyed, so the resize is
		// skipped then.
		if (getView() != null)
			updateLayoutParams(getView());
	}
}
