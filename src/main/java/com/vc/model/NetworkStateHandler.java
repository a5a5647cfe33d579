/*
 * Works out which network the device is on and sends a network type, bandwidth settings and a
 * Wi‑Fi signal level to the native transport through the JNI manager. A refresh calls
 * getConnectionType to query ConnectivityManager, applies the background network usage policy in
 * getNetworkTypeForUsage, and then goes through a one-second throttle before setToJni sends the
 * result. The inner WifiSignalStrength receiver stores the current type that all these methods
 * read and write. It also tracks Wi‑Fi RSSI, reacts to Doze and power-save broadcasts, and starts
 * a deferred refresh on Wi‑Fi events. stopJniTransport and stopManager send DISABLE and clear the
 * cached state.
 */
package com.vc.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vc.app.App;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.wake_lock.PowerLock;
import com.vc.intent.EventCheckInet;
import com.vc.intent.SystemActions;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.security.DozeModeManager;
import com.vc.service.keepAliveService.PreOKeepAliveServiceWrapper;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Extends ContextWrapper so that registerReceiver, getSystemService and getString resolve against
 * the context passed to the constructor.
 */
public class NetworkStateHandler extends ContextWrapper implements ICheckNetworkHelper
{
    public static final String NETWORK_TYPE_WIFI_STR = "WIFI";
    public static final String NETWORK_TYPE_ETHERNET_STR = "ETHERNET";

	private static final boolean PRINT_NETWORK_INFO = false;

	private static final String TAG = NetworkStateHandler.class.getSimpleName();
    private static final boolean PRINT_LOG = false;
    private static final String STR_SET_NETWORK_TYPE_OR_WAIT_FOR_STABLE_STATE = "setNetworkTypeStable ";
    private static final String STR_SET_NETWORK_TYPE_TO_JNI = "setNetworkTypeToJni ";
    private static final String JNI_SET_NETWORK_TYPE_TYPE = "setNetworkTypeToJni !!! jni SetNetworkType type = ";
    private static final String REAL_TYPE = "real type = ";
    private static final String SEND_TYPE = " send type = ";

	private final String wifiLockTag	                = "WifiLock";
	private final int WIFI_LOCK_TYPE	                = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
	/**
	 * Set from NetworkInfo.isRoaming() by getConnectionType and read only by the no-roaming
	 * background policy.
	 */
	private final AtomicBoolean mIsRoaming              = new AtomicBoolean(false);
    /**
     * While true, getConnectionType skips the system query and reports DISABLE with the name
     * "none".
     */
    private final AtomicBoolean mIsSdk                  = new AtomicBoolean(false);
    /**
     * Last type sent to JNI. It is null after resetStates, so the next apply counts as a change
     * and fires the reset and check-inet steps.
     */
    private final AtomicReference<AvailableNetworkType> mPreviousJniSentType    = new AtomicReference<>();
    /**
     * Time of the last throttled apply. Reset to 0 so that the next throttled call passes the
     * one-second check at once.
     */
    private final AtomicLong mPreviousStableSetJniNetworkTypeTime
                                                        = new AtomicLong(0);
    /**
     * Holds NetworkInfo.getTypeName(), or "TYPE[SUBTYPE]" for mobile (for example "MOBILE[LTE]"),
     * "other" for unlisted types, and "none" when nothing is connected.
     */
    private final AtomicReference<String> mAvailableNetworkName
                                                        = new AtomicReference<>(NONE);

    private static final long STABLE_SET_NETWORK_TYPE_DURATION
                                                        = 1_000; // 1sec
    private static final String NONE                    = "none";
    private static final String OTHER                   = "other";

	/**
	 * Replaced only when a lookup finds at least one DNS server, so an empty lookup keeps the
	 * previous list, which may still be null.
	 */
	private String[] m_dnsList;
	private WifiManager.WifiLock mWifiLock;

	private WifiSignalStrength mWifiSignal;

    /**
     * A single shared instance, so removeCallbacks in refreshConnectionInfo and stopJniTransport
     * can cancel the one pending retry.
     */
    private final Runnable smoothingNetworkFrequentBreaksRunnable
            = new SmoothingNetworkFrequentBreaksRunnable();

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes this thread-safe.
     */
    private static class SingletonHolder {
        public static final NetworkStateHandler HOLDER_INSTANCE =
                new NetworkStateHandler(App.getAppContext());
    }

