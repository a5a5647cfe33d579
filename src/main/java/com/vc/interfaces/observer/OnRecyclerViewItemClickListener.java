/*
 * Click and long-click callback for list items; the long-click variant returns a boolean.
 */
package com.vc.interfaces.observer;

import android.view.View;

public interface OnRecyclerViewItemClickListener {

    void onItemClicked(View view, int position, long id);

    boolean onItemLongClicked(View view, int position, long id);
}
