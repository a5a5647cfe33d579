/*
 * Immutable bundle of a margin, a RelativeLayout alignment rule and a layout resource that
 * together place the participant grid.
 */
package com.vc.data.gui;

public class GridLayoutParams {

    public final Margin layoutMargin;
    // RelativeLayout rule that aligns the grid container
    public final int alignRule;
    /**
     * Layout resource id to inflate for the grid.
     */
    public final int layout;

    public GridLayoutParams(Margin layoutMargin, int alignRule, int layout) {
        this.layoutMargin = layoutMargin;
        this.alignRule = alignRule;
        this.layout = layout;
    }

    @Override
    public String toString() {
        // A null margin prints as "null", so toString works for any instance.
        String margin = layoutMargin == null ? "null"
                : "[" + layoutMargin.left + ", " + layoutMargin.top + ", " + layoutMargin.right + ", " + layoutMargin.bottom + "]";
        return "GridLayoutParams [layoutMargin=" + margin + ", alignRule=" + alignRule + ", layout=" + layout + "]";
    }
}
