/*
 * Draws an underline under the current tab of a LazyViewPager and moves it as the pager scrolls.
 * setViewPager registers one listener on the pager. That listener stores the scroll position,
 * redraws, and forwards all three page events to the listener set here. onDraw splits the width
 * evenly by the adapter's page count.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page indicator: an underline as wide as one tab that follows a LazyViewPager's scrolling. The
 * page events are passed on to the listener set with setOnPageChangeListener.
 */
public class PageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LazyViewPager viewPager;
    private LazyViewPager.OnPageChangeListener listener;
    /**
     * The page and 0-to-1 offset from the latest scroll event; together they place the underline.
     */
    private int position;
    private float positionOffset;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same blue as the action bar background.
        paint.setColor(Color.parseColor("#2DA5F0"));
    }

    /**
     * Follows the pager, which must already have its adapter.
     */
    public void setViewPager(LazyViewPager pager) {
        viewPager = pager;
        // Taken from the pager, so the underline draws on the current tab before any scroll event.
        position = pager.getCurrentItem();
        pager.addOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly during a drag or settle, so the underline slides smoothly
                // between tabs.
                PageIndicator.this.position = position;
                PageIndicator.this.positionOffset = positionOffset;
                invalidate();
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        invalidate();
    }

    /**
     * The forwarding listener reads this field at each event, so it can be set before or after
     * setViewPager.
     */
    public void setOnPageChangeListener(LazyViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        // For example, a width of 900 with 3 pages gives tabs of 300. At position 1 with offset
        // 0.5, the rectangle spans 450 to 750.
        float tabWidth = (float) getWidth() / viewPager.getAdapter().getCount();
        float left = (position + positionOffset) * tabWidth;
        canvas.drawRect(left, 0, left + tabWidth, getHeight(), paint);
    }
}