    public static NetworkStateHandler getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    public NetworkStateHandler(Context context) {
		super(context);

        WifiManager wifiManager = (WifiManager) App.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        String name = App.getName() + wifiLockTag;
		// WIFI_MODE_FULL_HIGH_PERF does not exist before API 12 (HONEYCOMB_MR1), so older devices
		// fall back to WIFI_MODE_FULL.
		mWifiLock = wifiManager.createWifiLock(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1
                ? WifiManager.WIFI_MODE_FULL
                : WIFI_LOCK_TYPE, name);

		mWifiSignal = new WifiSignalStrength(this, wifiManager);

		// A registration failure is only logged, so the handler still works but receives no Wi‑Fi,
		// Doze or power-save broadcasts.
		try {
			registerReceiver(mWifiSignal, SystemActions.getWiFiIntentFilter());
		} catch (Exception e) {
            Log.i(TAG, e.getMessage());
		}
	}

	/**
	 * Shares the object monitor with getConnectionType. It runs a full network query only on first
	 * use and can still return null if no DNS server was found.
	 */
	public synchronized String[] getDNSServersList() {
		if (null == m_dnsList)
			getConnectionType();

		return m_dnsList;
	}

    /**
     * Drops any pending throttled retry before starting a new one, so at most one retry from this
     * path waits on the handler.
     */
    public void refreshConnectionInfo(boolean isFrequentBreaks) {
        App.getHandler().removeCallbacks(smoothingNetworkFrequentBreaksRunnable);
        performRefreshConnectionInfo(isFrequentBreaks);
    }

    public void sendCheckInetIntent() {
        EventBus.getDefault().post(new EventCheckInet());
	}

	/**
	 * Reads the type stored by the last query or apply. It does not query the system.
	 */
	public boolean isInInet() {
		return AvailableNetworkType.DISABLE != mWifiSignal.GetNetworkType();
	}

    @Override
    public String getAvailableNetworkName() {
        return mAvailableNetworkName.get();
    }

    private void performRefreshConnectionInfo(boolean isFrequentBreaks)
    {
		boolean isOnForeground = AppUtils.isAppOnForeground();
        AvailableNetworkType networkType;
        // The ignore-network-states preference forces ETHERNET and skips the system query, the
        // background policy and the keep-alive service handling.
        if (getPreferenceHolder().isIgnoreNetworkStates()) {
            networkType = AvailableNetworkType.ETHERNET;
        } else {
            networkType = getNetworkTypeForUsage(isOnForeground);
        }
        printConnectionsCurStates(networkType);
        setNetworkTypeStable(networkType, true, isFrequentBreaks);
	}

    // Applies the type at most once per STABLE_SET_NETWORK_TYPE_DURATION, otherwise retries later
    private void setNetworkTypeStable(AvailableNetworkType networkType,
                                      boolean checkRestartKeepAlive, boolean isFrequentBreaks)
    {
        // Only callers that pass isFrequentBreaks=true can apply at once. For example, a Wi‑Fi
        // broadcast calls refreshConnectionInfo(false), which always defers; one second later the
        // runnable calls it with true and applies if at least 1000 ms have passed since the last
        // apply.
        if (isFrequentBreaks
                && System.currentTimeMillis() - mPreviousStableSetJniNetworkTypeTime.get()
                >= STABLE_SET_NETWORK_TYPE_DURATION) {
            // The timestamp is taken before the apply, so a retry landing within the next 1000 ms
            // is deferred again rather than applied twice.
            mPreviousStableSetJniNetworkTypeTime.set(System.currentTimeMillis());
            setNetworkTypeImmediately(networkType);
        } else {
            // Reposts the runnable, which redoes the whole query and policy check later instead of
            // reusing networkType.
            App.getHandler().postDelayed(smoothingNetworkFrequentBreaksRunnable, 1000);
        }
    }

    private void  setNetworkTypeImmediately(AvailableNetworkType networkType)
    {
        // The Wi‑Fi lock is re-evaluated on every apply, even when the type is unchanged.
        boolean keepAlive = App.getManagers().getAppLogic()
                .getConnectionChangesHandler().isKeepAlive();

        resetPowerLock(AvailableNetworkType.DISABLE != networkType, keepAlive);

        // A type change resets the connection states before the new type reaches JNI, then posts
        // EventCheckInet so that listeners re-check connectivity.
        if (mPreviousJniSentType.get() != networkType) {
            printSetType(networkType);

            App.getManagers().getAppLogic().getConnectionChangesHandler()
                    .resetConnectionStates();

            setToJni(networkType);

            mPreviousJniSentType.set(networkType);

            sendCheckInetIntent();
        } else {
            // An unchanged type is still sent so that the native side gets the current signal
            // level and custom bandwidth values.
            setToJni(networkType);
        }

    }

