/*
 * Contract for media codec discovery through MediaCodecInfo: listing installed codecs, looking up
 * encoders and decoders by MIME type, instance limits, and black-list and white-list checks.
 */
package com.vc.interfaces;

import android.media.MediaCodecInfo;

public interface ICodecHelper extends IManagers {

    void inquiryInstalledCodecList();

    MediaCodecInfo getEncoderByMime(String mime);

    MediaCodecInfo getDecoderByMime(String mime);

    boolean isEncodingSupported();

    boolean isDecodingSupported();

    String getEncoderMime();

    String getDecoderMime();

    int getMaxDecoderInstances(String mime);

    int getMaxEncoderInstances(String mime);

    boolean isInBlackList();

    boolean isInWhiteList();
}
