/*
 * Builds the app's title bar from view_action_bar and hands its child views to callers through
 * getters, several of which are aliases for one view. Callers set the title, texts and listeners
 * on those views themselves. The show and init methods only make views visible and never hide
 * them. The back button gets a default listener here, which a caller's own setOnClickListener on
 * the same view replaces.
 */
package com.android.gift.ebooking.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.gift.ebooking.R;

/**
 * The title bar: a back button, the title after it, a search view and, on the right, a text button
 * and two image buttons. Only the title and the (empty) text button show at first; callers show the
 * rest. The back button finishes the hosting activity unless a caller sets its own listener.
 */
public class ActionBarView extends FrameLayout {

    /**
     * Found once in the constructor; every getter returns these same instances.
     */
    private View backButton;
    private TextView titleView;
    private SearchView2 searchView;
    private Button rightButton;
    private ImageButton journalButton;
    private ImageButton scanButton;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background given in the layout wins.
        if (getBackground() == null) {
            // The super constructor has already applied the layout's attributes, so a background
            // given there is seen here and kept.
            setBackgroundColor(Color.parseColor("#2DA5F0"));
        }
        // Adds the bar's layout as children of this FrameLayout, so the findViewById calls below
        // search it.
        inflate(context, R.layout.view_action_bar, this);
        backButton = findViewById(R.id.view_action_bar_back);
        titleView = (TextView) findViewById(R.id.view_action_bar_title);
        searchView = (SearchView2) findViewById(R.id.search_iv);
        rightButton = (Button) findViewById(R.id.tv_action);
        journalButton = (ImageButton) findViewById(R.id.iv_journal);
        scanButton = (ImageButton) findViewById(R.id.iv_scan_ticket);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the context is not an Activity, such as a wrapper, the click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * getBackView, getBackButton and getLeftView all return the same view.
     */
    public View getBackView() {
        return backButton;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getLeftView() {
        return backButton;
    }

    /**
     * @return the right text button, id tv_action (also getActionButton, getActionView, getRightView)
     */
    public Button getRightButton() {
        return rightButton;
    }

    public Button getActionButton() {
        return rightButton;
    }

    /**
     * Returns the same Button as getRightButton, typed as a TextView.
     */
    public TextView getActionView() {
        return rightButton;
    }

    public TextView getRightView() {
        return rightButton;
    }

    /**
     * @return the right image button, id iv_journal (also getQueryButton, getJournalButton)
     */
    public ImageButton getRightImageButton() {
        return journalButton;
    }

    public ImageButton getQueryButton() {
        return journalButton;
    }

    public ImageButton getJournalButton() {
        return journalButton;
    }

    /**
     * @return the scan image button left of the journal button, id iv_scan_ticket
     */
    public ImageButton getScanButton() {
        return scanButton;
    }

    /**
     * @return the search view between the back button and the right buttons, id search_iv
     */
    public SearchView2 getSearchView() {
        return searchView;
    }

    /**
     * Nothing in this class hides the search view again; callers do that through getSearchView.
     */
    public void showSearchView() {
        searchView.setVisibility(VISIBLE);
    }

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }

    /**
     * initDefault, initDefaults and setup all do only what showBackButton does.
     */
    public void initDefault() {
        showBackButton();
    }

    public void initDefaults() {
        showBackButton();
    }

    public void setup() {
        showBackButton();
    }
}
