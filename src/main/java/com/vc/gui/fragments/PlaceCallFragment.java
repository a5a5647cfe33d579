/*
 * Supplies the place-call screen by inflating the tc_activity_placecall layout. Every other
 * lifecycle, menu and result callback makes a TraceHelper call with the class-wide PRINT_LOG flag
 * and then passes on to Fragment. Its only behaviour of its own is in onConfigurationChanged,
 * which inflates a fresh copy of the layout, swaps it in as the only child of the current root
 * view, and runs setupUi on it. setupUi is the single place meant for wiring widgets, and it is
 * reached both on first creation and after every such rebuild.
 */
package com.vc.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public class PlaceCallFragment extends Fragment {

	protected static final String TAG = PlaceCallFragment.class.getSimpleName();
	/**
	 * Passed to every TraceHelper call in this class, so one edit here changes the tracing for all
	 * callbacks together.
	 */
	private static final boolean PRINT_LOG = false;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		// The view returned here becomes the fragment's root; onConfigurationChanged also calls
		// this method and nests the fresh copy inside that same root.
		return  inflater.inflate(R.layout.tc_activity_placecall, null);// inflated without attaching to the container
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onViewCreated(view, savedInstanceState);
		// Initialisation goes through setupUi so the first layout and every layout rebuilt in
		// onConfigurationChanged get the same wiring.
		setupUi(view);
	}

	/**Set any initialisation here*/
	private void setupUi(View rootView) {
		// Any bindings added here must be looked up from rootView, because after a configuration
		// change it is the freshly inflated layout, not the original root.
		TraceHelper.printTraceMethodName(PRINT_LOG);

	}

	@Override
	public void onResume() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onResume();
	}

	@Override
	public void onPause() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// getView returns null when the fragment currently has no view, and in that case nothing
		// is rebuilt.
		ViewGroup container = (ViewGroup) getView();
		if (container != null) {
			// Passing null state means the new layout starts without restored view state; whatever
			// the old widgets held is discarded by the removeAllViews below.
			View rootView = onCreateView(inflater, container, null);
			// Clearing first leaves the old root as a plain container, so after N changes the
			// hierarchy is still root plus one inflated layout, not N nested copies.
			container.removeAllViews();
			container.addView(rootView);
			// Reruns initialisation on the new widgets, since anything wired to the removed layout
			// is no longer on screen.
			setupUi(rootView);
		}
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onHiddenChanged(isHidden);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onLowMemory();
	}

	@Override
	public void onDestroyView() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onDetach();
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

	/**
	 * This is the Activity overload of onAttach; like the other overrides from onHiddenChanged
	 * down, it only traces and hands off to the base class.
	 */
	@Override
	public void onAttach(Activity activity) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		TraceHelper.printTraceMethodName(PRINT_LOG);
		super.onActivityCreated(savedInstanceState);
	}



}
