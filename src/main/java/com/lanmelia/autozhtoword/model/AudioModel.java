/*
 * Holds one category name and its list of ListBean entries. The outer type and ListBean are both
 * Serializable, so the whole object graph can be serialized.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioModel implements Serializable {
    private String classify;
    /**
     * Starts as an empty list, so getList is non-null unless setList is given null.
     */
    private List<ListBean> list = new ArrayList<>();

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Must itself be Serializable, because serializing an AudioModel also serializes each entry in
     * its list.
     */
    public static class ListBean implements Serializable {
        /**
         * Unset ints read 0, unset strings read null, and collect reads false.
         */
        private int id;
        private String names;
        private String en_name;
        private String head_pic;
        private String character;
        private String content;
        private String test_audition;
        private int sex;
        private int speed;
        private int pitch;
        /**
         * The only field here with a boolean getter, isCollect; setCollect changes it in place on
         * the entry.
         */
        private boolean collect;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNames() {
            return names;
        }

        public void setNames(String names) {
            this.names = names;
        }

        public String getEn_name() {
            return en_name;
        }

        public void setEn_name(String en_name) {
            this.en_name = en_name;
        }

        public String getHead_pic() {
            return head_pic;
        }

        public void setHead_pic(String head_pic) {
            this.head_pic = head_pic;
        }

        public String getCharacter() {
            return character;
        }

        public void setCharacter(String character) {
            this.character = character;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTest_audition() {
            return test_audition;
        }

        public void setTest_audition(String test_audition) {
            this.test_audition = test_audition;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getPitch() {
            return pitch;
        }

        public void setPitch(int pitch) {
            this.pitch = pitch;
        }

        public boolean isCollect() {
            return collect;
        }

        public void setCollect(boolean collect) {
            this.collect = collect;
        }
    }
}
