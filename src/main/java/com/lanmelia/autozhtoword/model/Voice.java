package com.lanmelia.autozhtoword.model;

/**
 * Public fields, all null until assigned; createTime is kept as a String.
 */
public class Voice {

    public String voicePath;
    public String voiceContent;
    public String createTime;


}
