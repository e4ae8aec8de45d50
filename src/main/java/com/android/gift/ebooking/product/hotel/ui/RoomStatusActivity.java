package com.android.gift.ebooking.product.hotel.ui;

import android.os.Bundle;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.BaseActivity;

/**
 * 房态管理首页
 */
public class RoomStatusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setStatusBarColor(this, R.color.blue);
        setContentView(R.layout.activity_room_status);

        // The "bundle" extra is passed through unchanged; commitAllowingStateLoss lets the add
        // proceed even after state was saved. A recreated screen gets its fragment back from the
        // saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.ebk_fragment_container, RoomStatusFragment.newInstance(getIntent().getBundleExtra("bundle")))
                .commitAllowingStateLoss();
        }
    }
}
