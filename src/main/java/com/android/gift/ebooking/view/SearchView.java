/*
 * Builds a search field from a layout holding an EditText. It returns the trimmed keyword, and it
 * turns the whole field into one button when a click listener is set. Subclasses pass their own
 * layout through the protected constructor.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.gift.ebooking.R;

/**
 * The search box: one input on a rounded field. Used in layouts and, as SearchView2, in
 * ActionBarView.
 */
public class SearchView extends LinearLayout {

    private EditText editText;

    public SearchView(Context context, AttributeSet attrs) {
        // Uses the plain search layout; SearchView2 passes its own.
        this(context, attrs, R.layout.view_search);
    }

    /**
     * Inflates the given layout into this view; it must hold an EditText with id view_search_edit.
     */
    protected SearchView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        // Orientation, gravity and background are set before inflating, so they apply to the
        // inflated children.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.view_search_bg);
        inflate(context, layoutId, this);
        editText = (EditText) findViewById(R.id.view_search_edit);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * @return the input without leading and trailing blanks
     */
    public String getKeyword() {
        // For example, "  abc " gives "abc", and an input of only blanks gives an empty string.
        return editText.getText().toString().trim();
    }

    /**
     * With a click listener set (OrderListActivity opens its search screen so), the whole field is
     * one button: a tap goes to the listener, not into the input.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every touch from the EditText. This view's own onTouchEvent then
        // treats the tap as a click, because setting a click listener makes the view clickable.
        // Without a listener, touches reach the input.
        return hasOnClickListeners();
    }
}
