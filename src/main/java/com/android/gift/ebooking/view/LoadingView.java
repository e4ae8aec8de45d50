/*
 * Puts the state views of view_loading in front of the content a layout places inside this view.
 * Each public show method sets its text and icon and then goes through showState, which picks one
 * state view or the content and hides everything else. The retry button calls back through
 * RetryListener. Several methods are aliases: showEmpty for showMessage, showErrorMessage for
 * showError, and hide and hideLoading for showContent.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gift.ebooking.R;

/**
 * The loading state view, a FrameLayout whose child 0 is its own state container (progress, empty,
 * search-empty and error views); a layout's own child becomes child 1, the content. Showing a state
 * hides the content and makes this view visible; showing the content hides every state.
 */
public class LoadingView extends FrameLayout {

    /**
     * Called when the error view's retry button (id btn_retry) is clicked.
     */
    public interface RetryListener {
        void onRetry();
    }

    /**
     * The state views stay children of the inflated container; the showState calls only switch
     * their visibility.
     */
    private View progressView;
    private View emptyView;
    private View searchEmptyView;
    private View errorView;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ImageView errorIcon;
    private TextView errorText;
    private RetryListener retryListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating in the constructor adds the state container before the layout's own children,
        // which is what makes the content child 1.
        inflate(context, R.layout.view_loading, this);
        progressView = findViewById(R.id.view_loading_progress);
        emptyView = findViewById(R.id.view_loading_empty);
        searchEmptyView = findViewById(R.id.view_loading_search_empty);
        errorView = findViewById(R.id.view_loading_error);
        emptyIcon = (ImageView) findViewById(R.id.view_loading_empty_icon);
        emptyText = (TextView) findViewById(R.id.view_loading_empty_text);
        errorIcon = (ImageView) findViewById(R.id.view_loading_error_icon);
        errorText = (TextView) findViewById(R.id.view_loading_error_text);
        // The click listener is set once and reads the field at click time, so setRetryListener
        // can be called at any time, and a null listener makes a click do nothing.
        findViewById(R.id.btn_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    public View getProgressView() {
        return progressView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getSearchEmptyView() {
        return searchEmptyView;
    }

    public View getErrorView() {
        return errorView;
    }

    /**
     * Shows the message with the empty icon.
     */
    public void showMessage(String message) {
        // The state-view methods fill the view first and show it second, so the text and icon are
        // in place when it appears.
        showMessage(message, R.drawable.view_ic_empty);
    }

    public void showMessage(String message, int iconRes) {
        emptyText.setText(message);
        emptyIcon.setImageResource(iconRes);
        showState(emptyView);
    }

    public void showEmpty(String message) {
        showMessage(message);
    }

    /**
     * Shows the throwable's message (callers put the user-facing text there), or a generic network
     * failure when it has none.
     */
    public void showError(Throwable throwable) {
        // The throwable must not be null. A null or empty message falls back to the fixed text
        // below.
        String message = throwable.getMessage();
        showError(TextUtils.isEmpty(message) ? "加载失败，请检查网络后重试" : message);
    }

    public void showError(String message) {
        showError(message, R.drawable.view_ic_error);
    }

    public void showError(String message, int iconRes) {
        errorText.setText(message);
        errorIcon.setImageResource(iconRes);
        showState(errorView);
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    public void showContent() {
        showState(null);
    }

    /**
     * Like showContent, this keeps this view visible and hides only the state views.
     */
    public void hide() {
        showState(null);
    }

    public void hideLoading() {
        showState(null);
    }

    /**
     * Shows the given state view alone, or the content when it is null.
     */
    private void showState(View state) {
        // The content is a child of this view, so this view must be visible for either the content
        // or a state to show.
        setVisibility(VISIBLE);
        // No method here shows the progress or search-empty views; callers show them through their
        // getters, and the next showState hides them again.
        progressView.setVisibility(GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        searchEmptyView.setVisibility(GONE);
        errorView.setVisibility(state == errorView ? VISIBLE : GONE);
        // For example, showError leaves errorView visible and hides emptyView and child 1. Without
        // a child 1, only the state views are switched.
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(state == null ? VISIBLE : GONE);
        }
    }
}
