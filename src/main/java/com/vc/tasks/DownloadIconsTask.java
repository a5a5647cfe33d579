/*
 * Downloads bitmaps for a batch of WebIcon entries on a background thread and fills each icon
 * passed in, in place, with its decoded bitmap and the date the server returned. It then reports
 * the whole batch, or a failure, to the listener on the UI thread.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.vc.data.WebIcon;
import com.vc.data.struct.DatedData;
import com.vc.interfaces.observer.OnSocialIconsReceivedListener;
import com.vc.utils.network.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadIconsTask extends AsyncTask<WebIcon, Integer, List<WebIcon>> {

    public static final int MAX_ICON_SIZE = 100 * 1024; // 100 Kb.
    private static final int ONE_HUNDRED_KILOBYTES = 100 * 1024;

    private OnSocialIconsReceivedListener listener = null;

    public DownloadIconsTask(OnSocialIconsReceivedListener listener) {
        setSocialIconsReceivedListener(listener);
    }

    public void setSocialIconsReceivedListener(OnSocialIconsReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<WebIcon> doInBackground(WebIcon... params) {
        List<WebIcon> downloadedAvatars = null;
        try {
            for (int i = 0; i < params.length; ++i) {
                // Each request carries the icon's stored modified date and a 100 KB limit. A null
                // result or null data leaves that icon's bitmap and date as they were.
                DatedData downloadedData = HttpUtils.executeDatedDataHttpRequest(params[i].url, params[i].getModifedDate(), ONE_HUNDRED_KILOBYTES);
                if (isCancelled()) {
                    break;
                }
                if (downloadedData != null && downloadedData.data != null) {
                    Bitmap avatarBitmap = BitmapFactory.decodeByteArray(downloadedData.data, 0, downloadedData.data.length);
                    params[i].setBitmap(avatarBitmap);
                    params[i].setModifedDate(downloadedData.date);
                    if (isCancelled()) {
                        break;
                    }
                }
            }
            // The list holds the same icon objects that were passed in, including any skipped
            // after a cancel, so listeners see the mutated originals.
            downloadedAvatars = new ArrayList<>();
            for (WebIcon icon : params) {
                downloadedAvatars.add(icon);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            downloadedAvatars = null;
        }
        return downloadedAvatars;
    }

    @Override
    protected void onPostExecute(List<WebIcon> icons) {
        if (listener != null && !isCancelled()) {
            if (icons != null)
                listener.onReceived(icons);
            else
                listener.onFailed();
        }
    }
}
