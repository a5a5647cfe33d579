/*
 * Reports the full size of the default display, including areas taken by system decorations.
 */
package com.vc.hwlib.display;

import android.graphics.Point;

public class RealScreenSize17 implements DeviceScreenInfo.RealScreenSize {
    @Override
    public Point getRealSize() {
        Point point = new Point();
        DeviceScreenInfo.getDefaultDisplay().getRealSize(point);
        return point;
    }
}
