// Stand-in for the HBRecorder screen recorder: draws the recording activity's own window at the frame rate asked and pipes the frames to ffmpeg.
package com.hbisoft.hbrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the library, which records the whole screen through MediaProjection, this stub draws only
 * the host activity's decor view into a bitmap for each frame and pipes it to an ffmpeg process.
 * Other windows, such as dialogs and the system bars, therefore never appear in the video.
 */
public class HBRecorder {
    public static final int ERROR_START = 100;
    public static final int ERROR_ENCODE = 101;

    private static final byte[] END = new byte[0];

    private final Activity activity;
    private final HBRecorderListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String outputPath;
    private String fileName;
    private int width;
    private int height;
    private int frameRate = 30;
    private int bitrate;

    private String filePath;
    private File logFile;
    private volatile boolean isRecording;
    private Process process;
    private Thread writer;
    private BlockingQueue<byte[]> frames;
    private Bitmap frame;
    private int[] pixels;
    private long startTime;
    private long frameCount;

    public HBRecorder(Context context, HBRecorderListener listener) {
        this.activity = (Activity) context;
        this.listener = listener;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setScreenDimensions(int heightInPx, int widthInPx) {
        this.height = heightInPx;
        this.width = widthInPx;
    }

    public void setVideoFrameRate(int frameRate) {
        if (frameRate > 0) {
            this.frameRate = frameRate;
        }
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public boolean isBusyRecording() {
        return isRecording;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The capture permission (resultCode) must have been granted. Frames are drawn on the main
     * thread and written to ffmpeg's stdin by a worker thread.
     */
    public void startScreenRecording(Intent data, int resultCode) {
        if (isRecording) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.HBRecorderOnError(ERROR_START, "Screen capture permission denied");
            return;
        }
        // The data Intent is never read, and only resultCode is checked; the library passes the
        // Intent along with resultCode to obtain its MediaProjection.
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int w = width > 0 ? width : (decor.getWidth() > 0 ? decor.getWidth() : metrics.widthPixels);
        int h = height > 0 ? height : (decor.getHeight() > 0 ? decor.getHeight() : metrics.heightPixels);
        // yuv420p needs even sizes
        w -= w % 2;
        h -= h % 2;
        File dir = outputPath != null ? new File(outputPath) : activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        String name = fileName != null ? fileName : new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
        filePath = new File(dir, name + ".mp4").getPath();
        logFile = new File(activity.getCacheDir(), "hbrecorder.log");

        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-loglevel");
        cmd.add("error");
        cmd.add("-f");
        cmd.add("rawvideo");
        cmd.add("-pix_fmt");
        cmd.add("rgba");
        cmd.add("-s");
        cmd.add(w + "x" + h);
        cmd.add("-r");
        cmd.add(String.valueOf(frameRate));
        cmd.add("-i");
        cmd.add("-");
        if (bitrate > 0) {
            cmd.add("-b:v");
            cmd.add(String.valueOf(bitrate));
        }
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        // a keyframe each second, as a phone's recorder writes
        cmd.add("-g");
        cmd.add(String.valueOf(frameRate));
        cmd.add(filePath);
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(logFile).start();
        } catch (IOException e) {
            listener.HBRecorderOnError(ERROR_START, e.getMessage());
            return;
        }
        frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        pixels = new int[w * h];
        frames = new ArrayBlockingQueue<>(8);
        OutputStream stdin = process.getOutputStream();
        BlockingQueue<byte[]> queue = frames;
        writer = new Thread(() -> {
            boolean open = true;
            try {
                for (byte[] bytes = queue.take(); bytes != END; bytes = queue.take()) {
                    if (open) {
                        try {
                            stdin.write(bytes);
                        } catch (IOException e) {
                            open = false;
                        }
                    }
                }
            } catch (InterruptedException ignored) {
            }
            try {
                stdin.close();
            } catch (IOException ignored) {
            }
        }, "HBRecorder-writer");
        writer.start();
        isRecording = true;
        startTime = SystemClock.uptimeMillis();
        frameCount = 0;
        handler.post(captureFrame);
        listener.HBRecorderOnStart();
    }

    private final Runnable captureFrame = new Runnable() {
        @Override
        public void run() {
            if (!isRecording) {
                return;
            }
            putFrame(drawWindow());
            frameCount++;
            handler.postAtTime(this, startTime + frameCount * 1000L / frameRate);
        }
    };

    private byte[] drawWindow() {
        int w = frame.getWidth();
        int h = frame.getHeight();
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            canvas.scale((float) w / decor.getWidth(), (float) h / decor.getHeight());
            decor.draw(canvas);
        }
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[j++] = (byte) (p >> 16);
            rgba[j++] = (byte) (p >> 8);
            rgba[j++] = (byte) p;
            rgba[j++] = (byte) (p >>> 24);
        }
        return rgba;
    }

    private void putFrame(byte[] bytes) {
        try {
            frames.put(bytes);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Returns once ffmpeg has written the file, so getFilePath() names a finished mp4 afterwards.
     */
    public void stopScreenRecording() {
        if (!isRecording) {
            return;
        }
        // The library reports completion later, from its recording service. This stub instead
        // blocks the calling thread until the writer thread ends and ffmpeg exits or 120 seconds
        // pass. It then calls HBRecorderOnComplete or HBRecorderOnError before returning.
        isRecording = false;
        handler.removeCallbacks(captureFrame);
        if (frameCount == 0) {
            putFrame(drawWindow());
        }
        putFrame(END);
        int code;
        try {
            writer.join();
            code = process.waitFor(120, TimeUnit.SECONDS) ? process.exitValue() : -1;
        } catch (InterruptedException e) {
            code = -1;
        }
        if (code != 0) {
            process.destroy();
        }
        frame.recycle();
        if (code == 0 && new File(filePath).isFile()) {
            listener.HBRecorderOnComplete();
        } else {
            String reason = "ffmpeg exit " + code;
            try {
                reason += ": " + new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8).trim();
            } catch (IOException ignored) {
            }
            listener.HBRecorderOnError(ERROR_ENCODE, reason);
        }
    }
}