	 /**
	  * resetStates sets the timestamp to 0, so the forced throttled call passes the elapsed check
	  * (now − 0 ≥ 1000) and sends DISABLE at once.
	  */
	 public void stopJniTransport() {
         App.getHandler().removeCallbacks(smoothingNetworkFrequentBreaksRunnable);
		 resetStates();
         setNetworkTypeStable(AvailableNetworkType.DISABLE, false, true);
	}

	public void resetStates() {
        mWifiSignal.SetNetworkType(AvailableNetworkType.DISABLE);
        mIsRoaming.set(false);
        // Clearing the last sent type makes the next non-DISABLE type count as a change.
        mPreviousJniSentType.set(null);
        mPreviousStableSetJniNetworkTypeTime.set(0);
        mAvailableNetworkName.set(NONE);
	 }

    public void setSdk(boolean isSdk) {
        mIsSdk.set(isSdk);
    }

    public void resetSdk() {
        mIsSdk.set(false);
    }

	private void setToJni(AvailableNetworkType networkType) {
		 int typeVal = networkType.toInt();
		 TraceHelper.printTraceMethodName( false, "SetNetworkType " + typeVal);

        // Stored before the JNI call so that later readers such as isInInet see the sent type. On
        // an emulator the receiver always stores ETHERNET.
        mWifiSignal.SetNetworkType(networkType);

        // Passes the enum code, the custom input and output bandwidth, the signal (Wi‑Fi level
        // 0–100 for WIFI, otherwise the receiver default) and the custom-bandwidth flag.
        App.getManagers().getAppLogic().getJniManager()
                .SetNetworkTypeStack(typeVal,getPreferenceHolder().getCustomBandwithInput(),getPreferenceHolder().getCustomBandwithOutput(),
                        mWifiSignal.getSignal(AvailableNetworkType.WIFI == networkType), getPreferenceHolder().isCustomBandwidth());
        mWifiSignal.setDefaultBandwidthSpeed();
	}

	private void printSetType(AvailableNetworkType type) {
	}

	private void printConnectionsCurStates(AvailableNetworkType type) {
	}

    /**
     * True when any route of the link is a default route. Such networks have their DNS servers
     * listed first.
     */
    private boolean linkPropertiesHasDefaultRoute(LinkProperties linkProperties) {
		for (RouteInfo route : linkProperties.getRoutes()) {
			if (route.isDefaultRoute())
				return true;
		}
		return false;
	}

