/*
 * Draws a horizontal row of tab views, one for each page of a ViewPager, with an optional
 * separator drawable between neighbouring tabs. The pager's adapter supplies each tab view.
 * Binding a pager rebuilds the row and installs an internal page listener. That listener passes
 * each selection on to an optional external listener and then marks the matching tab as selected.
 * Clicking a tab moves the pager to the page index stored in the tab's tag, which fires the page
 * listener again. The row is rebuilt only when setViewPager receives a different pager or null.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

public class TabsIndicator extends LinearLayout {

    public TabsIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public TabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public interface TabsIndicatorAdapter {
        View getTabIndicatorView(int position);
    }

    private Drawable mTabsSeparator;
    private ViewPager mPager;
    /**
     * Holds only tab views, never separators, so an index here equals a page position, while the
     * layout's child indices are shifted by the separators.
     */
    private List<View> mTabs = new ArrayList<>();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabsIndicator);
            if (typedArray != null) {
                mTabsSeparator = typedArray.getDrawable(R.styleable.TabsIndicator_tabsSeparator);
                typedArray.recycle();
            }
        }
    }

    /**
     * Kept apart from the pager binding, so it can be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener mExternalOnPageChangeListener;

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener externalOnPageChangeListener) {
        mExternalOnPageChangeListener = externalOnPageChangeListener;
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (mExternalOnPageChangeListener != null) {
                mExternalOnPageChangeListener.onPageSelected(position);
            }
            // The external listener sees the new page before this indicator updates its own
            // selection.
            setCurrentItem(position);
        }
    };

    public void setViewPager(ViewPager pager) {
        if (mPager != pager) {
            if (mPager != null) {
                // Clears the old pager's listener so that its page changes no longer drive this
                // indicator.
                mPager.setOnPageChangeListener(null);
            }
            if (pager != null) {
                if (pager.getAdapter() == null) {
                    throw new IllegalStateException("ViewPager does not have adapter instance.");
                }
                // notifyDataSetChanged casts the adapter to TabsIndicatorAdapter, so any other
                // adapter is rejected here.
                if (!(pager.getAdapter() instanceof TabsIndicatorAdapter)) {
                    throw new IllegalStateException("ViewPager adapter must be instance of " + TabsIndicatorAdapter.class.getSimpleName());
                }
            }
            mPager = pager;
            if (mPager != null) {
                mPager.setOnPageChangeListener(mOnPageChangeListener);
            }
            notifyDataSetChanged();
        }
    }

    private void notifyDataSetChanged() {
        mTabs.clear();
        removeAllViews();
        // Detached from any pager: no tabs to show
        if (mPager == null) {
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        // With three pages the children become tab0, separator, tab1, separator, tab2, and mTabs
        // gets three entries.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i != 0) {
                addSeparator();
            }
            View tab = addTabView((TabsIndicatorAdapter) adapter, i);
            mTabs.add(tab);
        }

        requestLayout();
        setCurrentItem(mPager.getCurrentItem());
    }

    private View addTabView(TabsIndicatorAdapter adapter, int pos) {
        View view = adapter.getTabIndicatorView(pos);
        // The position in the tag lets the single shared click listener find the page that belongs
        // to each tab.
        view.setTag(pos);
        view.setOnClickListener(mTabClickListener);
        // A zero width with weight 1 splits the width equally among the tabs, while separators
        // keep a fixed 1dp width.
        addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    private void addSeparator() {
        // With no separator attribute, no separator views are added and the tabs sit side by side.
        if (mTabsSeparator != null) {
            ImageView v = new ImageView(getContext());
            v.setImageDrawable(mTabsSeparator);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MeasurementsHelper.dpToPx(1), LinearLayout.LayoutParams.MATCH_PARENT);
            // The 11dp top and 10dp bottom margins make the separator shorter than the full row
            // height.
            layoutParams.setMargins(0, MeasurementsHelper.dpToPx(11), 0, MeasurementsHelper.dpToPx(10));
            addView(v, layoutParams);
        }
    }

    private void setCurrentItem(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setSelected(false);
        }
        // A position at or past the tab count leaves every tab unselected.
        if (position < mTabs.size()) {
            mTabs.get(position).setSelected(true);
        }
    }

    private OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            // A click on the page that is already current is ignored, so the pager is not asked to
            // select it again.
            if (mPager != null && mPager.getCurrentItem() != index) {
                mPager.setCurrentItem(index);
            }
        }
    };
}
