package com.tencent.mtt.miniqb.uifw2.base.ui.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Gives a QBViewPager its pages: the pager asks for a page when it comes within one of the current
 * one (instantiateItem adds the page's view to the pager and returns its key), drops it when it goes
 * out of reach (destroyItem removes the view), and names the page that is shown (setPrimaryItem).
 */
public abstract class QBPagerAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    /** Whether view is the page whose key instantiateItem returned. */
    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    public void setPrimaryItem(View container, int position, Object object) {
    }

    /** Tells the pager that the count or the pages changed. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
}
