package com.vc.interfaces.observer;

import android.view.View;

public interface OnRecyclerViewItemClickListener {

    void onItemClicked(View view, int position, long id);

    /** @return true when the long click was consumed */
    boolean onItemLongClicked(View view, int position, long id);
}
