/*
 * Null-tolerant helpers that acquire a wake lock with a timeout and release it only when it is
 * held.
 */
package com.vc.hwlib.wake_lock;

import android.os.PowerManager;

abstract class PowerLockAbs
{
  /**
   * Default WakeLock timeout
   */
  private static final long DEFAULT_WAKE_LOCK_TIME_OUT = 10 * 60 * 1000;

  abstract PowerManager.WakeLock getProximityWakeLock();

  void acquireLock(PowerManager.WakeLock mWakeLock)
  {
    if (mWakeLock != null && !mWakeLock.isHeld())
    {
      mWakeLock.acquire(DEFAULT_WAKE_LOCK_TIME_OUT);
    }
  }

  void releaseLock(PowerManager.WakeLock mWakeLock)
  {
    if (mWakeLock != null && mWakeLock.isHeld())
    {
      mWakeLock.release();
    }
  }
}
