/*
 * Singleton that makes sure two bundled assets, a green-background video and a blank audio file,
 * exist as local files, and records their paths in public fields for other code. Each check method
 * builds the target path under a directory from DeviceUtil.getVoiceFile. It returns early if a
 * regular file is already there; otherwise it copies the asset in 1 KB chunks. A path field stays
 * null until its check method has run.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {

    public String voiceOutPath;

    public String videoOutPath;

    public String emptyVoiceOutPath;

    private AssetUtils() {
    }

    public static AssetUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Overwrites outPath. IOExceptions are logged and any partial file is removed, but the caller
     * is not told whether the copy succeeded.
     */
    private void copyAssetToInternalStorage(Context context, String outPath, String name) {
        AssetManager assetManager = context.getAssets();
        InputStream input = null;
        OutputStream output = null;
        try {
            input = assetManager.open(name);
            // 复制文件到应用的内部存储
            File file = new File(outPath);
            output = new FileOutputStream(file);
            copyFile(input, output);
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes a partly written file so the next existence check does not accept a
            // truncated copy.
            new File(outPath).delete();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 原视频源保存到本地
     */
    public void checkLocalHasGreenBgVideo(Context context) {
        File voiceFile = DeviceUtil.getVoiceFile(context, "", "Movies");
        // The path is assigned before the existence check, so videoOutPath is set even when no
        // copy is needed.
        videoOutPath = voiceFile.getPath() + "/green_bg_video.mp4";
        File vFile = new File(videoOutPath);
        // Only existence is checked; a file already present is kept even if its contents differ
        // from the asset.
        if (vFile.exists() && vFile.isFile()) {
            return;
        }
        copyAssetToInternalStorage(context, videoOutPath, "green_bg_video.mp4");
    }

    /**
     * 空白音频保存到本地
     */
    public void checkLocalHasEmptyBgVoice(Context context) {
        File voiceFile = DeviceUtil.getVoiceFile(context, "", "Voice");
        emptyVoiceOutPath = voiceFile.getPath() + "/empty_bg_voice.mp3";
        File vFile = new File(emptyVoiceOutPath);
        if (vFile.exists() && vFile.isFile()) {
            return;
        }
        copyAssetToInternalStorage(context, emptyVoiceOutPath, "empty_bg_voice.mp3");
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream; only the bytes actually read are written, since the
        // last chunk may be shorter than 1024.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * INSTANCE is created on the first getInstance call, and class initialization guarantees a
     * single instance across threads.
     */
    private static class SingletonHolder {
        private static final AssetUtils INSTANCE = new AssetUtils();
    }
}
