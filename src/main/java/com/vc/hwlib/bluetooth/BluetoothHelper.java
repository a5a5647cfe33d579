/*
 * Tracks the Bluetooth headset (SCO) and A2DP audio profiles and reports their presence and audio
 * changes to one IBluetoothEventListener. start() checks the BLUETOOTH permission and the adapter,
 * binds a Handler to the caller's looper, requests profile proxies and registers a broadcast
 * receiver. Proxy callbacks and broadcasts become Runnables posted to that Handler, so the two
 * BTProfile state machines are changed on the looper thread. Each change goes through
 * reportStateChange, which compares old and new states to send audio-off, presence and audio-on
 * events in that order. startSco, stopSco and stop must run on the looper thread, and SCO
 * connection is confirmed either by broadcasts or by a timed check that retries a few times.
 */
package com.vc.hwlib.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vc.app.App;
import com.vc.utils.log.TraceHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Owns one A2DP and one SCO profile object for its whole life; start and stop can be repeated
 * because stop returns both profiles to UNINITIALISED and clears the handler.
 */
public class BluetoothHelper {

  private static final String TAG = "BluetoothHelper";

  private static final boolean PRINT_LOG=false;


  /**
   * Used to start and stop SCO audio, to set the SCO route flag and to ask whether SCO is usable
   * off call.
   */
  private AudioManager m_audioManager;
  // Time after a profile starts before the profiles are considered settled.
  private static final long PROFILES_SETTLE_DELAY = 1000L;

  // SCO is not used on this device model.
  private static final boolean m_scoBroken =
      Build.MODEL.equals("Wileyfox Spark") &&
      Build.DEVICE.equals("porridge") &&
      Build.VERSION.SDK_INT == Build.VERSION_CODES.M;



  /**
   * Set by start(); null until start gets past the permission check, and used both to request and
   * to close profile proxies.
   */
  private BluetoothAdapter m_bluetoothAdapter;

  private BroadcastReceiver m_broadcastReceiver;

  /**
   * UNINITIALISED before start and after stop, NO_PERMISSIONS or UNAVAILABLE when start returns
   * false, RUNNING in between; every posted Runnable checks for RUNNING before touching profile
   * state.
   */
  enum State { UNINITIALISED, NO_PERMISSIONS, UNAVAILABLE, RUNNING }
  private State m_state = State.UNINITIALISED;

  private BluetoothProfile.ServiceListener m_bluetoothServiceListener;

  /**
   * State of access to a Bluetooth device
   */
  private abstract static class BTProfile {
    /**
     * UNAVAILABLE means the proxy was requested but no device is connected; AVAILABLE means a
     * device is connected with no audio; CONNECTING means SCO was requested; CONNECTED means SCO
     * audio is up or A2DP is playing; DISCONNECTING means audio was stopped and the audio-off
     * broadcast is still awaited.
     */
    enum State { UNINITIALISED, UNAVAILABLE, AVAILABLE, DISCONNECTING, CONNECTING, CONNECTED }

    /**
     * Written directly by the outer class's event handlers, so transitions are spread across those
     * handlers rather than kept in this class.
     */
    public State state = State.UNINITIALISED;
    protected BluetoothProfile proxy = null;
    public BluetoothDevice device;
    /**
     * Set to the current time by init, reset to 0 once a connected device is found, and set again
     * when A2DP is found playing; profilesSettled reads it, treating 0 as settled.
     */
    public long startTime = 0;
    /**
     * Counts SCO start attempts for the timeout retry; reset to 0 whenever SCO audio or a headset
     * connection is confirmed.
     */
    public int connectionAttempts;

    /**
     * @return the profile this class represents
     * @see BluetoothProfile#HEADSET
     * @see BluetoothProfile#A2DP
     */
    public abstract int getProfile();

    /**
     * Called right after a proxy request is accepted; the proxy object itself arrives later
     * through setProxy. Requires a fresh or closeProxy'd profile, so calling it twice without
     * closeProxy throws.
     */
    public final void init() {
      if (proxy != null) {
        throw new IllegalStateException("Proxy is not closed "+state);
      }
      if(state != State.UNINITIALISED){
        throw new IllegalStateException("Proxy is not closed "+state);
      }
      state = State.UNAVAILABLE;
      connectionAttempts=0;
      startTime = System.currentTimeMillis();
    }

    public final boolean initialized() {
      return state != State.UNINITIALISED;
    }

    public final boolean isExists() {
      return isExists(state);
    }

    public final boolean isConnected() {
      return isConnected(state);
    }
    public final boolean isConnecting() {
      return isConnecting(state);
    }
    public final boolean isDisconnecting() {
      return isDisconnecting(state);
    }


