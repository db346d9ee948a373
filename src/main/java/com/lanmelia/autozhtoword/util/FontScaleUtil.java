/*
 * Forces a font scale of 1.0 on Resources, Configuration and Context objects, behind a global
 * switch. When the switch is off, every method returns or leaves its input untouched. fixFontScale
 * edits the given Resources in place, and FixedFontScaleContext calls it on each getResources.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class FontScaleUtil {
    /**
     * Process-wide switch; changing it only affects later calls, and resources that were already
     * fixed keep scale 1.0.
     */
    private static boolean ENABLE_FIXED_FONT_SCALE = true;

    public static void setEnableFixedFontScale(boolean enable) {
        ENABLE_FIXED_FONT_SCALE = enable;
    }
    
    public static boolean isEnableFixedFontScale() {
        return ENABLE_FIXED_FONT_SCALE;
    }

    public static Resources fixFontScale(Resources resources) {
        if (!ENABLE_FIXED_FONT_SCALE || resources == null) {
            return resources;
        }

        try {
            Configuration configuration = resources.getConfiguration();
            if (configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
            
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Making scaledDensity equal density turns sp into dp. For example, with density 2.75,
            // 14sp becomes 38.5px whatever the font setting.
            if (metrics.scaledDensity != metrics.density) {
                metrics.scaledDensity = metrics.density;
            }
            
        } catch (Exception e) {
        }
        
        return resources;
    }
    
    public static void fixFontScaleInConfiguration(Configuration configuration) {
        if (!ENABLE_FIXED_FONT_SCALE || configuration == null) {
            return;
        }
        
        try {
            if (configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
            }
        } catch (Exception e) {
        }
    }

    public static Context wrapContext(Context context) {
        // If the switch is off or the context is null, the context is returned unchanged.
        return ENABLE_FIXED_FONT_SCALE && context != null ? FixedFontScaleContext.wrap(context) : context;
    }
}
