/*
 * Its private constructor blocks instances, so the class only holds two nested event types. Each
 * nested type carries one boolean applied flag set at construction.
 */
package com.vc.intent;

public final class JNICallback {

    private JNICallback() {
    }

    public static class ScreenSharingEvent {

        private final boolean mIsApplied;

        public ScreenSharingEvent(boolean isApplied) {
            mIsApplied = isApplied;
        }
    }

    public static class GoogleCastEvent {

        private final boolean mIsApplied;

        public GoogleCastEvent(boolean isApplied) {
            mIsApplied = isApplied;
        }
    }
}
