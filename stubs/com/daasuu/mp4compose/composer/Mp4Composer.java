// Stand-in for Mp4Composer's Mp4Composer: re-encodes a video to the given size with the system's ffmpeg binary.
package com.daasuu.mp4compose.composer;

import com.daasuu.mp4compose.FillMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an ffmpeg executable as a child process, unlike the library, which encodes on the device
 * with MediaCodec. Progress and the written time come from parsing ffmpeg's time= output against
 * its Duration line.
 */
public class Mp4Composer {
    private static final String FFMPEG = new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private final String mSrcPath;
    private final String mDestPath;
    private int mWidth = -1;
    private int mHeight = -1;
    private FillMode mFillMode = FillMode.PRESERVE_ASPECT_FIT;
    private Listener mListener;

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);

        void onCurrentWrittenVideoTime(long timeUs);
    }

    public Mp4Composer(String srcPath, String destPath) {
        mSrcPath = srcPath;
        mDestPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        mFillMode = fillMode;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Encodes on a background thread; the listener is called from that thread.
     */
    public Mp4Composer start() {
        // This stub has no cancel, so onCanceled is never called, and each start spawns its own
        // thread.
        new Thread(this::compose, "Mp4Composer").start();
        return this;
    }

    private void compose() {
        String filter = "null";
        if (mWidth > 0 && mHeight > 0) {
            String size = mWidth + ":" + mHeight;
            filter = mFillMode == FillMode.PRESERVE_ASPECT_CROP
                    ? "scale=" + size + ":force_original_aspect_ratio=increase,crop=" + size + ",setsar=1"
                    : "scale=" + size + ":force_original_aspect_ratio=decrease,pad=" + size + ":(ow-iw)/2:(oh-ih)/2,setsar=1";
        }
        try {
            Process process = new ProcessBuilder(FFMPEG, "-nostdin", "-hide_banner", "-y", "-i", mSrcPath, "-vf", filter,
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", mDestPath).redirectErrorStream(true).start();
            double durationUs = 0;
            String last = "";
            StringBuilder line = new StringBuilder();
            try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                int c;
                while ((c = reader.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    last = line.toString();
                    line.setLength(0);
                    Matcher m = DURATION.matcher(last);
                    if (m.find() && durationUs == 0) {
                        durationUs = micros(m);
                    }
                    m = TIME.matcher(last);
                    if (m.find() && mListener != null) {
                        long timeUs = micros(m);
                        mListener.onCurrentWrittenVideoTime(timeUs);
                        if (durationUs > 0) {
                            mListener.onProgress(Math.min(1d, timeUs / durationUs));
                        }
                    }
                }
            }
            int code = process.waitFor();
            if (mListener == null) {
                return;
            }
            if (code == 0) {
                mListener.onProgress(1d);
                mListener.onCompleted();
            } else {
                mListener.onFailed(new IOException("ffmpeg exit " + code + ": " + last));
            }
        } catch (IOException | InterruptedException e) {
            if (mListener != null) {
                mListener.onFailed(e);
            }
        }
    }

    private static long micros(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3))) * 1_000_000);
    }
}
