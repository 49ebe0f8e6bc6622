/*
 * Lays out a row's first child at full row width and the remaining children side by side past its
 * right edge, so scrolling the row right by up to their total width reveals them. Animated moves
 * run through a Scroller that computeScroll advances frame by frame. The nested listener, attached
 * to a RecyclerView, captures the row under each down event, turns horizontal drags into scrollTo
 * calls clamped to the menu width, settles the row open or closed on release, and remembers the
 * single open row so the next gesture elsewhere closes it.
 */
package com.vellatra.enterprise.weight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row that slides sideways. The first child is the row content, as wide as the row; the
 * following children (buttons of fixed width) sit to its right and are revealed by sliding.
 * {@link OnSwipeItemTouchListener} drives the rows of a RecyclerView.
 */
public class SwipeItemLayout extends ViewGroup {

    private final Scroller mScroller;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // The row's height follows the content, and each menu child is then forced to exactly that
        // height.
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Menu children get the width from their own layout params, so a button declared 80dp
            // wide stays 80dp.
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                    menuHeightSpec);
        }
        // The row's own width is the content's, so the menu children fall outside it.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The content takes the whole row width; each later child starts where the previous
            // one ended, for example content 0 to 1080 and buttons 1080 to 1320 and 1320 to 1560.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, getMeasuredHeight());
            left += width;
        }
    }

    /**
     * How far the row slides open: the width of the children after the content.
     */
    int getMenuWidth() {
        // GONE children are skipped, matching onLayout, which gives them no space.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                width += getChildAt(i).getMeasuredWidth();
            }
        }
        return width;
    }

    boolean isOpen() {
        // Any partial slide, even one pixel, counts as open.
        return getScrollX() > 0;
    }

    void smoothScrollTo(int x) {
        // A running animation is dropped so the new one starts from where the row is now.
        mScroller.abortAnimation();
        // Moves from the current scroll to x over 200 ms; invalidate leads to computeScroll on the
        // next draw.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame applies the Scroller's current x and asks for another frame until the
            // animation ends.
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row comes back closed.
        mScroller.abortAnimation();
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    /**
     * Slides the row under the finger: a sideways drag past the touch slop opens or closes it,
     * it settles on release, a tap on an open row's content closes it, and only one row is open.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int mTouchSlop;
        /**
         * The row under the gesture's down point, or null when the point is not on a
         * SwipeItemLayout.
         */
        private SwipeItemLayout mCaptured;
        /**
         * The one row left open; a later down on any other row closes it.
         */
        private SwipeItemLayout mOpened;
        private float mDownX;
        private float mDownY;
        /**
         * X of the previous drag event; each move scrolls by the change since then.
         */
        private float mLastX;
        private boolean mDragging;
        /**
         * Set on down when an open row is touched on its visible content rather than its menu.
         */
        private boolean mCloseOnTap;

        public OnSwipeItemTouchListener(Context context) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            float x = e.getX();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = x;
                    mDownY = e.getY();
                    mDragging = false;
                    View child = rv.findChildViewUnder(x, mDownY);
                    mCaptured = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    // Only one row stays open: touching anywhere but the open row slides it shut.
                    if (mOpened != null && mOpened != mCaptured) {
                        mOpened.smoothScrollTo(0);
                        mOpened = null;
                    }
                    mCloseOnTap = mCaptured != null && mCaptured.isOpen()
                            && x < mCaptured.getRight() - mCaptured.getScrollX();
                    // The down is never intercepted, so the touched row still sees it and can
                    // click.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Once startDrag returns true, RecyclerView sends the rest of the gesture to
                    // onTouchEvent.
                    return startDrag(rv, e);
                case MotionEvent.ACTION_UP:
                    // A tap on the content of an open row closes it instead of clicking.
                    if (mCloseOnTap && !mDragging) {
                        mCaptured.smoothScrollTo(0);
                        mOpened = null;
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        private boolean startDrag(RecyclerView rv, MotionEvent e) {
            // No drag starts while the list itself is scrolling or when no row was captured.
            if (!mDragging && mCaptured != null
                    && rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                float dx = e.getX() - mDownX;
                // The move must pass the touch slop and be more sideways than vertical: with slop
                // 16, dx 20 and dy 5 starts a drag, dx 20 and dy 25 does not.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(e.getY() - mDownY)) {
                    mDragging = true;
                    // Measuring from here, not from the down point, keeps the row from jumping by
                    // the slop distance.
                    mLastX = e.getX();
                    mCaptured.mScroller.abortAnimation();
                    // Keeps the RecyclerView's own parents from taking the sideways gesture.
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return mDragging;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (mCaptured == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (startDrag(rv, e)) {
                        // Moving the finger left increases scrollX: from scrollX 100, a 30 pixel
                        // move left gives 130.
                        int x = (int) (mCaptured.getScrollX() - (e.getX() - mLastX));
                        // Clamped between closed (0) and fully open (menu width), for example 300
                        // becomes 240 for a 240 pixel menu.
                        mCaptured.scrollTo(Math.max(0, Math.min(x, mCaptured.getMenuWidth())), 0);
                        mLastX = e.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The row opens only after a drag past half the menu: with a 240 pixel menu,
                    // scrollX 121 opens and 120 closes.
                    boolean open = mDragging
                            && mCaptured.getScrollX() > mCaptured.getMenuWidth() / 2;
                    mCaptured.smoothScrollTo(open ? mCaptured.getMenuWidth() : 0);
                    // Clearing mCaptured and mDragging ends the gesture, so the next down starts
                    // fresh.
                    mOpened = open ? mCaptured : null;
                    mCaptured = null;
                    mDragging = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
