/*
 * Exercises the DeviceUtil helpers under Robolectric, one group per test. The groups are the MD5
 * of the installed APK and appending concat-list and subtitle lines to files in the app's work
 * folder. Others are saving a bitmap, reading duration and audio presence from media metadata, and
 * shrinking a crop size to multiples of 16. The rest cover breaking TTS text into subtitle lines,
 * finding the first link, and the update check that Constants.configModel drives.
 */
package com.lanmelia.autozhtoword.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import com.lanmelia.autozhtoword.model.ConfigModel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the lower-case hex MD5, two digits per byte, as the reference value that getApkMD5
     * must match.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    @Test
    public void apkMd5IsTheMd5OfTheInstalledApkFile() throws Exception {
        File apk = new File(context.getPackageCodePath());
        // Under Robolectric the package code path may not name a real file. In that case a small
        // temp file is written and made the sourceDir, so there are known bytes to hash and
        // compare against.
        if (!apk.isFile()) {
            apk = File.createTempFile("installed", ".apk");
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write("not the release apk".getBytes(StandardCharsets.UTF_8));
            }
            context.getApplicationInfo().sourceDir = apk.getPath();
        }
        String md5 = DeviceUtil.getApkMD5(context);
        assertEquals(md5(Files.readAllBytes(apk.toPath())), md5);
        assertFalse("4c7d44dee515cd024874eae5e5903aa0".equals(md5));
    }

    @Test
    public void concatListAndSrtLinesAreAppendedToTheWorkDir() throws Exception {
        // getVoiceFile must create the folder and return it as first/second, here ending in
        // MergePicture/7. With an empty first argument the result is used as the MergePicture work
        // folder for the concat list.
        File dir = DeviceUtil.getVoiceFile(context, "MergePicture", "7");
        assertTrue(dir.isDirectory());
        assertTrue(dir.getPath().endsWith("MergePicture/7"));
        String list = DeviceUtil.getVoiceFile(context, "", "MergePicture").getPath() + "/concat.txt";
        // writeFile wraps each path as a concat line, file '<path>', and appends it;
        // writeFileNoFile appends its text as given, so the three calls yield three lines in call
        // order.
        DeviceUtil.writeFile("/a/1.mp4", list);
        DeviceUtil.writeFile("/a/2.mp4", list);
        DeviceUtil.writeFileNoFile("00:00:01,000 --> 00:00:02,000", list);
        List<String> lines = Files.readAllLines(new File(list).toPath());
        assertEquals("file '/a/1.mp4'", lines.get(0));
        assertEquals("file '/a/2.mp4'", lines.get(1));
        assertEquals("00:00:01,000 --> 00:00:02,000", lines.get(2));
    }

    @Test
    public void savedGalleryImageExistsAndFrameFileSizeIsReturned() {
        // A 40x30 solid red bitmap is enough for both writers, since only non-empty output is
        // checked, not image content.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String path = DeviceUtil.saveImageToGalleryWithQualityAndReturnPath(context, bitmap, 90);
        assertTrue(new File(path).length() > 0);
        String frame = DeviceUtil.getVoiceFile(context, "", "MergePicture").getPath() + "/1.jpg";
        // compressFile2 must return the byte size of the file it wrote, which is checked against
        // File.length of the same path.
        long size = DeviceUtil.compressFile2(bitmap, frame);
        assertEquals(new File(frame).length(), size);
        assertTrue(size > 0);
    }

    @Test
    public void mediaDurationAndAudioTrackComeFromTheMediaMetadata() {
        String path = "/sdcard/test_voice.mp3";
        // The shadow answers these keys for this path, so no real audio file is needed. Duration
        // is given in milliseconds as text: 2500 gives 2500L from getMediaDurationLong and 2.5
        // seconds from getMediaDuration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        assertEquals(2500L, DeviceUtil.getMediaDurationLong(path));
        assertEquals(2.5, DeviceUtil.getMediaDuration(path), 0.0001);
        assertTrue(DeviceUtil.hasAudioTrack(path));
        // isVideo must ignore letter case and the query string, so 1.MP4?x=1 counts as a video and
        // a .jpg does not.
        assertTrue(DeviceUtil.isVideo("http://localhost/v/1.MP4?x=1"));
        assertFalse(DeviceUtil.isVideo("/sdcard/bg.jpg"));
    }

    @Test
    public void cropSizeIsLimitedAndAlignedTo16() {
        // 1440x2560 is scaled by 0.75 to 1080x1920, and each side is then rounded down to a
        // multiple of 16: 1080 becomes 1072 (67x16), and 1920 stays (120x16). For 1080x810 the
        // sides round down to 1072 and 800 (50x16).
        DeviceUtil.Size size = DeviceUtil.limitAndAlignSize(1440, 2560);
        assertEquals(1072, size.width);
        assertEquals(1920, size.height);
        size = DeviceUtil.limitAndAlignSize(1080, 810);
        assertEquals(1072, size.width);
        assertEquals(800, size.height);
    }

    @Test
    public void ttsTextIsSplitIntoSubtitleLinesAndFirstLinkIsFound() {
        // insertLineBreaks breaks after each full-width comma and full stop but adds nothing after
        // the final mark. The market variant keeps the comma inside the line and breaks only after
        // the full stop. A dot between digits, as in 3.5, is not a break point.
        assertEquals("你好，\n今天天气不错。\n出去走走吧！", DeviceUtil.insertLineBreaks("你好，今天天气不错。出去走走吧！"));
        assertEquals("你好，今天天气不错。\n出去走走吧！", DeviceUtil.insertLineBreaksForMarket("你好，今天天气不错。出去走走吧！"));
        assertEquals("只要3.5元。\nOK.", DeviceUtil.insertLineBreaks("只要3.5元。OK."));
        // The first http or https address is taken up to the next space, and text without one
        // gives an empty string.
        assertEquals("https://v.douyin.com/abc123/", DeviceUtil.extractFirstLink("复制打开 https://v.douyin.com/abc123/ 看看 http://x.cn"));
        assertEquals("", DeviceUtil.extractFirstLink("没有链接"));
    }

    @Test
    public void updateCheckReportsNewVersionAndPromptsOnlyWhenConfigAsks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // versionCode comes from the installed package, so each config value below is set relative
        // to it rather than to a fixed number.
        int versionCode = DeviceUtil.getVersionCode(activity);
        ConfigModel config = new ConfigModel();
        config.setNewVersionCode(versionCode + 1);
        Constants.configModel = config;
        List<Object> hasNew = new ArrayList<>();
        List<Object> after = new ArrayList<>();
        // A higher newVersionCode alone reports true to the last callback and runs the middle one
        // at once, so after holds one entry.
        DeviceUtil.checkUpdate(activity, after::add, hasNew::add);
        assertEquals(true, hasNew.get(0));
        assertEquals(1, after.size());

        // Once updateVersionCode is also higher, a dialog is shown and the middle callback waits.
        // It runs only after the dialog is dismissed and the main looper has run its pending work,
        // which takes the count from 1 to 2.
        config.setUpdateVersionCode(versionCode + 1);
        DeviceUtil.checkUpdate(activity, after::add, hasNew::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, after.size());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, after.size());

        // When newVersionCode equals the installed version the check reports false; each call adds
        // one entry to hasNew, so this third call's value sits at index 2.
        config.setNewVersionCode(versionCode);
        DeviceUtil.checkUpdate(activity, after::add, hasNew::add);
        assertEquals(false, hasNew.get(2));
    }
}
