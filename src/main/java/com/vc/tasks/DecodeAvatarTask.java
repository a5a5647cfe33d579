/*
 * Decodes a peer's avatar, fetched as raw bytes from the native layer, into a bitmap of a given
 * size, either on a background thread as an AsyncTask or synchronously through the static
 * getAvatarByPeerId. Both paths decode through getAvatarByPeerIdInternal, which subsamples while
 * decoding, and then call createScaledBitmap, which center-crops into an exact-size bitmap. Only
 * the task path masks the result to a rounded rectangle. Callers set the target size and an
 * optional listener before execute, and the listener hears start and finish on the UI thread.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.graphics.bitmap.BitmapUtils;

import java.lang.ref.WeakReference;

public class DecodeAvatarTask extends AsyncTask<Void, Void, Bitmap> {

    private String mPeerId;
    private boolean mUrgent;
    private int mActualWidth;
    private int mActualHeight;
    /**
     * Held weakly so a pending task does not keep the listener alive; once it has been collected,
     * the start and finish callbacks are skipped.
     */
    private WeakReference<DecodeAvatarListener> mDecodeListenerRef;

    public DecodeAvatarTask(String peerId, boolean urgent) {
        mPeerId = peerId;
        mUrgent = urgent;
    }

    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Returns null when the native layer has no picture or when either target dimension is zero,
     * so an unset size yields no avatar.
     */
    private static Bitmap getAvatarByPeerIdInternal(String peerId, int width, int height, boolean urgent) {
        byte[] pictureData = getJniManager().StackGetPicture(peerId, urgent);
        Bitmap decodedAvatar = null;
        if (pictureData != null) {
            if (width != 0 && height != 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass only fills options with the encoded size, so a sample size can be
                // chosen before the real decode and large pictures are not decoded at full
                // resolution.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
                options.inSampleSize = BitmapUtils.calculateSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                decodedAvatar = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
            }
        }
        return decodedAvatar;
    }

    public static Bitmap getAvatarByPeerId(String peerId, int width, int height, boolean urgent) {
        Bitmap decodedAvatar = getAvatarByPeerIdInternal(peerId, width, height, urgent);
        if (decodedAvatar != null) {
            decodedAvatar = createScaledBitmap(decodedAvatar, width, height, false);
        }
        return decodedAvatar;
    }
    /**
     * Scales origin so it covers a newWidth x newHeight bitmap, then centers and crops it. For
     * example, a 200x100 origin into 50x50 gives factors 0.25 and 0.5; the larger factor wins, so
     * the image becomes 100x50 and is drawn at x = -25, cutting 25 px from each side. Origin is
     * recycled, so callers must not reuse the bitmap they pass in.
     */
    private static Bitmap createScaledBitmap(Bitmap origin, int newWidth, int newHeight, boolean makeRounded) {
        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (makeRounded) {
            RectF rect = new RectF(0, 0, newWidth, newHeight);

            paint.setColor(Color.RED);
            canvas.drawRoundRect(rect, 2, 2, paint);
            // SRC_IN makes the following drawBitmap keep only the pixels covered by the rounded
            // rectangle with corner radius 2, so the rectangle acts as a mask and its red never
            // shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        float widthScaleFactor = (float)newWidth / origin.getWidth();
        float heightScaleFactor = (float)newHeight / origin.getHeight();
        float scaleFactor = widthScaleFactor > heightScaleFactor ? widthScaleFactor : heightScaleFactor;

        int postProcessingWidth = (int)(origin.getWidth() * scaleFactor);
        int postProcessingHeight = (int)(origin.getHeight() * scaleFactor);

        Bitmap scaledOrigin = Bitmap.createScaledBitmap(origin, postProcessingWidth, postProcessingHeight, true);
        canvas.drawBitmap(scaledOrigin, (newWidth - postProcessingWidth) / 2, (newHeight - postProcessingHeight) / 2, paint);

        origin.recycle();
        scaledOrigin.recycle();

        return result;
    }

    public String getPeerId() {
        return mPeerId;
    }

    /**
     * Must be called before execute, because doInBackground reads these fields on the worker
     * thread and their default of zero produces no avatar.
     */
    public void setActualDimentions(int width, int height) {
        mActualWidth = width;
        mActualHeight = height;
    }

    public DecodeAvatarListener getDecodeListener() {
        return mDecodeListenerRef != null ? mDecodeListenerRef.get() : null;
    }

    public void setDecodeListener(DecodeAvatarListener decodeListener) {
        mDecodeListenerRef = new WeakReference<DecodeAvatarListener>(decodeListener);
    }

    @Override
    protected void onPreExecute() {
        DecodeAvatarListener listener = getDecodeListener();
        if (listener != null) {
            listener.onAvatarDecodeStart();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap decodedAvatar = null;
        // Cancellation is rechecked before the native fetch and before the rescale, so a cancelled
        // task returns null or the unprocessed bitmap. AsyncTask then calls onCancelled instead of
        // onPostExecute.
        if (isCancelled())
            return decodedAvatar;

        String peerId = mPeerId;
        if (peerId != null && !peerId.equals("") && !isCancelled()) {
            decodedAvatar = getAvatarByPeerIdInternal(peerId, mActualWidth, mActualHeight, mUrgent);
        }

        if (!isCancelled() && decodedAvatar != null) {
            decodedAvatar = postProcessBitmap(decodedAvatar, mActualWidth, mActualHeight);
        }

        return decodedAvatar;
    }

    private Bitmap postProcessBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    @Override
    protected void onPostExecute(Bitmap avatar) {
        DecodeAvatarListener listener = getDecodeListener();
        if (listener != null) {
            listener.onAvatarDecodeFinish(avatar);
        }
    }

    public interface DecodeAvatarListener {
        void onAvatarDecodeStart();
        void onAvatarDecodeFinish(Bitmap decodedAvatar);
    }
}
