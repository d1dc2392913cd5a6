/*
 * Extends ViewPager to report which way the user swiped. While a drag is in progress, each scroll
 * callback compares the new pixel offset with the previous one and records a left or right move.
 * When the pager starts settling, the recorded direction is handed to the registered callback and
 * then cleared. Page selection is forwarded to the same callback. The listener is installed from
 * both constructors, so replacing it through setOnPageChangeListener elsewhere would stop all of
 * this tracking.
 */
package com.ixdedex.mobiletalk.ui.activity.video.rtc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CallViewPager extends ViewPager {

    private boolean moveLeft = false;
    private boolean moveRight = false;
    private boolean scrolling = false;
    /**
     * Holds the previous positionOffsetPixels, not a page index; it is -1 until the first scroll
     * callback.
     */
    private int lastPosition = -1;
    private ViewChangeCallback changeCallback = null;

    public CallViewPager(Context context) {
        super(context);
        init();
    }

    public CallViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnPageChangeListener(pageChangeListener);
    }

    public boolean getMoveRight() {
        return moveRight;
    }

    public boolean getMoveLeft() {
        return moveLeft;
    }

    public void setChangeViewCallback(ViewChangeCallback callback) {
        changeCallback = callback;
    }

    public OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (scrolling) {
                // A falling offset since the last callback counts as a right move and a rising one
                // as a left move; for example 300 then 250 sets moveRight. The comparison happens
                // only while dragging, but the offset is saved on every callback so the next
                // comparison starts from current data.
                if (lastPosition > positionOffsetPixels) {
                    moveRight = true;
                    moveLeft = false;
                } else if (lastPosition < positionOffsetPixels) {
                    moveRight = false;
                    moveLeft = true;
                } else if (lastPosition == positionOffsetPixels) {
                    moveRight = moveLeft = false;
                }

            }
            lastPosition = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            if (changeCallback != null) {
                changeCallback.onPageChosen(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // ViewPager reports 1 for dragging and 2 for settling, so settling and idle (0) both
            // end the scrolling flag.
            if (state == 1) {
                scrolling = true;
            } else {
                scrolling = false;
            }
            // The direction is reported once, when the finger lifts and the page starts settling,
            // then reset so a later drag starts with no direction.
            if (state == 2) {
                if (changeCallback != null) {
                    changeCallback.onScrollSettled(moveLeft, moveRight);
                }
                moveRight = moveLeft = false;
            }
        }
    };

    public interface ViewChangeCallback {

        void onScrollSettled(boolean moveLeft, boolean moveRight);

        void onPageChosen(int pos);
    }
}
