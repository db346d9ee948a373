/*
 * Static helpers check for plain files, delete files and directory trees, and turn a file-picker
 * Uri into a readable local path. delFolder and delAllFile recurse into each other: delFolder
 * empties a directory through delAllFile and then removes it, while delAllFile calls delFolder for
 * each subdirectory. getPathFromSAFUri returns an empty string when it cannot produce a path.
 */
package com.lanmelia.autozhtoword.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.lanmelia.autozhtoword.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean hasExistsAndFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Missing paths and directories both give false; only an existing regular file gives true.
        return file.exists() && file.isFile();
    }

    /**
     * 文件不存在时提示
     */
    public static boolean hasExistsAndFileWithToast(String path) {
        boolean exists = hasExistsAndFile(path);
        if (!exists) {
            DeviceUtil.showCustomToast(MyApplication.myApplication, "文件不存在，请重新选择");
        }
        return exists;
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 删除目录下的全部文件和子目录，目录本身保留
     */
    public static void delAllFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read, and then nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The recursion goes as deep as the directories are nested.
                delFolder(file.getPath());
            } else {
                file.delete();
            }
        }
    }

    /**
     * 删除目录及其中全部内容
     */
    public static void delFolder(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }
        delAllFile(folderPath);
        // This runs after delAllFile has emptied the directory, because File.delete does not
        // remove a non-empty directory.
        new File(folderPath).delete();
    }

    /**
     * 系统文件选择器返回的 Uri 转为可直接读取的文件路径：能取到真实文件时直接用，
     * 否则把内容拷贝到应用目录 SAF 下同名文件
     */
    public static String getPathFromSAFUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return "";
        }
        // A file scheme or a missing scheme means the Uri path is already a filesystem path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String realPath = DeviceUtil.getRealPathFromURI(context, uri);
        // A resolved path is used only if it is readable; otherwise the content is copied into the
        // app directory.
        if (!TextUtils.isEmpty(realPath) && new File(realPath).canRead()) {
            return realPath;
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        // The name falls back from the display name to the last path segment, then to the current
        // time in milliseconds.
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // ffmpeg 命令按空格拆分，文件名里不能有空格
        name = name.replaceAll("[\\s/]", "");
        // A later copy with the same name overwrites the earlier one, because FileOutputStream
        // truncates the file.
        File outFile = new File(DeviceUtil.getVoiceFile(context, "", "SAF"), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(outFile)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Any read or write failure gives an empty string, like the other failure paths.
            return "";
        }
        return outFile.getPath();
    }
}