	/**
	 * Returns the connected networks on API 21+, or null when there are none or a call throws. DNS
	 * servers are added to prepereDnsList in place.
	 */
	NetworkInfo[] fillNetworkInfoLollipop(ConnectivityManager cm, ArrayList<String> prepereDnsList) {
		try {
			ArrayList<String> prepereNsList = new ArrayList<>();// DNS servers of networks without a default route
			Network[] networks = cm.getAllNetworks();
			if (null != networks && networks.length > 0) {
			    final List<NetworkInfo> infos = new ArrayList<>();
			    for (Network net: networks) {

			        final NetworkInfo curNetworkInfo = cm.getNetworkInfo(net);

			        if (curNetworkInfo != null && curNetworkInfo.isConnected()) {
                        infos.add(curNetworkInfo);
			        } else {
			            continue;
			        }

					LinkProperties linkProperties = cm.getLinkProperties(net);
				    if (null != linkProperties) {
					    final List<InetAddress> dnsList = linkProperties.getDnsServers();
					    boolean isDeafultRoute = linkPropertiesHasDefaultRoute(linkProperties);
					    // Networks with a default route fill the caller's list directly. Other DNS
					    // servers are held aside so that they end up last.
					    ArrayList<String> prepereFillDnsList = isDeafultRoute ? prepereDnsList : prepereNsList;
					    for (InetAddress dns : dnsList) {
						    final String dnsStr = dns.getHostAddress();
						    if (prepereFillDnsList.contains(dnsStr))
							    continue;
						    prepereFillDnsList.add(dnsStr);
					    }
				    }
				}
				// Appends the held-aside servers after the default-route ones, skipping
				// duplicates. For example, a default-route network with DNS a and another network
				// with DNS b and a gives [a, b].
				for (String dns : prepereNsList) {
				    if (prepereDnsList.contains(dns))
					    continue;
				    prepereDnsList.add(dns);
				}
				// Returns null rather than an empty array, so getConnectionType moves on to its
				// older fallbacks.
				return infos.isEmpty() ? null : infos.toArray(new NetworkInfo[infos.size()]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads net.dns1 to net.dns4 by reflection on the hidden android.os.SystemProperties.get.
	 * Returns true only if at least one new server was added.
	 */
	private boolean getServersMethodSystemProperties(ArrayList<String> listServers) {
		int found = 0;
		try {
			final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			final Method method = SystemProperties.getMethod("get", new Class[] { String.class });
			final String[] netDnses = {
					"net.dns1", "net.dns2", "net.dns3", "net.dns4"};

			for (String netDns : netDnses) {
				final String server = (String) method.invoke(null, netDns);
				// Accepts four dot-separated digit groups with no range check, or lowercase hex
				// groups joined by at least two colons. Uppercase hex is rejected.
				if (null != server && (server.matches("^\\d+(\\.\\d+){3}$") || server.matches("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$"))) {
					if (listServers.contains(server))
						continue;
					listServers.add(server);
					found++;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception detecting DNS servers using SystemProperties method", e);
		}

		return found > 0;
	}

    /**
     * Synchronized with getDNSServersList because both write m_dnsList. Results go to the receiver
     * type, mIsRoaming and mAvailableNetworkName.
     */
    private synchronized void getConnectionType() {
        if (mIsSdk.get()) {
            mWifiSignal.SetNetworkType(AvailableNetworkType.DISABLE);
            mIsRoaming.set(false);
            mAvailableNetworkName.set(NONE);
            return;
        }

		ConnectivityManager cm = null;
		try {
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no ConnectivityManager the type falls back to MOBILE2G, not DISABLE, and mIsRoaming
		// keeps its old value.
		if (null == cm) {
			mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
            mAvailableNetworkName.set(NONE);
			return;
		}

		NetworkInfo[] netinfo = null;
		ArrayList<String> prepereDnsList = new ArrayList<>();
		// Fallback chain: per-network query on API 21+, then getAllNetworkInfo, then
		// getActiveNetworkInfo alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			netinfo = fillNetworkInfoLollipop(cm, prepereDnsList);

		if (null == netinfo) {
			try {
				netinfo = cm.getAllNetworkInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs when the earlier steps gave null or an empty array, for example when
		// getAllNetworkInfo threw.
		if (null == netinfo || 0 == netinfo.length) {
			try {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (null != info) {
					netinfo = new NetworkInfo[1];
					netinfo[0] = info;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Finding no network info at all is treated as MOBILE2G, whereas finding networks that are
		// all disconnected leads to DISABLE below.
		if (null == netinfo || 0 == netinfo.length) {
			mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
            mAvailableNetworkName.set(NONE);
			return;
		}
		
		// The system-property lookup is used only when the per-network query gave no DNS, which is
		// always the case below API 21.
		if (prepereDnsList.isEmpty())
			getServersMethodSystemProperties(prepereDnsList);	

		if (!prepereDnsList.isEmpty()) {
			m_dnsList = new String[prepereDnsList.size()];
			prepereDnsList.toArray(m_dnsList);
		}

		// The first connected entry in the order returned decides the type. Later connected
		// networks are ignored.
		for (NetworkInfo info : netinfo) {
			if (NetworkInfo.State.CONNECTED == info.getState() || info.isConnected()) {
				switch (info.getType()) {
					case ConnectivityManager.TYPE_WIMAX:
						mWifiSignal.SetNetworkType(AvailableNetworkType.WIMAX);
						mIsRoaming.set(info.isRoaming());
                        mAvailableNetworkName.set(info.getTypeName());
						break;
					case ConnectivityManager.TYPE_WIFI:
						mWifiSignal.SetNetworkType(AvailableNetworkType.WIFI);
						mIsRoaming.set(info.isRoaming());
						mAvailableNetworkName.set(info.getTypeName());
						break;
					case ConnectivityManager.TYPE_ETHERNET:
						mWifiSignal.SetNetworkType(AvailableNetworkType.ETHERNET);
						mIsRoaming.set(info.isRoaming());
						mAvailableNetworkName.set(info.getTypeName());
						break;
					case ConnectivityManager.TYPE_MOBILE: {
						int subtype = info.getSubtype();
	                    setTypeMobileConnection(subtype);
						mIsRoaming.set(info.isRoaming());
                        StringBuilder builder = new StringBuilder(info.getTypeName());
                        builder.append("[").append(info.getSubtypeName()).append("]");
                        mAvailableNetworkName.set(builder.toString());
						break;
					}
					default: // any other network type is treated as a mobile connection
						mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
						mIsRoaming.set(info.isRoaming());
						mAvailableNetworkName.set(OTHER);
						break;
				}
				return;
			}
		}
        // mIsRoaming is not cleared here, so it keeps the value of the last connected network.
        mWifiSignal.SetNetworkType(AvailableNetworkType.DISABLE);
		mAvailableNetworkName.set(NONE);
	}

    /**
     * Maps the telephony subtype to a generation. For example, LTE gives MOBILE4G, HSPAP gives
     * MOBILE3G, and UNKNOWN or any unlisted subtype gives MOBILE2G.
     */
    private void setTypeMobileConnection(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE3G);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE4G);
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE3G);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE4G);
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE3G);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE3G);
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE4G);
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE3G);
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
                break;
            default:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
        }
    }

	/**
	 * Creates a new lock and receiver but does not register the receiver; startManager has to be
	 * called afterwards.
	 */
	@Override
	public void configureManager() {
		String name = App.getName() + wifiLockTag;
		WifiManager wifiManager = (WifiManager) App.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(WIFI_LOCK_TYPE, name);
		mWifiSignal = new WifiSignalStrength(this, wifiManager);
	}

	/**
	 * Registration errors are swallowed silently here.
	 */
	@Override
	public void startManager() {
		try {
			registerReceiver(mWifiSignal, SystemActions.getWiFiIntentFilter());
		} catch (Exception e) {}
	}

	/**
	 * stopJniTransport and resetStates both use mWifiSignal, so the receiver is detached and
	 * cleared only after they run.
	 */
	@Override
	public void stopManager() {
		unregisterReceiver(mWifiSignal);

		stopJniTransport();
		resetStates();

		if (null != mWifiSignal) {
			mWifiSignal.mParent = null;
			mWifiSignal = null;
		}
	}

	/**
	 * The int codes are what the native side receives through toInt, so changing them changes what
	 * JNI sees.
	 */
	public enum AvailableNetworkType {
	  	DISABLE		(0),        // none
        WIFI 	    (4),        // wifi
        ETHERNET 	(5),        // wired
	  	MOBILE2G 	(7),        // mobile
        MOBILE3G    (8),        // mobile
        MOBILE4G    (9),        // mobile
        WIMAX       (10);       // wimax

        private int	val;

		AvailableNetworkType(int val) {
	        this.val = val;
	    }

	    public int toInt() {
	    	return val;
	    }
    }

	/**
	 * Inner class with access to the handler. It holds the network type that every other method
	 * reads and writes.
	 */
	class WifiSignalStrength extends BroadcastReceiver {
		private final int DEFAULT				= 80; //0-100 сигнал который отправляем в jni по умолчанию

        private final String TAG                = WifiSignalStrength.class.getSimpleName();
        private final AtomicReference<AvailableNetworkType> mAvailableNetworkType
				                                = new AtomicReference<>();
		private WifiInfo mWifiInfo;
		private final WifiManager mWifiManager;
		private NetworkStateHandler	mParent;
        private DeviceInfo.DeviceFeatures mDevFeatures = null;

		/**
		 * Level sent to JNI for Wi‑Fi: 0–100 from the last RSSI, or DEFAULT when not on Wi‑Fi.
		 */
		private int mSignal;
        /**
         * Last level that was computed without error, used when reading the RSSI throws.
         */
        private int mSignalCash;

		public WifiSignalStrength(NetworkStateHandler parent, WifiManager wifiManager) {
			super();

            mAvailableNetworkType.set(AvailableNetworkType.DISABLE);
			mWifiManager = wifiManager;
			mParent = parent;

            mDevFeatures = DeviceInfo.getDeviceFeatures();

            // set default
            mAvailableNetworkType.set( (mDevFeatures.isEmulator)
                    ? AvailableNetworkType.ETHERNET
                    : AvailableNetworkType.DISABLE );
		}

		/**
		 * On an emulator any requested type, including DISABLE, is stored as ETHERNET.
		 */
		public void SetNetworkType(AvailableNetworkType real) {
		    if (mDevFeatures.isEmulator) {
                mAvailableNetworkType.set(AvailableNetworkType.ETHERNET);
            } else {
                mAvailableNetworkType.set(real);
            }
		}

		public void setDefaultBandwidthSpeed() {
            if (App.getManagers().getAppLogic().getJniManager().GetBandwidthPair() != null) {
                if (App.getManagers().getAppLogic().getJniManager().GetBandwidthPair()[0] != 0) {
                    int bandwidthInput = App.getManagers().getAppLogic().getJniManager().GetBandwidthPair()[0];
                }
                if (App.getManagers().getAppLogic().getJniManager().GetBandwidthPair()[1] != 0) {
                    int bandwidthOutput = App.getManagers().getAppLogic().getJniManager().GetBandwidthPair()[1];
                }
            }
		}


        AvailableNetworkType GetNetworkType() {
			return mAvailableNetworkType.get();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
            // Doze changes are passed to DozeModeManager and end handling, so no Wi‑Fi refresh
            // follows.
            if (intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode()) {
                        Log.i("Doze", "true");
                        DozeModeManager.getInstance().processIdleState();
                    } else {
                        Log.i("Doze", "false");
                        DozeModeManager.getInstance().processReturnFromIdle();
                    }
                }
                return;
            }
            // This branch does not return, so a power-save change also goes on to the Wi‑Fi signal
            // update below.
            if (intent.getAction().equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager pwrm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                    if (pwrm.isPowerSaveMode()) {
                        App.getManagers().getAppLogic().getJniManager().Logout(true);
                        // Re-checks after 2000 ms: if still in power-save mode the server is
                        // disconnected, otherwise the last connection is restored.
                        App.getHandler().postDelayed(() -> {
                            if (pwrm.isPowerSaveMode()) App.getManagers().getAppLogic().getJniManager().DisconnectServer();
                            else App.getManagers().getAppLogic().getJniManager().ConnectLast();
                        }, 2000);
                    } else {
                        App.getManagers().getAppLogic().getJniManager().ConnectLast();
                    }
                }
            }
            // Compares against the last stored type, so the RSSI is read only when Wi‑Fi was
            // already chosen.
            if (AvailableNetworkType.WIFI == mAvailableNetworkType.get()) {
                mWifiInfo = mWifiManager.getConnectionInfo();
                try {
                    // 101 levels give a value from 0 to 100, matching the 0–100 range of DEFAULT.
                    mSignalCash = mSignal  = WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 101);
                } catch (Exception ignore) {
                    mSignal = mSignalCash;
                }
                mParent.refreshConnectionInfo(false);
            } else {
				// Any broadcast while not on Wi‑Fi puts the signal back to DEFAULT, so a later
				// switch to Wi‑Fi starts from 80 until a new RSSI is read.
				mSignal = DEFAULT;
			}
		}

