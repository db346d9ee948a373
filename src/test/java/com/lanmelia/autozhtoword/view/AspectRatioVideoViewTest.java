/*
 * Checks that AspectRatioVideoView, set to the portrait ratio 1080:1920, measures to the largest
 * size of that ratio that the given specs allow.
 */
package com.lanmelia.autozhtoword.view;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioVideoViewTest {

    @Test
    public void measuresLargestSizeOfTheRatioThatFits() {
        AspectRatioVideoView view = new AspectRatioVideoView(RuntimeEnvironment.getApplication());
        view.setAspectRatio(1080 / 1920f);

        // At 1080 wide with at most 1080 high, the height is the limit: 1080 x 1080/1920 = 607.5,
        // measured as 608, even though the width was given as EXACTLY. At 540 wide with 2000
        // allowed, the height is 540 x 1920/1080 = 960.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST));
        assertEquals(608, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());

        view.measure(MeasureSpec.makeMeasureSpec(540, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST));
        assertEquals(540, view.getMeasuredWidth());
        assertEquals(960, view.getMeasuredHeight());
    }
}
