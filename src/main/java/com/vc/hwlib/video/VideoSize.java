/*
 * Mutable width X and height Y, 0x0 by default, printed as e.g. 640x480.
 */
package com.vc.hwlib.video;

public class VideoSize {
    public int X;
    public int Y;

    public VideoSize() {
        this(0, 0);
    }

    public VideoSize(int width, int height) {
        X = width;
        Y = height;
    }

    @Override
    public String toString() {
        return X + "x" + Y;
    }
}
