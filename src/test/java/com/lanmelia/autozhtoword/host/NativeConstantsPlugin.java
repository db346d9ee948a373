package com.lanmelia.autozhtoword.host;

import android.graphics.Bitmap;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.nio.ByteBuffer;

/**
 * Robolectric's native graphics runtime looks up its JNI class references (FileDescriptor, the NIO buffers) on the
 * first call that needs them, and a second thread calling meanwhile hands in its own JNIEnv: the JVM then aborts
 * ("Class not found: java/nio/DoubleBuffer"), e.g. when two image decodes of a screen start together. Before each
 * test of a NATIVE graphics class sets up the app, the test's own thread makes that first call.
 */
public final class NativeConstantsPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            DefaultNativeRuntimeLoader.injectAndLoad();
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        }
    }
}
