/*
 * Holds login state shared with flows that return from external apps: a Google token state with
 * its URL list, a Facebook app wait state, a post-registration login mode, and the login and
 * password kept from registration. Each value sits in its own AtomicReference, so single reads and
 * writes are visible across threads. Updates to two references, however, are separate steps.
 */
package com.vc.model;

import com.vc.utils.network.UrlPair;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ExternalInitiatedLoginStateHolder {

	/**
	 * toInt gives the code passed to each constant, which here matches declaration order.
	 */
	public enum GoogleTokenState {
		NONE(0), GOOD(1), BAD(2), WAIT(3), GET_CANCELED(4);

		private GoogleTokenState(final int value) {
			this.value = value;
		}

		private int value;

		public int toInt() {
			return value;
		}
	}

	public enum LoginAfterRegisterState {
		NONE(0), REGISTER(1);

		private LoginAfterRegisterState(final int value) {
			this.value = value;
		}

		private int value;

		public int toInt() {
			return value;
		}
	}

	public enum FacebookAuthState {
		IDLE(0),
		/* IDLE is to say nobody wants auth with facebook now */
		WAIT_FOR_FB_APP(1);
		/*
		 * WAIT_FOR_FB_APP is to register when authorization from facebook app happens
		 */

		private FacebookAuthState(final int value) {
			this.value = value;
		}

		private int value;

		public int toInt() {
			return value;
		}
	}

	private final AtomicReference<GoogleTokenState> googleTokenState;
	private final AtomicReference<FacebookAuthState> facebookAuthState;
	private final AtomicReference<LoginAfterRegisterState> loginAfterRegisterState;
	private final AtomicReference<List<UrlPair>> googleTokenInfo;
	private final AtomicReference<String> regPassword;
	private final AtomicReference<String> regLogin;

	{
		// empty holders to avoid NPE
		googleTokenState = new AtomicReference<GoogleTokenState>(GoogleTokenState.NONE);
		facebookAuthState = new AtomicReference<FacebookAuthState>(FacebookAuthState.IDLE);
		loginAfterRegisterState = new AtomicReference<LoginAfterRegisterState>(LoginAfterRegisterState.NONE);
		// Unlike the three state references, these start out holding null until a setter runs.
		googleTokenInfo = new AtomicReference<List<UrlPair>>();
		regPassword = new AtomicReference<String>();
		regLogin = new AtomicReference<String>();
	}

	public boolean isWaitForGoogleToken() {
		return googleTokenState.get() == GoogleTokenState.WAIT;
	}

	public boolean isWaitForFbApp() {
		return facebookAuthState.get() == FacebookAuthState.WAIT_FOR_FB_APP;
	}

	/**
	 * @return <code>true</code> when we're now waiting for any possible external application to return us valid auth
	 *         information. <code>false</code> otherwise
	 */
	public boolean isWaitForExternalApp() {
		// The Google wait is checked first and short-circuits the Facebook check.
		return isWaitForGoogleToken() || isWaitForFbApp();
	}

	public void setGoodGoogleTokenState(final List<UrlPair> callInfo) {
		// The token info is stored before the state becomes GOOD, so a thread that reads GOOD and
		// then reads the info sees this list.
		googleTokenInfo.set(callInfo);
		googleTokenState.set(GoogleTokenState.GOOD);
	}

	public void setRegisterLoginData(final String login, final String password) {
		// Login and password are set one after the other, so a concurrent reader can see the new
		// login with the old password.
		this.regLogin.set(login);
		this.regPassword.set(password);
	}

	public void clearRegisterLoginData() {
		this.regLogin.set(null);
		this.regPassword.set(null);
	}

	public String getRegPassword() {
		return regPassword.get();
	}

	public String getRegLogin() {
		return regLogin.get();
	}

	public void setLoginAfterRegisterState(final LoginAfterRegisterState state) {
		this.loginAfterRegisterState.set(state);
	}

	public void setGoogleTokenState(final GoogleTokenState state) {
		this.googleTokenState.set(state);
	}

}
