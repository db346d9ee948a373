/*
 * Provides PictureSelector's compress and crop engines. The compressor reads each picked image's
 * bounds and size, skips GIFs and small files, downsamples and scales the long side to 1920
 * pixels, and writes a JPEG into the app cache. Each image's result goes back through the
 * callback, keyed by its source path. The cropper configures uCrop and starts it from the picker's
 * fragment, which receives the result.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * PictureSelector 的压缩和裁剪引擎
 */
public class ImageLoaderUtils {

    /**
     * 图片压缩：长边限制在 1920 像素内，按 JPEG 80 重新编码。小于 100KB 的图片和 GIF 不压缩，
     * 回调的压缩路径为 null，PictureSelector 会继续用原图。
     */
    public static class ImageFileCompressEngine implements CompressFileEngine {

        /**
         * Target maximum for the longer edge after compression, in pixels.
         */
        private static final int MAX_SIDE = 1920;
        /**
         * Files under 100 KiB (102400 bytes) are left as they are.
         */
        private static final long IGNORE_SIZE = 100 * 1024;

        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            for (Uri uri : source) {
                // PictureSelector matches the result by the media's path: the content uri string,
                // or the plain file path
                String srcPath = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
                // Stays null when compression is skipped or throws, which tells PictureSelector to
                // keep the original file.
                String outPath = null;
                try {
                    // Errors are logged and swallowed per image, so one bad file does not stop the
                    // rest of the batch.
                    outPath = compress(context, uri);
                } catch (Exception e) {
                    DeviceUtil.Log("ImageLoaderUtils", "compress e=" + e);
                }
                // The callback is made once per source uri, in the order of the source list.
                if (call != null) {
                    call.onCallback(srcPath, outPath);
                }
            }
        }

        /**
         * Returns the path of the new JPEG, or null when the image should stay as it is
         * (unreadable bounds, GIF, under IGNORE_SIZE, or a failed decode).
         */
        private String compress(Context context, Uri uri) throws Exception {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass decodes only the header to read width, height and MIME type without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = open(context, uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A failed header decode leaves the dimensions at zero or below, so non-images fall
            // out here as well.
            if (options.outWidth <= 0 || options.outHeight <= 0 || "image/gif".equals(options.outMimeType)) {
                return null;
            }
            if (length(context, uri) < IGNORE_SIZE) {
                return null;
            }
            // Largest power-of-two inSampleSize that keeps the long side at or above MAX_SIDE. For
            // 4000x3000: 4000/2 = 2000 >= 1920 gives sample 2; 4000/4 = 1000 ends the loop. The
            // decode is then 2000x1500, which is scaled to exactly 1920 below.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            Bitmap bitmap;
            // A fresh stream is opened because the first pass has consumed the previous one.
            try (InputStream in = open(context, uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            }
            if (bitmap == null) {
                return null;
            }
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longSide > MAX_SIDE) {
                // Continuing the example, scale = 1920/2000 = 0.96, giving 1920x1440.
                float scale = MAX_SIDE / (float) longSide;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
                // createScaledBitmap can return the same object when the size does not change, and
                // recycling it would destroy the result.
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            File dir = new File(context.getCacheDir(), "compress");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A timestamp plus the uri's hash keeps names distinct within one batch.
            File outFile = new File(dir, DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + "_" + Math.abs(uri.hashCode()) + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }
            bitmap.recycle();
            return outFile.getAbsolutePath();
        }

        /**
         * A uri with no scheme is treated as a plain file path, like file uris.
         */
        private static InputStream open(Context context, Uri uri) throws Exception {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            return context.getContentResolver().openInputStream(uri);
        }

        /**
         * For content uris the size is found by reading the whole stream. A failure returns the
         * bytes counted so far (0 if the open fails), which then counts as a small file and skips
         * compression.
         */
        private static long length(Context context, Uri uri) {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                return new File(uri.getPath()).length();
            }
            long size = 0;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                int read;
                while (in != null && (read = in.read(buffer)) != -1) {
                    size += read;
                }
            } catch (Exception ignored) {
            }
            return size;
        }
    }

    /**
     * 图片裁剪：交给 uCrop，结果由 PictureSelector 在 onActivityResult 中读取
     */
    public static class ImageFileCropEngine implements CropFileEngine {

        /**
         * Free-style crop with the bottom controls shown; the output is JPEG at quality 90 written
         * to destinationUri.
         */
        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            // A detached fragment has no context, and the crop is then not started.
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            UCrop.Options options = new UCrop.Options();
            options.setFreeStyleCropEnabled(true);
            options.setHideBottomControls(false);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setCompressionQuality(90);
            UCrop uCrop = UCrop.of(srcUri, destinationUri).withOptions(options);
            // Started from the fragment so that its onActivityResult receives uCrop's result under
            // PictureSelector's requestCode.
            fragment.startActivityForResult(uCrop.getIntent(context), requestCode);
        }
    }
}
