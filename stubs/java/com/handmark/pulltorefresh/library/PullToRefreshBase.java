// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which no registry
// here serves: only the members the app calls, written from its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a refreshable view. Dragging down while that view can't scroll up
 * refreshes from the start; dragging up while it can't scroll down refreshes from the end (each
 * as the mode allows). A refresh shows an indicator and calls the listener, and lasts until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls start a refresh.
     */
    public enum Mode {
        /**
         * The library's Mode also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY; only these
         * two values exist here.
         */
        PULL_FROM_START, BOTH
    }

    /**
     * RESET: not refreshing. REFRESHING: started by a pull. MANUAL_REFRESHING, a refresh started
     * from code, is only compared against by the screens.
     */
    public enum State {
        RESET, REFRESHING, MANUAL_REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final TextView headerText;
    private final TextView footerText;
    private final int touchSlop;
    /**
     * How far a pull must go, in pixels, for its release to start a refresh.
     */
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private float downY;
    /**
     * 1 while pulling from the start, -1 while pulling from the end, 0 otherwise.
     */
    private int pull;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // app:ptrMode in a layout: the Mode's ordinal
        mode = Mode.values()[attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "ptrMode", mode.ordinal())];
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 64 * getResources().getDisplayMetrics().density;
        headerText = newIndicator(context, "正在刷新…");
        footerText = newIndicator(context, "正在加载…");
        refreshableView = createRefreshableView(context);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addIndicators((View) headerText.getParent(), (View) footerText.getParent());
    }

    /**
     * The indicator is a hidden text inside a frame, so the frame takes no height until it shows.
     */
    private static TextView newIndicator(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setVisibility(GONE);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * Puts the start indicator above the refreshable view and the end indicator below it.
     */
    protected void addIndicators(View header, View footer) {
        super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Children declared inside this view in a layout go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public State getState() {
        return state;
    }

    public boolean isRefreshing() {
        return state != State.RESET;
    }

    /**
     * Unlike the library, setting one kind of listener does not clear the other; when both are
     * set, callRefreshListener calls only the OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /**
     * Ends the refresh in progress and hides its indicator.
     */
    public void onRefreshComplete() {
        // The indicator hides at once, where the library scrolls the header back smoothly.
        state = State.RESET;
        headerText.setVisibility(GONE);
        footerText.setVisibility(GONE);
    }

    void startRefresh(boolean fromStart) {
        state = State.REFRESHING;
        (fromStart ? headerText : footerText).setVisibility(VISIBLE);
        callRefreshListener(fromStart);
    }

    protected void callRefreshListener(boolean fromStart) {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Takes the gesture from the refreshable view once it turns into a pull.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pull = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkPull(event.getY());
        }
        return pull != 0;
    }

    /**
     * Gets the gesture when the refreshable view doesn't take it, or once a pull has begun; the
     * release of a long enough pull starts the refresh.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkPull(event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pull != 0
                && Math.abs(event.getY() - downY) >= pullDistance && !isRefreshing()) {
            startRefresh(pull > 0);
        }
        return true;
    }

    private void checkPull(float y) {
        if (pull != 0 || isRefreshing()) {
            return;
        }
        float dy = y - downY;
        if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
            pull = 1;
        } else if (dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
            pull = -1;
        }
    }
}
