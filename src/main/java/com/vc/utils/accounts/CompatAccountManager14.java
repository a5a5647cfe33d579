/*
 * Implements the CompatAccountManager contract by passing each auth-token request straight to the
 * platform AccountManager given at construction, with every argument and the returned future
 * unchanged.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;

public class CompatAccountManager14 extends CompatAccountManager {

	private final AccountManager mManager;

	/**
	 * The manager is stored without a null check, so a null argument fails only on the first
	 * getAuthToken call.
	 */
	public CompatAccountManager14( AccountManager am ){
		mManager = am;
	}

	@Override
	public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, boolean notifyAuthFailure,
													 AccountManagerCallback<Bundle> callback, Handler handler) {
		return mManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
	}

}
