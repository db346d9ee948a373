/*
 * Checks that FontScaleUtil undoes a large system font. After fixFontScale, resources set to a
 * font scale of 1.3 report 1.0 and a scaledDensity equal to density, so sp sizes render like dp.
 * fixFontScaleInConfiguration must do the same for a bare Configuration.
 */
package com.lanmelia.autozhtoword.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontScaleUtilTest {

    @Test
    public void largeSystemFontIsPinnedToOneAndSpEqualsDp() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.fontScale = 1.3f;
        res.updateConfiguration(config, res.getDisplayMetrics());
        // scaledDensity is set to density x 1.3, as a large-font device would report it, so the
        // reset to plain density is visible.
        res.getDisplayMetrics().scaledDensity = res.getDisplayMetrics().density * 1.3f;

        FontScaleUtil.fixFontScale(res);

        assertEquals(1.0f, res.getConfiguration().fontScale, 0f);
        assertEquals(res.getDisplayMetrics().density, res.getDisplayMetrics().scaledDensity, 0f);
        Configuration other = new Configuration();
        other.fontScale = 2f;
        FontScaleUtil.fixFontScaleInConfiguration(other);
        assertEquals(1.0f, other.fontScale, 0f);
    }
}
