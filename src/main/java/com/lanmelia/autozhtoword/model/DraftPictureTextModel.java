/*
 * Serializable picture-text draft that extends DraftBaseModel, so each draft also carries the
 * inherited draftId. It holds title and body text, cover and background image paths, a save time,
 * text layout numbers such as font, size, style, spacing, margins, direction and alphas,
 * page-number options, mode flags, a separate first-line style and a watermark block. Every field
 * is private behind a plain getter and setter pair; setters store the value without validation,
 * except setMultiBgImages, which copies. String fields start as empty strings and the list starts
 * empty, but setters accept null, and several watermark numbers start non-zero.
 */
package com.lanmelia.autozhtoword.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文草稿
 */

public class DraftPictureTextModel extends DraftBaseModel {

    /**
     * 图文标题
     */
    private String title = "";

    /**
     * 图文内容
     */
    private String content = "";

    /**
     * 背景封面
     */
    private String coverImagePath = "";

    /**
     * 保存时间
     */
    private long saveTime;

    /**
     * 文字字体
     */
    private int textFont;

    /**
     * 水印字体
     */
    private int waterTextFont;

    /**
     * 文字大小
     */
    private int textSize;

    /**
     * 文字样式
     */
    private int textStyle;

    /**
     * 文字行数
     */
    private int textLine;

    /**
     * 字间距
     */
    private int letterSpace;

    /**
     * 行间距
     */
    private int lineSpace;

    /**
     * 文字方向
     */
    private int textDirection;

    /**
     * 上边距
     */
    private int topSpace;

    /**
     * 下边距
     */
    private int bottomSpace;

    /**
     * 左右边距
     */
    private int leftRightSpace;

    /**
     * 文字区域背景透明度
     */
    private int bgAlpha;

    /**
     * 底部区域背景透明度
     */
    private int bgAlphaBottom;

    /**
     * 页号大小
     */
    private int pageTextSize;

    /**
     * 页号位置
     */
    private int pageTextPosition;

    /**
     * 是否开启页号
     */
    private boolean showPage = true;

    /**
     * 是否开启单页模式
     */
    private boolean singlePageMode;

    /**
     * 是否开启拼图模式
     */
    private boolean multiPicMode;

    //自定义水印 START

    private int layoutType = 1; // 1 短线 2 边框

    /**
     * Sticker text kept as one string; a new draft holds an empty string, and setStickerContent
     * may replace it with null.
     */
    private String stickerContent = "";

    /**
     * setMultiBgImages copies its input into a fresh ArrayList, yet getMultiBgImages hands out
     * this list itself, so edits through the getter change the draft while later edits to the list
     * passed to the setter do not.
     */
    private List<String> multiBgImages = new ArrayList<>();

    /**
     * 水印文字
     */
    private String waterMarkName = "";

    /**
     * 水印文字大小
     */
    private int waterMarkTextSize = 16;

    /**
     * 水印字体颜色
     */
    private int waterMarkTextColor;

    /**
     * 水印文字背景颜色
     */
    private int waterMarkTextBgColor;

    /**
     * 水印文字密度
     */
    private int waterMarkMiduSize = 100;

    /**
     * 水印文字间隔
     */
    private int waterMarkSpaceSize = 100;

    /**
     * 水印放置位置
     */
    private int waterMarkPositionSize = 0;

    /**
     * 水印是否为平铺
     */
    private boolean isWaterTiled = false;

    /**
     * 水印旋转角度
     */
    private int waterMarkRotationSize = 340;

    /**
     * 水印透明度
     */
    private int waterMarkAlphaSize = 3;

    /**
     * 水印缩放比例
     */
    private int waterMarkScaleSize = 8;

    //END 水印

    /**
     * 文字首行字体大小
     */
    private int firstTextSize;

    /**
     * 文字首行字间距
     */
    private int firstLetterSpace;

    /**
     * 文字首行行间隔
     */
    private int firstLineSpace;

    /**
     * 文字颜色
     */
    private int textColor;

    /**
     * 文字首行颜色
     */
    private int firstTextColor;

    /**
     * 背景路径
     */
    private String bgPath = "";

    /**
     * Returns the stored reference, an empty string for a new draft, and null only if setTitle was
     * given null.
     */
    public String getTitle() {
        return title;
    }