    /**
     * Close the profile.
     *
     * @param bluetoothAdapter used to close the bluetooth profile.
     */
    public final void clearProxy(BluetoothAdapter bluetoothAdapter) {
      // Unlike closeProxy, leaves the profile initialised in UNAVAILABLE, so the ADAPTER_STATE
      // STATE_ON handler, which only initialises UNINITIALISED profiles, does not request it
      // again.
      if (proxy != null) {
        bluetoothAdapter.closeProfileProxy(getProfile(), proxy);
        proxy = null;
      }
      clearDevice();
    }

    public final void clearDevice() {
      device = null;
      // An UNINITIALISED profile stays UNINITIALISED so it is not mistaken for one whose proxy was
      // requested.
      if (state != State.UNINITIALISED) {
        state = State.UNAVAILABLE;
      }
    }

    /**
     * Close the profile, mark as uninitialised.
     *
     * @param bluetoothAdapter used to close the bluetooth profile.
     */
    public final void closeProxy(BluetoothAdapter bluetoothAdapter) {
      // Resets to UNINITIALISED so init() can run again, for example when the adapter turns back
      // on or start is called after stop.
      if (proxy != null) {
        bluetoothAdapter.closeProfileProxy(getProfile(), proxy);
        proxy = null;
      }
      state = State.UNINITIALISED;
    }

    /**
     * True for AVAILABLE, CONNECTING, CONNECTED and DISCONNECTING, i.e. whenever a device is known
     * to be connected.
     */
    public static boolean isExists(State state) {
      switch (state) {
        default:
          return true;
        case UNAVAILABLE:
        case UNINITIALISED:
          return false;
      }
    }

    public static boolean isConnected(State state) {
      return state == State.CONNECTED;
    }

    public static boolean isConnecting(State state) {
      return state == State.CONNECTING;
    }

    public static boolean isDisconnecting(State state) {
      return state == State.DISCONNECTING;
    }

    /**
     * Sends at most three callbacks. For CONNECTED to AVAILABLE only audio-off is sent; for
     * UNAVAILABLE to CONNECTED, presence then audio-on; for CONNECTED to UNAVAILABLE or
     * UNINITIALISED only presence-lost is sent, because audio-off needs the new state to still
     * exist. Leaving CONNECTING for AVAILABLE also sends audio-off, since CONNECTING counts as
     * audio on. Nothing is sent while the listener is null, as after stop.
     */
    public final void reportStateChange(State oldState, IBluetoothEventListener listener) {
      if (listener == null || state == oldState) {
        return;
      }
      boolean oldExists = isExists(oldState);
      boolean exists = isExists(this.state);
      boolean oldConnected = isConnected(oldState);
      boolean connected = isConnected(this.state);
      boolean oldDisconnecting = isDisconnecting(oldState);
      boolean oldAudioOn =  oldConnected || isConnecting(oldState);
      boolean audioOn = connected || isConnecting(this.state);
      if (exists
          // The play state transposes in and out of 'disconnecting'.
          && (oldAudioOn || oldDisconnecting)
          // When disconnected from audio, report first before exist/ not exists is reported.
          && !audioOn) {
        onAudioChanged(listener, false);
      }
      if (oldExists != exists) {
        onStateChanged(listener, exists, device);
      }
      if (!oldConnected && connected) {
        // Report audio changes last (ie after 'exists' and 'not exists').
        onAudioChanged(listener, true);
      }
    }

    public abstract void onAudioChanged(IBluetoothEventListener listener, boolean audioOn);
    public abstract void onStateChanged(IBluetoothEventListener listener, boolean exists, BluetoothDevice device);


    public final void setProxy(BluetoothProfile service) {
      proxy = service;
    }

    public final BluetoothProfile getProxy() {
      return proxy;
    }

  }



  /**
   * One constant per broadcast action the receiver handles; it lets the int extra be carried to
   * the looper thread without the Intent.
   */
  private enum BroadcastActionEnum {
    ADAPTER_STATE,
    HEADSET_CONNECTION, HEADSET_AUDIO,
    SCO_AUDIO,
    A2DP_CONNECTION, A2DP_AUDIO
  }

  /**
   * Built on the receiver's thread and run on the looper thread; the sticky flag lets audio
   * handlers ignore the state replayed when the receiver is registered.
   */
  private class OnBroadcastIntent implements Runnable {

    protected final BroadcastActionEnum  action;
    protected final int state;
    protected final boolean initialStickyBroadcast;

    public OnBroadcastIntent(BroadcastActionEnum  action, int state, boolean initialStickyBroadcast){
      this.action = action;
      this.state = state;
      this.initialStickyBroadcast = initialStickyBroadcast;
    }

