/*
 * Holds an icon's URL and pixel size, plus a bitmap and modified time stored in atomic holders so
 * they can be read and replaced from different threads. It also picks, from a list, the icon that
 * best fits a wanted height: the shortest icon at least that tall, or the tallest icon if none
 * reaches it.
 */
package com.vc.data;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class WebIcon{
    public final String url;
    public final Point size;
    private final AtomicLong modifedDate = new AtomicLong();
    private final AtomicReference<Bitmap> bitmap = new AtomicReference<Bitmap>();

    WebIcon(String url, Point size) {
        this.url  = url;
        this.size = size;
    }
    
    public static WebIcon getAppropriateIcon(ArrayList<WebIcon> icons, int preferedIconSizeInPx) {
        if (icons == null || icons.size() == 0) {
            return null;
        }
        WebIcon appropriateIcon = icons.get(0);
        
        // getting the icon with max size
        for (WebIcon icon : icons) {
            // Only heights are compared, and on a tie the earlier icon is kept.
            if (icon.size.y > appropriateIcon.size.y) {
                appropriateIcon = icon;
            }               
        }
        
        // getting minimum appropriate icon
        for (WebIcon icon : icons) {
            // With heights 16, 48 and 96 and a preference of 32, the first pass gives 96 and this
            // pass narrows it to 48.
            if (icon.size.y >= preferedIconSizeInPx && icon.size.y < appropriateIcon.size.y) {
                appropriateIcon = icon;
            }                
        }
        
        return appropriateIcon;
    }

    
    public long getModifedDate() {
        return modifedDate.get();
    }
    
    public void setModifedDate(long modifedDate) {
        this.modifedDate.set(modifedDate);
    }
    
    public Bitmap getBitmap() {
        return bitmap.get();
    }
    
    public void setBitmap(Bitmap bitmap) {
        this.bitmap.set(bitmap);
    }

    @Override
    public String toString() {
        return "WebIcon [url=" + url + ", size=" + size + ", bitmap=" + bitmap + "]";
    }
}
