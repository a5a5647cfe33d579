package com.vc.hwlib.codec;

public interface ICodecInterface {

    /**
     * @param codecName
     * @param codecTag
     * @param mProfile
     * @param mLevel
     * @param mColor
     */
    boolean init(String codecName, String codecTag, int mProfile, int mLevel, int mColor);

    void release();

    long convert(byte[] frame, byte[] enc_obj, long timeStamp);
    boolean setBitrate(int key);
    boolean requestKeyFrame();
    boolean isKeyFrame();
    String getCodecClassName();
	void setMediaFormat(int width, int height, int frameRate, int bitRate);
}
