package com.vc.intent;

/** A remote expert asked to show the aim target; x and y are in thousandths of the screen size. */
public class EventCentrateImage {

    private final int mX;
    private final int mY;

    public EventCentrateImage(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
