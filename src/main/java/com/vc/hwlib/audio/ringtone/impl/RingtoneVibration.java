/*
 * Drives the device vibrator for ringtone alerts. Each public mode method picks either a pattern
 * or a one-shot duration and passes it to one of two private helpers. The helpers use
 * VibrationEffect when OsVersionInfo.hasO() is true and the older vibrate overloads otherwise. All
 * of them share one lazily cached Vibrator. Pattern modes loop until stopVibrate cancels them.
 */
package com.vc.hwlib.audio.ringtone.impl;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.IntDef;

import com.vc.app.App;
import com.vc.hwlib.audio.AudioHelper;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneVibration;
import com.vc.utils.OsVersionInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RingtoneVibration implements IRingtoneVibration {
    public static final int VIBRATION_MODE_DEFAULT = 1;
    public static final int VIBRATION_MODE_SHORT = 2;
    public static final int VIBRATION_MODE_LONG = 3;
    public static final int VIBRATION_MODE_ONLY_IF_SILENT = 4;
    public static final int VIBRATION_OFF = 0;

    private Vibrator mVibratorService;

    private static final int ONE_SHOT_DURATION = 1000;

    /**
     * Pattern entries are milliseconds, alternating off and on and starting with a delay. One
     * default cycle is 0+400+200+400 = 1000 ms. Since the leading delay is 0, the last pulse runs
     * straight into the first pulse of the next loop.
     */
    private static final long[] DEFAULT_VIBRATE_PATTERN = {0, 400, 200, 400};
    private static final long[] LONG_VIBRATE_PATTERN = {0, 800, 200, 800};

    @Override
    public boolean hasVibration() {
        return getVibratorService().hasVibrator();
    }

    @Override
    public void stopVibrate () {
        getVibratorService().cancel();
    }

    @Override
    public void defaultVibration() {
        // Repeat index 0 replays the whole pattern indefinitely, so only cancel() in stopVibrate
        // ends it.
        performLongVibration(DEFAULT_VIBRATE_PATTERN, 0);
    }

    @Override
    public void shortVibration() {
        performOneShotVibration(ONE_SHOT_DURATION);
    }

    @Override
    public void longVibration() {
        performLongVibration(LONG_VIBRATE_PATTERN, 0);
    }

    @Override
    public void vibrateOnlyInTheSilentMode() {
        AudioHelper audioHelper = new AudioHelper();
        // A new AudioHelper is created on every call, and nothing vibrates when the silent check
        // is false.
        if (audioHelper.defineIfSilentModeSetting())
            defaultVibration();
    }

    private Vibrator getVibratorService() {
        // The service is looked up on first use and then reused by every later call.
        if (mVibratorService == null)
            mVibratorService = (Vibrator) App.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        return mVibratorService;
    }

    private void performOneShotVibration(int duration) {
        if (OsVersionInfo.hasO()) {
            VibrationEffect oneShot = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
            getVibratorService().vibrate(oneShot);
        } else {
            getVibratorService().vibrate(duration);
        }
        
    }

    private void performLongVibration(long[] vibratePattern, int repeat) {
        if (OsVersionInfo.hasO()) {
            VibrationEffect waveform = VibrationEffect.createWaveform(vibratePattern, repeat);
            getVibratorService().vibrate(waveform);
        } else {
            getVibratorService().vibrate(vibratePattern, repeat);
        }
        
    }

    /**
     * With source retention, lint limits annotated ints to these five constants, and nothing is
     * kept at runtime.
     */
    @IntDef({VIBRATION_MODE_DEFAULT, VIBRATION_MODE_SHORT, VIBRATION_MODE_LONG, VIBRATION_MODE_ONLY_IF_SILENT, VIBRATION_OFF})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VibrationMode{}


}
