/*
 * Takes a snapshot of one network interface: its name, up and multicast state, an interface index,
 * a set of address strings and a coarse type. The constructor reads everything once from
 * NetworkInterface and falls back to false flags when the system query throws. On API 19 and later
 * the index comes from the platform; otherwise it is filled from link-local IPv6 scope IDs. The
 * getters then expose this frozen state, with IfType given as an integer code.
 */
package com.vc.jnilib.data;

import android.os.Build;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IpInterface {
	/**
	 * Placeholder that leaves the name and address set null, the index at -1 and the type as
	 * other.
	 */
	IpInterface() {
	}

	IpInterface(NetworkInterface nif) {
		m_name = nif.getName();
		boolean isLoopback;
		try {
			m_canMulticast = nif.supportsMulticast();
			m_isUp = nif.isUp();
			isLoopback = nif.isLoopback();
		} catch (SocketException exc) {
			isLoopback = false;
			m_canMulticast = false;
			m_isUp = false;
		}

		if ((android.os.Build.VERSION.SDK_INT >= 19))
			m_ifIndex = nif.getIndex();
		else
			m_ifIndex = -1;

		m_ipAddressList = new HashSet<String>();
		List<InterfaceAddress> intrfAddrList = nif.getInterfaceAddresses();
		for (InterfaceAddress intrfAddr : intrfAddrList) {
			if (intrfAddr == null)
				continue;

			InetAddress addr = intrfAddr.getAddress();
			// A non-loopback interface with any address that has a broadcast address is typed
			// broadcast; the type check keeps the first decision.
			if (!isLoopback && intrfAddr.getBroadcast() != null
					&& m_type == IfType.other)
				m_type = IfType.broadcast;

			if (addr == null)
				continue;
			String ip = addr.getHostAddress();
			if (addr instanceof Inet6Address) {
				// The host string may carry a %zone suffix, which is stripped. Link-local
				// addresses then get %scopeId appended again, so fe80::1%wlan0 with scope 3
				// becomes fe80::1%3.
				int ix = ip.indexOf('%');
				if (ix > 0)
					ip = ip.substring(0, ix);
				if (addr.isLinkLocalAddress()) {
					int scopeId = ((Inet6Address) addr).getScopeId();
					// Without a platform index, the scope ID serves as the index; on a mismatch
					// the event is logged and the scope ID wins.
					if (m_ifIndex < 0)
						m_ifIndex = scopeId;
					else if (m_ifIndex != scopeId) {
						Log.e(TAG,
								"Iface " + m_name + " index " + Integer.toString(m_ifIndex) +  " ip " + ip + " scopeId " + Integer.toString(scopeId));
						m_ifIndex = scopeId;
					}
					ip = new StringBuilder(ip).append('%').append(scopeId)
							.toString();
				}
			}
			m_ipAddressList.add(ip);

		}

		// Point-to-point is checked only when no broadcast address was seen, and a failed query
		// leaves the type as other.
		if (m_type == IfType.other) {
			try {
				boolean isP2P = nif.isPointToPoint();
				if (isP2P)
					m_type = IfType.p2p;
			} catch (SocketException e) {
			}

		}
	}

	public boolean canMulticast() {
		return m_canMulticast;
	}

	public int getIfIndex() {
		return m_ifIndex;
	}

	public int getIpCount() {
		return m_ipAddressList.size();
	}

	/**
	 * HashSet keeps no insertion order, so the index addresses a fresh array snapshot; an
	 * out-of-range index yields an empty string.
	 */
	public String getIpAddress(int index) {
		if (index >= 0 && index < m_ipAddressList.size()) {
			String[] array = m_ipAddressList.toArray(new String[m_ipAddressList
					.size()]);
			return array[index];
		}
		return new String();
	}

	public String getName() {
		return m_name;
	}

	public int getType() {
		return m_type.toInt();
	}

	public boolean isUp() {
		return m_isUp;
	}

	public void setIfIndex(int index) {
		m_ifIndex = index;
	}

	private Set<String> m_ipAddressList;
	private String m_name;
	private boolean m_canMulticast = false;
	private boolean m_isUp = false;
	private int m_ifIndex = -1;
	private IfType m_type = IfType.other;

	public static enum IfType {
		p2p(0), tunnel(1), broadcast(2), other(3);

		private int value;

		IfType(int value) {
			this.value = value;
		}

		public static IfType getType(int i) {
			for (IfType type : values())
				if (type.toInt() == i)
					return type;
			// Unknown codes map to other.
			return other;
		}

		public int toInt() {
			return value;
		}
	};

	private static final String TAG = IpInterface.class.getSimpleName();
}
