/*
 * Shows a peer's avatar decoded by a DecodeAvatarTask, falling back to the default profile
 * drawable when there is no peer id or the decode returns null. setPeerId turns on EventBus
 * registration, which then follows attach and detach; a picture update for the same peer starts a
 * new decode. At most one task is tracked: each decode cancels and drops the previous one.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vc.intent.EventPictureUpdated;
import com.vc.tasks.DecodeAvatarTask;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

/** After setPeerId it refreshes itself on EventPictureUpdated while attached to a window, until broadcastsOff(). */
public class AvatarView extends ImageView implements DecodeAvatarTask.DecodeAvatarListener {
    private static final String TAG = "AvatarView";

    private String mPeerId;
    private boolean mUrgent;
    /**
     * Whether to register on the next attach; setPeerId sets it, broadcastsOff clears it,
     * detaching leaves it.
     */
    private boolean mBroadcastsOn;
    private DecodeAvatarTask mDecodeTask;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPeerId(String peerId) {
        setPeerId(peerId, false);
    }

    public void setPeerId(String peerId, boolean urgent) {
        mPeerId = peerId;
        mUrgent = urgent;
        mBroadcastsOn = true;
        // When detached, registration waits for onAttachedToWindow.
        if (isAttachedToWindow()) {
            registerBroadcasts();
        }
        decodeAvatar();
    }

    public void broadcastsOff() {
        mBroadcastsOn = false;
        unregisterBroadcasts();
    }

    public void onEventMainThread(EventPictureUpdated event) {
        // Peer ids compare ignoring case; with no peer id set, every event is ignored.
        if (mPeerId != null && mPeerId.equalsIgnoreCase(event.getPeerId())) {
            decodeAvatar();
        }
    }

    @Override
    public void onAvatarDecodeStart() {
    }

    @Override
    public void onAvatarDecodeFinish(Bitmap decodedAvatar) {
        // Clears the tracked task so the next decodeAvatar has nothing to cancel.
        mDecodeTask = null;
        if (decodedAvatar != null) {
            setImageBitmap(decodedAvatar);
        } else {
            setImageResource(R.drawable.tc_avatar_user_profile);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBroadcastsOn) {
            registerBroadcasts();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters without clearing mBroadcastsOn, so a view attached again listens again.
        unregisterBroadcasts();
        super.onDetachedFromWindow();
    }

    private void decodeAvatar() {
        if (mDecodeTask != null) {
            mDecodeTask.cancel(true);
            mDecodeTask = null;
        }
        // Null or empty peer id: default drawable and no task.
        if (mPeerId == null || mPeerId.isEmpty()) {
            setImageResource(R.drawable.tc_avatar_user_profile);
            return;
        }
        DecodeAvatarTask task = new DecodeAvatarTask(mPeerId, mUrgent);
        // Size fallback: the laid-out size, else a positive layout-params size, else tab_height;
        // before layout, MATCH_PARENT (-1) params fall through to tab_height.
        task.setActualDimentions(getAvatarWidth(), getAvatarHeight());
        task.setDecodeListener(this);
        mDecodeTask = task;
        task.execute();
    }

    private int getAvatarWidth() {
        if (getWidth() > 0) {
            return getWidth();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        return params != null && params.width > 0 ? params.width : getFallbackSize();
    }

    private int getAvatarHeight() {
        if (getHeight() > 0) {
            return getHeight();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        return params != null && params.height > 0 ? params.height : getFallbackSize();
    }

    private int getFallbackSize() {
        return (int) getResources().getDimension(R.dimen.tab_height);
    }

    private void registerBroadcasts() {
        // Guarded because setPeerId and onAttachedToWindow can both ask to register the same view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterBroadcasts() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
