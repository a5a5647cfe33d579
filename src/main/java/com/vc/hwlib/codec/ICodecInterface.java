/*
 * Declares a frame encoder contract: configure it through init and setMediaFormat, feed frames
 * through convert, adjust bitrate or request key frames, then release.
 */
package com.vc.hwlib.codec;

public interface ICodecInterface {

    /**
     * @param codecName
     * @param mime
     * @param profile
     * @param level
     * @param colorFormat
     */
    boolean init(String codecName, String mime, int profile, int level, int colorFormat);

    void release();

    long convert(byte[] frame, byte[] enc_obj, long timeStamp);
    boolean setBitrate(int kbps);
    boolean requestKeyFrame();
    boolean isKeyFrame();
    String getCodecClassName();
	void setMediaFormat(int width, int height, int frameRate, int bitRate);
}
