/*
 * Serializable background music settings: a list of MusicBean entries, a volume, the chosen
 * track's name, path and url, and an on/off flag. Every member is a plain getter and setter pair
 * with no validation.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheBackMusicModel implements Serializable {

    /**
     * Starts as an empty list, not null; getMusicBeans returns this same list, so callers that add
     * to it change the model, and setMusicBeans keeps the passed reference, null included.
     */
    private List<BackMusicModel.MusicBean> musicBeans = new ArrayList<>();
    /**
     * Public as well as reachable through its getter and setter; it holds 25 until set, and no
     * range check is made.
     */
    public int musicVolume = 25;
    private String musicName;
    private String musicPath;
    private String musicUrl;
    /**
     * False by default, so music stays off until setOpenMusic(true) is called.
     */
    private boolean isOpenMusic;

    public List<BackMusicModel.MusicBean> getMusicBeans() {
        return musicBeans;
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(int musicVolume) {
        this.musicVolume = musicVolume;
    }

    public void setMusicBeans(List<BackMusicModel.MusicBean> musicBeans) {
        this.musicBeans = musicBeans;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String pMusicName) {
        this.musicName = pMusicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String pMusicPath) {
        this.musicPath = pMusicPath;
    }

    public boolean isOpenMusic() {
        return isOpenMusic;
    }

    public void setOpenMusic(boolean pOpenMusic) {
        isOpenMusic = pOpenMusic;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String pMusicUrl) {
        this.musicUrl = pMusicUrl;
    }



}
