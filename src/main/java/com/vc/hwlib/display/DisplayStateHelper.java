/*
 * Reports whether the device screen counts as locked, using the PowerManager and KeyguardManager
 * services of the application context.
 */
package com.vc.hwlib.display;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.vc.app.App;

public class DisplayStateHelper {

  private static final boolean PRINT_LOG = false;

  public DisplayStateHelper() {
  }

  /**
   * A screen that is off counts as locked without checking the keyguard; otherwise the result is
   * whether keyguard restricted input mode is active.
   */
  public boolean isScreenLocked() {

    PowerManager powerManager = getPowerManager();
    if (!powerManager.isScreenOn()) {
      return true;
    }

    KeyguardManager keyguardManager = getKeyguardManager();
    boolean isKeyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
    return isKeyguardLocked;
  }

  private PowerManager getPowerManager() {
    PowerManager powerManager = (PowerManager) App.getAppContext().getSystemService(Context.POWER_SERVICE);
    // Both service getters throw IllegalStateException instead of returning null, so
    // isScreenLocked never works with a missing service.
    if (powerManager == null) {
      throw new IllegalStateException("Filed get system service");
    }
    return powerManager;
  }

  private KeyguardManager getKeyguardManager() {
    KeyguardManager keyguardManager = (KeyguardManager) App.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
    if (keyguardManager == null) {
      throw new IllegalStateException("Filed get system service");
    }
    return keyguardManager;
  }

}
