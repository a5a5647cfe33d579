/*
 * Lists four video device kinds, each with a fixed integer code from 0 to 3 returned by
 * GetVideoDeviceType and a display name from its own toString override.
 */
package com.vc.hwlib.video;

public enum VideoDeviceType {
    FRONT(0) {
        @Override
        public String toString() {
            return "Front";
        }
    },

    BACK(1) {
        @Override
        public String toString() {
            return "Back";
        }
    },

    EXTERNAL(2) {
        @Override
        public String toString() {
            return "External";
        }
    },

    HDMI(3) {
        @Override
        public String toString() {
            return "HDMI";
        }
    };

    private final int m_VDT;

    VideoDeviceType(int vdt) {
        m_VDT = vdt;
    }

    public int GetVideoDeviceType() { return m_VDT; }
}
