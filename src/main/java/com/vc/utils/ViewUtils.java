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

/**
 * View helpers of the call screen.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    /**
     * The proximity hint ("... Tap here if not.") as a clickable text: a tap turns the proximity screen lock
     * off for this call (posts {@code ProximitySensorEvent(false)}, which the call screen handles).
     * The TextView needs a LinkMovementMethod.
     */
    public static CharSequence getClickableSpan(String text) {
        final SpannableString spannable = new SpannableString(text);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /** An animation listener whose callbacks do nothing; override the ones needed. */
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

    /**
     * Watches the layout of a root view and reports when the soft keyboard appears or disappears: the keyboard
     * is taken as shown when the visible part of the window is smaller than the view by more than a quarter.
     */
    public static class KeyboardStateHandler {
        private static final float KEYBOARD_HEIGHT_RATIO = 0.25f;

        private final View mRootView;
        private final Rect mVisibleFrame = new Rect();
        private KeyboardStateListener mListener;
        private boolean mIsHandling = false;
        private boolean mKeyboardVisible = false;

        private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int rootHeight = mRootView.getRootView().getHeight();
                if (rootHeight <= 0) {
                    return;
                }
                mRootView.getWindowVisibleDisplayFrame(mVisibleFrame);
                final int hiddenHeight = rootHeight - mVisibleFrame.height();
                final boolean visible = hiddenHeight > rootHeight * KEYBOARD_HEIGHT_RATIO;
                if (visible != mKeyboardVisible) {
                    mKeyboardVisible = visible;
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(mLayoutListener);
                } else {
                    observer.removeGlobalOnLayoutListener(mLayoutListener);
                }
            }
        }
    }
}
