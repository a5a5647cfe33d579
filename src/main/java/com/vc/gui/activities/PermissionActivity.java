/*
 * Screen that asks for the microphone and camera when they are not granted. onCreate collects the
 * missing permissions, finishing at once when there are none and otherwise requesting them on a
 * fresh start. onRequestPermissionsResult logs each answer, hands each granted one to the video or
 * audio layer, then finishes. Results for any other request code are ignored.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vc.app.App;
import com.vc.hwlib.video.VideoDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends TCBaseActivity {
    private static final String TAG = "PermissionActivity";
    /**
     * Request code checked in onRequestPermissionsResult; an answer with another code leaves the
     * activity open.
     */
    private static final int PERMISSIONS_REQUEST = 5534;
    private static final String[] SDK_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : SDK_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            finish();
        } else if (savedInstanceState == null) {
            // after a re-creation the pending request delivers its result to the new instance
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST) {
            return;
        }
        // Bounded by both arrays; an empty answer skips the loop and the activity simply finishes.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            Log.i(TAG, permissions[i] + (granted ? " granted" : " denied"));
            if (!granted) {
                continue;
            }
            if (Manifest.permission.CAMERA.equals(permissions[i])) {
                // A granted camera gives the video layer this activity as its context before the
                // permission flag is set.
                VideoDeviceManager.Instance().SetContext(this);
                VideoDeviceManager.Instance().SetCameraPermission(true);
            } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                // A granted microphone asks the audio manager to reinitialise native audio.
                App.getManagers().getHardware().getAudio().reqReinitNativeAudio();
            }
        }
        finish();
    }
}
