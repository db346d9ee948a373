/*
 * Singleton around one MediaPlayer for voice playback, with optional callbacks for play, stop and
 * completion. playAudio rebuilds the player if needed, cleans the url, stops and resets the
 * player, then prepares asynchronously. The prepared listener starts playback and fires the play
 * callback, and the completion listener fires the complete callback. The stop callback is kept in
 * a field and fires when setup throws or when stopAudio runs; stopAudio then releases the player
 * and sets it to null until the next playAudio.
 */
package com.lanmelia.autozhtoword.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayInstance {

    // 实例化对象
    private static class Holder {
        private static final AudioPlayInstance instance = new AudioPlayInstance();
    }

    // 获取实例
    public static AudioPlayInstance getInstance() {
        return Holder.instance;
    }

    // 媒体播放器
    public MediaPlayer mediaPlayer;

    // 停用回调
    private ICallBack stopCallback;

    private AudioPlayInstance() {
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
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    // 播放音频
    public void playAudio(String url) {
        playAudio(url, null, null, null);
    }

    // 播放音频
    public void playAudio(String url, ICallBack completecallback) {
        playAudio(url, null, null, completecallback);
    }

    // 播放音频
    public void playAudio(String url, ICallBack playcallback, ICallBack stopCallback, ICallBack completecallback) {
        try {
            // Recreates the player, with the music stream type, after stopAudio cleared it, so the
            // later null check does not fire on that path.
            init();
            // Replaces any earlier stop callback, so one left from a play that was never stopped
            // is dropped without being called.
            this.stopCallback = stopCallback;
            // 对音频地址处理
            url = url.replaceAll("\\\\", "");

            // 分割
            String[] strings = url.split(",");

            if (strings.length > 0) {
                url = strings[0];
            }

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            // 当前正在播放则先停止播放
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            // 重置播放器，释放之前设置的音频源和其他资源
            mediaPlayer.reset();
            // 设置音频数据源
            mediaPlayer.setDataSource(url);
            // 准备播放
            mediaPlayer.prepareAsync();
            // 准备完成时调用
            mediaPlayer.setOnPreparedListener(mp -> {
                // If stopAudio released the player during preparation, nothing starts and
                // playcallback is not fired.
                if (mediaPlayer != null) {
                    // 开始播放
                    mediaPlayer.start();
                    if (playcallback != null) {
                        playcallback.callBack(null);
                    }
                }
            });

            // 播放完成时调用
            mediaPlayer.setOnCompletionListener(mp -> {
                // 异常安全
                if (mediaPlayer == null) {
                    return;
                }
                if (completecallback != null) {
                    completecallback.callBack(null);
                }
            });
        } catch (Exception e) {
            // A setup failure, such as setDataSource rejecting the path, is reported only through
            // stopCallback; with no stop callback the failure goes unnoticed.
            if (stopCallback != null) {
                stopCallback.callBack(null);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopAudio() {
        // Fires and clears stopCallback, so it runs at most once per play. The player is released
        // and dropped; init rebuilds it on the next play.
        DeviceUtil.Log("MarketTextHelper", "stopAudio");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (stopCallback != null) {
            stopCallback.callBack(null);
            stopCallback = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    //停用音频播放
    public void releaseAudio() {
        // stopAudio 会清空字段，先保留引用再释放
        MediaPlayer player = mediaPlayer;
        stopAudio();
        if (player != null) {
            player.release();
        }
    }
}