		/**
		 * The caller decides whether Wi‑Fi applies; otherwise DEFAULT is returned whatever the
		 * stored level is.
		 */
		public int getSignal(boolean isWifi) {
			return isWifi
						? mSignal
						: DEFAULT;
		}
	}

    private boolean isIdle() {
        return App.getManagers().getAppLogic().getConferenceManager().isIdle();
    }

    /**
     *
     * @param isForeground true if the app is on foreground
     * @return the network type to use, DISABLE when the background policy forbids networking
     */
    private AvailableNetworkType getNetworkTypeForUsage(boolean isForeground)
    {
        // Refreshes the stored type and roaming flag before the policy reads them.
        getConnectionType();

	    AvailableNetworkType current = mWifiSignal.GetNetworkType();

        boolean isLoginExternal = App.getManagers().getAppLogic()
                .getConnectionChangesHandler()
                .getExternalInitiatedLoginState().isWaitForExternalApp();

	    String sharedNetworkUsagePolicy = getPreferenceHolder().getNetworkUsagePolicy();
	    boolean isDisabledBackgroundPolicy = sharedNetworkUsagePolicy
                .equals(getString(R.string.pr_list_v_background_network_usage_policy_disabled));
	    boolean isOnlyWIFIBackgroundPolicy = sharedNetworkUsagePolicy
                .equals(getString(R.string.pr_list_v_background_network_usage_policy_wifi));
        boolean isOnlyNoRoamingBackgroundPolicy = sharedNetworkUsagePolicy
                .equals(getString(R.string.pr_list_v_background_network_usage_policy_no_roaming));

        AvailableNetworkType usage = current;
        // Policies apply only in the background and not while an external login is pending.
        // Disabled needs the conference manager to be idle, no-roaming needs mIsRoaming, and
        // wifi-only disables when the type is neither WIFI nor mobile.
        if (!isForeground
                && !isLoginExternal
                && ((isDisabledBackgroundPolicy && isIdle())
                    || (isOnlyWIFIBackgroundPolicy && current != AvailableNetworkType.WIFI
                            && !isMobileNetwork(current))
                    || (isOnlyNoRoamingBackgroundPolicy && (mIsRoaming.get()))) ) {
            usage = AvailableNetworkType.DISABLE;
        }

        // A usable network keeps the keep-alive service running and, when idle, updates the
        // app-state notification. DISABLE stops both.
        if (usage != AvailableNetworkType.DISABLE) {
            if (isIdle()) {
                App.getManagers().getData().getNotificationsStorage()
                        .updateAppStateNotify();
            }

            if (!PreOKeepAliveServiceWrapper.isRunning()) {
                PreOKeepAliveServiceWrapper.startService();
            }
        } else {
            App.getManagers().getData().getNotificationsStorage()
                    .stopAppStateNotify();

            if (PreOKeepAliveServiceWrapper.isRunning()) {
                PreOKeepAliveServiceWrapper.stopService();
            }
        }

         long curTime = System.currentTimeMillis();
        // Limited to one call per second by previousForegroundState. It runs for the disabled
        // policy, or wifi-only on a mobile type, and only while idle.
        if ( (isDisabledBackgroundPolicy || (isOnlyWIFIBackgroundPolicy && isMobileNetwork(current)) )
                && isIdle() && ((curTime - previousForegroundState) > 1000)
                ) {
            Log.i("BACKGROUND_MODE", "new value setted");
            previousForegroundState = curTime;
            handleOnlyWIFIorDisabledBackgroundPolicy(isForeground);
        }
        if (!isMobileNetwork(current) && !isForeground) {
            current = AvailableNetworkType.DISABLE;
        }

	    return usage;
	}

    /**
     * Background disconnects from the server and foreground reconnects to the last one.
     */
    public void handleOnlyWIFIorDisabledBackgroundPolicy(boolean isForeground) {
        if (!isForeground) {
            Log.i("BACKGROUND_MODE", "background");

            App.getManagers().getAppLogic().getJniManager().DisconnectServer();
        } else if (isForeground) {
            Log.i("BACKGROUND_MODE", "foreground");
            App.getManagers().getAppLogic().getJniManager().ConnectLast();
        }
    }

    /**
     * Time of the last call to handleOnlyWIFIorDisabledBackgroundPolicy. It starts at 0, so the
     * first check passes.
     */
    private long previousForegroundState;

    /**
     * WIMAX, WIFI, ETHERNET and DISABLE are not counted as mobile.
     */
    private boolean isMobileNetwork(AvailableNetworkType type) {
        return  type == AvailableNetworkType.MOBILE3G
                || type == AvailableNetworkType.MOBILE4G
                || type == AvailableNetworkType.MOBILE2G;
    }

    // The wifi lock is held only while a call or conference is in progress
    private void resetPowerLock(boolean isActive, boolean isKeepAlive) {
        AppUtils.isAppOnForeground();
	    boolean acquireWifiLock = App.getManagers().getAppLogic().getConferenceManager().isConference()
                || App.getManagers().getAppLogic().getConferenceManager().isPlaceCall()
                || App.getManagers().getAppLogic().getConferenceManager().isReceiveCall();
		
		if (acquireWifiLock) {
			PowerLock.getInstance().lockWifi(mWifiLock);
		} else {
		    PowerLock.getInstance().unlockWifi(mWifiLock);
		}
	}

    /**
     * Reads through App managers on every call, so preference changes show up on the next refresh.
     */
    private IPreferenceHolder getPreferenceHolder() {
        return App.getManagers().getData().getPreferenceHolder();
    }

    /**
     * Runs the full refresh with isFrequentBreaks=true, so a deferred refresh can apply once the
     * one-second window has passed.
     */
    private class SmoothingNetworkFrequentBreaksRunnable implements Runnable {

        @Override
        public void run() {
            refreshConnectionInfo(true);
        }
    }
}
