/*
 * Chooses the sound and vibration for the current call state and drives them. Incoming calls use
 * the ringtone type stored in RingtoneStorage, and every other state uses the app sound played
 * through PlaySoundHelper. Stored types from DEFAULT_MELODY onward pick a system ringtone by
 * position. The chosen Ringtone is cached until a RingtoneStorage event arrives over EventBus and
 * marks it stale. release stops both sound paths and vibration, and finish unregisters from
 * EventBus, after which setting changes go unnoticed.
 */
package com.vc.hwlib.audio;

import android.media.Ringtone;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallState;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.ringtone.impl.AppRingtoneProvider;
import com.vc.hwlib.audio.ringtone.impl.RingtoneVibration;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneVibration;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
import com.vc.hwlib.audio.ringtone.util.RingtoneMapper;
import com.vc.hwlib.audio.ringtone.util.RingtoneTypeConstants;
import com.vc.utils.LibUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class RingtonePlayer {

    private PlaySoundHelper mPlaySoundHelper;
    private IRingtoneVibration mVibrationManager;
    private Ringtone mDefinedRingtoneSound;
    /**
     * Set by the EventBus handler and read in applySound; volatile makes the write visible to
     * whichever thread calls play.
     */
    private volatile boolean mInvalidateRingtone;

    /**
     * The isRegistered check keeps this object from being registered twice; finish is the matching
     * unregister.
     */
    RingtonePlayer() {
        mPlaySoundHelper = new PlaySoundHelper();
        mVibrationManager = new RingtoneVibration();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Vibration runs only for RECEIVE_CALL, so a conference another user owns rings through
     * isIncomingCall but does not vibrate.
     */
    public void play(AudioTask audioTask) {
        applySound(audioTask);
        int vibrationMode = defineVibrationMode();
        if (App.getManagers().getAppLogic().getConferenceManager().getCallState() == CallState.RECEIVE_CALL)
            applyVibrationMode(vibrationMode);
    }

    /**
     * Stops both sound paths whichever one play started.
     */
    public void release() {
        stopPlaying();
        stopVibration();
    }

    private void usePlaySoundHelper(AudioTask audioTask) {
        mPlaySoundHelper.play(audioTask);
    }

    private void releasePlaySoundHelperIfPlaying() {
        mPlaySoundHelper.releaseMp();
    }

    private void playRingtone(Ringtone ringtone) {
        ringtone.play();
    }

    private void stopRingtonePlaying(Ringtone ringtone) {
        ringtone.stop();
    }

    private void applySound(AudioTask audioTask) {
        int ringtoneType = defineRingtoneType();
        switch (ringtoneType) {
            default:
                // Reloads when nothing is cached or settings changed. The melody list loads
                // asynchronously, so on the first call getValue can be null; nothing is cached or
                // played then, and a later call finds the posted map.
                if (mDefinedRingtoneSound == null || mInvalidateRingtone) {
                    Map<String, String> defaultMelodies = AppRingtoneProvider.getInstance().provideDefaultMelodies().getValue();
                    if (defaultMelodies != null && !defaultMelodies.isEmpty()) {
                        // types from DEFAULT_MELODY on index the system melodies
                        String[] keys = defaultMelodies.keySet().toArray(new String[0]);
                        // Keys come from a TreeMap, so they are titles in sorted order: a type
                        // equal to DEFAULT_MELODY picks index 0, the alphabetically first title,
                        // and DEFAULT_MELODY + 2 picks the third.
                        String ringtoneRemoteUri = defaultMelodies.get(keys[ringtoneType - RingtoneTypeConstants.DEFAULT_MELODY]);
                        // Returns without playing anything, not even a ringtone cached before the
                        // invalidation.
                        if (ringtoneRemoteUri == null)
                            return;
                        mDefinedRingtoneSound = RingtoneMapper.map(ringtoneRemoteUri);
                        mInvalidateRingtone = false;
                    }
                }
                if (mDefinedRingtoneSound != null)
                    playRingtone(mDefinedRingtoneSound);
                    break;
            case RingtoneTypeConstants.DEFAULT_APP_SOUND:
                usePlaySoundHelper(audioTask);
                break;
            case RingtoneTypeConstants.NONE:
                break;
        }
    }

    private void stopPlaying() {
        // The cached ringtone is stopped whether or not it is playing, then the helper's player is
        // released.
        if (mDefinedRingtoneSound != null)
            stopRingtonePlaying(mDefinedRingtoneSound);
        releasePlaySoundHelperIfPlaying();
    }

    /**
     * Values outside these cases fall through with no vibration.
     */
    private void applyVibrationMode(@RingtoneVibration.VibrationMode int mode) {
        switch (mode) {
            case RingtoneVibration.VIBRATION_MODE_DEFAULT:
                mVibrationManager.defaultVibration();
                break;
            case RingtoneVibration.VIBRATION_MODE_SHORT:
                mVibrationManager.shortVibration();
                break;
            case RingtoneVibration.VIBRATION_MODE_LONG:
                mVibrationManager.longVibration();
                break;
            case RingtoneVibration.VIBRATION_MODE_ONLY_IF_SILENT:
                mVibrationManager.vibrateOnlyInTheSilentMode();
                break;
            case RingtoneVibration.VIBRATION_OFF:
                break;
        }
    }

    private void stopVibration() {
        mVibrationManager.stopVibrate();
    }

    @RingtoneVibration.VibrationMode
    private int defineVibrationMode() {
        RingtoneStorage instance = RingtoneStorage.getInstance();
        return instance.getVibrationMode();
    }

    private int defineRingtoneType() {
        RingtoneStorage instance = RingtoneStorage.getInstance();
        int ringtoneType = instance.getRingtoneType();
        // Outside an incoming call the stored choice is ignored, so an outgoing call with a stored
        // melody type still plays the app sound.
        return isIncomingCall() ? ringtoneType : RingtoneTypeConstants.DEFAULT_APP_SOUND;
    }

    private boolean isIncomingCall() {
        CallState callState = App.getManagers().getAppLogic().getConferenceManager().getCallState();
        // A conference counts as incoming only when its owner is someone other than this user.
        return callState == CallState.RECEIVE_CALL || (callState == CallState.CONFERENCE
                && !LibUtils.getInstance().getConferenceOwner().equals(MyProfile.getMyId()));
    }

    /**
     * EventBus delivers events to a method with this name on the main thread; the storage object
     * is only a signal, and removing it as a sticky event keeps it from reaching later
     * registrations again.
     */
    public void onEventMainThread(RingtoneStorage storage) {
        invalidateRingtone();
        EventBus.getDefault().removeStickyEvent(storage);
    }

    private void invalidateRingtone() {
        this.mInvalidateRingtone = true;
    }

    public void finish() {
        EventBus.getDefault().unregister(this);
    }
}
