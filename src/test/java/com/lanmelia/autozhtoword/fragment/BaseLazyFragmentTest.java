/*
 * Checks that BaseLazyFragment calls initView only the first time the page becomes visible.
 * CountingFragment counts initView calls. The test adds it hidden, shows it, hides it, shows it
 * again, and expects exactly one load.
 */
package com.lanmelia.autozhtoword.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A ViewPager page loads its data once, when it first becomes visible, not when it is created. */
@RunWith(RobolectricTestRunner.class)
public class BaseLazyFragmentTest {

    public static class CountingFragment extends BaseLazyFragment {
        int loads;

        @Override
        protected int getLayout() {
            // A stock platform layout, so the test needs no layout of its own.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView() {
            loads++;
        }
    }

    @Test
    public void loadsOnceWhenFirstVisible() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CountingFragment page = new CountingFragment();
        // The hint is set before the fragment is added, so creation happens while the page is
        // hidden.
        page.setUserVisibleHint(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(0, page.loads);
        assertTrue(page.isFirstVisible);

        page.setUserVisibleHint(true);
        assertEquals(1, page.loads);
        assertFalse(page.isFirstVisible);

        // Hiding and showing again must not reload, since isFirstVisible is already false.
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        assertEquals(1, page.loads);
    }
}
