/*
 * Holds a named group of MusicBean tracks, each carrying its own select, playing and loading
 * flags.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Not Serializable, unlike MusicBean, so only a single track can go where Serializable is
 * required, not the whole group.
 */
public class BackMusicModel {
    private String groupName;
    /**
     * Starts as an empty list, so getMusic is non-null unless setMusic is given null.
     */
    private List<MusicBean> music = new ArrayList<>();
    /**
     * A group-level selection flag, separate from each track's own select flag.
     */
    private boolean select;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<MusicBean> getMusic() {
        return music;
    }

    public void setMusic(List<MusicBean> music) {
        this.music = music;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * The three flags are plain mutable state that starts false; nothing here keeps only one track
     * selected or playing.
     */
    public static class MusicBean implements Serializable {
        private String name;
        private String url;
        private boolean select;
        private boolean playing;
        private boolean loading;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }
}
