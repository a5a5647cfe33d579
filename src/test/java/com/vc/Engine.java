/*
 * Provides the static helpers the tests use to set up the device and to wait for asynchronous
 * work. setUpDevice registers a playable default ringtone and a connected Wi-Fi network. settle
 * repeatedly drains three queues: the AppStatesExecutor thread, the pending native calls in
 * ShadowJniMethods, and the main looper. advance moves the main looper's clock forward first, so
 * that delayed messages become due, and then settles.
 */
package com.vc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.vc.jnilib.ShadowJniMethods;
import com.vc.tasks.AppStatesExecutor;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Lets the SDK's start/stop thread, the engine stand-in and the main looper run until all is done. */
public final class Engine {

    private Engine() {
    }

    public static void setUpDevice(Context context) {
        // Gives the default ringtone URI a 30000 ms duration, so that a MediaPlayer playing it
        // during a call can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Settings.System.DEFAULT_RINGTONE_URI.toString()),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowConnectivityManager cm = shadowOf(context.getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Existing networks are cleared first, so the single Wi-Fi network added next is the only
        // one and is the active one.
        cm.clearAllNetworks();
        cm.addNetwork(ShadowNetwork.newInstance(1), wifi);
        cm.setActiveNetworkInfo(wifi);
    }

    public static void settle() {
        // Ten rounds are run because each step can queue work for the others. For example, an
        // executor task can cause a native callback, which then posts to the main looper.
        for (int i = 0; i < 10; i++) {
            awaitAppStatesExecutor();
            ShadowJniMethods.drain();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void advance(long ms) {
        // Moves the looper clock by ms and runs the messages that become due; the following settle
        // handles whatever those messages queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle();
    }

    private static void awaitAppStatesExecutor() {
        try {
            // The executor is a private field and is read by reflection, so renaming that field
            // breaks every test that settles.
            Field f = AppStatesExecutor.class.getDeclaredField("mThreadExecutor");
            f.setAccessible(true);
            ((ExecutorService) f.get(AppStatesExecutor.getInstance())).submit(() -> { }).get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
