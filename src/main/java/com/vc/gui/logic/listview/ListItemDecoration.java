package com.vc.gui.logic.listview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Class that provides the additional decoration for item
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

	private boolean notDrawAfterFirst = false;

	private Drawable mDivider;

	public ListItemDecoration(Drawable divider){
		mDivider = divider;
	}

	public void notDrawAfterFirst() {
		notDrawAfterFirst = true;
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {

			if (notDrawAfterFirst && parent.getChildAdapterPosition(parent.getChildAt(i)) == 0) {
				continue;
			}

			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();

			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + mDivider.getIntrinsicHeight();

			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}
}
