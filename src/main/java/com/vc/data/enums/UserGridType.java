/*
 * Chooses one of four participant grid layouts from orientation and minimized state, then builds
 * the GridLayoutParams for it. getType picks the constant, and getGridLayoutParams adds the margin
 * and alignment that belong to its orientation.
 */
package com.vc.data.enums;

import android.widget.RelativeLayout;

import com.vc.data.gui.GridLayoutParams;
import com.vc.data.gui.Margin;
import com.vc.videochat.R;

public enum UserGridType {
    FULL_PORT(true, false, R.layout.tc_user_grid_port),
    FULL_LAND(false, false, R.layout.tc_user_grid_land),
    MIN_PORT(true, true, R.layout.tc_user_grid_min_port),
    MIN_LAND(false, true, R.layout.tc_user_grid_min_land);

    private final boolean mPortrait;
    private final boolean mMinimized;
    private final int mLayout;

    UserGridType(boolean portrait, boolean minimized, int layout) {
        mPortrait = portrait;
        mMinimized = minimized;
        mLayout = layout;
    }

    public boolean isMinimized() {
        return mMinimized;
    }

    public static UserGridType getType(boolean portrait, boolean minimizeAvailable, boolean minimized) {
        // Minimized is honoured only when minimizing is available, so getType(true, false, true)
        // still returns FULL_PORT.
        if (minimizeAvailable && minimized) {
            return portrait ? MIN_PORT : MIN_LAND;
        }
        return portrait ? FULL_PORT : FULL_LAND;
    }

    public GridLayoutParams getGridLayoutParams(Margin portrait, Margin landscape) {
        // Portrait grids align to the parent's bottom with the portrait margin, and landscape
        // grids align to its right with the landscape margin.
        return mPortrait
                ? new GridLayoutParams(portrait, RelativeLayout.ALIGN_PARENT_BOTTOM, mLayout)
                : new GridLayoutParams(landscape, RelativeLayout.ALIGN_PARENT_RIGHT, mLayout);
    }
}
