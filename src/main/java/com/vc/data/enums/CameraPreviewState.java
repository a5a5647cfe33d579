package com.vc.data.enums;

/**
 * Position of the self-view on the call screen.
 */
public enum CameraPreviewState {
    DEFAULT,
    TOP_FRONT,
    TOP_BACK,
    FULL_SCREEN
}