    public void run() {
      if (m_state != State.RUNNING) {
        return;
      }
      switch(action){
        case ADAPTER_STATE: {
          switch(state) {
            // Old states are captured before closeProxy resets both to UNINITIALISED, so the
            // reports below can announce that the profiles no longer exist; the pending SCO
            // timeout is cancelled because no connection can complete.
            case BluetoothAdapter.STATE_OFF: {
              BTProfile.State scoState = m_sco.state;
              BTProfile.State a2dpState = m_a2dp.state;
              cancelTimer(m_scoTimeoutRunnable);
              m_sco.closeProxy(m_bluetoothAdapter);
              m_a2dp.closeProxy(m_bluetoothAdapter);
              // Report a2dp first.
              m_a2dp.reportStateChange(a2dpState, m_listener);
              m_sco.reportStateChange(scoState, m_listener);
              break;
            }
            case BluetoothAdapter.STATE_ON: {
              // Only profiles closed by STATE_OFF are requested again; init runs only when the
              // request is accepted, so a refused request leaves the profile UNINITIALISED for the
              // next STATE_ON.
              if (m_a2dp.state == BTProfile.State.UNINITIALISED && getProxyA2dp()) {
                m_a2dp.init();
              }
              if (m_sco.state == BTProfile.State.UNINITIALISED && getProxySco()) {
                m_sco.init();
              }
              break;
            }
            default:{
              break;
            }
          }
          break;
        }
        case HEADSET_AUDIO: {
          // The replayed sticky state describes the past rather than a new transition, so it is
          // not applied.
          if (!initialStickyBroadcast) {
            BTProfile.State oldState = m_sco.state;
            switch (state) {
              case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                cancelTimer(m_scoTimeoutRunnable);
                m_sco.state = BTProfile.State.CONNECTED;
                m_sco.connectionAttempts=0;
                break;
              case BluetoothHeadset.STATE_AUDIO_DISCONNECTED: {
                // A disconnect while CONNECTING is left alone so the timeout check can retry; only
                // released audio returns the profile to AVAILABLE.
                if(m_sco.state == BTProfile.State.CONNECTED ||
                    m_sco.state == BTProfile.State.DISCONNECTING) {
                  // Headset audio has been released.
                  m_sco.state = BTProfile.State.AVAILABLE;
                }
                break;
              }
              default: {
                break;
              }
            }
            m_sco.reportStateChange(oldState, m_listener);
          }
          break;
        }
        case HEADSET_CONNECTION: {
          BTProfile.State oldState = m_sco.state;
          switch(state){
            case BluetoothProfile.STATE_DISCONNECTED: {
              // stopSco runs first because it only acts while SCO is CONNECTING or CONNECTED;
              // clearDevice then drops the device and sets UNAVAILABLE.
              stopSco();
              m_sco.clearDevice();
              break;
            }
            case BluetoothProfile.STATE_CONNECTED: {
              // Re-reads the connected devices from the proxy, which moves an UNAVAILABLE profile
              // to AVAILABLE when a device is found.
              updateDevices(m_sco);
              m_sco.connectionAttempts=0;
              break;
            }
            default: {
              break;
            }
          }
          m_sco.reportStateChange(oldState, m_listener);
          break;
        }

        case SCO_AUDIO:{
          BTProfile.State oldState = m_sco.state;
          // Only the disconnected state is acted on here; SCO audio coming up is taken from
          // HEADSET_AUDIO or from the timeout check. The sticky replay is not filtered, but a
          // disconnected replay changes nothing unless SCO is CONNECTED or DISCONNECTING.
          if(state==AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            if (m_sco.state == BTProfile.State.CONNECTED || m_sco.state == BTProfile.State.DISCONNECTING) {
              m_sco.state = BTProfile.State.AVAILABLE;
            }
          }
          m_sco.reportStateChange(oldState, m_listener);
          break;
        }
        case A2DP_AUDIO: {
          if (!initialStickyBroadcast) {
            BTProfile.State oldA2DP = m_a2dp.state;
            BTProfile.State oldSco = m_sco.state;
            // When A2DP playback stops, a pending SCO connection is moved to DISCONNECTING;
            // reportStateChange then sends SCO audio-off, since CONNECTING counted as audio on.
            switch (state) {
              case BluetoothA2dp.STATE_PLAYING:
                m_a2dp.state = BTProfile.State.CONNECTED;
                break;

              case BluetoothA2dp.STATE_NOT_PLAYING:
                if (m_a2dp.state == BTProfile.State.CONNECTED) {
                  m_a2dp.state = BTProfile.State.AVAILABLE;

                  if (m_sco.state == BTProfile.State.CONNECTING) {
                    m_sco.state = BTProfile.State.DISCONNECTING;
                  }
                }
                break;
              default: {
                break;
              }
            }
            // Report a2dp first.
            m_a2dp.reportStateChange(oldA2DP, m_listener);
            m_sco.reportStateChange(oldSco, m_listener);
          }
          break;
        }
        case A2DP_CONNECTION: {
          BTProfile.State oldState = m_a2dp.state;
          // default shares the first group of labels, so any unlisted state leaves the profile
          // unchanged but is still passed to reportStateChange, which sends nothing when the state
          // is the same.
          switch (state) {
            default:
            case BluetoothProfile.STATE_DISCONNECTING:
            case BluetoothProfile.STATE_CONNECTING:
              break;
            case BluetoothProfile.STATE_DISCONNECTED:
              m_a2dp.clearDevice();
              break;

            case BluetoothProfile.STATE_CONNECTED:
              updateDevices(m_a2dp);
              break;
          }
          m_a2dp.reportStateChange(oldState, m_listener);
          break;
        }


        // Reached only by an enum constant that has no case above.
        default:
          throw new IllegalStateException("Unknown action");
      }

    }

  }

