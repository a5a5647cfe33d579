/*
 * Pushes bitmaps to the native engine: for each ImageResource it looks up the drawable, decodes it
 * and passes it under the enum constant's name. A resource with no drawable or an undecodable one
 * is logged and skipped, and the loop goes on with the rest.
 */
package com.vc.gui.logic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.ImageResource;
import com.vc.jnilib.convention.JniMethodConvention;

public class ImageLoadHelper {
    private static final String TAG = "ImageLoadHelper";
    // the bitmap's pixels are handed over as they are, not as a PNG stream
    private static final int USE_PNG = 0;

    public void loadResToJni(ImageResource[] resources) {
        JniMethodConvention jni = App.getManagers().getAppLogic().getJniManager();
        Resources res = App.getAppContext().getResources();
        for (ImageResource resource : resources) {
            int drawableId = App.getGuiHelper().getImageResource(resource);
            if (drawableId == 0) {
                Log.w(TAG, "no drawable for " + resource.name());
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);
            if (bitmap == null) {
                Log.e(TAG, "can't decode the drawable of " + resource.name());
                continue;
            }
            // The third argument is 1 when the bitmap carries alpha, else 0.
            jni.SDL_Cmd_LoadResource(resource.name(), bitmap, bitmap.hasAlpha() ? 1 : 0, USE_PNG);
        }
    }
}
