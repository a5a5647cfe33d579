/*
 * Answers every codec query with null, false or 0 and leaves the configure, start, stop and
 * inquiry calls empty, so callers find no codec support and no call order matters. The one shared
 * instance is created lazily through a nested holder class.
 */
package com.vc.security;

import android.media.MediaCodecInfo;

import com.vc.interfaces.ICodecHelper;

public class CodecManagerFake implements ICodecHelper {
    public static CodecManagerFake getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }
    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs that
     * initialization once, so no lock is needed.
     */
    private static class SingletonHolder
    {
        public static final CodecManagerFake HOLDER_INSTANCE = new CodecManagerFake();
    }
    @Override
    public String getEncoderMime() {
        return null;
    }
    @Override
    public boolean isEncodingSupported() {
        return false;
    }
    @Override
    public boolean isDecodingSupported() {
        return false;
    }
    @Override
    public String getDecoderMime() {
        return null;
    }
    @Override
    public int getMaxDecoderInstances(String mime) {
        return 0;
    }
    @Override
    public int getMaxEncoderInstances(String mime) {
        return 0;
    }
    /**
     * Queries nothing, so the mime lookups below stay null.
     */
    @Override
    public void inquiryInstalledCodecList() {
    }
    @Override
    public MediaCodecInfo getEncoderByMime(String mime) {
        return null;
    }
    @Override
    public MediaCodecInfo getDecoderByMime(String mime) {
        return null;
    }
    @Override
    public void configureManager() {
    }
    @Override
    public void startManager() {
    }
    @Override
    public void stopManager() {
    }
    @Override
    public boolean isInBlackList() {
        return false;
    }
    @Override
    public boolean isInWhiteList() {
        return false;
    }
}
