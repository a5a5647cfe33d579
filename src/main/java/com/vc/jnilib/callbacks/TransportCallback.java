/*
 * Receives the engine's server-connection callbacks and turns each one into an EventBus event.
 * Server names arrive as UTF-8 bytes and are decoded before logging. The update and unavailable
 * callbacks also report the connection status to the TrueConfSDK listeners; the status counts as
 * connected only when the handshake result equals HANDSHAKE_OK (0). The property, not-changed and
 * state-change callbacks only log and post an event.
 */
package com.vc.jnilib.callbacks;

import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.intent.EventFSMStateChanged;
import com.vc.intent.EventServerNotChanged;
import com.vc.intent.EventServerPropertyUpdate;
import com.vc.intent.EventServerUnavailable;
import com.vc.intent.EventServerUpdate;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

public class TransportCallback implements IClassRegisterTag
{
	private static final String TAG = TransportCallback.class.getSimpleName();

	/**
	 * Numeric handshake results, compared through toInt() against the int the engine passes.
	 */
	public enum ServerUpdateResults
	{
		HANDSHAKE_OK(0),
		HANDSHAKE_ERROR_OLD_CLIENT(1),
		HANDSHAKE_ERROR(2);

		private final int value;

		ServerUpdateResults(int value)
		{
			this.value = value;
		}

		public int toInt()
		{
			return value;
		}
	}

	/**
	 * result: a ServerUpdateResults value; serverType: ServerType ordinal (0 online service, 1 corporate server);
	 * keepAlive: the engine keeps the connection in the background; autologin: it logs in by itself after connecting.
	 */
	public void OnServerUpdate(int result, boolean keepAlive, int serverType, boolean autologin, byte[] serverBytes, int port)
	{
		final String server = FormatHelper.fromUTF8(serverBytes);
		Log.i(TAG, "OnServerUpdate result = " + result + " keepAlive = " + keepAlive + " type = " + serverType
				+ " autologin = " + autologin + " server = " + server + ":" + port);
		EventBus.getDefault().post(new EventServerUpdate(result, keepAlive, serverType, autologin));
		// Result 1 (old client) or 2 reports the connection as disconnected, and the server name
		// and port are still passed.
		TrueConfSDK.getInstance().onServerStatus(result == ServerUpdateResults.HANDSHAKE_OK.toInt(), server, port);
	}

	public void OnServerUnavailable(byte[] serverBytes, int port)
	{
		final String server = FormatHelper.fromUTF8(serverBytes);
		Log.i(TAG, "OnServerUnavailable " + server + ":" + port);
		EventBus.getDefault().post(new EventServerUnavailable());
		// An unreachable server is reported as not connected, together with its name and port.
		TrueConfSDK.getInstance().onServerStatus(false, server, port);
	}

	public void OnServerPropertiesUpdated()
	{
		Log.i(TAG, "OnServerPropertiesUpdated");
		EventBus.getDefault().post(new EventServerPropertyUpdate());
	}

	/** The requested server is the one already connected. */
	public void OnServerNotChanged()
	{
		Log.i(TAG, "OnServerNotChanged");
		EventBus.getDefault().post(new EventServerNotChanged());
	}

	/** States: 0 offline, 1 network, 2 connected, 3 logged in, 4 calling, 5 conference. */
	public void OnFSMStateChanged(int newState, int oldState)
	{
		Log.i(TAG, "OnFSMStateChanged " + oldState + " -> " + newState);
		// The new state goes first, in the order the event constructor takes; the log shows old ->
		// new.
		EventBus.getDefault().post(new EventFSMStateChanged(newState, oldState));
	}

	@Override
	public String getTag()
	{
		// Lookup tag the engine registers and finds this callback under.
		return "com.trueconf.videochat.VSJActivityTransportHelper";
	}
}
