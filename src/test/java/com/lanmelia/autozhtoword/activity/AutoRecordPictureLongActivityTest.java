/*
 * Checks that AutoRecordPictureLongActivity records the screen into a video once capture is
 * granted. The test writes one tall red PNG into the activity's static picture list and starts the
 * activity with the auto-record flag. It answers the capture request with RESULT_OK and steps the
 * main looper clock until the recorder stops. Then it counts the output's video frames with the
 * host's ffprobe.
 */
package com.lanmelia.autozhtoword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Auto record: once the capture permission is granted the screen is recorded into an mp4 until the pictures end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoRecordPictureLongActivityTest {

    @Test
    public void recordsTheScreenIntoAnMp4() throws Exception {
        server.BackendServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        File picture = new File(context.getCacheDir(), "long.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // bitmapList is static and outlives single tests, so it is cleared before the one path is
        // added.
        PictureLongActivity.bitmapList.clear();
        PictureLongActivity.bitmapList.add(picture.getPath());
        Intent intent = new Intent(context, AutoRecordPictureLongActivity.class).putExtra("isAutoRecord", true);
        AutoRecordPictureLongActivity activity = Robolectric.buildActivity(AutoRecordPictureLongActivity.class, intent).setup().get();

        // the system's capture dialog: the user agrees
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull(request);
        // The recorder must not exist before the user has answered the capture prompt.
        assertTrue(activity.hbRecorder == null);
        // About one second of looper work lets the screen finish its setup before the answer
        // arrives.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.hbRecorder.isBusyRecording());

        long end = System.currentTimeMillis() + 60000;
        while (activity.hbRecorder.isBusyRecording() && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 50 ms per step, so delayed posts that advance the
            // picture and end the recording get to run. The 60 s wall-clock limit stops the loop
            // if recording never ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertFalse(activity.hbRecorder.isBusyRecording());
        File video = new File(activity.getRecordVideoPath());
        assertEquals(activity.hbRecorder.getFilePath(), video.getPath());
        // ffprobe must be on the PATH. With -count_frames it decodes the first video stream and
        // prints only its frame count. Empty output makes parseInt throw, and a count of 0 fails
        // the assertion.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_read_frames", "-of", "default=nw=1:nk=1", video.getPath()).start();
        int frames = Integer.parseInt(new String(probe.getInputStream().readAllBytes()).trim());
        assertTrue("frames=" + frames, frames > 0);
    }
}
