// Part of the StickerView fork's stand-in: what StickerCacheHelper keeps per screen prefix (text, voice, subtitles, stickers).
package com.xiaopo.flying.sticker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheMarketModel implements Serializable {
    private String content = "";
    private String voicePath = "";
    private String subtitlePath = "";
    private List<StickerModel> stickerModels = new ArrayList<>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public List<StickerModel> getStickerModels() {
        return stickerModels;
    }

    public void setStickerModels(List<StickerModel> stickerModels) {
        this.stickerModels = stickerModels;
    }
}
