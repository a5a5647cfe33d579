/*
 * Conference kinds with fixed codes 0, 1 and 2, exposed through toInt with no reverse lookup.
 */
package com.vc.data.enums;

public enum ConferenceType {
    SYMMETRIC(0),
    ASYMMETRIC(1),
    ROLE(2);

    private final int mValue;

    ConferenceType(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }
}
