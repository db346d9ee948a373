/*
 * Serializable bundle of strings, a list of strings and three voice ints. All values are plain
 * data with no validation, and the ints accept any value, including negatives.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MixtureCacheModel implements Serializable {
    /**
     * Starts as the empty string rather than null, unlike the other String fields. getVideoUrl()
     * on a fresh instance therefore returns an empty string, and calling isEmpty() on it does not
     * throw.
     */
    private String videoUrl = "";
    private String videoPath;
    private String voicePath;
    private String subtitlePath;
    private String content;
    private String voiceName;
    /**
     * Starts as an empty ArrayList, and ArrayList is Serializable, so the list and its String
     * elements serialize with this object. The getter returns the same list instance, so changes
     * made through it alter the cached model.
     */
    private ArrayList<String> videoList = new ArrayList<>();
    private int voiceId;
    private int voiceSpeed;
    private int voicePitch;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public ArrayList<String> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<String> videoList) {
        this.videoList = videoList;
    }

    public int getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(int voiceId) {
        this.voiceId = voiceId;
    }

    public int getVoiceSpeed() {
        return voiceSpeed;
    }

    public void setVoiceSpeed(int voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
    }

    public int getVoicePitch() {
        return voicePitch;
    }

    public void setVoicePitch(int voicePitch) {
        this.voicePitch = voicePitch;
    }
}
