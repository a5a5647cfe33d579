package com.vc.hwlib.video;

/** Width (X) and height (Y) of a video frame in pixels. */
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
