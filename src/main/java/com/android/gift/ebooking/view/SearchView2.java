/*
 * Adds a search-type selector to SearchView by inflating view_search2, which must also hold the
 * view_search_edit input. The selector's views are exposed through getters, several of which are
 * aliases. Callers set the type text and handle taps on the selector themselves.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.gift.ebooking.R;

/**
 * The search box with a search type: a SearchView with a search-type selector (label and arrow)
 * before the input. The selector is shown; its arrow is hidden until a caller shows it.
 */
public class SearchView2 extends SearchView {

    private View typeLayout;
    private TextView typeLabel;
    private View typeIndicator;

    public SearchView2(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_search2);
        // The id type_label names the selector layout, not the text; the text is
        // view_search_type_text.
        typeLayout = findViewById(R.id.type_label);
        typeLabel = (TextView) findViewById(R.id.view_search_type_text);
        typeIndicator = findViewById(R.id.view_search_type_indicator);
    }

    public TextView getTypeLabel() {
        return typeLabel;
    }

    /**
     * Same view as getTypeLabel.
     */
    public TextView getTypeTextView() {
        return typeLabel;
    }

    public View getTypeIndicator() {
        return typeIndicator;
    }

    /**
     * @return the clickable selector (label and arrow), id type_label
     */
    public View getTypeSelector() {
        return typeLayout;
    }

    /**
     * getTypeLayout, getTypeView, getSearchTypeLayout and getSearchTypeButton all return the same
     * selector as getTypeSelector.
     */
    public View getTypeLayout() {
        return typeLayout;
    }

    public View getTypeView() {
        return typeLayout;
    }

    public View getSearchTypeLayout() {
        return typeLayout;
    }

    public View getSearchTypeButton() {
        return typeLayout;
    }

    public void setTypeText(String text) {
        typeLabel.setText(text);
    }

    /**
     * Same as setTypeText.
     */
    public void setSearchTypeText(String text) {
        typeLabel.setText(text);
    }

    /**
     * @return the input without leading and trailing blanks, as getKeyword
     */
    public String getInputText() {
        return getKeyword();
    }
}
