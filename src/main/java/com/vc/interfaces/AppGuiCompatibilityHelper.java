/*
 * Puts UI lookups behind one interface. Implementations return resource helpers, a launcher
 * bitmap, fragments for contacts and calls, and int resource ids picked by enum values. Two
 * methods display feedback instead of returning a value: one for a rejected call and one for a
 * conference-creation result.
 */
package com.vc.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.CallFragmentType;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.JniConferenceCreatedResult;

public interface AppGuiCompatibilityHelper {

    ContactResources getContactResources();

    StatusBarResources getStatusBarResources();

    Bitmap getLauncherIcon();

    void showCallRejected(Context context, String displayUser, String peerName, int callRejectCause, boolean isOnActiveConversation);

    void showConferenceCreatedResult(JniConferenceCreatedResult.Values result);

    ContactFragment getContactFragment();

    int getAudioOutDeviceIcon(AudioOutDevice audioOutDevice, boolean isPressed);

    int getCallIcon(CallTypes callType);

    int getImageResource(ImageResource imageResource);

    Fragment getCallFragment(CallFragmentType type);
}
