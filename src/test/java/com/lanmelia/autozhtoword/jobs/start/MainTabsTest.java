/*
 * Logs in by username and waits for the user-info request. It then clicks the bottom tabs from the
 * last down to the second, checking that the ViewPager moves to each tab's index and that the
 * tab's backend call is made. Next it returns to Home, expects home rows, and checks the id text
 * on the Mine tab. Finally it presses back twice: the first press shows a toast, and the second
 * finishes the activity and records a single exit with code 0. guardExit captures that exit, and
 * @After releases the guard.
 */
package com.lanmelia.autozhtoword.jobs.start;

import static com.lanmelia.autozhtoword.AppTestSupport.guardExit;
import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.releaseExit;
import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.UsernameLoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A username login leads to MainActivity: the five tabs open and switch, each loading from the backend; back twice leaves. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void release() {
        releaseExit();
    }

    @Test
    public void fiveTabsSwitchAndShowTheirContentThenBackTwiceLeaves() {
        MainActivity main = AppTestSupport.loginToMain("tabs_user01");
        // the device's network broadcast reaches Home: the user's info is fetched as on a phone
        assertTrue(waitFor(() -> !requests("api/getUserInfo").isEmpty(), 10000));
        ViewPager pager = main.findViewById(R.id.view_pager);
        int[] tabs = {R.id.ll_home, R.id.ll_hot, R.id.ll_tool, R.id.ll_course, R.id.ll_mine};
        String[] loads = {null, "api/getCategoryContentWithType", "api/getCategoryContentWithType",
                "api/getTweenCourseList", "api/getUserCredits"};
        // The walk runs from Mine back to Hot and stops before index 0, whose load entry is null;
        // Home is checked afterwards. Each request count is taken before its click.
        for (int i = tabs.length - 1; i > 0; i--) {
            int before = requests(loads[i]).size();
            main.findViewById(tabs[i]).performClick();
            // Copies i into an effectively final local so the lambdas can use it.
            int page = i;
            assertTrue(waitFor(() -> pager.getCurrentItem() == page, 2000));
            assertTrue("tab " + i + " loads " + loads[i], waitFor(() -> requests(loads[page]).size() > before, 10000));
        }
        main.findViewById(R.id.ll_home).performClick();
        assertTrue(waitFor(() -> pager.getCurrentItem() == 0, 2000));
        RecyclerView home = main.findViewById(R.id.rv_home);
        assertTrue(home.getAdapter().getItemCount() > 0);
        main.findViewById(R.id.ll_mine).performClick();
        // Short pause so the Mine tab can fill tv_user_id; it must read ID： followed by the
        // userName extra from the login.
        waitFor(() -> false, 300);
        String id = ((TextView) main.findViewById(R.id.tv_user_id)).getText().toString();
        assertEquals("ID：" + main.getIntent().getStringExtra("userName"), id);

        List<Integer> exits = guardExit();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出应用", lastToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // Idling the main looper for 300 ms runs the delayed exit work; the SecurityException the
        // guarded exit may raise is expected here.
        try {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        } catch (SecurityException expected) {
        }
        assertEquals(List.of(0), exits);
    }
}
