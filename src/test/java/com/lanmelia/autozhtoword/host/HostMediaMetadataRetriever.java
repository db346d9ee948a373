/*
 * Shadows MediaMetadataRetriever so host tests see the metadata and frames of real media.
 * setDataSource runs ffprobe through probe, registers each key found with the Robolectric shadow's
 * metadata for that path, lets the shadow record the source, and keeps the path. Frame requests
 * reuse that stored path and call frame, which has ffmpeg write one PNG to a temp file and decodes
 * it into a Bitmap. Both static helpers catch any exception and return an empty map or null
 * instead, so a missing tool or an unreadable file only leaves the shadow without data.
 */
package com.lanmelia.autozhtoword.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * MediaMetadataRetriever on the host: setDataSource(path or URL) reads duration, size, rotation, bit rate and
 * tracks with Debian's ffprobe; getFrameAtTime and getScaledFrameAtTime decode the frame with ffmpeg. Use with @Config(shadows = HostMediaMetadataRetriever.class).
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    /**
     * Path from the last setDataSource call. It is null before that call, so the frame calls then
     * return null because starting the process fails.
     */
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        // Probed keys are registered under this path before the shadow records the source. An
        // empty probe result adds no metadata for the path.
        probe(path).forEach((key, value) -> addMetadata(path, key, value));
        super.setDataSource(path);
        this.path = path;
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // option is ignored: ffmpeg seeks to timeUs whatever sync mode is asked for. Width and
        // height 0 keep the frame at its own size.
        return frame(path, timeUs, 0, 0);
    }

    @Override
    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        // The frame is fitted inside dstWidth x dstHeight while keeping its aspect ratio, so one
        // side may come out smaller than asked. For example, a 1920x1080 frame asked into 320x320
        // gives 320x180.
        return frame(path, timeUs, dstWidth, dstHeight);
    }

    /** The frame at timeUs (fitted into width x height when given) decoded by ffmpeg; null when there is none. */
    public static Bitmap frame(String path, long timeUs, int width, int height) {
        File png = null;
        try {
            png = File.createTempFile("frame", ".png");
            // -ss takes seconds, so negative times are clamped to 0 and then divided by 1e6:
            // 2500000 us becomes "2.5". -y lets ffmpeg overwrite the empty temp file just created.
            // With no size given, the filter is the null pass-through.
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(Math.max(0, timeUs) / 1e6),
                    "-i", path, "-frames:v", "1", "-vf", width > 0 && height > 0
                    ? "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease" : "null", png.getPath())
                    .redirectErrorStream(true).start();
            // Output, with stderr merged in, is drained before waitFor so the process cannot stall
            // on a full pipe.
            process.getInputStream().readAllBytes();
            // A zero exit is not enough on its own: if ffmpeg writes no frame, the empty PNG also
            // gives null.
            return process.waitFor() == 0 && png.length() > 0 ? BitmapFactory.decodeFile(png.getPath()) : null;
        } catch (Exception e) {
            return null;
        } finally {
            // The temp file is deleted on every path, after decoding has already read it.
            if (png != null) {
                png.delete();
            }
        }
    }

    /** The metadata ffprobe finds for a file or URL, by MediaMetadataRetriever key; empty when it is no media. */
    public static Map<Integer, String> probe(String path) {
        Map<Integer, String> data = new HashMap<>();
        try {
            // Only the container's duration and bit rate are requested, plus each stream's type,
            // size and both rotation sources, all as JSON.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration,bit_rate:stream=codec_type,width,height:stream_tags=rotate:stream_side_data=rotation",
                    "-of", "json", path).start();
            // Stdout is read fully before waitFor. Stderr is kept separate, so only JSON reaches
            // the parser.
            String out = new String(process.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // A failed probe, such as on a non-media file, returns the empty map.
            if (process.waitFor() != 0) {
                return data;
            }
            JSONObject json = JSON.parseObject(out);
            JSONObject format = json.getJSONObject("format");
            if (format != null && format.getString("duration") != null) {
                // ffprobe gives seconds as a string and the key holds whole milliseconds, so
                // "12.3456" becomes 12346.
                data.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(format.getDoubleValue("duration") * 1000)));
            }
            if (format != null && format.getString("bit_rate") != null) {
                // Bit rate is passed on unchanged as ffprobe's bits-per-second string.
                data.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, format.getString("bit_rate"));
            }
            JSONArray streams = json.getJSONArray("streams");
            for (int i = 0; streams != null && i < streams.size(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                if ("audio".equals(stream.getString("codec_type"))) {
                    data.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                } else if ("video".equals(stream.getString("codec_type")) && stream.containsKey("width")
                        && !data.containsKey(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) {
                    // Only the first video stream with a width gets here, because the HAS_VIDEO
                    // check in the condition skips later ones. Size and rotation therefore come
                    // from the same stream.
                    data.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                    data.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, stream.getString("width"));
                    data.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, stream.getString("height"));
                    data.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation(stream)));
                }
            }
        } catch (Exception ignored) {
        }
        // Also reached after an exception, and then it returns whatever keys were filled before
        // it.
        return data;
    }

    /**
     * Clockwise degrees. The rotate tag wins when present; otherwise the first side-data entry
     * with a rotation is used; otherwise the result is 0.
     */
    private static int rotation(JSONObject stream) {
        JSONObject tags = stream.getJSONObject("tags");
        if (tags != null && tags.getString("rotate") != null) {
            return tags.getIntValue("rotate");
        }
        JSONArray side = stream.getJSONArray("side_data_list");
        // For example, a side-data rotation of -90 gives (90 % 360 + 360) % 360 = 90, and 90 gives
        // (-90 + 360) % 360 = 270.
        for (int i = 0; side != null && i < side.size(); i++) {
            if (side.getJSONObject(i).containsKey("rotation")) {
                // ffprobe gives the display matrix's counter-clockwise angle; Android reports clockwise degrees
                return ((-side.getJSONObject(i).getIntValue("rotation")) % 360 + 360) % 360;
            }
        }
        return 0;
    }
}
