package com.blankj.utilcode.util;

import android.app.Application;
import android.media.AudioManager;
import android.os.Build;

/**
 * 音量相关工具类
 */
public class VolumeUtils {

    /**
     * 获取音量
     *
     * @param streamType The stream type.
     *                   <ul>
     *                   <li>{@link AudioManager#STREAM_VOICE_CALL   }</li>
     *                   <li>{@link AudioManager#STREAM_SYSTEM       }</li>
     *                   <li>{@link AudioManager#STREAM_RING         }</li>
     *                   <li>{@link AudioManager#STREAM_MUSIC        }</li>
     *                   <li>{@link AudioManager#STREAM_ALARM        }</li>
     *                   <li>{@link AudioManager#STREAM_NOTIFICATION }</li>
     *                   </ul>
     * @return 音量
     */
    public static int getVolume(final int streamType) {
        Application app = Utils.getApp();
        // "audio" is the value of Context.AUDIO_SERVICE, so this yields the AudioManager.
        AudioManager am = (AudioManager) app.getSystemService("audio");
        // The result is an index on the same scale as getMaxVolume, and the maximum differs by
        // stream and device.
        return am.getStreamVolume(streamType);
    }

    /**
     * 设置音量
     *
     * @param streamType  The stream type.
     *                    <ul>
     *                    <li>{@link AudioManager#STREAM_VOICE_CALL   }</li>
     *                    <li>{@link AudioManager#STREAM_SYSTEM       }</li>
     *                    <li>{@link AudioManager#STREAM_RING         }</li>
     *                    <li>{@link AudioManager#STREAM_MUSIC        }</li>
     *                    <li>{@link AudioManager#STREAM_ALARM        }</li>
     *                    <li>{@link AudioManager#STREAM_NOTIFICATION }</li>
     *                    </ul>
     * @param volume      音量
     * @param volumeFlags 标记
     *                    <ul>
     *                    <li>{@link AudioManager#FLAG_SHOW_UI             }: 显示调整音量UI</li>
     *                    <li>{@link AudioManager#FLAG_ALLOW_RINGER_MODES  }: 允许响铃模式</li>
     *                    <li>{@link AudioManager#FLAG_PLAY_SOUND          }: 播放声音</li>
     *                    <li>{@link AudioManager#FLAG_REMOVE_SOUND_AND_VIBRATE }: 移除声音和震动</li>
     *                    <li>{@link AudioManager#FLAG_VIBRATE             }: 震动</li>
     *                    </ul>
     */
    public static void setVolume(final int streamType,
                                 final int volume,
                                 final int volumeFlags) {
        Application app = Utils.getApp();
        AudioManager am = (AudioManager) app.getSystemService("audio");
        // Setting a volume can throw SecurityException, for example when the change would alter Do
        // Not Disturb state without notification policy access. It is swallowed here, so a refused
        // change fails silently and callers learn nothing.
        try {
            // Volume is an index between getMinVolume and getMaxVolume for the same stream, not a
            // percentage. For half volume on a stream whose maximum is 15, pass 15 / 2 = 7.
            am.setStreamVolume(streamType, volume, volumeFlags);
        } catch (SecurityException ignore) {
        }
    }


    /**
     * 获取最大音量
     *
     * @param streamType The stream type.
     *                   <ul>
     *                   <li>{@link AudioManager#STREAM_VOICE_CALL   }</li>
     *                   <li>{@link AudioManager#STREAM_SYSTEM       }</li>
     *                   <li>{@link AudioManager#STREAM_RING         }</li>
     *                   <li>{@link AudioManager#STREAM_MUSIC        }</li>
     *                   <li>{@link AudioManager#STREAM_ALARM        }</li>
     *                   <li>{@link AudioManager#STREAM_NOTIFICATION }</li>
     *                   </ul>
     * @return 最大音量
     */
    public static int getMaxVolume(final int streamType) {
        Application app = Utils.getApp();
        AudioManager am = (AudioManager) app.getSystemService("audio");
        return am.getStreamMaxVolume(streamType);
    }

    /**
     * 获取最小音量
     *
     * @param streamType The stream type.
     *                   <ul>
     *                   <li>{@link AudioManager#STREAM_VOICE_CALL   }</li>
     *                   <li>{@link AudioManager#STREAM_SYSTEM       }</li>
     *                   <li>{@link AudioManager#STREAM_RING         }</li>
     *                   <li>{@link AudioManager#STREAM_MUSIC        }</li>
     *                   <li>{@link AudioManager#STREAM_ALARM        }</li>
     *                   <li>{@link AudioManager#STREAM_NOTIFICATION }</li>
     *                   </ul>
     * @return 最小音量
     */
    public static int getMinVolume(final int streamType) {
        Application app = Utils.getApp();
        AudioManager am = (AudioManager) app.getSystemService("audio");
        // getStreamMinVolume exists only from API 28 (Android 9), so older releases report 0 as
        // the floor for every stream.
        return Build.VERSION.SDK_INT >= 28 ? am.getStreamMinVolume(streamType) : 0;
    }

}
