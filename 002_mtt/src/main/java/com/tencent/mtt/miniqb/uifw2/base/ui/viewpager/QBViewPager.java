/*
 * Lays the adapter's pages side by side, each one pager wide, and scrolls between them. A touch
 * first goes through onInterceptTouchEvent, which takes over a mainly horizontal move past the
 * touch slop. onTouchEvent then scrolls with the finger and, on release, picks a page and hands it
 * to settleTo. settleTo changes currentItem, calls populate to keep only that page and its
 * neighbours, and animates the scroll through settleStep. The scroll state runs from IDLE to
 * DRAGGING to SETTLING and back to IDLE. onLayout snaps the scroll to the current page only while
 * IDLE.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The library's view pager: the adapter's pages side by side, one pager wide, changed by a
 * horizontal drag or fling. The current page and the pages next to it are kept. Pages are made
 * from the first measure on, when the pager has its size; each measure names the current page to
 * the adapter again (setPrimaryItem), as a page may have changed.
 */
public class QBViewPager extends ViewGroup {

    public interface PageChangeListener {
        void onPageChanged(int oldPosition, int newPosition);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int SETTLE_MS = 250;

    /**
     * Maps each page position to the key that instantiateItem returned for it; after populate it
     * holds at most three positions, currentItem and the ones on each side.
     */
    private final SparseArray<Object> pages = new SparseArray<Object>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private QBPagerAdapter adapter;
    private PageChangeListener listener;
    private int currentItem;
    /**
     * Stays false until the first measure; until then populate does nothing and setCurrentItem
     * only stores the position.
     */
    private boolean populated;
    private int scrollState = SCROLL_STATE_IDLE;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;

    /**
     * Each animation frame moves the scroll to the scroller's next position and posts itself again
     * until the scroller finishes; the switch to IDLE then lets onLayout snap to the page.
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
            }
            if (scroller.isFinished()) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                postOnAnimation(this);
            }
        }
    };

    public QBViewPager(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(QBPagerAdapter adapter) {
        this.adapter = adapter;
        // A new observer is registered on each call; a notifyDataSetChanged on the adapter makes
        // the pager repopulate and lay out again.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                populate();
                requestLayout();
            }
        });
        requestLayout();
    }

    public QBPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the page at item; a shown pager scrolls to it. */
    public void setCurrentItem(int item) {
        if (populated) {
            settleTo(item);
        } else {
            currentItem = item;
        }
    }

    /** Keeps the pages within one of the current page, drops the others, and names the current one. */
    private void populate() {
        if (adapter == null || !populated) {
            return;
        }
        int count = adapter.getCount();
        // Clamps to the adapter's range: currentItem 5 with 3 pages becomes 2, and 0 pages gives
        // max(0, -1), which is 0.
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        // The loop runs backwards because removeAt shifts every later entry down by one.
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            // With currentItem 2, positions 1, 2 and 3 are kept, and 0 and 4 are destroyed.
            if (position >= count || Math.abs(position - currentItem) > 1) {
                Object page = pages.valueAt(i);
                pages.removeAt(i);
                adapter.destroyItem(this, position, page);
            }
        }
        if (count == 0) {
            return;
        }
        // The current page is made first and its neighbours after it; positions outside 0..count-1
        // and positions already kept are skipped.
        for (int position : new int[] {currentItem, currentItem - 1, currentItem + 1}) {
            if (position >= 0 && position < count && pages.indexOfKey(position) < 0) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
        adapter.setPrimaryItem(this, currentItem, pages.get(currentItem));
    }

    private void settleTo(int item) {
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter the count is 0, so any item clamps to 0.
        item = Math.max(0, Math.min(item, count - 1));
        int old = currentItem;
        currentItem = item;
        // Pages are repopulated and the listener is told only when the position really changes,
        // after currentItem already holds the new one.
        if (old != item) {
            populate();
            if (listener != null) {
                listener.onPageChanged(old, item);
            }
        }
        // For example, width 1080, item 2 and a scroll of 1300 give 2160 - 1300 = 860 pixels still
        // to go.
        int dx = item * getWidth() - getScrollX();
        if (dx == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        scroller.startScroll(getScrollX(), 0, dx, 0, SETTLE_MS);
        postOnAnimation(settleStep);
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (listener != null && width > 0) {
            // A scroll of 1300 on a 1080 pager reports page 1, offset 220/1080 (about 0.204) and
            // 220 pixels.
            listener.onPageScrolled(l / width, (l % width) / (float) width, l % width);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no preferred size, an EXACTLY or AT_MOST spec gives the spec's size, and an
        // UNSPECIFIED one gives 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // populated is set before populate is called, so the very first measure already makes the
        // pages.
        populated = true;
        populate();
        // Every page is measured to exactly the pager's size.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0) {
                // Page 2 on a 1080-wide pager spans x from 2160 to 3240; a child whose key no kept
                // page matches gets -1 and is not laid out.
                child.layout(position * width, 0, position * width + width, b - t);
            }
        }
        // While dragging or settling, the scroll belongs to the touch or the animation and is left
        // alone.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollTo(currentItem * width, 0);
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.valueAt(i))) {
                return pages.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down position is noted here as well, because a child may consume the down event so
        // that onTouchEvent never sees it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            // Only a move that passes the slop and is more horizontal than vertical starts a drag;
            // a vertical move stays with the children.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                lastX = ev.getX();
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        }
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the touch is not consumed, so it can go elsewhere.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Unlike the intercept, this check looks only at the horizontal distance.
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(ev.getX() - downX) > touchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    scroller.abortAnimation();
                    int max = (adapter.getCount() - 1) * getWidth();
                    // The scroll follows the finger and is kept between 0 and the last page's left
                    // edge; for example, 3 pages at width 1080 cap it at 2160.
                    scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX())), 0);
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    // A fling goes on in its direction; a slow drag ends on the nearer page.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // Math.max(1, ...) keeps a zero width from dividing by zero; left is the page
                    // whose left edge is at or before the scroll.
                    int left = getScrollX() / Math.max(1, getWidth());
                    // For example, at width 1080 and scroll 1300, left is 1; a fast fling to the
                    // left (negative velocity) gives 2, a fast fling to the right gives 1, and a
                    // slow release gives round(1.20), which is 1.
                    int target = Math.abs(velocity) > minFlingVelocity ? (velocity < 0 ? left + 1 : left)
                            : Math.round(getScrollX() / (float) Math.max(1, getWidth()));
                    // The target is held within one page of currentItem, so one fling never skips
                    // a page.
                    settleTo(Math.max(currentItem - 1, Math.min(currentItem + 1, target)));
                }
                // The tracker is recycled at the end of every gesture; the next event obtains a
                // new one.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        // The whole gesture is consumed so that its later events keep coming here.
        return true;
    }
}
