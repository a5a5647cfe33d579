/*
 * Covers the lifecycle of the connection: starting the engine, detecting a hardware decoder at
 * start, choosing a server, logging in and out, logging out under power saving, and stopping and
 * restarting. Each test uses the SdkTest helpers start or startLoggedIn. It then checks SDK state
 * queries, the listener's events list, or the requests recorded by ShadowJniMethods.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.PowerManager;

import com.vc.app.App;
import com.vc.interfaces.ICodecHelper;
import com.vc.security.CodecManager;

import com.vc.jnilib.ShadowJniMethods;

import org.junit.Test;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

public class ConnectionTest extends SdkTest {

    @Test
    public void startRunsTheEngine() {
        start(SERVER);
        assertTrue(sdk.isStarted());
        assertTrue(sdk.isConnectedToServer());
    }

    @Test
    public void startFindsTheHardwareDecoder() {
        // Registers a VP8 decoder that supports YUV420Planar before start, so the codec manager
        // finds it while the engine starts up.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("hw.vp8.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(CodecManager.CODEC_TAG_VP8, 640, 480))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                        .build())
                .build());
        start(SERVER);
        ICodecHelper codecs = App.getManagers().getAppLogic().getCodecManager();
        assertTrue(codecs.isDecodingSupported());
        assertEquals(CodecManager.CODEC_TAG_VP8, codecs.getDecoderMime());
    }

    @Test
    public void powerSaveModeLogsOutWithoutHoldingTheMainThread() {
        startLoggedIn();
        // Power saving is switched on before the broadcast, so the receiver reads the new mode
        // when it runs.
        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        long start = System.nanoTime();
        // Running the main looper must return quickly, which shows that the receiver does not
        // block the main thread while it waits.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - start < 1_500_000_000L); // the check after it waits two seconds
        // Moving the clock by 2000 ms lets the delayed check run, and that check logs out.
        Engine.advance(2000);
        assertTrue(events.contains("onLogout"));
        assertFalse(sdk.isLoggedIn());
    }

    @Test
    public void connectsToTheFirstServerOfTheList() {
        // Only the first entry of the comma-separated list is used, and it is given port 4307 when
        // the entry has none.
        start(SERVER + ",backup.example.com");
        assertTrue(events.contains("onServerStatus true " + SERVER + ":4307"));
        assertTrue(events.contains("onStateChanged"));
        assertTrue(sdk.isConnectedToServer());
    }

    @Test
    public void anUnservedOrEmptyServerNameIsNotConnected() {
        // An explicit port is kept as given. An address that is not served reports false and
        // leaves the SDK disconnected.
        start("elsewhere.example.com:5000");
        assertTrue(events.contains("onServerStatus false elsewhere.example.com:5000"));
        assertFalse(sdk.isConnectedToServer());
        events.clear();
        // An empty name still sends ConnectService, and the result is reported with an empty host
        // and port 0.
        sdk.connectToServer("");
        Engine.settle();
        assertTrue(ShadowJniMethods.requests().contains("ConnectService"));
        assertTrue(events.contains("onServerStatus false :0"));
        assertFalse(sdk.isConnectedToServer());
    }

    @Test
    public void logsInWithTheRightPasswordOnly() {
        start(SERVER);
        // loginAs returns true because the request was sent. The failure arrives later as onLogin
        // false with the name as typed, not the full id.
        assertTrue(sdk.loginAs("alice", "wrong", false, false));
        Engine.settle();
        assertTrue(events.contains("onLogin false alice"));
        assertFalse(sdk.isLoggedIn());

        sdk.loginAs("alice", "secret", false, false);
        Engine.settle();
        // A successful login reports the full id, and getMyId and getMyName then return the
        // account's id and display name.
        assertTrue(events.contains("onLogin true " + ALICE));
        assertTrue(sdk.isLoggedIn());
        assertEquals(ALICE, sdk.getMyId());
        assertEquals("Alice", sdk.getMyName());
    }

    @Test
    public void logoutEndsTheSession() {
        startLoggedIn();
        assertTrue(sdk.logout());
        Engine.settle();
        assertEquals("onLogout", events.get(0));
        assertFalse(sdk.isLoggedIn());
        // Logging out ends only the session. The connection to the server stays up.
        assertTrue(sdk.isConnectedToServer());
    }

    @Test
    public void stopShutsTheEngineDown() {
        startLoggedIn();
        sdk.stop();
        Engine.settle();
        assertFalse(sdk.isStarted());
        assertFalse(sdk.isConnectedToServer());

        // After a stop, start must bring the connection back up in the same process.
        start(SERVER);
        assertTrue(sdk.isConnectedToServer());
        events.clear();
        sdk.loginAs("alice", "secret", false, false); // the status subscription is not registered twice
        Engine.settle();
        assertTrue(events.contains("onLogin true " + ALICE));
        // A second stop after restarting must shut down just as the first one did.
        sdk.stop();
        Engine.settle();
        assertFalse(sdk.isStarted());
        assertFalse(sdk.isConnectedToServer());
    }
}
