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

/**
 * The engine's transport callback object: connection to the server, its properties and the engine's
 * state machine (FSM). Strings arrive as UTF-8 byte arrays.
 */
public class TransportCallback implements IClassRegisterTag
{
	private static final String TAG = TransportCallback.class.getSimpleName();

	public enum ServerUpdateResults
	{
		/** Connected: the handshake with the server succeeded. */
		HANDSHAKE_OK(0),
		/** The server refused this client version as too old. */
		HANDSHAKE_ERROR_OLD_CLIENT(1),
		/** Any other refusal of the handshake. */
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
	 * Engine: the handshake with a server has finished.
	 *
	 * @param result      one of {@link ServerUpdateResults} as int
	 * @param keepAlive   whether the engine keeps the connection alive in the background
	 * @param serverType  {@code ServerType} ordinal (0 online service, 1 corporate server)
	 * @param autologin   whether the engine logs in by itself (saved login) after connecting
	 * @param serverBytes the server's host name
	 * @param port        the server's port
	 */
	public void OnServerUpdate(int result, boolean keepAlive, int serverType, boolean autologin, byte[] serverBytes, int port)
	{
		final String server = FormatHelper.fromUTF8(serverBytes);
		Log.i(TAG, "OnServerUpdate result = " + result + " keepAlive = " + keepAlive + " type = " + serverType
				+ " autologin = " + autologin + " server = " + server + ":" + port);
		EventBus.getDefault().post(new EventServerUpdate(result, keepAlive, serverType, autologin));
		TrueConfSDK.getInstance().onServerStatus(result == ServerUpdateResults.HANDSHAKE_OK.toInt(), server, port);
	}

	/** Engine: the server cannot be reached. */
	public void OnServerUnavailable(byte[] serverBytes, int port)
	{
		final String server = FormatHelper.fromUTF8(serverBytes);
		Log.i(TAG, "OnServerUnavailable " + server + ":" + port);
		EventBus.getDefault().post(new EventServerUnavailable());
		TrueConfSDK.getInstance().onServerStatus(false, server, port);
	}

	/** Engine: new server properties have arrived ({@code GetProperty}). */
	public void OnServerPropertiesUpdated()
	{
		Log.i(TAG, "OnServerPropertiesUpdated");
		EventBus.getDefault().post(new EventServerPropertyUpdate());
	}

	/** Engine: the requested server is the one already connected, nothing changes. */
	public void OnServerNotChanged()
	{
		Log.i(TAG, "OnServerNotChanged");
		EventBus.getDefault().post(new EventServerNotChanged());
	}

	/** Engine: its state machine moved (0 offline, 1 network, 2 connected, 3 logged in, 4 calling, 5 conference). */
	public void OnFSMStateChanged(int newState, int oldState)
	{
		Log.i(TAG, "OnFSMStateChanged " + oldState + " -> " + newState);
		EventBus.getDefault().post(new EventFSMStateChanged(newState, oldState));
	}

	@Override
	public String getTag()
	{
		return "com.trueconf.videochat.VSJActivityTransportHelper";
	}
}
