/*
 * Collects small view helpers: a clickable text that turns off the proximity screen lock, a
 * background setter that works across API levels, an animation listener with empty callbacks, and
 * KeyboardStateHandler, which watches the root view's layout to tell when the soft keyboard opens
 * or closes. The keyboard handler receives layout callbacks only between startHandleKeyboardState
 * and stopHandleKeyboardState, and it passes its listener only changes of state.
 */
package com.vc.utils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;

import com.vc.intent.ProximitySensorEvent;

import de.greenrobot.event.EventBus;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    /**
     * The proximity hint as a clickable text: a tap posts ProximitySensorEvent(false), which turns the proximity
     * screen lock off for this call. The TextView needs a LinkMovementMethod.
     */
    public static CharSequence getClickableSpan(String text) {
        final SpannableString spannable = new SpannableString(text);
        // The span covers the whole text, so a tap anywhere on it counts; EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge out of the span.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                EventBus.getDefault().post(new ProximitySensorEvent(false));
            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable background) {
        // View.setBackground exists only from API 16, so older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Gives each callback an empty body so a subclass overrides only the ones it needs.
     */
    public abstract static class AnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(boolean visible);
    }

    public static class KeyboardStateHandler {
        /**
         * Share of the root height that must be hidden to count as an open keyboard: with a 1920
         * px root the limit is 480 px, so a 1100 px visible frame (820 px hidden) reads as open
         * and a 60 px bar hidden does not.
         */
        private static final float KEYBOARD_HEIGHT_RATIO = 0.25f;

        private final View mRootView;
        private final Rect mVisibleFrame = new Rect();
        private KeyboardStateListener mListener;
        /**
         * Guards start and stop so the layout listener is never added twice or removed when
         * absent.
         */
        private boolean mIsHandling = false;
        /**
         * Starts as closed, so a first layout with no keyboard reports nothing.
         */
        private boolean mKeyboardVisible = false;

        private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int rootHeight = mRootView.getRootView().getHeight();
                // Before the first layout the root height is 0; returning then avoids comparing
                // against an empty frame.
                if (rootHeight <= 0) {
                    return;
                }
                mRootView.getWindowVisibleDisplayFrame(mVisibleFrame);
                final int hiddenHeight = rootHeight - mVisibleFrame.height();
                final boolean visible = hiddenHeight > rootHeight * KEYBOARD_HEIGHT_RATIO;
                if (visible != mKeyboardVisible) {
                    mKeyboardVisible = visible;
                    // Read once so the null check and the call see the same listener.
                    final KeyboardStateListener listener = mListener;
                    if (listener != null) {
                        listener.onKeyboardStateChanged(visible);
                    }
                }
            }
        };

        public KeyboardStateHandler(View rootView) {
            mRootView = rootView;
        }

        public void setKeyboardStateListener(KeyboardStateListener listener) {
            mListener = listener;
        }

        public void startHandleKeyboardState() {
            if (!mIsHandling) {
                mIsHandling = true;
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            }
        }

        @SuppressWarnings("deprecation")
        public void stopHandleKeyboardState() {
            if (mIsHandling) {
                mIsHandling = false;
                final ViewTreeObserver observer = mRootView.getViewTreeObserver();
                // The removal method was renamed in API 16; older releases need the deprecated
                // name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(mLayoutListener);
                } else {
                    observer.removeGlobalOnLayoutListener(mLayoutListener);
                }
            }
        }
    }
}
