/*
 * Serializable response shape holding an int code and an OriginBean with srtUrl and srtShortUrl
 * strings, all reached through plain getters and setters.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class FetchVoiceModel implements Serializable{

    /**
     * Holds 0 until setCode is called.
     */
    private int code;
    private OriginBean origin;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public OriginBean getOrigin() {
        return origin;
    }

    public void setOrigin(OriginBean origin) {
        this.origin = origin;
    }

    /**
     * Static nested class, so instances exist without an outer FetchVoiceModel; getOrigin returns
     * null until setOrigin supplies one.
     */
    public static class OriginBean {

        private String srtUrl;
        private String srtShortUrl;

        public String getSrtUrl() {
            return srtUrl;
        }

        public void setSrtUrl(String srtUrl) {
            this.srtUrl = srtUrl;
        }

        public String getSrtShortUrl() {
            return srtShortUrl;
        }

        public void setSrtShortUrl(String srtShortUrl) {
            this.srtShortUrl = srtShortUrl;
        }
    }
}
