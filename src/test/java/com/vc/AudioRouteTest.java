/*
 * Checks that a wired headset added to the shadow audio manager during an accepted call, as both
 * an output and an input, makes the app report a headset and route call audio to it, and that
 * removing both returns the output to the earlier device.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;

import com.vc.app.App;
import com.vc.data.enums.AudioOutDevice;
import com.vc.interfaces.IAudioManager;

import org.junit.Test;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

public class AudioRouteTest extends SdkTest {

    @Test
    public void aPluggedHeadsetTakesTheCallAudioUntilItIsUnplugged() {
        callBobWhoAccepts();
        IAudioManager audio = App.getManagers().getHardware().getAudio();
        // Output device in use before any headset, compared against the one after the unplug.
        AudioOutDevice builtIn = audio.getCurrentDevice(1).getTypeOut();
        assertFalse(audio.isAudioHeadSetPresents());

        ShadowAudioManager system = shadowOf(context.getSystemService(AudioManager.class));
        AudioDeviceInfo headphones = wiredHeadset(AudioPort.ROLE_SINK, 11);
        AudioDeviceInfo microphone = wiredHeadset(AudioPort.ROLE_SOURCE, 12);
        system.addOutputDevice(headphones, true);
        system.addInputDevice(microphone, true);
        Engine.settle();
        assertTrue(audio.isAudioHeadSetPresents());
        assertEquals(AudioOutDevice.WIRED_HEADSET, audio.getCurrentDevice(1).getTypeOut());

        system.removeOutputDevice(headphones, true);
        system.removeInputDevice(microphone, true);
        Engine.settle();
        assertEquals(builtIn, audio.getCurrentDevice(1).getTypeOut());
    }

    // the builder sets neither role nor id
    private static AudioDeviceInfo wiredHeadset(int role, int id) {
        // Sets the port's role and handle id by reflection into private fields: sink for
        // headphones, source for the microphone, with distinct ids 11 and 12.
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(port, "mRole", role);
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        return info;
    }
}
