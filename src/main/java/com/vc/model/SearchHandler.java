/*
 * Holds the latest server search results, replacing them when a search ends.
 */
package com.vc.model;

import android.util.Log;

import com.vc.app.App;

import java.util.concurrent.atomic.AtomicReference;

/** Peer search on the server (FindUser); the engine ends it with ContactCallback.OnSearchFinished. */
public class SearchHandler {
    private static final String TAG = "SearchHandler";

    /**
     * Starts empty and never holds null, because searchFinished swaps a null answer for an empty
     * array; the atomic reference makes each new array visible to readers on other threads.
     */
    private final AtomicReference<String[]> mSearchResults = new AtomicReference<>(new String[0]);

    public void searchFinished() {
        String[] results = App.getManagers().getAppLogic().getJniManager().GetSearchResults();
        if (results == null) {
            results = new String[0];
        }
        mSearchResults.set(results);
        Log.i(TAG, "search finished, found " + results.length);
    }

    public String[] getSearchResults() {
        return mSearchResults.get();
    }
}
