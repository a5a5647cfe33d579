/*
 * Picks one of two `AccountManager` wrappers by platform level, so callers request auth tokens
 * through `getAuthToken` without knowing which wrapper they hold; `getInstance` decides on each
 * call and returns a new wrapper.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

public abstract class CompatAccountManager {
	public abstract AccountManagerFuture<Bundle> getAuthToken(final Account account,
            final String authTokenType, final Bundle options, final boolean notifyAuthFailure,
            final AccountManagerCallback<Bundle> callback, final Handler handler);

	static public CompatAccountManager getInstance(AccountManager am) {
		CompatAccountManager result = null;
		// Devices below Ice Cream Sandwich get `CompatAccountManager5`, and every newer level gets
		// `CompatAccountManager14`.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			 result = new CompatAccountManager5(am);
		else result = new CompatAccountManager14(am);
		return result;
	}
}
