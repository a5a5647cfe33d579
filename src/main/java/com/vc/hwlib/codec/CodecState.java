/*
 * Turns hardware video encoding and decoding on or off per codec by passing a FourCC code and a
 * flag to the JNI manager reached through App. Each setter forwards the call immediately, and
 * nothing is stored here.
 */
package com.vc.hwlib.codec;

import com.vc.app.App;

public class CodecState {

    /**
     * Codec identifiers passed as the first argument to the native hardware-codec setters.
     */
    public final static int VP8_FOURCC=809006704;
    public final static int h264_FOURCC=875980918;

    public static String CODEC_STATE_TAG = "CodecState";
	/**
	 * Availability levels for a codec, numbered 0 to 3.
	 */
	final public static int UNAVAILABLE = 0;
	final public static int BLACK_LISTED = 1;
	final public static int UNTESTED = 2;
	final public static int WHITE_LISTED = 3;

    public static void setHardwareVideoEncode_VP8(boolean encodeVp8) {
        App.getManagers().getAppLogic().getJniManager().SetHardwareVideoEncode(VP8_FOURCC, encodeVp8);
    }
    public static void setHardwareVideoEncode_H264(boolean encodeH264) {
        App.getManagers().getAppLogic().getJniManager().SetHardwareVideoEncode(h264_FOURCC, encodeH264);
    }
    public static void setHardwareVideoDecode_VP8(boolean decodeVp8) {
        App.getManagers().getAppLogic().getJniManager().SetHardwareVideoDecode(VP8_FOURCC, decodeVp8);
    }
    public static void setHardwareVideoDecode_H264(boolean decodeH264) {
        App.getManagers().getAppLogic().getJniManager().SetHardwareVideoDecode(h264_FOURCC, decodeH264);
    }

}
