/*
 * Opens the group day status screen by putting a GroupStatusFragment, built from the intent's
 * "bundle" extra, into the activity_room_status layout's container.
 */
package com.android.gift.ebooking.product.route.ui;

import android.os.Bundle;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.BaseActivity;

/**
 * The group day status screen hosts GroupStatusFragment for the day RouteGroupActivity opened. The
 * fragment sets the result and finishes this activity itself.
 */
public class GroupStatusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_status);

        // On recreation the fragment manager restores the fragment already added, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.ebk_fragment_container, GroupStatusFragment.newInstance(getIntent().getBundleExtra("bundle")))
                .commitAllowingStateLoss();
        }
    }
}
