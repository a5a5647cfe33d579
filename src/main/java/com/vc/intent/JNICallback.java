package com.vc.intent;

/** Events that report what the native renderer (SDL) applied. */
public final class JNICallback {

    private JNICallback() {
    }

    /** Screen sharing was applied or released. */
    public static class ScreenSharingEvent {

        private final boolean mIsApplied;

        public ScreenSharingEvent(boolean isApplied) {
            mIsApplied = isApplied;
        }
    }

    /** Google Cast output was applied or released. */
    public static class GoogleCastEvent {

        private final boolean mIsApplied;

        public GoogleCastEvent(boolean isApplied) {
            mIsApplied = isApplied;
        }
    }
}
