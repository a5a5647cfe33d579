/*
 * Performance tiers, with a default chosen from the processor count.
 */
package com.vc.data.enums;

public enum DevicePefomanceMode {
    LOW,
    NORMAL,
    HIGH;

    public static DevicePefomanceMode getDefault() {
        // Up to 2 cores gives LOW, 3 or 4 gives NORMAL, and 8 gives HIGH.
        final int cores = Runtime.getRuntime().availableProcessors();
        if (cores <= 2) {
            return LOW;
        }
        return cores <= 4 ? NORMAL : HIGH;
    }
}
