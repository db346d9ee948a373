/*
 * One process-wide MediaPlayer that loads a narration address without starting it. playAudio
 * resets the shared player, keeps the part of the address before the first comma and calls
 * prepareAsync. Readiness goes to preparedCallback, and completion or a setup failure goes to
 * completeCallback. stopAudio releases the player and clears the field, and the next playAudio
 * builds a new one through init. Each listener compares the field with the player it was attached
 * to, so events from a released player are dropped.
 */
package com.lanmelia.autozhtoword.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The narration player of the marketing and mixture videos. Unlike AudioPlayInstance it only
 * prepares: the prepared callback fires and the caller starts mediaPlayer when the video (or the
 * screen recording) starts.
 */
public class AudioPlayMixtureInstance {

    // 实例化对象
    private static class Holder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and class
         * initialization makes that creation happen exactly once across threads.
         */
        private static final AudioPlayMixtureInstance instance = new AudioPlayMixtureInstance();
    }

    // 获取实例
    public static AudioPlayMixtureInstance getInstance() {
        return Holder.instance;
    }

    // 媒体播放器
    public MediaPlayer mediaPlayer;

    private AudioPlayMixtureInstance() {
        // The constructor creates the first player; later, after stopAudio has nulled it,
        // playAudio calls init again.
        init();
    }

    // 获取音频播放实例
    private void init() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // 设置控制音量的音频流类型
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    // 获取当前播放位置
    public long getCurrentTime() {
        // Returns 0 after stopAudio has cleared the player, or when getCurrentPosition throws in a
        // state that does not allow it.
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    // 准备音频，准备完成后回调，由调用方开始播放
    public void playAudio(String url, ICallBack preparedCallback, ICallBack completeCallback) {
        try {
            // Recreates the player when stopAudio has nulled it; does nothing when one exists.
            init();
            // 对音频地址处理
            url = url.replaceAll("\\\\", "");
            String[] strings = url.split(",");
            if (strings.length > 0) {
                url = strings[0];
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the player to the idle state so setDataSource is allowed, whatever
            // state the previous call left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // The local copy lets each listener tell whether stopAudio or a later call has since
            // nulled or replaced the field.
            final MediaPlayer player = mediaPlayer;
            // 准备完成时调用
            player.setOnPreparedListener(mp -> {
                // stopAudio may have run while preparing; then nothing is reported.
                if (mediaPlayer != player) {
                    return;
                }
                if (preparedCallback != null) {
                    preparedCallback.callBack(mp);
                }
            });
            // 播放完成时调用（出错时 MediaPlayer 也会走到这里）
            player.setOnCompletionListener(mp -> {
                if (mediaPlayer != player) {
                    return;
                }
                if (completeCallback != null) {
                    completeCallback.callBack(mp);
                }
            });
            // Preparation runs in the background; this method returns before the prepared callback
            // fires.
            player.prepareAsync();
        } catch (Exception e) {
            // A null address, a bad data source or an illegal player state ends here and reports
            // completion with null, so callers waiting for the end must accept a null player.
            DeviceUtil.Log("AudioPlayMixtureInstance", "playAudio e=" + e);
            if (completeCallback != null) {
                completeCallback.callBack(null);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopAudio() {
        // The field is cleared before release so listeners of this player see a mismatch and
        // return, and getCurrentTime reports 0 from here on.
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            } catch (Exception ignored) {
            }
        }
    }
}
