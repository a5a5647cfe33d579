package com.vc.jnilib.convention;

/** Remote commands (expert mode, rotation, flash, aim target) a conference peer sends through the engine. */
public interface ICommandCallback {

    void OnCommandExpertMode(byte[] fromPeerId, boolean isEnabled);

    void OnCommandRotate(byte[] fromPeerId, int rotateAngle);

    void OnCommandCameraFlash(byte[] fromPeerId, boolean flashOn);

    void OnCommandShowTarget(byte[] fromPeerId, int x, int y);
}