  private abstract class OnBluetoothProfileConnected  implements Runnable{
    protected BluetoothProfile proxy;
    /**
     * Returns this so the proxy can be stored and the Runnable posted in one expression from the
     * service listener.
     */
    public Runnable init(BluetoothProfile proxy){
      this.proxy=proxy;
      return this;
    }

    protected abstract void handleStopAudio();

    /**
     * Stores the new proxy and lets updateDevices pick the state from the devices it reports; the
     * state captured beforehand lets the listener see presence and any A2DP playback that was
     * already running.
     */
    protected void process(BTProfile btProfile ) {

      if (btProfile.isExists()) {
        Log.e(TAG, "Unexpected profile connect in state " + btProfile.state);
      }
      BTProfile.State oldState = btProfile.state;
      btProfile.setProxy(proxy);
      updateDevices(btProfile);
      btProfile.reportStateChange(oldState, m_listener);
    }

  }

  /**
   * Derives device and state from the proxy's connected devices. Example: an A2DP proxy with one
   * playing device takes a profile from UNAVAILABLE to AVAILABLE with startTime 0, then to
   * CONNECTED with startTime set to now. A null proxy clears the device; an empty list, or a
   * SecurityException which leaves the list null, sets UNAVAILABLE with startTime 0 even from
   * UNINITIALISED.
   */
  private final void updateDevices(BTProfile btProfile) {
    List<BluetoothDevice> devices = null;
    BluetoothProfile proxy = btProfile.getProxy();
    if (proxy == null) {
      btProfile.clearDevice();
      return;
    }

    try {
      devices = proxy.getConnectedDevices();
    } catch (SecurityException e) {
      // Without permission the device list is treated as empty.
    }

    if (devices != null && !devices.isEmpty()) {
      // Only the first device is tracked; any others are ignored.
      btProfile.device = devices.get(0); // Assume 1st is active.
      if (btProfile.state == BTProfile.State.UNAVAILABLE) {
        if (btProfile instanceof ScoProfile) {
          BluetoothHeadset headset = (BluetoothHeadset) proxy;
          headset.getConnectionState(btProfile.device);
        } else if (btProfile instanceof A2DpProfile) {
          BluetoothA2dp a2DP = (BluetoothA2dp) proxy;
          a2DP.getConnectionState(btProfile.device);
        } else {
          throw new IllegalStateException("Unknown profile type");
        }
        // Only an UNAVAILABLE profile is promoted, so a profile already CONNECTING or CONNECTED
        // keeps its state and only its device is refreshed.
        btProfile.state = BTProfile.State.AVAILABLE;
        btProfile.startTime = 0;
      }

      // Only the A2DP proxy can report playback; SCO audio is learned from broadcasts and the
      // timeout check instead.
      if (proxy instanceof BluetoothA2dp) {
        BluetoothA2dp a2dp = ((BluetoothA2dp) proxy);

        if (a2dp.isA2dpPlaying(btProfile.device)) {
          btProfile.state = BTProfile.State.CONNECTED;
          btProfile.startTime = System.currentTimeMillis();
        }
      }
    } else {
      btProfile.device = null;
      btProfile.state = BTProfile.State.UNAVAILABLE;
      btProfile.startTime = 0;
    }
  }

  private final class OnA2DpProfileConnected extends OnBluetoothProfileConnected{
    public void run(){
      if (m_state != State.RUNNING) {
        return;
      }
      // Each connect Runnable is bound to a profile by subclass, so the service listener only has
      // to pick the class for the profile number.
      process(m_a2dp);
    }
    protected void handleStopAudio() {

    }
  }
  private final class OnScoProfileConnected extends OnBluetoothProfileConnected{
    public void run(){
      if (m_state != State.RUNNING) {
        return;
      }
      process(m_sco);
    }
    protected void handleStopAudio() {
      stopSco();
    }
  }

  private final class OnScoProfileDisconnected implements Runnable {
    public void run() {
      if (m_state != State.RUNNING) {
        return;
      }
      // Runs when the headset service goes away; stopSco must come before clearProxy, which sets
      // UNAVAILABLE and would make stopSco skip the audio shutdown.
      Log.i(TAG, "ServiceListener.onServiceDisconnected: SCO state=" + m_sco.state);
      BTProfile.State oldState = m_sco.state;
      stopSco();
      // Leaves the profile initialised but without a proxy, so it is not requested again until the
      // adapter is turned off and on, or stop and start are called.
      m_sco.clearProxy(m_bluetoothAdapter);
      m_sco.reportStateChange(oldState, m_listener);
      Log.i(TAG, "onServiceDisconnected done: SCO state="+m_sco.state);
    }
  }

