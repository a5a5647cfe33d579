/*
 * Builds a peer's avatar and hands it to a listener. The raw picture bytes come from the native
 * manager for that peer. They are decoded with a sample size suited to the icon size, then redrawn
 * into an exact-size bitmap that is center-cropped with rounded corners. The listener is held
 * weakly, so a pending task does not keep it reachable. Both helpers are static and can be used
 * without the runnable.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import com.vc.app.App;
import com.vc.utils.graphics.bitmap.BitmapUtils;

import java.lang.ref.WeakReference;

/**
 * Decode avatar logic
 */
public class DecodeAvatarRunnable implements Runnable {
    private static final String TAG = "AvatarView";
    private final static boolean PRINT_LOG = false;
    private String mPeerId;
    private int mIconWidth;
    private int mIconHeight;
    /**
     * A weak reference lets the listener be collected while this task is still queued.
     */
    private WeakReference<AvatarStatusListener> mAvatarListenerRef;
    private boolean mUrgent;

    public interface AvatarStatusListener {
        void avatarLoadFinish(Bitmap bitmap, String peerId);
    }

    public DecodeAvatarRunnable(final String peerId, int width, int height, boolean urgent, AvatarStatusListener listener) {
        mPeerId = peerId;
        mIconWidth = width;
        mIconHeight = height;
        mUrgent = urgent;
        mAvatarListenerRef = new WeakReference<>(listener);
    }

    private void log(String message) {
        if (PRINT_LOG) {
            Log.i(TAG, "DecodeAvatarRunnable " + message);
        }
    }

    /**
     * Get picture for user from JNI methods.
     */
    public static Bitmap getAvatarByPeerIdInternal(final String peerId, int width, int height, boolean urgent) {
        // Returns null when no bytes come back or when either size is 0. Otherwise it decodes
        // twice: first bounds only, to compute inSampleSize, then the real, subsampled decode.
        final byte[] pictureData = App.getManagers().getAppLogic().getJniManager().StackGetPicture(peerId, urgent);
        if (pictureData != null && width != 0 && height != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(pictureData, 0 , pictureData.length,options);
            options.inSampleSize = BitmapUtils.calculateSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
        }
        return null;
    }

    /**
     * Scales by the larger of the two ratios so the source covers the target, then centers it,
     * cropping the overflow. For a 200x100 source into 50x50, the ratios are 0.25 and 0.5, so the
     * source becomes 100x50 and is drawn at x = -25, y = 0. srcBitmap is recycled, so callers must
     * not use it afterwards. If an error is thrown, the result is null or partly drawn.
     */
    public static Bitmap createScaledBitmap(Bitmap srcBitmap, int width, int height, boolean enableRoundCorners){
        Bitmap outputBitmap = null;
        Paint paint;
        Canvas canvas;
        try {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(outputBitmap);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            if (enableRoundCorners) {
                final int color = 0xff000000;
                final RectF rectF = new RectF(0.0f, 0.0f, width, height);
                final float roundPx = 2.0f;
                paint.setColor(color);
                // Paints a black rounded rectangle with a 2 px radius. SRC_IN then keeps avatar
                // pixels only where that shape was drawn, which rounds the corners.
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }

            float widthRatio = (float) width / (float) srcBitmap.getWidth();
            float heightRatio = (float) height / (float) srcBitmap.getHeight();
            float targetProportion = widthRatio > heightRatio ? widthRatio : heightRatio;

            int realW = (int) (srcBitmap.getWidth() * targetProportion);
            int realH = (int) (srcBitmap.getHeight() * targetProportion);
            Bitmap preBitmap = Bitmap.createScaledBitmap(srcBitmap, realW, realH, true);
            canvas.drawBitmap(preBitmap, (width - realW) / 2, (height - realH) / 2, paint);
            srcBitmap.recycle();
            preBitmap.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return outputBitmap;
    }

    @Override
    public void run() {
        try {
            final Bitmap bitmap = getAvatarByPeerIdInternal(mPeerId, mIconWidth, mIconHeight, mUrgent);
            if (bitmap != null) {
                log("Avatar for " + mPeerId + " was load. Bitmap " + bitmap.toString());
                Bitmap scaledAvatar = createScaledBitmap(bitmap, mIconWidth, mIconHeight, true);
                if (mAvatarListenerRef != null && mPeerId != null) {
                    // If the listener has been collected, get() returns null, and the
                    // NullPointerException catch below ends the run without delivering.
                    // scaledAvatar itself may be null.
                    mAvatarListenerRef.get().avatarLoadFinish(scaledAvatar, mPeerId);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
