/*
 * Holds a String-to-Integer HashMap; getResult returns the same map object the constructor
 * received, not a copy.
 */
package com.vc.intent;

import java.util.HashMap;

public class EventEndStatusUpdate {

    private final HashMap<String, Integer> mResult;

    public EventEndStatusUpdate(HashMap<String, Integer> result) {
        mResult = result;
    }

    public HashMap<String, Integer> getResult() {
        return mResult;
    }
}
