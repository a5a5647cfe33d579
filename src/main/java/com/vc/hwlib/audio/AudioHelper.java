/*
 * Picks one input and one output audio device from the devices manager, keeps the platform route
 * (audio mode, speakerphone, Bluetooth SCO) in line with the output while a session is active, and
 * creates and starts the recorder and player on the chosen devices. Headset, Bluetooth, proximity,
 * switch and acquire events all lead to updateDevices, which chooses devices with chooseDevice,
 * queues stop and start tasks in applyDevice and drains them through processTasks and runTask into
 * startChannel or releaseChannel. The per-direction arrays m_devices, m_selectedIds, m_acquired,
 * m_sessions and m_channels, plus the task queue, are the state shared by these steps.
 * configureManager must run before startManager, which uses the audio manager, receiver and
 * Bluetooth helper it creates; stopManager undoes startManager.
 */
package com.vc.hwlib.audio;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.HeadsetType;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.bluetooth.BluetoothDeviceInfo;
import com.vc.hwlib.bluetooth.BluetoothHelper;
import com.vc.intent.EventAudioOutChanged;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IPreferenceHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The real IAudioManager. The public methods run on the caller's thread under this object's lock. Starting and
 * stopping a channel goes through a queue of AudioDevTasks, in order; a start on a Bluetooth SCO device waits until
 * SCO audio is connected. Device list changes are handled on the main looper.
 */
