/*
 * A named, selectable group with a cover string and a list of MixtureVideoBean entries, each
 * holding only a url.
 */
package com.lanmelia.autozhtoword.model;

import java.util.ArrayList;
import java.util.List;

public class MixtureVideoModel {
    private String name;
    /**
     * The cover defaults to the empty string and the bean list to an empty ArrayList. A new group
     * therefore has no null cover or list until a setter stores one.
     */
    private String cover = "";
    private boolean select;
    private List<MixtureVideoBean> mixtureVideoBeans = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<MixtureVideoBean> getMixtureVideoBeans() {
        return mixtureVideoBeans;
    }

    public void setMixtureVideoBeans(List<MixtureVideoBean> mixtureVideoBeans) {
        this.mixtureVideoBeans = mixtureVideoBeans;
    }

    public static class MixtureVideoBean {
        private String url;

        /**
         * This constructor is the only one and requires a url, so the type has no no-argument
         * constructor.
         */
        public MixtureVideoBean(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
