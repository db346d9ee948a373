// Stand-in for the StickerView fork's StickerUtils: keeps the Application for the package's stores.
package com.xiaopo.flying.sticker;

import android.app.Application;

public class StickerUtils {
    static Application application;

    public static void initApplication(Application app) {
        application = app;
    }
}
