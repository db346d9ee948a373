/*
 * The outer class has no fields of its own and only namespaces DataBean, which stores an mp3
 * string and an srt string.
 */
package com.lanmelia.autozhtoword.model;

public class ResultVoiceModel {
    public static class DataBean {
        private String mp3;
        private String srt;

        public String getMp3() {
            return mp3;
        }

        public void setMp3(String mp3) {
            this.mp3 = mp3;
        }

        public String getSrt() {
            return srt;
        }

        public void setSrt(String srt) {
            this.srt = srt;
        }
    }
}
