/*
 * Registers each TextResource with the engine by enum name and string resource id, with one RTL
 * flag for the whole batch.
 */
package com.vc.gui.logic;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.vc.app.App;
import com.vc.data.enums.TextResource;
import com.vc.jnilib.convention.JniMethodConvention;

/** The renderer gets only the string ids and asks for each text through ConferenceCallback.GetString(resId), in the current locale. */
public class TextLoadHelper {
    private static final String TAG = "TextLoadHelper";

    public void loadResToJni(TextResource[] resources) {
        JniMethodConvention jni = App.getManagers().getAppLogic().getJniManager();
        // Read once from the current configuration; a later change of layout direction reaches the
        // engine only when this is called again.
        int supportRtl = isRtl() ? 1 : 0;
        for (TextResource resource : resources) {
            jni.SDL_Cmd_LoadStringId(resource.name(), resource.getResId(), supportRtl);
        }
        Log.d(TAG, resources.length + " texts loaded, rtl = " + supportRtl);
    }

    private static boolean isRtl() {
        Configuration configuration = App.getAppContext().getResources().getConfiguration();
        return configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
