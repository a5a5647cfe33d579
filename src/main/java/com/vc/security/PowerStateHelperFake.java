/*
 * Provides one shared IPowerStateHelper whose screen-state updates do nothing.
 */
package com.vc.security;

import com.vc.interfaces.IPowerStateHelper;

public class PowerStateHelperFake implements IPowerStateHelper    {
	
	/**
	 * Loaded only on the first getInstance call, which creates the single instance once.
	 */
	private static class SingletonHolder {
	    public static final IPowerStateHelper HOLDER_INSTANCE = new PowerStateHelperFake();
	  }

	  public static IPowerStateHelper getInstance() {
	    return SingletonHolder.HOLDER_INSTANCE;
	  }

	@Override
	public void updateScreenStateInfo() {
	}

	@Override
	public void updateScreenStateInfo(boolean isScreenOn) {
	}

}
