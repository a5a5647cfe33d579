package com.vc.hwlib.display;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.vc.app.App;

public class DisplayStateHelper {

  private static final boolean PRINT_LOG = false;

  public DisplayStateHelper() {
  }

  public boolean isScreenLocked() {

    PowerManager mPowerManager = getPowerManager();
    if (!mPowerManager.isScreenOn()) {
      return true;
    }

    KeyguardManager keyguardManager = getKeyguardManager();
    boolean isKeyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
    return isKeyguardLocked;
  }

  private PowerManager getPowerManager() {
    PowerManager mPowerManager = (PowerManager) App.getAppContext().getSystemService(Context.POWER_SERVICE);
    if (mPowerManager == null) {
      throw new IllegalStateException("Filed get system service");
    }
    return mPowerManager;
  }

  private KeyguardManager getKeyguardManager() {
    KeyguardManager keyguardManager = (KeyguardManager) App.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
    if (keyguardManager == null) {
      throw new IllegalStateException("Filed get system service");
    }
    return keyguardManager;
  }

}
