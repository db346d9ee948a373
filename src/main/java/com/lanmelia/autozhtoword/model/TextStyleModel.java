/*
 * Carries the settings for a text-editing panel: where it was opened from, which tab is active,
 * the input and hint text, and the color, background, font, size, line, style, direction and
 * stroke values, plus a show flag for each control. Every field is private, with a getter and
 * setter that store and return the value unchanged and check no range. Callers fill in an instance
 * and pass it on; any field left unset reads as false, 0 or an empty string.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class TextStyleModel implements Serializable {

    /**
     * The FROM_ constants are 0, 1 and 2, while the TAB_ constants below are 1, 2 and 3, so the
     * values overlap and an int alone does not say which set it came from.
     */
    public static final int FROM_NORMAL = 0;

    public static final int FROM_WATER = 1;

    //添加关键词
    public static final int FROM_KEYWORD = 2;

    //底部输入框 来自工具栏 默认只显示输入框
    public static final int TAB_INPUT_KEYBOARD = 1;

    //底部输入框 来自文本样式 显示输入框  文本背景
    public static final int TAB_TEXT_STYLE = 2;

    //底部输入框 点击文本字体 显示输入框
    public static final int TAB_TEXT_FONT = 3;

    /**
     * setFrom accepts any int; nothing checks it against the FROM_ constants.
     */
    private int from;

    /**
     * type is kept apart from from and tabIndex, and each of the three is stored on its own.
     */
    private int type;

    /**
     * hintContent and inputContent start as empty strings, so they read as non-null unless a
     * setter passes null.
     */
    private String hintContent = "";

    private String inputContent = "";

    /**
     * Colors and sizes are plain ints with no checks; when no setter has run, the getter returns
     * 0.
     */
    private int textColor;

    private int textBgColor;

    private int textFont;

    private int textLine;

    private int textStyle;

    private int textDirection;

    /**
     * All show flags start false and change only through their own setters.
     */
    private boolean showKeywordFix;

    private boolean showTextStyle;

    private boolean showTextDirection;

    private boolean showTextBgColor;

    private boolean showTextColor;

    /**
     * keywordFix is a separate value from showKeywordFix, with its own setter, so setting one
     * leaves the other as it was.
     */
    private boolean keywordFix;

    private boolean showTextSizeBar;

    private int textSize;

    private boolean showPartTextView;

    /**
     * needTextBgColorTransparent and needTextColorTransparent are independent flags next to
     * textBgColor and textColor; setting them does not change either color in this model.
     */
    private boolean needTextBgColorTransparent;

    private boolean needTextColorTransparent;

    //是否显示模糊框
    private boolean showBlurMark;

    /**
     * blurMarkSize and blurMarkStyle are stored and returned as given, unlike PartTextBean, whose
     * getTextBlurMarkStyle returns 1 whatever was set.
     */
    private int blurMarkSize;

    private int blurMarkStyle;

    /**
     * showTextStroke, textStrokeSize and textStrokeColor are three separate fields; setting the
     * size or color does not turn the flag on.
     */
    private boolean showTextStroke;

    private int textStrokeSize;

    private int textStrokeColor;

    /**
     * dialogHeight is an int that this class does not convert to any unit; whatever the caller
     * passes is returned.
     */
    private int dialogHeight;

    //是否显示标题 eg 标题主题风格
    private boolean showTitle;

    //是否显示副标题 eg 主题字幕 字幕样式
    private boolean showSubtitle;

    //关键词前缀
    private String prefix = "";

    /**
     * tabIndex is stored with no link to the TAB_ constants or to from; nothing here checks the
     * value.
     */
    private int tabIndex;


    //键盘底部间距
    private int bottomSpace;

    //键盘底部间距是否显示
    private boolean showKeyBottomSpace;

    /**
     * bottomSpace and showKeyBottomSpace have separate setters, and the model does not tie one to
     * the other.
     */
    public int getBottomSpace() {
        return bottomSpace;
    }

    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    public boolean isShowKeyBottomSpace() {
        return showKeyBottomSpace;
    }

    public void setShowKeyBottomSpace(boolean showKeyBottomSpace) {
        this.showKeyBottomSpace = showKeyBottomSpace;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowSubtitle() {
        return showSubtitle;
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    public void setDialogHeight(int dialogHeight) {
        this.dialogHeight = dialogHeight;
    }

    public int getTextStrokeColor() {
        return textStrokeColor;
    }

    public void setTextStrokeColor(int textStrokeColor) {
        this.textStrokeColor = textStrokeColor;
    }

    public int getTextStrokeSize() {
        return textStrokeSize;
    }

    public void setTextStrokeSize(int textStrokeSize) {
        this.textStrokeSize = textStrokeSize;
    }

    public boolean isShowTextStroke() {
        return showTextStroke;
    }

    public void setShowTextStroke(boolean showTextStroke) {
        this.showTextStroke = showTextStroke;
    }

    public int getBlurMarkStyle() {
        return blurMarkStyle;
    }

    public void setBlurMarkStyle(int blurMarkStyle) {
        this.blurMarkStyle = blurMarkStyle;
    }

    public int getBlurMarkSize() {
        return blurMarkSize;
    }

    public void setBlurMarkSize(int blurMarkSize) {
        this.blurMarkSize = blurMarkSize;
    }

    public boolean isShowBlurMark() {
        return showBlurMark;
    }

    public void setShowBlurMark(boolean showBlurMark) {
        this.showBlurMark = showBlurMark;
    }

    public boolean isNeedTextColorTransparent() {
        return needTextColorTransparent;
    }

    public void setNeedTextColorTransparent(boolean needTextColorTransparent) {
        this.needTextColorTransparent = needTextColorTransparent;
    }

    public boolean isNeedTextBgColorTransparent() {
        return needTextBgColorTransparent;
    }

    public void setNeedTextBgColorTransparent(boolean needTextBgColorTransparent) {
        this.needTextBgColorTransparent = needTextBgColorTransparent;
    }

    public boolean isShowPartTextView() {
        return showPartTextView;
    }

    public void setShowPartTextView(boolean showPartTextView) {
        this.showPartTextView = showPartTextView;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isShowTextSizeBar() {
        return showTextSizeBar;
    }

    public void setShowTextSizeBar(boolean showTextSizeBar) {
        this.showTextSizeBar = showTextSizeBar;
    }

    public boolean isKeywordFix() {
        return keywordFix;
    }

    public void setKeywordFix(boolean keywordFix) {
        this.keywordFix = keywordFix;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public boolean isShowTextColor() {
        return showTextColor;
    }

    public void setShowTextColor(boolean showTextColor) {
        this.showTextColor = showTextColor;
    }

    public boolean isShowTextBgColor() {
        return showTextBgColor;
    }

    public void setShowTextBgColor(boolean showTextBgColor) {
        this.showTextBgColor = showTextBgColor;
    }

    public boolean isShowTextDirection() {
        return showTextDirection;
    }

    public void setShowTextDirection(boolean showTextDirection) {
        this.showTextDirection = showTextDirection;
    }

    public boolean isShowTextStyle() {
        return showTextStyle;
    }

    public void setShowTextStyle(boolean showTextStyle) {
        this.showTextStyle = showTextStyle;
    }

    public boolean isShowKeywordFix() {
        return showKeywordFix;
    }

    public void setShowKeywordFix(boolean showKeywordFix) {
        this.showKeywordFix = showKeywordFix;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHintContent() {
        return hintContent;
    }

    public void setHintContent(String hintContent) {
        this.hintContent = hintContent;
    }

    public int getTextFont() {
        return textFont;
    }

    public void setTextFont(int textFont) {
        this.textFont = textFont;
    }

    public String getInputContent() {
        return inputContent;
    }

    public void setInputContent(String inputContent) {
        this.inputContent = inputContent;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextBgColor() {
        return textBgColor;
    }

    public void setTextBgColor(int textBgColor) {
        this.textBgColor = textBgColor;
    }

    public int getTextLine() {
        return textLine;
    }

    public void setTextLine(int textLine) {
        this.textLine = textLine;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    /**
     * Returns an empty string by default, not null, until setPrefix is called.
     */
    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
