/*
 * Takes a one-time snapshot of a NetworkInterface: its name, multicast and up flags, index, a
 * rough link type and the set of its address strings. The constructor does all the querying, and
 * the getters only return what it stored; setIfIndex can later replace the index. The link type is
 * broadcast if any non-loopback address has a broadcast address, otherwise p2p if the interface
 * reports point-to-point, otherwise other.
 */
package com.vc.utils.network;

import android.os.Build;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;

public class IpInterface {
	private static final String TAG = IpInterface.class.getSimpleName();

	private String m_name;
	private Set<String> m_ipAddressList;

	private boolean m_canMulticast = false;
	private int m_ifIndex = -1;
	private IfType m_type = IfType.other;
	private boolean m_isUp = false;

	IpInterface() {
	}

	IpInterface(final NetworkInterface nif) {
		m_name = nif.getName();

		// Stays false if the flag queries throw, so broadcast classification can still happen.
		boolean isLoopback = false;
		try {
			m_canMulticast = nif.supportsMulticast();
			m_isUp = nif.isUp();
			isLoopback = nif.isLoopback();
		} catch (SocketException e) {
			m_canMulticast = false;
			m_isUp = false;
		}

		// Before KITKAT the index starts at -1 and may be filled in from a link-local scope id
		// below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			m_ifIndex = nif.getIndex();
		} else {
			m_ifIndex = -1;
		}

		m_ipAddressList = new HashSet<String>();
		for (InterfaceAddress ifAddr : nif.getInterfaceAddresses()) {
			if (ifAddr == null) {
				continue;
			}
			InetAddress addr = ifAddr.getAddress();
			// Checked before the null-address skip, so an entry with only a broadcast address
			// still marks the interface as broadcast.
			if (!isLoopback && ifAddr.getBroadcast() != null && m_type == IfType.other) {
				m_type = IfType.broadcast;
			}

			if (addr == null) {
				continue;
			}

			String ip = addr.getHostAddress();
			if (addr instanceof Inet6Address) {
				// Removes any zone suffix; link-local addresses get the numeric scope id appended
				// instead, so scope id 3 gives "fe80::1%3".
				int idx = ip.indexOf('%');
				if (idx > 0) {
					ip = ip.substring(0, idx);
				}
				if (addr.isLinkLocalAddress()) {
					int scopeId = ((Inet6Address) addr).getScopeId();
					// The scope id wins over the platform index; a mismatch is logged and then
					// overwritten.
					if (m_ifIndex < 0) {
						m_ifIndex = scopeId;
					} else if (m_ifIndex != scopeId) {
						Log.e(TAG, "Iface " + m_name + " index " + Integer.toString(m_ifIndex) + " ip " + ip + " scopeId " + Integer.toString(scopeId));
						m_ifIndex = scopeId;
					}
					ip += '%';
					ip += Integer.toString(scopeId);
				}
			}
			m_ipAddressList.add(ip);
		}

		// Only reached when no broadcast address was seen; if the query throws, the type stays
		// other.
		if (m_type == IfType.other) {
			try {
				if (nif.isPointToPoint()) {
					m_type = IfType.p2p;
				}
			} catch (SocketException e) {
			}
		}
	}

	public enum IfType {
		p2p(0), // Point to point (like 3G)
		tunnel(1), // Vpn tunnel or other kind of tunnel
		broadcast(2), // Wifi or ethernet
		other(3);

		private int value;

		IfType(final int type) {
			this.value = type;
		}

		/**
		 * Unknown values map to other rather than failing.
		 */
		public static IfType getType(final int type) {
			for (IfType iface : IfType.values()) {
				if (iface.toInt() == type) {
					return iface;
				}
			}

			return other;
		}

		public int toInt() {
			return this.value;
		}
	}

	public boolean canMulticast() {
		return m_canMulticast;
	}

	public int getIfIndex() {
		return m_ifIndex;
	}

	public int getType() {
		return m_type.toInt();
	}

	public int getIpCount() {
		return m_ipAddressList.size();
	}

	public String getName() {
		return m_name;
	}

	public boolean isUp() {
		return m_isUp;
	}

	public String getIpAddress(int index) {
		if (index >= 0 && index < m_ipAddressList.size()) {
			// Position follows HashSet iteration order, not the interface's address order; an
			// out-of-range index returns a new empty string.
			String[] ips = m_ipAddressList.toArray(new String[m_ipAddressList.size()]);
			return ips[index];
		}
		return new String();
	}

	public void setIfIndex(int index) {
		m_ifIndex = index;
	}

}