  private final class OnA2DpProfileDisconnected implements Runnable {
    public void run() {
      if (m_state != State.RUNNING) {
        return;
      }
      Log.i(TAG, "ServiceListener.onServiceDisconnected: A2DP state=" + m_a2dp.state);
      // Same order as the SCO case: capture the old state, close the proxy and clear the device,
      // then report any presence or audio change.
      BTProfile.State oldState = m_a2dp.state;
      stopA2Dp();
      m_a2dp.clearProxy(m_bluetoothAdapter);
      m_a2dp.reportStateChange(oldState, m_listener);
      Log.i(TAG, "onServiceDisconnected done: A2DP state="+m_a2dp.state);
    }
  }


  private class BluetoothBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean initialStickyBroadcast = isInitialStickyBroadcast();

      boolean isShowReceivedIntents = App.getConfig().isShowReceivedIntents;
      TraceHelper.printTraceMethodName("action =  " + action + ". Sticky : " + initialStickyBroadcast);

      if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        // A missing extra falls back to the off, disconnected or not-playing value, so a malformed
        // intent is treated as a loss rather than a gain.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        post(new OnBroadcastIntent(BroadcastActionEnum.ADAPTER_STATE, state, initialStickyBroadcast));
      } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        post(new OnBroadcastIntent(BroadcastActionEnum.HEADSET_CONNECTION, state, initialStickyBroadcast));
      } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
        post(new OnBroadcastIntent(BroadcastActionEnum.HEADSET_AUDIO, state, initialStickyBroadcast));
      } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        post(new OnBroadcastIntent(BroadcastActionEnum.A2DP_CONNECTION, state, initialStickyBroadcast));
      } else if (action.equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)) {
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
        post(new OnBroadcastIntent(BroadcastActionEnum.A2DP_AUDIO, state, initialStickyBroadcast));
      } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        post(new OnBroadcastIntent(BroadcastActionEnum.SCO_AUDIO, state, initialStickyBroadcast));
      } else {
        Log.e(TAG, "Got unknoun action " + action);
      }
    }
  }

  /**
   * Called by the adapter on its own thread; each callback is posted so proxy state only changes
   * on the looper thread, and post drops it when start has not run or stop has cleared the
   * handler.
   */
  private BluetoothProfile.ServiceListener m_bluetoothProfileConnected = new BluetoothProfile.ServiceListener() {

    @Override public void onServiceConnected(int profile, BluetoothProfile proxy) {
      switch (profile) {
        default:
          break;

        case BluetoothProfile.HEADSET:
          post(new OnScoProfileConnected().init(proxy));
          break;

        case BluetoothProfile.A2DP:
          post(new OnA2DpProfileConnected().init(proxy));
          break;
      }
    }

    @Override public void onServiceDisconnected(int profile) {
      switch (profile) {
        default:
          break;

        case BluetoothProfile.HEADSET:
          post(new OnScoProfileDisconnected());
          break;

        case BluetoothProfile.A2DP:
          post(new OnA2DpProfileDisconnected());
          break;
      }
    }
  };



  private static class A2DpProfile extends BTProfile {
    @Override public final int getProfile() { return BluetoothProfile.A2DP; }

    public final BluetoothA2dp getA2dpProxy() { return (BluetoothA2dp) proxy; }

    @Override public void onStateChanged(IBluetoothEventListener listener, boolean exists, BluetoothDevice device) {
      // Device details are built only when both proxy and device exist; otherwise null is passed,
      // matching the interface contract.
      listener.onA2dpStateChanged(exists, this.proxy == null || device == null ? null :
          new BluetoothDeviceInfo((BluetoothA2dp) proxy, device), device);
    }

    @Override public void onAudioChanged(IBluetoothEventListener listener, boolean audioOn) {
      listener.onA2dpAudioChanged(audioOn);
    }
  }


  /**
   * Represents the headset profile; its CONNECTED state means SCO audio is routed, not just that a
   * headset is paired.
   */
  private static class ScoProfile extends BTProfile {
    @Override public final int getProfile() { return BluetoothProfile.HEADSET; }
    public final BluetoothHeadset getHeadsetProxy() { return (BluetoothHeadset) proxy; }

    @Override public void onStateChanged(IBluetoothEventListener listener, boolean exists, BluetoothDevice device) {
      listener.onScoStateChanged(exists, this.proxy == null || device == null ? null :
          new BluetoothDeviceInfo((BluetoothHeadset) proxy, device), device);
    }

    @Override public void onAudioChanged(IBluetoothEventListener listener, boolean audioOn) {
      listener.onScoAudioChanged(audioOn);
    }

    public final void reportConnectTimeout(IBluetoothEventListener listener) {
      listener.onScoConnectTimeout();
    }
  }

  /**
   * Every call is made from code running on the looper given to start, either a posted Runnable or
   * the timeout Runnable.
   */
  public interface IBluetoothEventListener {

    /**
     * Called when Sco audio has been turned on or off
     *
     * @param value true if Sco audio is on
     */
    void onScoAudioChanged(boolean value);

    /**
     * Called when Sco was expected to connect, but did not.
     */
    void onScoConnectTimeout();

    /**
     * Called when connected audio starts or stops
     *
     * @param value true if audio is now connected
     */
    void onA2dpAudioChanged(boolean value);

    /**
     * Called when the advanced audio distribution profile has changed
     *
     * @param exists - true if the profile now exists
     * @param deviceInfo a description of the device driving the change, or null if there is
     *        no proxy or no device.
     * @param device the last connected device, or null if there is none.
     */
    void onA2dpStateChanged(boolean exists, @Nullable BluetoothDeviceInfo deviceInfo, @Nullable BluetoothDevice device);

    /**
     * Called when the headset (SCO) profile has changed
     *
     * @param exists - true if the profile now exists
     * @param deviceInfo a description of the device driving the change, or null if there is
     *        no proxy or no device.
     * @param device the last connected device, or null if there is none.
     */
    void onScoStateChanged(boolean exists, @Nullable BluetoothDeviceInfo deviceInfo, @Nullable BluetoothDevice device);
  }


  /**
   * Only stores the audio manager; nothing is registered or requested until start().
   */
  public BluetoothHelper(AudioManager audioManager){
    m_audioManager = audioManager;

  }

  /**
   * The query methods read profile state without the thread check, while the state is written on
   * the looper thread.
   */
  public boolean isScoExists(){
    return m_sco.isExists();
  }

  public boolean isScoConnected(){
    return m_sco.isConnected();
  }

  public boolean isScoConnecting(){
    return m_sco.isConnecting();
  }

  public final boolean isScoDisconnecting(){
    return m_sco.isDisconnecting();
  }

  public boolean isA2dpExists(){
    return m_a2dp.isExists();
  }

  public boolean isA2dpConnected(){
    return m_a2dp.isConnected();
  }

  public boolean isA2dpConnecting(){
    return m_a2dp.isConnecting();
  }

  public final boolean isRunning(){
    return m_state == State.RUNNING;
  }

  /**
   * Uses the later of the SCO start time (ignored on the flagged model or when no headset exists)
   * and the A2DP start time (if A2DP exists). Example: SCO at 0 and A2DP at 5000 give 5000, so the
   * call returns false at 5800 and true at 6001. Any state other than RUNNING counts as settled.
   */
  public final boolean profilesSettled(){
    if (m_state != State.RUNNING) {
      return true;
    }

    long startTime = m_scoBroken || !isScoExists() ? 0 : m_sco.startTime;
    if (isA2dpExists() && startTime < m_a2dp.startTime) {
      startTime = m_a2dp.startTime;
    }
    return startTime == 0 || startTime + PROFILES_SETTLE_DELAY < System.currentTimeMillis();
  }

  /**
   * Created once and reused across start/stop cycles; stop's closeProxy returns them to
   * UNINITIALISED so init can run again.
   */
  private A2DpProfile  m_a2dp = new A2DpProfile();
  private ScoProfile  m_sco = new ScoProfile();
  /**
   * Start the Bluetooth service and initialise BT.
   * Bluetooth events are handled on the thread of the supplied looper.
   *
   * @param backgroundLooper the looper on which Bluetooth events are handled,
   *                         such as a HandlerThread.getLooper().
   * @param listener - receives the profile state changes.
   * @return false if the permission is missing or Bluetooth is not available.
   */
  public boolean start(@NonNull Looper backgroundLooper, IBluetoothEventListener listener) {
    // Only a running helper rejects start; after a false return or after stop it may be called
    // again.
    if (m_state == State.RUNNING) {
      //already initialise
      throw new IllegalStateException("Already initialised");
    }

    // Only the BLUETOOTH permission is checked; a false return leaves no handler, receiver or
    // proxy behind.
    if (ContextCompat.checkSelfPermission(App.getAppContext(),
        android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
      if (m_state != State.NO_PERMISSIONS) {
        m_state = State.NO_PERMISSIONS;
      }
      return false;

    }
    m_bluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();
    if (m_bluetoothAdapter == null) {
      // Device does not support Bluetooth
      if (m_state != State.UNAVAILABLE) {
        m_state = State.UNAVAILABLE;
      }
      return false;
    }


    // Set before RUNNING and before any proxy is requested, because the service callbacks and
    // broadcasts reach the profiles only through post(), which drops events while the handler is
    // null.
    m_handler.set(new Handler(backgroundLooper));



    m_state =State.RUNNING;

    IntentFilter intentFilter = new IntentFilter();
    // Set up the intent receiver
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

    m_bluetoothServiceListener = m_bluetoothProfileConnected;
    // Proxies are requested only while the adapter is enabled; otherwise the STATE_ON broadcast
    // requests them later.
    if (m_bluetoothAdapter.isEnabled()) {
      if (getProxySco()) {
        m_sco.init();
      }
      if (getProxyA2dp()) {
        m_a2dp.init();
      }
    }



    // Headset connection and audio state changes.
    intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
    intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);

    // Advanced audio connection and playing state changes.
    intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
    intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);

    // Posted reports made before this assignment are dropped, since reportStateChange does nothing
    // with a null listener.
    m_listener = listener;
    m_broadcastReceiver = new BluetoothBroadcastReceiver();
    // registerReceiver returns the current sticky broadcast matching the filter, or null; it is
    // logged only.
    Intent intent = App.getAppContext().registerReceiver(m_broadcastReceiver, intentFilter);
    
    Log.i(TAG, "Intent " + (intent==null?"null":intent.toString()));
    return true;
  }


  /**
   * Each SCO attempt waits this long before scoConnectTimeout checks the headset.
   */
  private static final int BLUETOOTH_SCO_TIMEOUT_MS = 4000;
  /**
   * Bounds retries: startSco makes the first attempt and the timeout path adds two more, so SCO is
   * started three times before giving up about 12000 ms after startSco.
   */
  private static final int MAX_SCO_CONNECTION_ATTEMPTS = 3;

  /**
   * Atomic because broadcast and service callbacks read it from other threads while stop() clears
   * it; null makes post() a no-op and checkStartThread() throw.
   */
  private final AtomicReference<Handler> m_handler = new AtomicReference<>();
  /**
   * A single instance, so removeCallbacks in cancelTimer finds and removes the pending timeout.
   */
  private final Runnable m_scoTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      scoConnectTimeout();
    }
  };

  public boolean startSco(){
    // Must run on the looper thread; throws if start has not set a handler or the helper is not
    // RUNNING.
    checkStartThread();

    if (m_state != State.RUNNING) {
      throw new IllegalStateException("Call out of order");
    }
    m_sco.connectionAttempts=0;
    // SCO is started only from AVAILABLE or DISCONNECTING; in other states, including CONNECTING
    // and CONNECTED, the method returns false without touching audio, though the attempt count has
    // already been reset.
    switch(m_sco.state){
      default:
        break;
      case AVAILABLE:
      case DISCONNECTING:
        // Moves to CONNECTING, counts the first attempt and arms the timeout; CONNECTED is set
        // later by a HEADSET_AUDIO broadcast or by scoConnectTimeout.
        m_sco.state = BTProfile.State.CONNECTING;
        m_audioManager.startBluetoothSco();
        m_audioManager.setBluetoothScoOn(true);
        ++m_sco.connectionAttempts;
        startTimer(m_scoTimeoutRunnable);
        return true;
    }

    return false;
  }

  /**
   * Stop BT and forget all devices
   */
  public void stop(){
    if (m_state != State.RUNNING) {
      return;
    }

    // Throws if not called on the looper thread; the returned handler is kept because m_handler is
    // cleared below.
    Handler handler = checkStartThread();

    // Must run while the state is still RUNNING, because stopSco only shuts SCO down in that
    // state.
    stopSco();
    m_listener=null;
    App.getAppContext().unregisterReceiver(m_broadcastReceiver);
    m_broadcastReceiver=null;
    // closeProxy resets both profiles to UNINITIALISED so a later start can init them; the
    // listener is already null, so nothing is reported.
    m_a2dp.closeProxy(m_bluetoothAdapter);

    m_sco.closeProxy(m_bluetoothAdapter);
    m_bluetoothServiceListener = null;
    // Clearing the handler first makes late callbacks from other threads drop in post();
    // removeCallbacksAndMessages then discards queued events and a pending SCO timeout.
    m_handler.set(null);
    handler.removeCallbacksAndMessages(null);
    // Set last, because stopSco above only acts while RUNNING.
    m_state = State.UNINITIALISED;
  }

  public boolean stopSco(){

    // Throws if start never set a handler or the caller is on another thread, even when not
    // running.
    checkStartThread();

    if(m_state==State.RUNNING) {

      // Nothing to stop unless SCO is CONNECTING or CONNECTED; true is returned without consulting
      // the audio manager.
      if (m_sco.state != BTProfile.State.CONNECTING && m_sco.state!=BTProfile.State.CONNECTED) {
        return true;
      }
      cancelTimer(m_scoTimeoutRunnable);
      m_audioManager.setBluetoothScoOn(false);
      m_audioManager.stopBluetoothSco();
      // A CONNECTED link waits in DISCONNECTING for the audio-off broadcast, which then reports
      // audio off; a CONNECTING link goes straight to AVAILABLE with no report.
      if(m_sco.state == BTProfile.State.CONNECTED) {
        // Wait for the audio-off intent.
        m_sco.state = BTProfile.State.DISCONNECTING;
      } else {
        m_sco.state = BTProfile.State.AVAILABLE;
      }
    }

    // Reports the audio manager's SCO route flag after any shutdown above.
    return m_audioManager.isBluetoothScoOn();
  }

  private boolean stopA2Dp() {
    return false;
  }

  private boolean getProxySco() {
    // SCO is skipped on the flagged model and when the audio manager reports SCO unusable off
    // call; true only means the request was accepted, the proxy arrives later through
    // onServiceConnected.
    if (!m_scoBroken && m_audioManager.isBluetoothScoAvailableOffCall()) {
      if (m_bluetoothAdapter
          .getProfileProxy(App.getAppContext(), m_bluetoothProfileConnected, BluetoothProfile.HEADSET)) {
        return true;
      }

      Log.e(TAG, "BluetoothAdapter.getProfileProxy(HEADSET) failed");
    }

    return false;
  }
  private boolean getProxyA2dp() {
    // A true result lets the caller init the A2DP profile; the proxy itself arrives later through
    // onServiceConnected.
    if (m_bluetoothAdapter
        .getProfileProxy(App.getAppContext(), m_bluetoothProfileConnected, BluetoothProfile.A2DP)) {
      return true;
    }

    Log.e(TAG, "BluetoothAdapter.getProfileProxy(A2DP) failed");
    return false;
  }

  /**
   * Compares the thread of the handler's looper with the caller's looper thread; callers must be
   * on the thread of the looper given to start.
   */
  private Handler checkStartThread(){
    Handler handler = m_handler.get();

    if(handler==null){
      throw new IllegalStateException("Null handler");
    }

    long tid = handler.getLooper().getThread().getId();
    if(tid != Looper.myLooper().getThread().getId()){
      throw new IllegalStateException("Handler was created for tid="+tid);
    }

    return handler;
  }
  /**
   * Silently drops the event before start or after stop, when no handler is set.
   */
  private void post(Runnable event) {
    Handler handler = m_handler.get();
    if(handler!=null) {
      handler.post(event);
    }
  }

  private void startTimer(Runnable timerTask){
    Handler handler = checkStartThread();
    // Posts the timeout once; a new attempt posts it again, and cancelTimer removes any pending
    // copy.
    handler.postDelayed(timerTask, BLUETOOTH_SCO_TIMEOUT_MS);
  }

  private void cancelTimer(Runnable timerTask){
    Handler handler = checkStartThread();
    handler.removeCallbacks(timerTask);
  }

  /**
   * Fires BLUETOOTH_SCO_TIMEOUT_MS after a SCO attempt. It exits if stopped, without a headset
   * proxy, or when SCO already left CONNECTING, for example because HEADSET_AUDIO reported it
   * connected.
   */
  private void scoConnectTimeout() {
    checkStartThread();

    if (m_state != State.RUNNING || m_sco.getHeadsetProxy() == null) {
      return;
    }

    if (m_sco.state != BTProfile.State.CONNECTING){
      return;
    }
    boolean status = false;

    // Asks the headset proxy directly whether audio is up on the first connected headset, which
    // covers a connection whose broadcast was not applied; a SecurityException leaves status false
    // and takes the retry path.
    try {
      List<BluetoothDevice> devices = m_sco.getHeadsetProxy().getConnectedDevices();
      if (devices.size() > 0) {
        BluetoothDevice device = devices.get(0);
        if (m_sco.getHeadsetProxy().isAudioConnected(device)) {
          m_sco.device = device;
          status = true;
        }
      }
    } catch (SecurityException e) {
      //ignore
    }

    // Example with MAX_SCO_CONNECTION_ATTEMPTS 3: startSco leaves the count at 1, so the timeouts
    // see 1 and 2 and restart SCO, and the third sees 3, fails the check and gives up.
    if (status) {
      // SCO audio is established.
      BTProfile.State old = m_sco.state;
      m_sco.state = BTProfile.State.CONNECTED;
      m_sco.connectionAttempts=0;
      m_sco.reportStateChange(old, m_listener);

    } else if (m_sco.connectionAttempts++ < MAX_SCO_CONNECTION_ATTEMPTS) {
      m_audioManager.stopBluetoothSco();
      m_audioManager.startBluetoothSco();
      startTimer(m_scoTimeoutRunnable);

    } else {
      // stopSco cancels the timer and stops SCO; the listener then gets only the timeout callback,
      // with no audio or presence change reported.
      stopSco();
      m_sco.state = BTProfile.State.AVAILABLE;
      m_sco.reportConnectTimeout(m_listener);
    }
  }


  /**
   * Set by start and cleared by stop; while null, reportStateChange sends nothing.
   */
  private IBluetoothEventListener m_listener;

}
