package com.lanmelia.autozhtoword.view;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundViewHelperTest {

    @Test
    public void radiusIsCutToHalfTheShorterSide() {
        // setRadius(500) on an 80x120 avatar gives a capsule of radius 40 on every corner
        float[] radii = RoundViewHelper.getCornerRadii(new float[]{500, 500, 500, 500}, 80, 120);
        assertArrayEquals(new float[]{40, 40, 40, 40, 40, 40, 40, 40}, radii, 0f);
        // order in: top-left, top-right, bottom-left, bottom-right; out: clockwise x,y pairs
        radii = RoundViewHelper.getCornerRadii(new float[]{4, 8, 12, 16}, 200, 200);
        assertArrayEquals(new float[]{4, 4, 8, 8, 16, 16, 12, 12}, radii, 0f);
    }
}
