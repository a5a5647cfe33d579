/*
 * Holds a fixed list of device models, given by manufacturer and model name, filled once when the
 * lazily created singleton is first requested.
 */
package com.vc.hwlib.sensors;

import com.vc.model.DeviceModel;

import java.util.ArrayList;

public class ProximitySensorBlacklist {
    ArrayList<DeviceModel> blacklist = new ArrayList<>();

    private ProximitySensorBlacklist() {
        fillBlacklist();
    }

    private static class BlacklistHolder {
        static final ProximitySensorBlacklist INSTANCE = new ProximitySensorBlacklist();
    }

    public static ProximitySensorBlacklist getInstance() {
        return BlacklistHolder.INSTANCE;
    }

    private void fillBlacklist() {
        DeviceModel xiaomiMi4c = new DeviceModel("Xiaomi", "Mi-4c");
        blacklist.add(xiaomiMi4c);
        DeviceModel xiaomiMi4s = new DeviceModel("Xiaomi", "MI 4S");
        blacklist.add(xiaomiMi4s);
        DeviceModel xiaomiRedmi3s = new DeviceModel("Xiaomi", "Redmi 3S");
        blacklist.add(xiaomiRedmi3s);
        DeviceModel sonyC6603 = new DeviceModel("Sony", "C6603");
        blacklist.add(sonyC6603);
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes is seen by every later
     * caller.
     */
    public ArrayList<DeviceModel> getBlackList() {
        return blacklist;
    }
}
