/*
 * Checks MainActivity's bottom tabs, its state after recreation, the announcement badge and the
 * double back press that exits. Every test starts Host and logs in through Host.admin before the
 * activity is built, then looks fragments up by their tags in the support fragment manager. The
 * main looper is idled after each tab click so the fragment transaction the click queues has run
 * before the assertions.
 */
package com.android.gift.ebooking;

import android.os.Looper;
import android.view.KeyEvent;

import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.fragment.MineFragment;
import com.android.gift.ebooking.fragment.NotifyFragment;
import com.android.gift.ebooking.fragment.OrderFragment;
import com.android.gift.ebooking.product.ui.ProductFragment;
import com.android.gift.ebooking.utils.SpUtils;
import com.android.gift.ebooking.view.MyRadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Host.start();
        Host.admin();
    }

    /**
     * Reads MyRadioButton's private "showBadge" field by reflection; renaming that field breaks
     * this only at runtime, not at compile time.
     */
    private boolean badge(int id) {
        return ReflectionHelpers.getField(main.findViewById(id), "showBadge");
    }

    @Test
    public void tabsShowTheirFragments() {
        main = Robolectric.setupActivity(MainActivity.class);
        // Right after setup the order tab's fragment is already present, before any tab is
        // clicked.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("orderFragment") instanceof OrderFragment);
        // The three arrays are parallel and index-matched; ending on order_btn also checks
        // returning to the first tab after the others have been created.
        int[] tabs = {R.id.product_btn, R.id.notify_btn, R.id.mine_btn, R.id.order_btn};
        String[] tags = {"productFragment", "notifyFragment", "mineFragment", "orderFragment"};
        Class<?>[] types = {ProductFragment.class, NotifyFragment.class, MineFragment.class, OrderFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            ((MyRadioButton) main.findViewById(tabs[i])).performClick();
            // Runs the transaction posted by the click so the lookup below sees the new fragment.
            shadowOf(Looper.getMainLooper()).idle();
            android.support.v4.app.Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(types[i].isInstance(fragment));
            assertTrue(fragment.isVisible());
            for (String other : tags) {
                if (!other.equals(tags[i])) {
                    android.support.v4.app.Fragment hidden = main.getSupportFragmentManager().findFragmentByTag(other);
                    // A tab that was never opened has no fragment yet, so null counts as hidden;
                    // on the first pass only the product and order fragments exist.
                    assertTrue(hidden == null || hidden.isHidden());
                }
            }
        }
    }

    @Test
    public void recreatedScreenKeepsOneFragmentPerTabAndTheChosenTab() {
        // The controller is kept so the same activity can be recreated below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ((MyRadioButton) screen.get().findViewById(R.id.mine_btn)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turned, as a rotation does: the restored order and mine fragments are the only ones.
        main = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<android.support.v4.app.Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Exactly two: the order fragment from startup and the mine fragment chosen before
        // recreation; any fragment added again on restore would raise the count.
        assertEquals(2, fragments.size());
        for (android.support.v4.app.Fragment fragment : fragments) {
            // Only MineFragment may be visible, which shows the chosen tab was restored rather
            // than the default one.
            assertEquals(fragment instanceof MineFragment, fragment.isVisible());
        }
    }

    @Test
    public void announcementCountShowsOnItsTab() {
        // Starting from a stored count of 0, the wait below can only end once the activity turns
        // the badge on itself.
        SpUtils.putInt(Host.app(), "notify_count", 0);
        main = Robolectric.setupActivity(MainActivity.class);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(R.id.notify_btn);
            }
        });
    }

    @Test
    public void backTwiceLeaves() {
        main = Robolectric.setupActivity(MainActivity.class);
        // The first press shows the exit hint and keeps the activity open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出E-BOOKING", Host.toastText());
        assertFalse(main.isFinishing());
        // Sent at once without advancing the clock, so it lands inside whatever interval the
        // activity allows for the second press.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
