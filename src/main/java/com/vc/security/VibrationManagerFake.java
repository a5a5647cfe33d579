/*
 * Implements IVibrationManager with methods that do nothing, shared as one lazily created instance
 * through a nested holder class. No state is kept, so any call order is accepted.
 */
package com.vc.security;

import com.vc.interfaces.IVibrationManager;

public class VibrationManagerFake implements IVibrationManager {

	private static class SingletonHolder {
		public static final VibrationManagerFake HOLDER_INSTANCE = new VibrationManagerFake();
	}

	public static VibrationManagerFake getInstance() {
		return SingletonHolder.HOLDER_INSTANCE;
	}
	
	
	/**
	 * Only delegates to the superclass finalizer.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void configureManager() {

	}

	@Override
	public void startManager() {

	}

	@Override
	public void stopManager() {

	}

	@Override
	public void vibrate(VibrationType vt) {

	}

	@Override
	public void stopVibrate() {

	}

}
