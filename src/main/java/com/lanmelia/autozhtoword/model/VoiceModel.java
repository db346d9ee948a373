/*
 * Holds a voice path, an srt path, an int code and a result string, each set and read through
 * plain accessors; all start as null or 0.
 */
package com.lanmelia.autozhtoword.model;

public class VoiceModel {
    private String voicePath;

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getSrtPath() {
        return srtPath;
    }

    public void setSrtPath(String srtPath) {
        this.srtPath = srtPath;
    }

    private String srtPath;
    /**
     * code and resultData are set independently, and nothing checks one against the other.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    private String resultData;

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}
