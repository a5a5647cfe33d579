package com.vc.jnilib.convention;

/**
 * An object the native engine calls back; registered under its tag by
 * {@link JniMethodConvention#RegisterClazz(IClassRegisterTag)}.
 */
public interface IClassRegisterTag {

    /** The class tag the engine looks the callback object up by. */
    String getTag();
}
