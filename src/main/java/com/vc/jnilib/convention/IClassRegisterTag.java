package com.vc.jnilib.convention;

public interface IClassRegisterTag {

    /** The class tag the engine looks the callback object up by (RegisterClazz). */
    String getTag();
}
