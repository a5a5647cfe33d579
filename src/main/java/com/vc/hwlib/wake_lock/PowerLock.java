/*
 * Keeps one app-wide proximity screen-off wake lock in a lazily created singleton, and acquires or
 * releases caller-supplied Wi-Fi locks only when their held state allows.
 */
package com.vc.hwlib.wake_lock;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.vc.app.App;

public class PowerLock extends PowerLockAbs
{
  private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK  = 32;
  private static final boolean PRINT_LOG = false;
  public static final String TAG = "PowerLock";
  private PowerLock()
  {
  }

  public static PowerLock getInstance()
  {
    return PowerLockHolder.HOLDER_INSTANCE;
  }

  /**
   * The JVM initializes this nested class on the first getInstance call, which creates the
   * instance lazily and only once.
   */
  private static class PowerLockHolder
  {
    private static final PowerLock HOLDER_INSTANCE = new PowerLock();
  }

  private PowerManager.WakeLock mProximityLock;

  @Override
  PowerManager.WakeLock getProximityWakeLock()
  {
    PowerManager powerManager = (PowerManager) App.getAppContext().getSystemService(Context.POWER_SERVICE);
    return powerManager != null ? powerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG) : null;
  }

  public void acquireProximityScreenOffLock()
  {
    // The lock is created once and reused, so release acts on the same object that was acquired;
    // if getProximityWakeLock returned null, creation is retried on the next call.
    if (mProximityLock == null)
    {
      mProximityLock = getProximityWakeLock();
    }
    acquireLock(mProximityLock);
  }

  public void releaseProximityScreenOffLock()
  {
    if (mProximityLock == null)
    {
      return;
    }
    releaseLock(mProximityLock);
  }

  public void lockWifi(WifiManager.WifiLock lock)
  {
    log("Try lock Wifi");
    // The held-state check keeps repeated calls from acquiring the lock twice.
    if (lock != null && !lock.isHeld())
    {
      lock.acquire();
      log("Wifi Locked");
    }
  }

  public void unlockWifi(WifiManager.WifiLock lock)
  {
    log("Try unlock Wifi");
    if (lock != null && lock.isHeld())
    {
      lock.release();
      log("Wifi unlocked");
    }
  }
  private void log(String message) {
  }
}
