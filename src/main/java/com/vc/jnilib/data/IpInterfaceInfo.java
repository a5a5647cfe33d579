/*
 * Enumerates the device's network interfaces into IpInterface snapshots and serves them by
 * position. It also passes the app's DNS server list through as UTF-8 byte arrays. gatherIfList
 * creates the list, so it must run before getIfCount or getIfByIndex; each call rebuilds the list
 * and gives every interface a non-negative index.
 */
package com.vc.jnilib.data;

import com.vc.app.App;
import com.vc.utils.txt.FormatHelper;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IpInterfaceInfo
{
    public int gatherIfList()
    {
        if (m_interfaceList == null)
            m_interfaceList = new ArrayList<IpInterface>();
        else
            m_interfaceList.clear();

        try
        {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements())
            {
                NetworkInterface ifc = ifaces.nextElement();
                if (ifc != null)
                    m_interfaceList.add(new IpInterface(ifc));
            }
            boolean allSet = true;
            Set<Integer> indexSet = new HashSet<>();

            for (IpInterface iface : m_interfaceList)
            {
                int idx = iface.getIfIndex();
                if (idx >= 0)
                    indexSet.add(idx);
                else
                    allSet = false;
            }
            if (!allSet)
            {
                // Interfaces without an index get the smallest non-negative numbers not already in
                // use; for example, used {0,1,3} with two missing gives 2 and 4. start moves past
                // each number it assigns, so assigned numbers never repeat.
                int start = 0;
                for (IpInterface iface : m_interfaceList)
                {
                    if (iface.getIfIndex() >= 0)
                        continue;
                    while (indexSet.contains(start))
                        start++;
                    iface.setIfIndex(start++);
                }
            }

        }  catch (SocketException exc) {
            // On failure the list keeps whatever interfaces were added before the exception, and
            // their count is returned.
            System.out.println(" (error retrieving network interface list)");
        }
        return m_interfaceList.size();
    }

    public byte[][] getDNSServersList()
    {
        return FormatHelper.toUTF8Array(App.getManagers().getAppLogic().getCheckNetworkHelper().getDNSServersList());
    }

    public int getIfCount()
    {
        return m_interfaceList.size();
    }

    public IpInterface getIfByIndex(int index)
    {
        if (index >= 0 && index < m_interfaceList.size())
            return m_interfaceList.get(index);
        // An out-of-range position returns an empty IpInterface rather than null.
        return new IpInterface();
    }

    private List<IpInterface> m_interfaceList = null;
    private static final String TAG = IpInterfaceInfo.class.getSimpleName();
}
