/*
 * A plain enum of four preview state constants, with no data or methods.
 */
package com.vc.data.enums;

public enum CameraPreviewState {
    DEFAULT,
    TOP_FRONT,
    TOP_BACK,
    FULL_SCREEN
}
