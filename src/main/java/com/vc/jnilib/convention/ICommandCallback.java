/*
 * Remote commands from a peer, each carrying the sender's id bytes: mode, rotation, flash and
 * target point.
 */
package com.vc.jnilib.convention;

public interface ICommandCallback {

    void OnCommandExpertMode(byte[] fromPeerId, boolean isEnabled);

    void OnCommandRotate(byte[] fromPeerId, int rotateAngle);

    void OnCommandCameraFlash(byte[] fromPeerId, boolean flashOn);

    void OnCommandShowTarget(byte[] fromPeerId, int x, int y);
}
