/*
 * Robolectric tests for the app's background parts, checking effects through the native requests
 * recorded by ShadowJniMethods, the events list and shadow system services. They cover battery and
 * connectivity broadcasts, the media button and the dismissed incoming-call notification, the
 * autorun receiver on boot and package update, the service that clears notification rows, the JNI
 * checker service, contacts written to the address book, ringing and vibration for incoming calls,
 * call audio through AudioTrack and AudioRecord, and the proximity sensor during a call.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.data.db.ChatHistoryDatabaseManager;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.gui.activities.Call;
import com.vc.intent.CustomIntent;
import com.vc.jnilib.ShadowJniMethods;
import com.vc.receivers.AutorunReceiver;
import com.vc.service.CleanerService;
import com.vc.service.JniCheckerService;
import com.vc.service.keepAliveService.KeepAliveService;
import com.vc.videochat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

public class BackgroundTest extends SdkTest {

    @Test
    public void runTimeReceiverPassesNetworkAndBatteryChangesOn() throws InterruptedException {
        startLoggedIn();
        // A low-battery broadcast while unplugged must produce the native request SetVideoParams
        // true; plugging into AC then produces SetVideoParams false.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).putExtra(BatteryManager.EXTRA_HEALTH,
                BatteryManager.BATTERY_HEALTH_GOOD).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        Engine.settle();
        assertTrue(ShadowJniMethods.requests().contains("SetVideoParams true"));
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_HEALTH,
                BatteryManager.BATTERY_HEALTH_GOOD).putExtra(BatteryManager.EXTRA_PLUGGED,
                BatteryManager.BATTERY_PLUGGED_AC));
        Engine.settle();
        assertTrue(ShadowJniMethods.requests().contains("SetVideoParams false"));
        // the battery overheats, then cools down unplugged: the low mode ends with the overheating
        for (int health : new int[]{BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_GOOD}) {
            context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
            Engine.settle();
        }
        // Each value has now been sent twice: once for the low battery and AC pair above, once for
        // the overheat and cool-down pair.
        assertEquals(2, Collections.frequency(ShadowJniMethods.requests(), "SetVideoParams true"));
        assertEquals(2, Collections.frequency(ShadowJniMethods.requests(), "SetVideoParams false"));

        // the device loses its networks
        ShadowConnectivityManager cm = shadowOf(context.getSystemService(ConnectivityManager.class));
        // Removes all networks, then marks mobile and Wi-Fi disconnected, each also set as active
        // in turn, so Wi-Fi ends up as the active, disconnected network.
        cm.clearAllNetworks();
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
                    NetworkInfo.State.DISCONNECTED);
            cm.setNetworkInfo(type, down);
            cm.setActiveNetworkInfo(down);
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(1000); // the engine gets a new network type at most once a second
        // Moves the engine clock by the same second so its timers run; the SDK must then report it
        // has lost the server.
        Engine.advance(1000);
        assertFalse(sdk.isConnectedToServer());
    }

    @Test
    public void mediaButtonAndDismissedCallNotificationEndTheCall() {
        List<MediaPlayer> ringtones = new ArrayList<>();
        // Collects every MediaPlayer the app creates, so the ringtone can be checked later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtones.add(player));
        callBobWhoAccepts();
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // A headset-hook key-up must leave the call running; only the key-down below ends it.
        context.sendBroadcast(button.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        Engine.settle();
        assertTrue(sdk.isInConference());
        // The same Intent is reused; putExtra replaces the key event with a key-down.
        context.sendBroadcast(button.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        Engine.settle();
        assertTrue(events.contains("onConferenceEnd"));
        assertFalse(sdk.isInConference());

        // the incoming call's notification is swiped away: the ringing stops, the call is rejected
        ShadowJniMethods.peerInvites(CAROL);
        Engine.settle();
        createCallScreen();
        // The ringtone must be playing before the notification is dismissed.
        assertTrue(ringtones.get(0).isPlaying());
        context.sendBroadcast(new Intent(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR));
        Engine.settle();
        // END is the state of a released player, so the ringtone was released, not merely paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtones.get(0)).getState());
        assertTrue(ShadowJniMethods.requests().contains("RejectPeer " + CAROL));
    }

    @Test
    public void autorunReceiverStartsTheKeepAliveServiceBeforeAndroidO() {
        startLoggedIn();
        // Pretends the device runs API 25, one level below Android O, for the receiver calls
        // below.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        Application app = (Application) context;
        // Drops services started during login, so getNextStartedService sees only the receiver's
        // starts.
        shadowOf(app).clearStartedServices();
        new AutorunReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(KeepAliveService.class.getName(), startedService(app));
        // With the autorun preference off, boot completion must start nothing, while a package
        // update still starts the keep-alive service.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pr_cb_key_autorun_app), false).commit();
        new AutorunReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        new AutorunReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(KeepAliveService.class.getName(), startedService(app));

        // Removing the app's task through the service must disconnect the SDK from the server.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class).create().get();
        service.onTaskRemoved(null);
        Engine.settle();
        assertFalse(sdk.isConnectedToServer());
    }

    /**
     * Takes the next service start recorded by the shadow application and returns its class name;
     * a NullPointerException results when none is recorded.
     */
    private static String startedService(Application app) {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void cleanerServiceClearsTheNotifiedHistoryRowsAndJniCheckerRelaysErrors() {
        startLoggedIn();
        CallsHistoryDatabaseManager calls = new CallsHistoryDatabaseManager();
        // Adds a missed call, which the assertion below expects to be flagged as shown in the
        // status bar (column value 1), and a chat message.
        calls.addCall(CallTypes.DEFAULT_MISSED_CALL, ALICE, BOB, "Bob", 1000, false);
        ChatHistoryDatabaseManager chats = new ChatHistoryDatabaseManager();
        chats.addMsgToHistory(ALICE, BOB, "hi", 1000L, false, false, false, true, "");
        String inStatusBar = CallsHistoryDatabaseManager.COLUMN_IN_STATUS_BAR + " = 1";
        assertEquals(1, calls.getCallsHistoryCount(inStatusBar, null));

        // handleIntent runs the intent service's work at once on the test thread, so the row
        // counts can be checked straight after.
        Robolectric.buildIntentService(CleanerService.class,
                new Intent(CustomIntent.ACTION_CLEAR_CALL_NOTIFICATION_ROW)).create().handleIntent();
        assertEquals(0, calls.getCallsHistoryCount(inStatusBar, null));
        Robolectric.buildIntentService(CleanerService.class,
                new Intent(CustomIntent.ACTION_CLEAR_CHAT_NOTIFICATION_ROW)).create().handleIntent();
        // After the chat row is cleared, the message's notify type must read APP.
        assertEquals(1, chats.getMsgsCount(ChatHistoryDatabaseManager.COLUMN_NOTIFY_TYPE + " = "
                + NotifyVisibilityType.APP.toInt(), null));

        // Binds to the service directly and talks to it through Messengers, as a client in another
        // process would.
        IBinder binder = Robolectric.buildService(JniCheckerService.class).create().get().onBind(new Intent());
        List<Integer> errors = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> errors.add(msg.arg1)));
        Messenger service = new Messenger(binder);
        // Register, set 7, unregister, set 8: only 7 may reach the client, so values go only to
        // clients that are registered.
        send(service, Message.obtain(null, JniCheckerService.MSG_REGISTER_CLIENT), client);
        send(service, Message.obtain(null, JniCheckerService.MSG_SET_VALUE, 7, 0), null);
        send(service, Message.obtain(null, JniCheckerService.MSG_UNREGISTER_CLIENT), client);
        send(service, Message.obtain(null, JniCheckerService.MSG_SET_VALUE, 8, 0), null);
        assertEquals(List.of(7), errors);
    }

    /**
     * Sends msg with the given reply Messenger, then runs the main looper until idle, so the
     * service's handler and any reply to the client's main-looper handler are done before the next
     * step; a RemoteException becomes a test failure.
     */
    private static void send(Messenger to, Message msg, Messenger replyTo) {
        msg.replyTo = replyTo;
        try {
            to.send(msg);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverContactsFillPeerStorageAndArrivingPeersTheAddressBook() {
        startLoggedIn();
        List<String> peers = new ArrayList<>();
        // Peer storage must hold exactly Bob and Carol, in that order, with their display names.
        for (PeerDescription peer : MyProfile.getContacts().getContactList()) {
            peers.add(peer.getId() + " " + peer.getDisplayName());
        }
        assertEquals(List.of(BOB + " Bob", CAROL + " Carol"), peers);

        ShadowJniMethods.setPhone(BOB, "+15550100");
        ShadowJniMethods.contactArrives(BOB);
        Engine.settle();
        assertTrue(shadowOf(context.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY)
                .isEmpty()); // no permission

        // With contacts permissions granted, a second arrival of Bob must write a batch of six
        // operations.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        ShadowJniMethods.contactArrives(BOB);
        Engine.settle();
        List<String> rows = new ArrayList<>();
        for (ContentProviderOperation op : shadowOf(context.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY)) {
            rows.add(op.getUri().getPath() + " " + op.resolveValueBackReferences(
                    new ContentProviderResult[]{new ContentProviderResult(Uri.parse("content://raw/1"))}, 1));
        }
        assertEquals(6, rows.size());
        // Row 2 holds the name, row 3 the phone number, row 4 the app's own call action carrying
        // Bob's id.
        assertTrue(rows.get(2).contains("data2=Bob"));
        assertTrue(rows.get(3).contains("phone_v2 raw_contact_id=1 data1=+15550100"));
        assertTrue(rows.get(4).contains("trueconf raw_contact_id=1 data3=call trueconf data4=" + BOB));
    }

    @Test
    public void anIncomingCallRingsUntilAnsweredOrRejected() {
        List<MediaPlayer> ringtones = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtones.add(player));
        startLoggedIn();
        ShadowJniMethods.peerInvites(BOB);
        Engine.settle();
        // the call screen is created while the app is in the background: the notification storage rings (API 29+)
        createCallScreen();
        assertEquals(1, ringtones.size());
        assertTrue(ringtones.get(0).isPlaying());
        // The ringtone loops until the call is answered, and accepting must release it.
        assertTrue(ringtones.get(0).isLooping());
        sdk.acceptCall(true);
        Engine.settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtones.get(0)).getState());
        sdk.hangup();
        Engine.settle();

        // with the ringer set to vibrate the phone vibrates, until the call is rejected
        context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Sets the ringer to vibrate and tells the app through the ringer-mode broadcast.
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        ShadowJniMethods.peerInvites(CAROL);
        Engine.settle();
        createCallScreen();
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Still a single player: in vibrate mode no new ringtone may be created.
        assertEquals(1, ringtones.size());
        // acceptCall(false) must stop the vibration.
        sdk.acceptCall(false);
        Engine.settle();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /**
     * Builds and creates the Call activity from the next activity start recorded by the shadow
     * application, which is the intent the app sent for the call screen, then settles the engine.
     */
    private void createCallScreen() {
        Robolectric.buildActivity(Call.class, shadowOf((Application) context).getNextStartedActivity()).create();
        Engine.settle();
    }

    @Test
    public void callAudioRunsThroughAudioTrackAndAudioRecordWithTheJavaEngine() throws Exception {
        // The audio-engine preference is set to "2" before the call; the test then expects
        // playback through AudioTrack and capture through AudioRecord.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pr_list_key_audio_engine_type), "2").commit();
        AtomicReference<AudioTrack> track = new AtomicReference<>();
        // Keeps the AudioTrack that receives audio data, the one playing the call.
        ShadowAudioTrack.addAudioDataListener((audioTrack, data, format) -> track.set(audioTrack));
        AtomicReference<AudioRecord> record = new AtomicReference<>();
        ShadowAudioRecord.setSourceProvider(audioRecord -> {
            record.set(audioRecord);
            // A source that sleeps 10 ms per read, then reports the full requested size without
            // touching the buffer.
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    try {
                        Thread.sleep(10); // a microphone delivers in real time
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return size;
                }
            };
        });
        callBobWhoAccepts();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.get().getPlayState());
        // Capture is polled rather than settled: waitFor retries until the native side has
        // received bytes.
        waitFor(() -> ShadowJniMethods.capturedAudioBytes() > 0);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.get().getRecordingState());

        sdk.hangup();
        Engine.settle();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.get().getState());
        // The track must be released once the engine settles, while the record's release is
        // awaited by polling.
        waitFor(() -> record.get().getState() == AudioRecord.STATE_UNINITIALIZED);
        long captured = ShadowJniMethods.capturedAudioBytes();
        // No bytes may arrive during the next 50 ms, so capture has really stopped.
        Thread.sleep(50);
        assertEquals(captured, ShadowJniMethods.capturedAudioBytes());
    }

    /**
     * Checks the condition every 10 ms, at most 500 times (about five seconds), then asserts it
     * once more so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theProximitySensorLocksTheScreenDuringACall() {
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // Maximum range 5: the test sends 0 as near and 5, the maximum, as far.
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        Call call = callBobWhoAccepts();

        shadowOf(sensors).sendSensorEventToListeners(distance(proximity, 0));
        Engine.settle();
        assertFalse(ShadowJniMethods.requests().contains("SetProximity true")); // the face must stay a second
        // One second later the screen must be darkened (brightness 0), the call layout disabled,
        // the ear icon shown and audio moved to the quiet speaker.
        Engine.advance(1000);
        assertTrue(ShadowJniMethods.requests().contains("SetProximity true"));
        assertEquals(0f, call.getWindow().getAttributes().screenBrightness, 0f);
        assertFalse(call.findViewById(R.id.vg_call).isEnabled());
        assertEquals(View.VISIBLE, call.findViewById(R.id.im_view_ear).getVisibility());
        assertEquals(AudioOutDevice.QUIET_SPEAKER, audioOut());

        shadowOf(sensors).sendSensorEventToListeners(distance(proximity, 5));
        Engine.settle();
        assertTrue(ShadowJniMethods.requests().contains("SetProximity false"));
        // -1 is BRIGHTNESS_OVERRIDE_NONE, the window's default brightness.
        assertEquals(-1f, call.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(call.findViewById(R.id.vg_call).isEnabled());
        // Audio must return to the speakerphone once the face moves away.
        assertEquals(AudioOutDevice.SPEAKERPHONE, audioOut());
    }

    /**
     * Output type the app's audio manager reports for getCurrentDevice(1), the same query
     * AudioRouteTest uses.
     */
    private static AudioOutDevice audioOut() {
        return App.getManagers().getHardware().getAudio().getCurrentDevice(1).getTypeOut();
    }

    /**
     * Builds a proximity event whose first value is the distance in centimetres.
     */
    private static SensorEvent distance(Sensor sensor, float cm) {
        return SensorEventBuilder.newBuilder(sensor, new float[]{cm}).build();
    }
}
