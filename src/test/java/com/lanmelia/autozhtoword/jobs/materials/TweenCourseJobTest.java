/*
 * Walks the course tab through three VIP states using the same course entry. A non-VIP user opens
 * VipActivity, and a VIP with the trial flag gets a toast and VipActivity too. A full VIP opens
 * PreviewVideoActivity with the course video and the download hidden. clearStarted between the
 * clicks keeps each assertion tied to its own click, and @After resets the static VIP and trial
 * flags.
 */
package com.lanmelia.autozhtoword.jobs.materials;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.clearStarted;
import static com.lanmelia.autozhtoword.AppTestSupport.clickText;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.PreviewVideoActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course tab lists api/getTweenCourseList; a course plays for VIP users only, not for trial members. */
@RunWith(RobolectricTestRunner.class)
public class TweenCourseJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void reset() {
        MaterialsSupport.vip(false);
        Constants.isTiYanVip = false;
    }

    @Test
    public void courseOpensPlayerForVipOnly() {
        MainActivity main = AppTestSupport.loginToMain("course_user1");
        main.findViewById(R.id.ll_course).performClick();
        clearStarted(main);

        clickText(main, "三分钟做出第一条推文");
        assertEquals(VipActivity.class.getName(), startedClass(main));
        clearStarted(main);

        MaterialsSupport.vip(true);
        // Trial membership alone is not enough: with both flags true, the click still ends in
        // VipActivity after the toast.
        Constants.isTiYanVip = true;
        clickText(main, "三分钟做出第一条推文");
        assertEquals("亲，体验会员不能观看教程，请开通会员观看哦", lastToast());
        assertEquals(VipActivity.class.getName(), startedClass(main));
        clearStarted(main);

        Constants.isTiYanVip = false;
        clickText(main, "三分钟做出第一条推文");
        Intent play = startedBy(main);
        assertEquals(PreviewVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("media/teach_course_1.mp4"));
        // The extra's default is false, so an intent without isHideDownload fails this check.
        assertTrue(play.getBooleanExtra("isHideDownload", false));
    }
}
