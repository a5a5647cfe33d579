/*
 * Declares a callback for call accept and hangup events; a source-only IntDef restricts the event
 * argument to the two declared codes at compile time.
 */
package com.vc.gui.activities.contract;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface CallEventObserver {
    int ACCEPT_EVENT = 0;
    int HANGUP_EVENT = 1;

    boolean apply(@EventType int eventType);

    @IntDef({
            ACCEPT_EVENT,
            HANGUP_EVENT
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {

    }
}
