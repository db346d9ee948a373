/*
 * Wraps a context so that its resources report a font scale of 1.0, making text ignore the system
 * font-size setting. wrap builds the wrapper from a copied configuration, and getResources passes
 * every lookup through FontScaleUtil.fixFontScale.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

class FixedFontScaleContext extends ContextWrapper {

    public FixedFontScaleContext(Context base) {
        super(base);
    }

    public static Context wrap(Context context) {
        if (context == null) {
            return null;
        }
        
        try {
            // An already-wrapped context is returned as is, so wrappers never stack.
            if (context instanceof FixedFontScaleContext) {
                return context;
            }
            
            // Works on a copy so the source context's own configuration stays unchanged; any
            // failure falls back to the original context.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.fontScale = 1.0f;
            Context newContext = context.createConfigurationContext(config);
            return new FixedFontScaleContext(newContext);
            
        } catch (Exception e) {
            return context;
        }
    }
    
    @Override
    public Resources getResources() {
        return FontScaleUtil.fixFontScale(super.getResources());
    }
}