    /**
     * No trimming or length check is made; the value is stored as passed.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public int getLayoutType() {
        return layoutType;
    }

    /**
     * Accepts any int, so values beyond those named on the field are stored unchanged; a new draft
     * holds 1 until this is called.
     */
    public void setLayoutType(int pLayoutType) {
        layoutType = pLayoutType;
    }

    public String getStickerContent() {
        return stickerContent;
    }

    public void setStickerContent(String pStickerContent) {
        stickerContent = pStickerContent;
    }

    public String getContent() {
        return content;
    }

    /**
     * Stores the body text as passed; nothing here splits it into pages or lines.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    /**
     * Cover path is kept apart from bgPath and multiBgImages; none of these setters touches the
     * others.
     */
    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    /**
     * Returns 0 until setSaveTime is called, since the field has no initializer.
     */
    public long getSaveTime() {
        return saveTime;
    }

    /**
     * No clock is read here; the caller supplies the time value and its unit.
     */
    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public int getTextFont() {
        return textFont;
    }

    public void setTextFont(int textFont) {
        this.textFont = textFont;
    }

    public int getWaterTextFont() {
        return waterTextFont;
    }

    /**
     * Stored separately from textFont, so body text and watermark can use different fonts.
     */
    public void setWaterTextFont(int pWaterTextFont) {
        waterTextFont = pWaterTextFont;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Like the other layout numbers without an initializer, textSize starts at 0 and is stored
     * without a range check.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getTextLine() {
        return textLine;
    }

    public void setTextLine(int textLine) {
        this.textLine = textLine;
    }

    public int getLetterSpace() {
        return letterSpace;
    }

    public void setLetterSpace(int letterSpace) {
        this.letterSpace = letterSpace;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public int getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    public int getTopSpace() {
        return topSpace;
    }

    public void setTopSpace(int topSpace) {
        this.topSpace = topSpace;
    }

    public int getBottomSpace() {
        return bottomSpace;
    }

    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    public int getLeftRightSpace() {
        return leftRightSpace;
    }

    /**
     * One value serves both the left and right margins, while top and bottom each have their own
     * field.
     */
    public void setLeftRightSpace(int leftRightSpace) {
        this.leftRightSpace = leftRightSpace;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public int getBgAlphaBottom() {
        return bgAlphaBottom;
    }

    /**
     * Bottom-area alpha is independent of the text-area alpha in bgAlpha; both start at 0.
     */
    public void setBgAlphaBottom(int bgAlphaBottom) {
        this.bgAlphaBottom = bgAlphaBottom;
    }

    public int getPageTextSize() {
        return pageTextSize;
    }

    public void setPageTextSize(int pageTextSize) {
        this.pageTextSize = pageTextSize;
    }

    public int getPageTextPosition() {
        return pageTextPosition;
    }

    public void setPageTextPosition(int pageTextPosition) {
        this.pageTextPosition = pageTextPosition;
    }

    /**
     * True for a new draft, because showPage is the only flag in this class that starts true.
     */
    public boolean isShowPage() {
        return showPage;
    }

    public void setShowPage(boolean showPage) {
        this.showPage = showPage;
    }

    public boolean isSinglePageMode() {
        return singlePageMode;
    }

    public void setSinglePageMode(boolean singlePageMode) {
        this.singlePageMode = singlePageMode;
    }

    public boolean isMultiPicMode() {
        return multiPicMode;
    }

    /**
     * singlePageMode and multiPicMode are separate booleans; nothing in this class clears one when
     * the other is set, so both can be true together.
     */
    public void setMultiPicMode(boolean pMultiPicMode) {
        multiPicMode = pMultiPicMode;
    }

    public int getFirstTextSize() {
        return firstTextSize;
    }

    /**
     * First-line size, letter spacing, line spacing and color all start at 0 and are separate from
     * textSize, letterSpace, lineSpace and textColor, so the first line can be styled on its own.
     */
    public void setFirstTextSize(int pFirstTextSize) {
        firstTextSize = pFirstTextSize;
    }

    public int getFirstLetterSpace() {
        return firstLetterSpace;
    }

    public void setFirstLetterSpace(int pFirstLetterSpace) {
        firstLetterSpace = pFirstLetterSpace;
    }

    public int getFirstLineSpace() {
        return firstLineSpace;
    }

    public void setFirstLineSpace(int pFirstLineSpace) {
        firstLineSpace = pFirstLineSpace;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int pTextColor) {
        textColor = pTextColor;
    }

    public int getFirstTextColor() {
        return firstTextColor;
    }

    public void setFirstTextColor(int pFirstTextColor) {
        firstTextColor = pFirstTextColor;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String pBgPath) {
        bgPath = pBgPath;
    }

    /**
     * Returns the draft's own list, not a copy, so adding to it changes the draft.
     */
    public List<String> getMultiBgImages() {
        return multiBgImages;
    }

    /**
     * Copies the elements into a new ArrayList, so later changes to pMultiBgImages do not reach
     * the draft; passing null throws NullPointerException from the ArrayList constructor.
     */
    public void setMultiBgImages(List<String> pMultiBgImages) {
        multiBgImages = new ArrayList<>(pMultiBgImages);
    }

    public String getWaterMarkName() {
        return waterMarkName;
    }

    public void setWaterMarkName(String pWaterMarkName) {
        waterMarkName = pWaterMarkName;
    }

    /**
     * Returns 16 for a new draft.
     */
    public int getWaterMarkTextSize() {
        return waterMarkTextSize;
    }

    public void setWaterMarkTextSize(int pWaterMarkTextSize) {
        waterMarkTextSize = pWaterMarkTextSize;
    }

    public int getWaterMarkTextColor() {
        return waterMarkTextColor;
    }

    public void setWaterMarkTextColor(int pWaterMarkTextColor) {
        waterMarkTextColor = pWaterMarkTextColor;
    }

    public int getWaterMarkTextBgColor() {
        return waterMarkTextBgColor;
    }

    public void setWaterMarkTextBgColor(int pWaterMarkTextBgColor) {
        waterMarkTextBgColor = pWaterMarkTextBgColor;
    }

    /**
     * Returns 100 for a new draft; the setter stores any int, including 0 or negatives.
     */
    public int getWaterMarkMiduSize() {
        return waterMarkMiduSize;
    }

    public void setWaterMarkMiduSize(int pWaterMarkMiduSize) {
        waterMarkMiduSize = pWaterMarkMiduSize;
    }

    /**
     * Returns 100 for a new draft.
     */
    public int getWaterMarkSpaceSize() {
        return waterMarkSpaceSize;
    }

    public void setWaterMarkSpaceSize(int pWaterMarkSpaceSize) {
        waterMarkSpaceSize = pWaterMarkSpaceSize;
    }

    /**
     * Returns 0 for a new draft.
     */
    public int getWaterMarkPositionSize() {
        return waterMarkPositionSize;
    }

    public void setWaterMarkPositionSize(int pWaterMarkPositionSize) {
        waterMarkPositionSize = pWaterMarkPositionSize;
    }

    /**
     * False for a new draft; only setWaterTiled changes it.
     */
    public boolean isWaterTiled() {
        return isWaterTiled;
    }

    public void setWaterTiled(boolean pWaterTiled) {
        isWaterTiled = pWaterTiled;
    }

    public int getWaterMarkRotationSize() {
        return waterMarkRotationSize;
    }

    /**
     * Stored without wrapping, so 400 stays 400 rather than becoming 40; a new draft starts at
     * 340.
     */
    public void setWaterMarkRotationSize(int pWaterMarkRotationSize) {
        waterMarkRotationSize = pWaterMarkRotationSize;
    }

    /**
     * Returns 3 for a new draft.
     */
    public int getWaterMarkAlphaSize() {
        return waterMarkAlphaSize;
    }

    public void setWaterMarkAlphaSize(int pWaterMarkAlphaSize) {
        waterMarkAlphaSize = pWaterMarkAlphaSize;
    }

    /**
     * Returns 8 for a new draft.
     */
    public int getWaterMarkScaleSize() {
        return waterMarkScaleSize;
    }

    public void setWaterMarkScaleSize(int pWaterMarkScaleSize) {
        waterMarkScaleSize = pWaterMarkScaleSize;
    }
}
