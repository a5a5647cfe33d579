/*
 * Hosts an SDLSurface as the fragment's whole view and keeps the window in immersive full screen
 * while it is shown. The surface is created in onCreateView, paused and resumed with the fragment,
 * and given a touch listener taken from the host activity in onAttach. setRetainInstance keeps
 * this instance, and so its surface field, across activity re-creation, which is why onAttach and
 * onDetach hand the listener to, and clear it from, an existing surface. hideSystemUI runs on
 * resume, on every system UI visibility change, and on KitKat and later shortly after the soft
 * keyboard shows or hides.
 */
package com.vc.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.views.opengl.SDLSurface;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.ViewUtils;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public class SDLFragment extends Fragment {
	protected static final String TAG = SDLFragment.class.getSimpleName();
	/**
	 * Read once when the class is loaded, so later changes to the debug config do not change
	 * logging here.
	 */
	private static final boolean PRINT_LOG = App.getConfig().isDebug;

	/**
	 * Created in onViewCreated only on KitKat and later and stays null otherwise, which
	 * onDestroyView checks.
	 */
	private ViewUtils.KeyboardStateHandler mKeyboardStateHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (PRINT_LOG) Log.i(TAG, "onCreateView");
	    // Needs a non-null container, since the surface takes its Context from it; each call
	    // replaces any earlier surface.
	    mSDLSurface = new SDLSurface(container.getContext());
	    // onAttach has normally run by now, so the activity's listener, or null if the activity is
	    // not an OnTouchListener, goes onto the new surface.
	    mSDLSurface.setCustomOnTouchListener(mSDLTouchListener);

		int callersInConference = MyProfile.getConferenceInterlocutors().getImageOfContacts().size();
		boolean isP2PCall = App.getManagers().getAppLogic().getConferenceManager().isP2PCall();

		// Example: a group call (not P2P) whose interlocutor list holds one contact image gives
		// size 1, so the conference_empty toast shows; a P2P call never shows it.
		if(!isP2PCall && callersInConference <= 1){
			Toast.makeText(getActivity(), R.string.conference_empty, Toast.LENGTH_LONG).show();
		}

		return mSDLSurface;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onViewCreated(view, savedInstanceState);
		if (PRINT_LOG) Log.i(TAG, "onViewCreated()");

		// The same version check guards the teardown in onDestroyView.
		if(OsVersionInfo.hasKitKat()){
			mKeyboardStateHandler = new ViewUtils.KeyboardStateHandler(view);
			mKeyboardStateHandler.setKeyboardStateListener(mKeyboardStateListener);
			mKeyboardStateHandler.startHandleKeyboardState();
		}
	}

	@Override
	public void onResume() {
	    if (PRINT_LOG) Log.i(TAG, "onResume()");
	    super.onResume();
	    // mSDLSurface was set in onCreateView, which runs before onResume.
	    mSDLSurface.onResume();
		// Registered again on each resume; the setter replaces the decor view's earlier listener
		// instead of adding a second one.
		initSystemUIListener();
		hideSystemUI();
	}

	private void initSystemUIListener() {
		if (OsVersionInfo.hasHoneycomb()){
			getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Any visibility change, such as bars brought back by a swipe, is answered by
					// hiding them again.
					hideSystemUI();
				}
			});
		}
	}

	private void hideSystemUI() {
		Activity activity = getActivity();
		// Visibility and keyboard callbacks can arrive when the fragment has no activity, and then
		// nothing is changed.
		if (activity == null ) return;

		// Below KitKat this method does nothing, so on those versions the listener from
		// initSystemUIListener causes no change.
		if (OsVersionInfo.hasKitKat()) {
			activity.getWindow().getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_FULLSCREEN);

			// This second call sets the whole flag set again and replaces the first; it adds
			// IMMERSIVE_STICKY, so bars revealed by a swipe hide again on their own.
			activity.getWindow().getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onPause() {
	    if (PRINT_LOG) Log.i(TAG, "onPause()");
	    super.onPause();
	    // Pairs with onResume so the surface's own pause and resume follow the fragment's.
	    mSDLSurface.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (PRINT_LOG) Log.i(TAG, "onConfigurationChanged(newConfig) newConfig " + newConfig.toString());
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onHiddenChanged(isHidden);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		if (PRINT_LOG) Log.i(TAG, "onInflate()");
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (PRINT_LOG) Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		log("onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		log("onStart()");
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		log("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		log("onStop()");
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onLowMemory();
	}

	@Override
	public void onDestroyView() {
		// Matches the condition under which the handler was started; stopping it and clearing its
		// listener keeps keyboard events from reaching a destroyed view.
		if(OsVersionInfo.hasKitKat() && mKeyboardStateHandler != null){
			mKeyboardStateHandler.stopHandleKeyboardState();
			mKeyboardStateHandler.setKeyboardStateListener(null);
		}

		log("onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		log("onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		log("onDetach()");
		super.onDetach();
		// The retained instance and its surface can outlive this activity, so the activity's
		// listener is dropped from both the field and the surface.
		mSDLTouchListener = null;

		if(mSDLSurface != null){
			mSDLSurface.setCustomOnTouchListener(null);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDestroyOptionsMenu() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onDestroyOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		return super.onContextItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		log("onAttach");
		// Runs on every attach. Because the instance is retained, mSDLSurface may already exist
		// from an earlier activity, hence the null check below.
		setRetainInstance(true);
		super.onAttach(activity);

		// An activity that is not an OnTouchListener leaves the field as it is, which is null
		// after an earlier onDetach.
		if(activity instanceof View.OnTouchListener){
			mSDLTouchListener = (View.OnTouchListener) activity;
			if(mSDLSurface != null){
				mSDLSurface.setCustomOnTouchListener(mSDLTouchListener);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		log("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	private void log(String s) {
		if (PRINT_LOG) Log.i(TAG, s);
	}

	/**
	 * Created in onCreateView and replaced on each call; null only before the first view is made.
	 */
	private SDLSurface mSDLSurface;
	private View.OnTouchListener mSDLTouchListener;
	private ViewUtils.KeyboardStateListener mKeyboardStateListener = new ViewUtils.KeyboardStateListener() {

		@Override
		public void onKeyboardStateChanged(boolean visible) {
			// getView must be non-null here, which holds while the keyboard handler runs between
			// onViewCreated and onDestroyView; the bars are hidden again 100 ms after each
			// keyboard change.
			getView().postDelayed(()-> hideSystemUI(), 100);
		}
	};
}
