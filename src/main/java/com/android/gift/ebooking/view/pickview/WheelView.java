/*
 * Draws a vertical picker from a ListWheelAdapter and turns touch drags into a pixel offset,
 * scrollY, that onDraw uses to place each row around the centre band. Every move goes through
 * moveTo, which clamps the offset and redraws. On release the offset is rounded to the nearest
 * item and applied through setCurrentItem, and the listener hears of it only if the index differs
 * from the one before. Measuring, drawing and touching all read the adapter without a null check,
 * so setAdapter has to run before any of them.
 */
package com.android.gift.ebooking.view.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * The wheel picker shows VISIBLE_ITEMS items with the selected one in the middle between two lines.
 * A drag scrolls the items; on release (a fling goes on by its speed) the wheel snaps to the
 * nearest item and, when that item changed, tells the listener its index. setCurrentItem tells no
 * one.
 */
public class WheelView extends View {

    /**
     * Five rows set the measured height; onDraw walks one row further at each edge, seven in all,
     * so rows sliding in at the top or bottom are drawn too.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Fixed at 2.2 times the text size in pixels. At 18sp on a scaled density of 2 the text is 36
     * px, so each row is 79.2 px and the wheel measures 396 px tall plus padding.
     */
    private final float itemHeight;
    private ListWheelAdapter adapter;
    private OnWheelChangedListener listener;
    /**
     * Last settled index, changed only through setCurrentItem, which the touch release also uses.
     */
    private int currentItem;
    /**
     * Scroll position in pixels, currentItem * itemHeight when at rest.
     */
    private float scrollY;
    /**
     * Y of the previous touch event, so each MOVE scrolls by the change since the last event
     * rather than since DOWN.
     */
    private float lastTouchY;
    /**
     * Obtained on a gesture's first event and recycled and nulled at UP or CANCEL, so each gesture
     * measures only its own speed.
     */
    private VelocityTracker velocityTracker;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        itemHeight = textPaint.getTextSize() * 2.2f;
    }

    /**
     * Must come before the wheel is measured, drawn, touched or moved; both callers set it first.
     */
    public void setAdapter(ListWheelAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemSelectedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves to the item at once.
     */
    public void setCurrentItem(int index) {
        // The index is used as given, so callers pass one within the adapter; scrollY is then
        // exactly that row's offset, which puts it on the centre line.
        currentItem = index;
        scrollY = currentItem * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            // The widest item text sets the wanted width, so every item fits without clipping.
            widest = Math.max(widest, textPaint.measureText(String.valueOf(adapter.getItem(i))));
        }
        int width = resolveSize((int) widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // The two lines enclose the centre row, one itemHeight tall around centerY.
        float top = centerY - itemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        // Baseline offset that centres a line of text on a y coordinate.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        // Item nearest the centre, dark even mid-drag. With 80 px rows, scrollY 170 gives 2.125,
        // which rounds to 2.
        int middle = Math.round(scrollY / itemHeight);
        for (int i = middle - VISIBLE_ITEMS / 2 - 1; i <= middle + VISIBLE_ITEMS / 2 + 1; i++) {
            // Indices outside the adapter are skipped, so the first and last items can still sit
            // in the centre with blank rows beside them.
            if (i < 0 || i >= adapter.getItemsCount()) {
                continue;
            }
            // At rest, scrollY equals currentItem times itemHeight, so that item lands on centerY
            // and each neighbour is one itemHeight further up or down.
            float y = centerY + i * itemHeight - scrollY;
            textPaint.setColor(i == middle ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            canvas.drawText(String.valueOf(adapter.getItem(i)), getWidth() / 2f, y + textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Stops a parent from taking the gesture over once the wheel is touched, so
                // vertical drags keep reaching this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up 30 px adds 30 to scrollY, bringing later items towards the
                // centre.
                moveTo(scrollY + lastTouchY - event.getY());
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                // A fling goes on for a fifth of a second at its release speed.
                moveTo(scrollY - velocityTracker.getYVelocity() * 0.2f);
                velocityTracker.recycle();
                velocityTracker = null;
                // The change is worked out before setCurrentItem overwrites currentItem; otherwise
                // it would always compare equal.
                int selected = Math.round(scrollY / itemHeight);
                boolean changed = selected != currentItem;
                // setCurrentItem snaps scrollY to the row exactly. A release at 500 px/s downward
                // has already pulled scrollY back by 100 px.
                setCurrentItem(selected);
                if (changed && listener != null) {
                    listener.onItemSelected(currentItem);
                }
                break;
        }
        // Every event is consumed, so the wheel gets the rest of the gesture after DOWN.
        return true;
    }

    private void moveTo(float y) {
        // Keeps the offset between the first and last rows. With 24 rows of 80 px that is 0 to
        // 1840. With an empty adapter the upper bound is negative and the result is 0.
        scrollY = Math.max(0, Math.min(y, (adapter.getItemsCount() - 1) * itemHeight));
        invalidate();
    }
}
