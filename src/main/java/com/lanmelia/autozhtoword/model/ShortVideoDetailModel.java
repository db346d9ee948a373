/*
 * Wraps one DataBean that carries strings for content, a video download url, an audio url and a
 * chapter name, plus a list of CartoonModel images.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShortVideoDetailModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * DataBean is Serializable, and so are its list type ArrayList and its element type
     * CartoonModel, so a DataBean and its images can be written through Java serialization. The
     * outer ShortVideoDetailModel is not Serializable.
     */
    public static class DataBean implements Serializable {
        private String content;
        private String video_download_url;
        private String audio_url;
        private String chapter_name;
        /**
         * Starts as an empty ArrayList. Because it is declared as ArrayList rather than List,
         * setCartoonImages accepts only an ArrayList.
         */
        private ArrayList<CartoonModel> cartoonImages = new ArrayList<>();

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getVideo_download_url() {
            return video_download_url;
        }

        public void setVideo_download_url(String video_download_url) {
            this.video_download_url = video_download_url;
        }

        public String getAudio_url() {
            return audio_url;
        }

        public void setAudio_url(String audio_url) {
            this.audio_url = audio_url;
        }

        public String getChapter_name() {
            return chapter_name;
        }

        public void setChapter_name(String chapter_name) {
            this.chapter_name = chapter_name;
        }

        public ArrayList<CartoonModel> getCartoonImages() {
            return cartoonImages;
        }

        public void setCartoonImages(ArrayList<CartoonModel> cartoonImages) {
            this.cartoonImages = cartoonImages;
        }
    }
}
