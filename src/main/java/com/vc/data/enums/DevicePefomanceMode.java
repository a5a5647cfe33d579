package com.vc.data.enums;

/**
 * Rough performance class of the device.
 */
public enum DevicePefomanceMode {
    LOW,
    NORMAL,
    HIGH;

    /**
     * @return the class of this device by its number of CPU cores
     */
    public static DevicePefomanceMode getDefault() {
        final int cores = Runtime.getRuntime().availableProcessors();
        if (cores <= 2) {
            return LOW;
        }
        return cores <= 4 ? NORMAL : HIGH;
    }
}