public class AudioHelper implements IAudioManager, AudioDevicesManager.IDevicesListEventListener,
        AudioFocus.IFocusChangeListener, AudioBroadcastReceiver.IAudioBroadcastListener,
        BluetoothHelper.IBluetoothEventListener {
    private static final String TAG = "AudioHelper";

    /**
     * The two-slot arrays below and DIR_NAMES are indexed by these constants, and loops run from
     * DIR_IN to DIR_OUT, so the code relies on them being 0 and 1.
     */
    private static final int DIR_IN = AudioSession.DIRECTION_IN;
    private static final int DIR_OUT = AudioSession.DIRECTION_OUT;
    /**
     * Indexed by direction, only to name the direction in log messages.
     */
    private static final String[] DIR_NAMES = {"in", "out"};
    // echo canceller mode that leaves echo cancelling to the platform (reported as "aec0" by DeviceInfo)
    private static final int ECHO_MODE_BUILT_IN = 2;

    /**
     * The recorder sits at DIR_IN and the player at DIR_OUT; the same objects are created and
     * destroyed again for each session rather than replaced.
     */
    private final AudioChannel[] m_channels = {new AudioRecorder(), new AudioPlayer()};
    /**
     * The session of the running channel in each direction; set by startChannel just before the
     * channel starts and nulled by releaseChannel.
     */
    private final AudioSession[] m_sessions = new AudioSession[2];
    /**
     * The device chosen for each direction by the last updateDevices; null when no device fits or
     * after stopManager.
     */
    private final AudioDeviceDescriptor[] m_devices = new AudioDeviceDescriptor[2];
    // devices chosen with switchAudioIn/Out, -1 for the automatic choice
    private final int[] m_selectedIds = {-1, -1};
    /**
     * Set by acquire and cleared by release and stopManager; a start task only opens a channel
     * while its direction is acquired.
     */
    private final boolean[] m_acquired = new boolean[2];

    /**
     * First-in, first-out stop and start tasks; a start task at the head that waits for Bluetooth
     * SCO holds back every task behind it.
     */
    private final ArrayDeque<AudioDevTask> m_tasks = new ArrayDeque<>();
    /**
     * Copy-on-write so notifyDevlistObservers can iterate without the lock while listeners are
     * added or removed; addIfAbsent keeps each observer in the list once.
     */
    private final CopyOnWriteArrayList<IDeviceListObserver> m_observers = new CopyOnWriteArrayList<>();
    /**
     * A single shared instance, so removeCallbacks in notifyDevlistObservers can drop a pending
     * copy before posting it again, folding a burst of list changes into one update.
     */
    private final Runnable m_updateDevicesRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper outside any synchronized method, so it takes the lock itself
            // before touching the shared state.
            synchronized (AudioHelper.this) {
                updateDevices();
            }
        }
    };

    private AudioManager m_audioManager;
    /**
     * Volatile because notifyDevlistObservers and requestSco read it without the lock; null until
     * startManager.
     */
    private volatile Handler m_handler;
    /**
     * Volatile because several getters and applyDevListDifference read it without the lock; null
     * before startManager and after stopManager, and every user returns early then.
     */
    private volatile AudioDevicesManager m_devManager;
    private BluetoothHelper m_bluetooth;
    private AudioBroadcastReceiver m_broadcastReceiver;
    private AudioFocus m_focus;
    /**
     * Volatile because runAudioTask and releaseAudioTask use it without the lock; only
     * configureManager creates it, so after stopManager ringtones stay off until configureManager
     * runs again.
     */
    private volatile RingtonePlayer m_ringtonePlayer;

    /**
     * Stays stub until configureManager reads the setting; the value is read by startChannel for
     * each new session.
     */
    private AudioEngineType m_engineType = AudioEngineType.stub;
    private boolean m_sessionActive = false;
    /**
     * The id of the best output at the last update, -1 for none; a change of it throws away the
     * user's device choice in chooseDevice.
     */
    private int m_bestOutId = -1;
    private boolean m_scoExists = false;
    /**
     * Set when SCO did not connect or was lost; while set the SCO headset is marked not ready,
     * until SCO audio comes on or the SCO device state changes.
     */
    private boolean m_scoFailed = false;
    private BluetoothDeviceInfo m_scoInfo;
    private boolean m_a2dpExists = false;
    private BluetoothDeviceInfo m_a2dpInfo;
    /**
     * -1 until configureManager caches the system value, so getRingerMode falls back to the system
     * before that; the broadcast receiver keeps it current.
     */
    private volatile int m_ringerMode = -1;
    /**
     * A mode equal to ECHO_MODE_BUILT_IN turns the engine's own echo canceller off in
     * applyEchoMode.
     */
    private int m_echoMode = 0;

    /** Monotonic time in ms, passed to the engine when a channel starts. */
    public static long getTimeMs() {
        // Whole milliseconds of the monotonic clock, not wall time: 2,500,000,000 ns gives 2500.
        return System.nanoTime() / 1000000L;
    }

    @Override
    public synchronized void configureManager() {
        // Returns the cached manager if one is already set, so a second configureManager keeps the
        // same one.
        m_audioManager = getSystemAudioManager();
        m_engineType = getEngineTypeSetting();
        m_echoMode = App.getManagers().getData().getPreferenceHolder().getEchoCancellationMode();
        m_ringerMode = m_audioManager.getRingerMode();
        m_broadcastReceiver = new AudioBroadcastReceiver();
        m_bluetooth = new BluetoothHelper(m_audioManager);
        // The focus object reports changes back through onAudioFocusChange.
        m_focus = AudioFocus.create(m_audioManager, this);
        m_ringtonePlayer = new RingtonePlayer();
    }

    @Override
    public synchronized void startManager() {
        // All later posts (device updates, SCO requests, observer calls) go to this main-looper
        // handler; until it exists they are skipped.
        m_handler = new Handler(Looper.getMainLooper());
        // The devices manager reports list changes back to this object through
        // notifyDevlistObservers and applyDevListDifference.
        final AudioDevicesManager devManager = AudioDevicesManager.create(m_audioManager, m_handler, this, true);
        devManager.initDevicesList();
        // the system may list no devices (e.g. on the JVM): use the built-in ones, routed by the audio mode
        if (devManager.getValidDevicesCount(DIR_OUT) == 0) {
            // The QUIET_SPEAKER added here is also the device chooseDevice swaps in for the
            // speakerphone while the face is near.
            devManager.addDevice(new AudioDeviceDescriptor(AudioOutDevice.QUIET_SPEAKER));
            devManager.addDevice(new AudioDeviceDescriptor(AudioOutDevice.SPEAKERPHONE));
        }
        if (devManager.getValidDevicesCount(DIR_IN) == 0)
            devManager.addDevice(new AudioDeviceDescriptor(AudioInDeviceType.TYPE_BUILTIN_MIC));
        // Published only after the built-in fallbacks are added, so unlocked readers see either
        // null or a filled list.
        m_devManager = devManager;

        // From here on the receiver can call setRingerMode and setWiredHeadset.
        m_broadcastReceiver.register(this);
        if (!m_bluetooth.start(Looper.getMainLooper(), this))
            Log.w(TAG, "Bluetooth headsets are not used: no permission or no adapter");
        // First device choice; if acquire ran before startManager, its updateDevices returned
        // early on the null manager, so the start task is queued here instead.
        updateDevices();
    }

    @Override
    public synchronized void stopManager() {
        // Cleared first so no pending start, including one waiting for SCO, runs after the
        // channels are released below.
        m_tasks.clear();
        for (int dir = DIR_IN; dir <= DIR_OUT; dir++) {
            // Cleared before the release so nothing queued can open the channel again.
            m_acquired[dir] = false;
            releaseChannel(dir);
        }
        // Restores the normal audio mode, turns the speakerphone and SCO off and forgets the
        // user's device choices.
        stopAudioSession();
        releaseAudioTask();
        if (m_ringtonePlayer != null) {
            m_ringtonePlayer.finish();
            m_ringtonePlayer = null;
        }
        if (m_broadcastReceiver != null)
            m_broadcastReceiver.unregister();

        final Handler handler = m_handler;
        final BluetoothHelper bluetooth = m_bluetooth;
        if (handler != null) {
            // Drops a device update posted earlier, which would otherwise run after the manager is
            // gone.
            handler.removeCallbacks(m_updateDevicesRunnable);
            // BluetoothHelper is stopped on the looper it was started with
            if (bluetooth != null) {
                // The stop is posted, not called, so it runs on the main looper after this method
                // returns and outside this lock.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bluetooth.stop();
                    }
                });
            }
        }
        // With the manager nulled, every method that needs it returns early until startManager
        // runs again; m_handler and m_bluetooth stay set.
        m_devManager = null;
        m_devices[DIR_IN] = null;
        m_devices[DIR_OUT] = null;
    }

    @Override
    public synchronized int getOutputStream() {
        // The running session's stream wins; otherwise the stream the chosen output would use, and
        // Integer.MIN_VALUE when there is no output device.
        final AudioSession session = m_sessions[DIR_OUT];
        if (session != null)
            return session.getStream();
        final AudioDeviceDescriptor device = m_devices[DIR_OUT];
        return device != null ? AudioSettings.getAudioPlayerStream(device.getTypeOut()) : Integer.MIN_VALUE;
    }

    @Override
    public synchronized void hardwareAudioCaptureAcquire() {
        // Starting is asynchronous: the channel opens only once a device is chosen and its start
        // task runs.
        acquire(DIR_IN);
    }

    @Override
    public synchronized void hardwareAudioCaptureReleaseSync() {
        // Releases the channel before returning, without waiting for the queue.
        release(DIR_IN);
    }

    @Override
    public synchronized void hardwareAudioRenderAcquire() {
        acquire(DIR_OUT);
    }

    @Override
    public synchronized void hardwareAudioRenderReleaseSync() {
        release(DIR_OUT);
    }

    @Override
    public void setEchoOffset(int value) {
        // Not synchronized: the value goes straight to the engine and touches no state of this
        // object.
        App.getManagers().getAppLogic().getJniManager().AudioEchoTune(value);
    }

    @Override
    public synchronized void requestPlayer(int sampleRate) {
        // Only stored; startChannel reads it when the player is next created, and a running player
        // keeps its rate.
        m_channels[DIR_OUT].setInitialSamplerate(sampleRate);
    }

    @Override
    public synchronized void requestRecorder(int sampleRate) {
        m_channels[DIR_IN].setInitialSamplerate(sampleRate);
    }

    /** While the face is near, the speakerphone gives way to the earpiece. */
    @Override
    public synchronized void setFaceProximity(boolean isActive) {
        final AudioDevicesManager devManager = m_devManager;
        if (devManager == null)
            return;
        // The flag is read by chooseDevice during the update that follows.
        devManager.mFaceProximity.set(isActive);
        updateDevices();
    }

    @Override
    public int getRingerMode() {
        final int ringerMode = m_ringerMode;
        // Works before configureManager too, by asking the system when no mode is cached yet.
        return ringerMode >= 0 ? ringerMode : getSystemAudioManager().getRingerMode();
    }

    @Override
    public boolean defineIfSilentModeSetting() {
        // True for any mode but normal, so both silent and vibrate count as silent.
        return getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    public synchronized void setEngineType(AudioEngineType engineType) {
        // Only sessions created later use it, and reqReinitNativeAudio overwrites it from the
        // setting.
        m_engineType = engineType;
    }

    @Override
    public synchronized AudioEngineType getEngineType() {
        return m_engineType;
    }

    @Override
    public synchronized void setEchoCancellerMode(int mode) {
        m_echoMode = mode;
        // The engine is told at once, not at the next channel start.
        applyEchoMode();
    }

    @Override
    public synchronized boolean isBuiltInEchoCancellation() {
        return m_echoMode == ECHO_MODE_BUILT_IN;
    }

    @Override
    public synchronized void startAudioSession() {
        // A second call is a no-op, and so is a call before configureManager, when there is no
        // audio manager.
        if (m_sessionActive || m_audioManager == null)
            return;
        m_sessionActive = true;
        // Communication mode is set before the device choice so the route applied next works
        // within it.
        m_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        m_focus.requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
        applyEchoMode();
        updateDevices();
        // The route is applied again even when updateDevices found no change, because a new
        // session must set speakerphone and SCO for the device already chosen.
        final AudioDeviceDescriptor out = m_devices[DIR_OUT];
        if (out != null)
            applyRoute(out);
        // Listeners get the stream of a running output session, or that of the chosen device if
        // none runs.
        EventBus.getDefault().post(new EventAudioOutChanged(getOutputStream()));
    }

    @Override
    public synchronized void stopAudioSession() {
        if (!m_sessionActive)
            return;
        m_sessionActive = false;
        // Only posts a stop to the main looper; the SCO link drops after this returns.
        requestSco(false);
        m_audioManager.setSpeakerphoneOn(false);
        m_audioManager.setMode(AudioManager.MODE_NORMAL);
        m_focus.releaseAudioFocus();
        // The next session starts with the automatic choice; the chosen devices and any running
        // channels stay as they are.
        m_selectedIds[DIR_IN] = -1;
        m_selectedIds[DIR_OUT] = -1;
    }

    @Override
    public void addDevListListener(IDeviceListObserver observer) {
        m_observers.addIfAbsent(observer);
    }

    @Override
    public void removeDevListListener(IDeviceListObserver observer) {
        m_observers.remove(observer);
    }

    @Override
    public AudioDeviceDescriptor getDeviceByUuid(String uuid) {
        final AudioDevicesManager devManager = m_devManager;
        return devManager != null ? devManager.getDeviceByUuid(uuid) : null;
    }

    @Override
    public synchronized AudioDeviceDescriptor getCurrentDevice(int direction) {
        // Any value other than DIR_OUT is treated as input.
        return m_devices[direction == DIR_OUT ? DIR_OUT : DIR_IN];
    }

    @Override
    public synchronized void switchAudioOut(int devId) {
        switchDevice(DIR_OUT, devId);
    }

    @Override
    public synchronized void switchAudioIn(int devId) {
        switchDevice(DIR_IN, devId);
    }

    @Override
    public synchronized void mutePlayer(boolean mute) {
        // Only the channel's mute state changes; the device and session stay.
        m_channels[DIR_OUT].updateMuteState(mute);
    }

    @Override
    public synchronized void muteRecorder(boolean mute) {
        m_channels[DIR_IN].updateMuteState(mute);
    }

    @Override
    public synchronized boolean getMuteState(boolean isPlayer) {
        return m_channels[isPlayer ? DIR_OUT : DIR_IN].isMuted();
    }

    @Override
    public boolean isAudioHeadSetPresents() {
        final AudioDevicesManager devManager = m_devManager;
        return devManager != null && devManager.isHeadsetPresent();
    }

    @Override
    public void runAudioTask(AudioTask task) {
        // Before configureManager or after stopManager there is no player, and the task is dropped
        // without notice.
        final RingtonePlayer ringtonePlayer = m_ringtonePlayer;
        if (ringtonePlayer != null)
            ringtonePlayer.play(task);
    }

    @Override
    public void releaseAudioTask() {
        final RingtonePlayer ringtonePlayer = m_ringtonePlayer;
        if (ringtonePlayer != null)
            ringtonePlayer.release();
    }

    @Override
    public List<AudioDeviceDescriptor> getAudioDevicesList(int direction) {
        final AudioDevicesManager devManager = m_devManager;
        // A new empty list when the manager is stopped, never null.
        return devManager != null ? devManager.getDevicesList(direction) : new ArrayList<AudioDeviceDescriptor>();
    }

    /** Re-reads the engine type and re-creates the channels in use, e.g. after RECORD_AUDIO was granted. */
    @Override
    public synchronized void reqReinitNativeAudio() {
        // The stored setting wins over anything set by setEngineType.
        m_engineType = getEngineTypeSetting();
        final AudioDevicesManager devManager = m_devManager;
        if (devManager == null)
            return;
        for (int dir = DIR_IN; dir <= DIR_OUT; dir++) {
            // Clears failure marks on every device, so devices that failed before can be chosen
            // again.
            for (AudioDeviceDescriptor device : devManager.getDevicesList(dir))
                device.resetFailedState();
        }
        devManager.resetCheckState();
        for (int dir = DIR_IN; dir <= DIR_OUT; dir++) {
            // Queued starts are dropped so each direction gets exactly one start below, after its
            // stop.
            removeStartTasks(dir);
            final AudioDeviceDescriptor device = m_devices[dir];
            if (device == null)
                continue;
            // The stop comes first; a start task skips a direction whose channel still exists, so
            // this order makes the channel open again with the new engine type.
            if (m_channels[dir].isExists())
                m_tasks.add(new AudioDevTask(AudioDevTask.Action.STOPDEV, dir, device.getId()));
            if (m_acquired[dir])
                m_tasks.add(new AudioDevTask(AudioDevTask.Action.STARTDEV, dir, device.getId()));
        }
        // Drains the new tasks at once; a start on a Bluetooth SCO device may stay queued until
        // SCO connects.
        processTasks();
    }

    // AudioDevicesManager.IDevicesListEventListener: called by the devices manager under its lock

    @Override
    public void notifyDevlistObservers(final int removedDevId, final AudioDeviceDescriptor newDevice) {
        final Handler handler = m_handler;
        // Before startManager there is no handler, and neither observers nor the update are
        // called.
        if (handler == null)
            return;
        for (final IDeviceListObserver observer : m_observers) {
            // Each observer gets its own posted call on the main looper, so it runs after this
            // method returns and outside the devices manager's call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onDeviceListChanged(removedDevId, newDevice);
                }
            });
        }
        // updateDevices takes this object's lock, so it is posted rather than called here;
        // removing the pending copy first makes several quick changes cost one update.
        handler.removeCallbacks(m_updateDevicesRunnable);
        handler.post(m_updateDevicesRunnable);
    }

    @Override
    public void applyDevListDifference(List<AudioDeviceDescriptor> listAdded, List<AudioDeviceDescriptor> listRemoved) {
        final AudioDevicesManager devManager = m_devManager;
        if (devManager == null)
            return;
        // Additions go in before removals, each removal by the device id; either list may be null
        // and is then skipped.
        if (listAdded != null) {
            for (AudioDeviceDescriptor device : listAdded)
                devManager.addDevice(device);
        }
        if (listRemoved != null) {
            for (AudioDeviceDescriptor device : listRemoved)
                devManager.removeDevice(device.getId());
        }
    }

    // AudioFocus.IFocusChangeListener

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i(TAG, "Audio focus change " + focusChange);
        // Only a gain is acted on; every loss is just logged.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // The callback itself is not synchronized, so the lock is taken only for the gain.
            synchronized (this) {
                // the app that held the focus may have changed the audio mode and route
                if (m_sessionActive) {
                    // Communication mode and the current output route are restored only while a
                    // session is active.
                    m_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    if (m_devices[DIR_OUT] != null)
                        applyRoute(m_devices[DIR_OUT]);
                }
            }
        }
    }

    // AudioBroadcastReceiver.IAudioBroadcastListener

    @Override
    public void setRingerMode(int newMode) {
        // A volatile write without the lock; getRingerMode reads it from any thread.
        m_ringerMode = newMode;
    }

    @Override
    public synchronized void setWiredHeadset(HeadsetType type) {
        final AudioDevicesManager devManager = m_devManager;
        // getAndSet stores the new type and returns the old one, so a repeated report (HEADSET
        // after HEADSET) changes nothing and returns.
        if (devManager == null || devManager.mWiredHeadset.getAndSet(type) == type)
            return;
        Log.i(TAG, "Wired headset: " + type);
        // the system device list (API 23+) follows the plug by itself, the static one is updated here
        if (!(devManager instanceof AudioDevicesManager23)) {
            // The old wired device is removed first, so going from headphones to headset replaces
            // it instead of adding a second one.
            final AudioDeviceDescriptor wired = devManager.getWiredDevice();
            if (wired != null)
                devManager.removeDevice(wired.getId());
            // NONE adds no wired device, leaving only the removal.
            if (type == HeadsetType.HEADSET)
                devManager.addDevice(new AudioDeviceDescriptor(AudioInDeviceType.WIRED_HEADSET, AudioOutDevice.WIRED_HEADSET));
            else if (type == HeadsetType.HEADPHONES)
                devManager.addDevice(new AudioDeviceDescriptor(AudioOutDevice.WIRED_HEADPHONES));
        }
        // Runs for both kinds of device list, so the choice follows the plug either way.
        updateDevices();
    }

    // BluetoothHelper.IBluetoothEventListener: called on the main looper

    @Override
    public synchronized void onScoAudioChanged(boolean value) {
        Log.i(TAG, "Bluetooth SCO audio " + (value ? "on" : "off"));
        if (value) {
            // Clears the failure and lets a start task waiting at the head of the queue try again
            // now that SCO audio is on.
            m_scoFailed = false;
            processTasks();
        } else if (m_sessionActive && isScoDevice(m_devices[DIR_OUT]) && !hasStartTask(DIR_OUT)) {
            // the headset gave the audio back to the phone
            m_scoFailed = true;
            // With m_scoFailed set, the SCO headset is marked not ready and chooseDevice moves to
            // another output.
            updateDevices();
        }
    }

    @Override
    public synchronized void onScoConnectTimeout() {
        Log.w(TAG, "Bluetooth SCO did not connect");
        m_scoFailed = true;
        // Each task still waiting for SCO is moved to the timeout state, so runTask drops it with
        // a warning instead of waiting further.
        for (AudioDevTask task : m_tasks) {
            if (task.isRunning())
                task.stateTimeout();
        }
        processTasks();
        // Marks the SCO headset not ready and moves the route to another device; requestSco also
        // calls this when startSco fails.
        updateDevices();
    }

    @Override
    public void onA2dpAudioChanged(boolean value) {
        // Playback changes of A2DP are only logged; the device list does not change.
        Log.i(TAG, "Bluetooth A2DP audio " + (value ? "playing" : "stopped"));
    }

    @Override
    public synchronized void onA2dpStateChanged(boolean exists, BluetoothDeviceInfo deviceInfo, BluetoothDevice device) {
        m_a2dpExists = exists;
        // Stored so updateDevices can add, remove or mark the BLUETOOTH_HEADPHONES device.
        m_a2dpInfo = deviceInfo;
        updateDevices();
    }

    @Override
    public synchronized void onScoStateChanged(boolean exists, BluetoothDeviceInfo deviceInfo, BluetoothDevice device) {
        m_scoExists = exists;
        m_scoInfo = deviceInfo;
        // A new SCO device state clears an earlier failure, so a headset that reconnects can be
        // chosen again.
        m_scoFailed = false;
        updateDevices();
    }

    // Devices and channels, under the lock

    private void acquire(int dir) {
        m_acquired[dir] = true;
        m_channels[dir].requestStart();
        // If the device is already chosen, applyDevice sees no channel and no queued start and
        // queues one; e.g. acquiring output with the speakerphone chosen opens the player on it
        // right away.
        updateDevices();
    }

    private void release(int dir) {
        m_acquired[dir] = false;
        // Queued starts go first so processTasks cannot reopen the channel; an already queued stop
        // stays and finds nothing to do.
        removeStartTasks(dir);
        releaseChannel(dir);
    }

    private void switchDevice(int dir, int devId) {
        final AudioDevicesManager devManager = m_devManager;
        if (devManager == null)
            return;
        final AudioDeviceDescriptor current = m_devices[dir];
        // A negative id asks the devices manager for the next device after the current one; a real
        // id is taken only if the device is present, ready, of this direction and with valid
        // params.
        final AudioDeviceDescriptor next = devId < 0
                ? devManager.getNextDevice(new AudioDevicesManager.DeviceFilter(dir, current != null ? current.getId() : -1))
                : getUsableDevice(devManager, devId, dir);
        // Nothing changes when no device fits: the current device and the stored choice stay.
        if (next == null) {
            Log.w(TAG, "No " + DIR_NAMES[dir] + " device to switch to from " + current + " (requested " + devId + ")");
            return;
        }
        // The stored id is used by chooseDevice on this and every later update, until the best
        // output changes or the session stops.
        m_selectedIds[dir] = next.getId();
        if (dir == DIR_OUT)
            m_selectedIds[DIR_IN] = -1;     // the input follows the output (a headset's microphone)
        updateDevices();
    }

    private void updateDevices() {
        final AudioDevicesManager devManager = m_devManager;
        if (devManager == null)
            return;
        // The Bluetooth devices are marked first so their ready flags are current when the choice
        // below runs.
        updateBluetoothDevice(devManager, AudioOutDevice.BLUETOOTH_HEADSET, AudioInDeviceType.BLUETOOTH_HEADSET,
                m_scoExists, !m_scoFailed, m_scoInfo);
        updateBluetoothDevice(devManager, AudioOutDevice.BLUETOOTH_HEADPHONES, AudioInDeviceType.NONEXISTENT,
                m_a2dpExists, true, m_a2dpInfo);
        // Output is chosen before input because the input choice reads m_devices[DIR_OUT] for the
        // output's complementary device.
        final boolean outChanged = applyDevice(DIR_OUT, chooseDevice(devManager, DIR_OUT));
        final boolean inChanged = applyDevice(DIR_IN, chooseDevice(devManager, DIR_IN));
        // The route is reapplied only during a session and only when a device actually changed.
        if (m_sessionActive && (outChanged || inChanged) && m_devices[DIR_OUT] != null)
            applyRoute(m_devices[DIR_OUT]);
        // Runs the stop and start tasks that applyDevice queued.
        processTasks();
    }

    private static void updateBluetoothDevice(AudioDevicesManager devManager, AudioOutDevice typeOut, AudioInDeviceType typeIn,
                                              boolean exists, boolean usable, BluetoothDeviceInfo info) {
        // Searches with valid-only off so a device already marked not ready is still found and can
        // be updated.
        final AudioDevicesList.SearchByType search = new AudioDevicesList.SearchByType(typeOut);
        search.setValidOnly(false);
        AudioDeviceDescriptor device = devManager.getDevice(search);
        final boolean systemList = devManager instanceof AudioDevicesManager23;
        // Only the static list gets devices added and removed here; the AudioDevicesManager23 list
        // keeps its own entries and has only its ready flags and Bluetooth info set.
        if (device == null && exists && !systemList)
            device = devManager.addDevice(new AudioDeviceDescriptor(typeIn, typeOut));
        if (device == null)
            return;
        if (!exists && !systemList) {
            devManager.removeDevice(device.getId());
            return;
        }
        final AudioDeviceDescriptor complementary = device.getComplementary();
        for (AudioDeviceDescriptor d : new AudioDeviceDescriptor[]{device, complementary}) {
            if (d == null)
                continue;
            if (info != null)
                d.setBluetoothInfo(info);
            // Both halves of the pair are ready only if the device exists and is usable; for SCO
            // usable is !m_scoFailed, for A2DP it is always true, so a failed SCO headset stays
            // listed but unusable.
            d.setReady(exists && usable);
        }
    }

    private AudioDeviceDescriptor chooseDevice(AudioDevicesManager devManager, int dir) {
        if (dir == DIR_OUT) {
            // The best output is whatever the devices manager returns for the plain output filter.
            final AudioDeviceDescriptor best = devManager.getNextDevice(new AudioDevicesManager.DeviceFilter(DIR_OUT));
            final int bestId = best != null ? best.getId() : -1;
            // E.g. the user picked the speakerphone and the best output was the QUIET_SPEAKER; a
            // plugged headset becomes the new best, both choices reset to -1 and the headset is
            // used; while the best stays the same, the user's choice is kept.
            if (bestId != m_bestOutId) {
                // a device came or went: the best one replaces the choice made by the user
                m_bestOutId = bestId;
                m_selectedIds[DIR_OUT] = -1;
                m_selectedIds[DIR_IN] = -1;
            }
            // The user's choice if it is still usable, otherwise the best output.
            AudioDeviceDescriptor device = getUsableDevice(devManager, m_selectedIds[DIR_OUT], DIR_OUT);
            if (device == null)
                device = best;
            // While the face is near, any speakerphone choice, even the user's, gives way to the
            // QUIET_SPEAKER, if that device exists.
            if (device != null && device.getTypeOut() == AudioOutDevice.SPEAKERPHONE && devManager.mFaceProximity.get()) {
                final AudioDeviceDescriptor earpiece = devManager.getDevice(AudioOutDevice.QUIET_SPEAKER);
                if (earpiece != null)
                    device = earpiece;
            }
            return device;
        }

        // Input order: the user's usable choice, then the complementary input of the chosen output
        // (a headset's microphone), then the next input passing the NONCOMPLEMENTARY filter, then
        // any next input.
        AudioDeviceDescriptor device = getUsableDevice(devManager, m_selectedIds[DIR_IN], DIR_IN);
        final AudioDeviceDescriptor out = m_devices[DIR_OUT];
        if (device == null && out != null && out.hasComplementary())
            device = getUsableDevice(devManager, out.getComplementary().getId(), DIR_IN);
        if (device == null)
            device = devManager.getNextDevice(new AudioDevicesManager.DeviceFilter(DIR_IN, -1, AudioDevicesManager.DeviceFilterFlags.NONCOMPLEMENTARY));
        if (device == null)
            device = devManager.getNextDevice(new AudioDevicesManager.DeviceFilter(DIR_IN));
        return device;
    }

    private static AudioDeviceDescriptor getUsableDevice(AudioDevicesManager devManager, int devId, int dir) {
        // -1 means no choice and gives null without a lookup.
        if (devId < 0)
            return null;
        final AudioDeviceDescriptor device = devManager.getDevice(devId);
        final boolean out = dir == DIR_OUT;
        // Rejects a device that is gone, not ready, of the wrong direction or with invalid params
        // for that direction.
        if (device == null || !device.isReady() || !(out ? device.isOutput() : device.isInput()) || device.getParams(out).isInvalid())
            return null;
        return device;
    }

    private boolean applyDevice(int dir, AudioDeviceDescriptor device) {
        final AudioDeviceDescriptor current = m_devices[dir];
        // Compared by id, not by object: null to null is no change, while null to a device, a
        // device to null or a different id each count as a change.
        final boolean changed = current == null ? device != null : (device == null || current.getId() != device.getId());
        if (changed) {
            Log.i(TAG, "Audio " + DIR_NAMES[dir] + " device: " + device);
            m_devices[dir] = device;
            // On a change the queued starts for the old device are dropped and the old channel is
            // stopped through the queue before any new start.
            removeStartTasks(dir);
            if (current != null && m_channels[dir].isExists())
                m_tasks.add(new AudioDevTask(AudioDevTask.Action.STOPDEV, dir, current.getId()));
            if (dir == DIR_OUT) {
                // Listeners get the new output's stream, or Integer.MIN_VALUE when no output is
                // left.
                EventBus.getDefault().post(new EventAudioOutChanged(
                        device != null ? AudioSettings.getAudioPlayerStream(device.getTypeOut()) : Integer.MIN_VALUE));
            }
        }
        // A start is queued on a change, or when an acquired direction has no channel and no
        // queued start, so a channel that failed to start is tried again on the next update.
        if (device != null && m_acquired[dir] && (changed || (!m_channels[dir].isExists() && !hasStartTask(dir))))
            m_tasks.add(new AudioDevTask(AudioDevTask.Action.STARTDEV, dir, device.getId()));
        return changed;
    }

    private void applyRoute(AudioDeviceDescriptor out) {
        final boolean speakerphone = out.getTypeOut() == AudioOutDevice.SPEAKERPHONE;
        // Only flipped when it differs, so repeated route updates leave the speakerphone alone.
        if (m_audioManager.isSpeakerphoneOn() != speakerphone)
            m_audioManager.setSpeakerphoneOn(speakerphone);
        // SCO stays on while either direction uses the Bluetooth headset, e.g. a wired output with
        // the Bluetooth microphone still needs it.
        requestSco(isScoDevice(out) || isScoDevice(m_devices[DIR_IN]));
    }

    private void processTasks() {
        while (!m_tasks.isEmpty()) {
            // A false result leaves the task at the head; onScoAudioChanged, onScoConnectTimeout
            // or any updateDevices drains the queue again.
            if (!runTask(m_tasks.peek()))
                return;     // waits for Bluetooth SCO
            m_tasks.poll();
        }
    }

    private boolean runTask(AudioDevTask task) {
        final int dir = task.getDirection();
        if (task.isActionStop()) {
            // Stops run at once and always finish, with or without a channel.
            releaseChannel(dir);
            return true;
        }

        final AudioDevicesManager devManager = m_devManager;
        final AudioDeviceDescriptor device = devManager != null ? devManager.getDevice(task.getDeviceId()) : null;
        // A start is consumed without effect when the direction was released, a channel already
        // exists or the device has left the list.
        if (!m_acquired[dir] || m_channels[dir].isExists() || device == null)
            return true;

        if (isScoDevice(device) && (m_bluetooth == null || !m_bluetooth.isScoConnected())) {
            // Only the first visit requests SCO and records the start time; later visits only
            // check the state.
            if (task.isIdle()) {
                task.stateRunning();
                task.setStartTime(SystemClock.uptimeMillis());
                requestSco(true);
            }
            // There is no timer here: the wait ends only when SCO connects or onScoConnectTimeout
            // moves the task to the timeout state.
            if (task.getState() != AudioDevTask.State.TIMEOUT)
                return false;
            Log.w(TAG, "No Bluetooth SCO audio after " + task.getRunTime() + " ms, dropped " + task);
            return true;
        }

        // The task is consumed even if the start fails; applyDevice queues a new one on the next
        // update.
        startChannel(dir, device);
        return true;
    }

    private boolean startChannel(int dir, AudioDeviceDescriptor device) {
        final AudioChannel channel = m_channels[dir];
        final IPreferenceHolder preferences = App.getManagers().getData().getPreferenceHolder();
        final AudioSession session;
        final boolean paramsSet;
        final boolean saveToFile;
        if (dir == DIR_IN) {
            session = AudioSession.createInput(device, m_engineType);
            // The input params come only from the recorder check at the channel's initial sample
            // rate.
            paramsSet = AudioRecorderJava.checkAndSetParams(session, channel.getInitialSamplerate());
            saveToFile = preferences.isSaveMicrophoneAudio();
        } else {
            session = AudioSession.createOutput(device, m_engineType);
            final int sampleRate = channel.getInitialSamplerate();
            // The checked params are kept only if they give a sample rate above zero; otherwise
            // setParams is tried as a fallback.
            paramsSet = (AudioPlayerJava.checkAndSetParams(session, sampleRate, 0) && session.getParams().sampleRate > 0)
                    || AudioPlayerJava.setParams(session, sampleRate, 0);
            saveToFile = preferences.isSaveReceivedAudio();
        }

        // On failure no session is stored and the channel stays closed; the params are marked
        // failed unless they are already invalid.
        if (!paramsSet || !channel.create(session, saveToFile)) {
            Log.e(TAG, "Can't create the audio " + DIR_NAMES[dir] + " channel. " + session);
            if (!session.getParams().isInvalid())
                session.getParams().markFailed();
            return false;
        }
        // Stored before starting so the releaseChannel on failure can take the session through
        // stopping to idle.
        m_sessions[dir] = session;
        session.stateStarting();
        channel.requestStart();
        if (!channel.start()) {
            Log.e(TAG, "Can't start the audio " + DIR_NAMES[dir] + " channel. " + session);
            // A failed start leaves no session and a destroyed channel, as if the start never
            // happened.
            releaseChannel(dir);
            return false;
        }
        session.stateRunning();
        return true;
    }

    private void releaseChannel(int dir) {
        final AudioChannel channel = m_channels[dir];
        final AudioSession session = m_sessions[dir];
        // Pending requests are cleared first; with no session the channel is still destroyed, and
        // the session steps are skipped.
        channel.clearRequests();
        if (session != null)
            session.stateStopping();
        channel.destroy();
        if (session != null)
            session.stateIdle();
        m_sessions[dir] = null;
    }

    private boolean hasStartTask(int dir) {
        for (AudioDevTask task : m_tasks) {
            if (task.isActionStart() && task.getDirection() == dir)
                return true;
        }
        return false;
    }

    /**
     * The explicit iterator allows removal while walking the queue; stop tasks stay in it.
     */
    private void removeStartTasks(int dir) {
        for (Iterator<AudioDevTask> it = m_tasks.iterator(); it.hasNext(); ) {
            final AudioDevTask task = it.next();
            if (task.isActionStart() && task.getDirection() == dir)
                it.remove();
        }
    }

    private void requestSco(final boolean on) {
        final BluetoothHelper bluetooth = m_bluetooth;
        final Handler handler = m_handler;
        // Nothing is posted when Bluetooth never started or the manager has not started.
        if (bluetooth == null || handler == null || !bluetooth.isRunning())
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main looper because Bluetooth may have stopped after the
                // post.
                if (!bluetooth.isRunning())
                    return;
                if (!on) {
                    bluetooth.stopSco();
                } else if (!bluetooth.isScoConnected() && !bluetooth.isScoConnecting() && !bluetooth.startSco()) {
                    onScoConnectTimeout();
                }
            }
        });
    }

    private void applyEchoMode() {
        // The engine canceller is on unless the mode is ECHO_MODE_BUILT_IN: mode 0 sends true,
        // mode 2 sends false.
        App.getManagers().getAppLogic().getJniManager().SetEchoCancel(!isBuiltInEchoCancellation());
    }

    private static boolean isScoDevice(AudioDeviceDescriptor device) {
        // Either half of the device being the Bluetooth headset makes it SCO; null is never SCO.
        return device != null && (device.getTypeOut() == AudioOutDevice.BLUETOOTH_HEADSET
                || device.getTypeIn() == AudioInDeviceType.BLUETOOTH_HEADSET);
    }

    private static AudioEngineType getEngineTypeSetting() {
        // When native audio is marked broken the Java engine is used whatever the setting says.
        if (AudioConfig.getInstance().isNativeAudioBroken())
            return AudioEngineType.java;
        return App.getManagers().getData().getPreferenceHolder().getAudioEngineType();
    }

    private AudioManager getSystemAudioManager() {
        // Uses the cached manager when there is one, so getRingerMode also works before
        // configureManager.
        return m_audioManager != null ? m_audioManager
                : (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
