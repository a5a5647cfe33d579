/*
 * Draws a red crosshair: two concentric circles, the inner a third of the radius, crossed by lines
 * reaching 1.5 radii each way. Sizes are given in dp and turned into pixels once, in the
 * constructor.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The target a remote expert points at (OnCommandShowTarget); x and y are screen pixels. */
public class AimView extends View {
    private static final String TAG = "AimView";
    private static final float RADIUS_DP = 32;
    private static final float STROKE_DP = 3;

    private final int mScreenX;
    private final int mScreenY;
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mLocation = new int[2];

    public AimView(Context context, int x, int y) {
        super(context);
        mScreenX = x;
        mScreenY = y;
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 2 the radius is 64 px, the inner circle about 21 px, the arms 96 px
        // and the stroke 6 px.
        mRadius = RADIUS_DP * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_DP * density);
        mPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getLocationOnScreen(mLocation);
        // Screen point to view-local: a target at (500, 800) in a view whose top-left is on screen
        // at (0, 100) is drawn at (500, 700).
        float cx = mScreenX - mLocation[0];
        float cy = mScreenY - mLocation[1];
        canvas.drawCircle(cx, cy, mRadius, mPaint);
        canvas.drawCircle(cx, cy, mRadius / 3, mPaint);
        float arm = mRadius * 1.5f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, mPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, mPaint);
    }
}
