package com.vc.model;

import android.util.Log;

import com.vc.app.App;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The peer search on the server ({@code FindUser}); the engine reports its end through
 * {@code ContactCallback.OnSearchFinished}, which then posts {@code EventPeerListAfterSearchUpdated}.
 */
public class SearchHandler {
    private static final String TAG = "SearchHandler";

    private final AtomicReference<String[]> mSearchResults = new AtomicReference<>(new String[0]);

    /** The search has finished: takes the engine's results as the current search list. */
    public void searchFinished() {
        String[] results = App.getManagers().getAppLogic().getJniManager().GetSearchResults();
        if (results == null) {
            results = new String[0];
        }
        mSearchResults.set(results);
        Log.i(TAG, "search finished, found " + results.length);
    }
}
