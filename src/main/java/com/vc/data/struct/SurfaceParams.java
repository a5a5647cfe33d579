/*
 * Immutable description of a drawing surface: its size, pixel format, density and rate.
 */
package com.vc.data.struct;

public class SurfaceParams {

    public final int width;
    public final int height;
    /** SDL pixel format. */
    public final int format;
    public final int dpi;
    /**
     * Kept as a float, so fractional rates can be represented.
     */
    public final float rate;

    public SurfaceParams(int width, int height, int format, int dpi, float rate) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.dpi = dpi;
        this.rate = rate;
    }
}
