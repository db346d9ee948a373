/*
 * Singleton that plays one background-music track at a time through a shared MediaPlayer.
 * playAudio takes the path and volume from a CacheBackMusicModel, stops and resets the player,
 * then prepares the source asynchronously and starts it in the prepared listener. stopAudio
 * releases the player and clears the field, and the next playAudio creates a new one. Exceptions
 * during setup are swallowed, so a bad path produces no sound and no error.
 */
package com.lanmelia.autozhtoword.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lanmelia.autozhtoword.model.CacheBackMusicModel;

public class AudioPlayBackMusicInstance {

    // 实例化对象
    private static class Holder {
        private static final AudioPlayBackMusicInstance instance = new AudioPlayBackMusicInstance();
    }

    // 获取实例
    public static AudioPlayBackMusicInstance getInstance() {
        return Holder.instance;
    }

    // 媒体播放器
    private MediaPlayer mediaPlayer;

    private AudioPlayBackMusicInstance() {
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
        // Position in milliseconds, or 0 after stopAudio has cleared the player.
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    // 播放音乐
    public void playAudio(CacheBackMusicModel cacheBackMusicModel) {
        // Loops by default.
        playAudio(cacheBackMusicModel, true);
    }

    // 播放音乐
    public void playAudio(CacheBackMusicModel cacheBackMusicModel, boolean loop) {
        try {
            // 音乐地址
            String url = cacheBackMusicModel.getMusicPath();

            // 音乐音量
            float volume = cacheBackMusicModel.getMusicVolume() / 100f;

            // 对音乐地址处理
            url = url.replaceAll("\\\\", "");

            // 分割
            String[] strings = url.split(",");

            // split returns an empty array for a string made only of commas; in that case the
            // cleaned url is used unchanged.
            if (strings.length > 0) {
                url = strings[0];
            }

            if (mediaPlayer == null) {
                // Rebuilt here because stopAudio nulls the field; this path does not set the
                // stream type that init sets.
                mediaPlayer = new MediaPlayer();
            }

            // 设置音量
            mediaPlayer.setVolume(volume, volume);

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
            // 设置是否循环播放
            mediaPlayer.setLooping(loop);
            // 准备完成时调用
            mediaPlayer.setOnPreparedListener(mp -> {
                // 异常安全
                if (mediaPlayer == null) {
                    return;
                }

                // 开始播放
                mediaPlayer.start();
            });
            // 播放完成时调用
            mediaPlayer.setOnCompletionListener(mp -> {

            });
        } catch (Exception e) {
            //停止播放
        }
    }

    // 停止播放
    public void stopAudio() {
        try {
            DeviceUtil.Log("MarketTextHelper", "stopAudio");
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            // The player is released and the field cleared. The next playAudio builds a fresh player.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        } catch (Exception e) {

        }
    }
}
