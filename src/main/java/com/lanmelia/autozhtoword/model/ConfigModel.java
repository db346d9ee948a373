/*
 * Holds the app's remotely tunable settings as one serializable bean: feature and entrance
 * switches, ad switches and ad ids, version and update codes, media, guide and background
 * references, Baidu page addresses with optional JavaScript snippets, and numeric limits for voice
 * work, recording countdowns, credits and request retries. Every member is a private field with a
 * plain getter and setter; no method checks, derives or combines values, so any rule linking two
 * fields is enforced outside this class. A fresh instance starts from the field initializers, and
 * setters then overwrite fields one at a time in any order.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable with no serialVersionUID, so the runtime derives one from the class
 * structure. Adding, removing or retyping a field changes that id, and copies serialized before
 * the change then fail to read back with InvalidClassException. Java serialization of an instance
 * also succeeds only if every element in the banner and home-item lists is itself serializable.
 */
public class ConfigModel implements Serializable {
    /**
     * Boolean fields with no initializer start false, the same as the later ones written with an
     * explicit "= false", so a fresh instance has every switch off except where a true default is
     * assigned, and none is.
     */
    private boolean showCreditsEntrance;
    private boolean showCountDownTimeView;
    /**
     * String fields start as the empty string rather than null, so a fresh instance can be read
     * and compared without null checks. The setters store whatever they are given, including null,
     * so that guarantee lasts only until a setter runs.
     */
    private String fanqieNovelUrl="";
    private String fanqieVideoUrl="";
    private String qqGroupNumber="";
    private String wechatGroupQr="";
    private String wechatCustomerQr="";
    private String shareText="";
    private String agencyImage="";
    private String shareImage="";
    private String shareImageNew="";
    private String tweenDescImage="";
    private String vipRightsImage = "";
    private String announcementUrl="";
    private String tuXiaoChaoUrl="";
    private String miniWechatOriginId="";
    /**
     * This update version value is a String, while the version codes that follow are ints.
     * Comparing it with them means parsing it first, and nothing in this class keeps the two kinds
     * in step.
     */
    private String updateShowNewVersionCode="";
    /**
     * Int fields with no initializer start at 0, so a reader sees 0 for newVersionCode,
     * updateVersionCode and auditVersionCode until a setter assigns them.
     */
    private int newVersionCode;
    private int updateVersionCode;
    private int auditVersionCode;
    /**
     * These two audit strings sit beside the int auditVersionCode as separate fields; setting one
     * never updates the others.
     */
    private String auditVersionForAndroid="";
    private String auditVersionStr="";
    private String updateContent="";
    private String cooperationChannel = "";
    /**
     * Each instance builds its own empty ArrayList here, because field initializers run on every
     * construction, so two configs never share a default list and iterating a fresh one visits
     * nothing.
     */
    private List<BannerModel> homeBanners = new ArrayList<>();
    private List<BannerModel> mineBanners = new ArrayList<>();
    private boolean showWeltTeach;
    private boolean showWeltTween;
    private String entranceDialogUrl="";
    private String vipQuitDialogUrl="";
    private String vipQuitDialogUrl2="";
    private String inviteTipTitle="";
    private String inviteTipContent="";
    /**
     * The int force-update code and the forceUpdate boolean are independent fields; neither setter
     * touches the other, so both have to be set to move them together.
     */
    private int androidForceUpdateCode;
    private boolean forceUpdate;
    private String vipQuitDialogLeftContent="";
    private String vipQuitDialogRightContent="";
    /**
     * openAd and the three per-format switches below are stored separately, and this class never
     * combines them; a format flag set to true stays true even while openAd is false.
     */
    private boolean openAd = false;
    private boolean showTextToImage;
    private int vipTiYanTime;
    private String praseTip="";
    private String androidVipStr="";
    private String androidVipCreditsStr="";
    private String androidUpdateUrl="";
    private boolean  showVipQuitDialog;
    private boolean showMiniEntrance;
    private boolean openScreenAd = false;
    private boolean openVideoAward = false;
    private boolean openInsertAd = false;
    /**
     * The ad id strings default to empty, so a fresh instance carries no id even if one of the
     * matching open flags is later turned on.
     */
    private String screenAdId="";
    private String videoAwardId="";
    private String insertAdId="";
    /**
     * showTxgStyle is an int rather than a flag and starts at 0, so it can carry more than two
     * states; this class puts no bound on its range.
     */
    private int showTxgStyle;
    private boolean showInviteDialog;
    private boolean useNewPayStyle;
    private boolean showVipMusicView;
    private boolean showNewTextToVoiceView;

    private boolean showCourse;
    private boolean openWechatMiniQR = false;
    private boolean weltEntranceNeedVip = false;
    private boolean showEntranceDialog;
    private String defaultScrollOutBg="";
    private String teachGuideScrollLongPictureCover="";
    private String teachGuideScrollLongPictureVideo="";
    private String defaultScrollLongPictureBg="";
    private String defaultScrollInBg="";
    private String defaultPictureBg="";
    private String defaultChatBg="";
    private String defaultMarketOutBg="";
    private String defaultMarketInBg="";
    private String defaultLivePhotoPath="";
    private String wechatMiniOriginId="";
    private String wechatMiniPath = "";
    private String miniEntranceName="";
    private String teachGuideTextToPicCover = "";
    private String teachGuideTextToPicVideo = "";
    private String teachGuideTextToScrollCover = "";
    private String teachGuideTextToScrollVideo = "";
    private String teachGuideTextToMarketCover = "";
    private String teachGuideTextToMarketVideo = "";
    private String teachGuideTextToChatCover = "";
    private String teachGuideTextToChatVideo = "";
    private String teachGuideTextToLiveCover = "";
    private String teachGuideTextToLiveVideo = "";
    private String teachGuideMixtureVideoCover = "";
    private String teachGuideMixtureVideoVideo = "";
    private String teachGuideMixtureVideoAgainCover = "";
    private String teachGuideMixtureVideoAgainVideo = "";
    private String createCashUrl="";
    private String homeTopTitleDesc="";
    private String flagScrollLongPictureVideoTeachUrl="";
    private String flagMixtureVideoTeachUrl="";
    private String flagMixtureVideoAgainTeachUrl ="";
    private String flagChatTeachUrl="";
    private String flagMarketTeachUrl="";
    private String flagLiveTeachUrl="";
    /**
     * Numeric defaults stay in place whenever no setter runs for them: 10 for
     * voiceWechatMaxThread, 10000 for voiceMaxSize, 4 for voicePartSize and 1 for loopFrameCount.
     * A source that omits these values therefore leaves these numbers rather than 0.
     */
    private int voiceWechatMaxThread = 10;
    private int voiceMaxSize=10000;
    private int voicePartSize=4;
    private int loopFrameCount=1;
    private boolean showExperimentItem = false;
    private boolean needMixtureVoiceXiaoChen = false;
    private boolean kefuUseWechat = false;
    private boolean kefuUseWechatMini = false;
    /**
     * The field carries an "is" prefix while its accessors are isCountDownPhoneBrand() and
     * setCountDownPhoneBrand(), so the bean property is countDownPhoneBrand. A mapper that binds
     * by field name uses isCountDownPhoneBrand as the key, one that binds through accessors uses
     * countDownPhoneBrand, and renaming either side changes which key matches.
     */
    private boolean isCountDownPhoneBrand;
    /**
     * Two countdown lengths are kept, 3 by default and 5 for the specified case, next to a phone
     * brand string that defaults to empty. This class never chooses between the two lengths.
     */
    private int recordCountDownTimeDefault = 3;
    private int recordCountDownTimeSpecified = 5;
    private String recordCountDownPhoneBrand="";
    private boolean recordScreenWith1080x1920;
    private String creditsVipTip = "";
    private int creditsTextNumber = 9;
    /**
     * These four Baidu address fields are the only strings here that start non-empty, so a reader
     * gets a usable address even when no setter has run; a setter can still replace one with an
     * empty string or null.
     */
    private String baiduLoginUrl = "https://wappass.baidu.com/passport/?login";
    private String baiduPictureCreateUrl = "https://m.baidu.com/sf/vsearch/image/front/wise/aigc";
    private String baiduPictureEditUrl = "https://m.baidu.com/sf/vsearch/image/front/edit";
    private String baiduPictureDownUrl = "https://image.baidu.com/search/down";
    private boolean baiduPictureNeedVip;
    private boolean baiduPictureDownloadNeedVip;
    /**
     * Both JavaScript snippet strings start empty, so until one is set there is no script text to
     * supply.
     */
    private String baiduPictureLoginHideJs = "";
    private String baiduPictureCreateHideJs = "";
    /**
     * Declared as ArrayList rather than List, unlike the banner lists above, so their setters
     * accept only an ArrayList or null.
     */
    private ArrayList<HomeItemChildModel> homeCaseList = new ArrayList<>();
    private ArrayList<HomeItemChildModel> mediaPictureList = new ArrayList<>();
    private boolean showMusicDownloadEntrance;
    private boolean showBaiduPictureEditEntrance;
    private boolean showBaiduPictureCreateEntrance;
    private boolean showBaiduMediaToolPictureEntrance;
    private boolean showBaiduPictureCreateInGoodUse;
    private boolean firstStayPictureUseNewMethod;
    private boolean needCropSizeWithRatioVideo;
    private boolean showTextToVoiceXiaoChenVoices;
    private boolean showMixtureXiaoChenVoices;
    private boolean showMarketXiaoChenVoices;
    private boolean showWechatXiaoChenVoices;
    private boolean showTextToVoiceXunJieVoices;
    private boolean showMixtureXunJieVoices;
    private boolean showMarketXunJieVoices;
    private boolean showWechatXunJieVoices;
    /**
     * Retry starts switched off, with a count of 2 already stored; the two are separate fields,
     * and setting the count does not switch retry on.
     */
    private boolean  openRetryHttpRequest = false;
    private int retryHttpRequestTimes=2;

    /**
     * Every getter in this class returns the field as it is, and every setter assigns its argument
     * with no check, conversion or copy. The same pattern runs through all the accessors that
     * follow.
     */
    public String getFlagScrollLongPictureVideoTeachUrl() {
        return flagScrollLongPictureVideoTeachUrl;
    }

    public void setFlagScrollLongPictureVideoTeachUrl(String flagScrollLongPictureVideoTeachUrl) {
        this.flagScrollLongPictureVideoTeachUrl = flagScrollLongPictureVideoTeachUrl;
    }

    public String getTeachGuideScrollLongPictureCover() {
        return teachGuideScrollLongPictureCover;
    }

    public void setTeachGuideScrollLongPictureCover(String teachGuideScrollLongPictureCover) {
        this.teachGuideScrollLongPictureCover = teachGuideScrollLongPictureCover;
    }

    public String getTeachGuideScrollLongPictureVideo() {
        return teachGuideScrollLongPictureVideo;
    }

    public void setTeachGuideScrollLongPictureVideo(String teachGuideScrollLongPictureVideo) {
        this.teachGuideScrollLongPictureVideo = teachGuideScrollLongPictureVideo;
    }

    public String getDefaultScrollLongPictureBg() {
        return defaultScrollLongPictureBg;
    }

    public void setDefaultScrollLongPictureBg(String defaultScrollLongPictureBg) {
        this.defaultScrollLongPictureBg = defaultScrollLongPictureBg;
    }

    /**
     * Stored apart from kefuUseWechat; both can be true at once, and this class gives neither
     * priority.
     */
    public boolean isKefuUseWechatMini() {
        return kefuUseWechatMini;
    }

    public void setKefuUseWechatMini(boolean kefuUseWechatMini) {
        this.kefuUseWechatMini = kefuUseWechatMini;
    }

    public boolean isOpenRetryHttpRequest() {
        return openRetryHttpRequest;
    }

    public void setOpenRetryHttpRequest(boolean openRetryHttpRequest) {
        this.openRetryHttpRequest = openRetryHttpRequest;
    }

    /**
     * Returns the stored count as is, 2 unless a setter has changed it, whether or not
     * isOpenRetryHttpRequest() is true.
     */
    public int getRetryHttpRequestTimes() {
        return retryHttpRequestTimes;
    }

    /**
     * No range check: zero or a negative count is stored as given, and any bounding is left to the
     * code that reads it.
     */
    public void setRetryHttpRequestTimes(int retryHttpRequestTimes) {
        this.retryHttpRequestTimes = retryHttpRequestTimes;
    }

    public boolean isShowCreditsEntrance() {
        return showCreditsEntrance;
    }

    public void setShowCreditsEntrance(boolean showCreditsEntrance) {
        this.showCreditsEntrance = showCreditsEntrance;
    }

    public boolean isShowCountDownTimeView() {
        return showCountDownTimeView;
    }

    public void setShowCountDownTimeView(boolean showCountDownTimeView) {
        this.showCountDownTimeView = showCountDownTimeView;
    }

    /**
     * Starts false because the field has no initializer; no width or height values are stored
     * anywhere in this class.
     */
    public boolean isRecordScreenWith1080x1920() {
        return recordScreenWith1080x1920;
    }

    public void setRecordScreenWith1080x1920(boolean recordScreenWith1080x1920) {
        this.recordScreenWith1080x1920 = recordScreenWith1080x1920;
    }

    /**
     * The eight XiaoChen and XunJie voice switches below all start false and are independent, so
     * turning one on changes none of the others.
     */
    public boolean isShowTextToVoiceXiaoChenVoices() {
        return showTextToVoiceXiaoChenVoices;
    }

    public void setShowTextToVoiceXiaoChenVoices(boolean showTextToVoiceXiaoChenVoices) {
        this.showTextToVoiceXiaoChenVoices = showTextToVoiceXiaoChenVoices;
    }

    public boolean isShowMixtureXiaoChenVoices() {
        return showMixtureXiaoChenVoices;
    }

    public void setShowMixtureXiaoChenVoices(boolean showMixtureXiaoChenVoices) {
        this.showMixtureXiaoChenVoices = showMixtureXiaoChenVoices;
    }

    public boolean isShowMarketXiaoChenVoices() {
        return showMarketXiaoChenVoices;
    }

    public void setShowMarketXiaoChenVoices(boolean showMarketXiaoChenVoices) {
        this.showMarketXiaoChenVoices = showMarketXiaoChenVoices;
    }

    public boolean isShowWechatXiaoChenVoices() {
        return showWechatXiaoChenVoices;
    }

    public void setShowWechatXiaoChenVoices(boolean showWechatXiaoChenVoices) {
        this.showWechatXiaoChenVoices = showWechatXiaoChenVoices;
    }

    public boolean isShowTextToVoiceXunJieVoices() {
        return showTextToVoiceXunJieVoices;
    }

    public void setShowTextToVoiceXunJieVoices(boolean showTextToVoiceXunJieVoices) {
        this.showTextToVoiceXunJieVoices = showTextToVoiceXunJieVoices;
    }

    public boolean isShowMixtureXunJieVoices() {
        return showMixtureXunJieVoices;
    }

    public void setShowMixtureXunJieVoices(boolean showMixtureXunJieVoices) {
        this.showMixtureXunJieVoices = showMixtureXunJieVoices;
    }

    public boolean isShowMarketXunJieVoices() {
        return showMarketXunJieVoices;
    }

    public void setShowMarketXunJieVoices(boolean showMarketXunJieVoices) {
        this.showMarketXunJieVoices = showMarketXunJieVoices;
    }

    public boolean isShowWechatXunJieVoices() {
        return showWechatXunJieVoices;
    }

    public void setShowWechatXunJieVoices(boolean showWechatXunJieVoices) {
        this.showWechatXunJieVoices = showWechatXunJieVoices;
    }

    /**
     * Returns 9 until set; the setter below accepts any int, including 0 or a negative number.
     */
    public int getCreditsTextNumber() {
        return creditsTextNumber;
    }

    public void setCreditsTextNumber(int creditsTextNumber) {
        this.creditsTextNumber = creditsTextNumber;
    }

    public String getCreditsVipTip() {
        return creditsVipTip;
    }

    public void setCreditsVipTip(String creditsVipTip) {
        this.creditsVipTip = creditsVipTip;
    }

    /**
     * Reads the field isCountDownPhoneBrand; the getter name matches the field name, but the
     * setter name drops the "is".
     */
    public boolean isCountDownPhoneBrand() {
        return isCountDownPhoneBrand;
    }

    /**
     * Assigns without "this." because the parameter name countDownPhoneBrand differs from the
     * field name, so the bare isCountDownPhoneBrand refers to the field.
     */
    public void setCountDownPhoneBrand(boolean countDownPhoneBrand) {
        isCountDownPhoneBrand = countDownPhoneBrand;
    }

    public String getRecordCountDownPhoneBrand() {
        return recordCountDownPhoneBrand;
    }

    public void setRecordCountDownPhoneBrand(String recordCountDownPhoneBrand) {
        this.recordCountDownPhoneBrand = recordCountDownPhoneBrand;
    }

    /**
     * Returns 3 until set; callers pick between this and the specified length below on their own.
     */
    public int getRecordCountDownTimeDefault() {
        return recordCountDownTimeDefault;
    }

    public void setRecordCountDownTimeDefault(int recordCountDownTimeDefault) {
        this.recordCountDownTimeDefault = recordCountDownTimeDefault;
    }

    /**
     * Returns 5 until set; nothing here orders it against the default length, so it may end up
     * smaller than that value.
     */
    public int getRecordCountDownTimeSpecified() {
        return recordCountDownTimeSpecified;
    }

    public void setRecordCountDownTimeSpecified(int recordCountDownTimeSpecified) {
        this.recordCountDownTimeSpecified = recordCountDownTimeSpecified;
    }

    public String getAndroidVipCreditsStr() {
        return androidVipCreditsStr;
    }

    public void setAndroidVipCreditsStr(String androidVipCreditsStr) {
        this.androidVipCreditsStr = androidVipCreditsStr;
    }

    public boolean isFirstStayPictureUseNewMethod() {
        return firstStayPictureUseNewMethod;
    }

    public void setFirstStayPictureUseNewMethod(boolean firstStayPictureUseNewMethod) {
        this.firstStayPictureUseNewMethod = firstStayPictureUseNewMethod;
    }

    public boolean isNeedCropSizeWithRatioVideo() {
        return needCropSizeWithRatioVideo;
    }

    public void setNeedCropSizeWithRatioVideo(boolean needCropSizeWithRatioVideo) {
        this.needCropSizeWithRatioVideo = needCropSizeWithRatioVideo;
    }

    public boolean isShowBaiduPictureCreateInGoodUse() {
        return showBaiduPictureCreateInGoodUse;
    }

    public void setShowBaiduPictureCreateInGoodUse(boolean showBaiduPictureCreateInGoodUse) {
        this.showBaiduPictureCreateInGoodUse = showBaiduPictureCreateInGoodUse;
    }

    /**
     * Starts false and is stored apart from baiduPictureNeedVip, so the download requirement and
     * the general picture requirement can differ.
     */
    public boolean isBaiduPictureDownloadNeedVip() {
        return baiduPictureDownloadNeedVip;
    }

    public void setBaiduPictureDownloadNeedVip(boolean baiduPictureDownloadNeedVip) {
        this.baiduPictureDownloadNeedVip = baiduPictureDownloadNeedVip;
    }

    public boolean isShowBaiduMediaToolPictureEntrance() {
        return showBaiduMediaToolPictureEntrance;
    }

    public void setShowBaiduMediaToolPictureEntrance(boolean showBaiduMediaToolPictureEntrance) {
        this.showBaiduMediaToolPictureEntrance = showBaiduMediaToolPictureEntrance;
    }

    public boolean isShowBaiduPictureCreateEntrance() {
        return showBaiduPictureCreateEntrance;
    }

    public void setShowBaiduPictureCreateEntrance(boolean showBaiduPictureCreateEntrance) {
        this.showBaiduPictureCreateEntrance = showBaiduPictureCreateEntrance;
    }

    public boolean isShowBaiduPictureEditEntrance() {
        return showBaiduPictureEditEntrance;
    }

    public void setShowBaiduPictureEditEntrance(boolean showBaiduPictureEditEntrance) {
        this.showBaiduPictureEditEntrance = showBaiduPictureEditEntrance;
    }

    public boolean isShowMusicDownloadEntrance() {
        return showMusicDownloadEntrance;
    }

    public void setShowMusicDownloadEntrance(boolean showMusicDownloadEntrance) {
        this.showMusicDownloadEntrance = showMusicDownloadEntrance;
    }

    /**
     * Returns the live list rather than a copy, so adding to or clearing the result changes this
     * config directly.
     */
    public ArrayList<HomeItemChildModel> getMediaPictureList() {
        return mediaPictureList;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here. Passing null replaces the empty default, and the getter then returns null.
     */
    public void setMediaPictureList(ArrayList<HomeItemChildModel> mediaPictureList) {
        this.mediaPictureList = mediaPictureList;
    }

    /**
     * Returns the built-in default address until setBaiduLoginUrl runs.
     */
    public String getBaiduLoginUrl() {
        return baiduLoginUrl;
    }

    /**
     * Overwrites the default address; passing an empty string or null removes it, because no
     * fallback to the initial value exists.
     */
    public void setBaiduLoginUrl(String baiduLoginUrl) {
        this.baiduLoginUrl = baiduLoginUrl;
    }

    /**
     * Returns an empty string until a script is set, since the field starts empty rather than
     * null.
     */
    public String getBaiduPictureCreateHideJs() {
        return baiduPictureCreateHideJs;
    }

    public void setBaiduPictureCreateHideJs(String baiduPictureCreateHideJs) {
        this.baiduPictureCreateHideJs = baiduPictureCreateHideJs;
    }

    public String getBaiduPictureLoginHideJs() {
        return baiduPictureLoginHideJs;
    }

    public void setBaiduPictureLoginHideJs(String baiduPictureLoginHideJs) {
        this.baiduPictureLoginHideJs = baiduPictureLoginHideJs;
    }

    public boolean isBaiduPictureNeedVip() {
        return baiduPictureNeedVip;
    }

    public void setBaiduPictureNeedVip(boolean baiduPictureNeedVip) {
        this.baiduPictureNeedVip = baiduPictureNeedVip;
    }

    /**
     * Returns the built-in edit address until a setter replaces it; the create, edit, download and
     * login addresses are each stored separately.
     */
    public String getBaiduPictureEditUrl() {
        return baiduPictureEditUrl;
    }

    public void setBaiduPictureEditUrl(String baiduPictureEditUrl) {
        this.baiduPictureEditUrl = baiduPictureEditUrl;
    }

    public String getBaiduPictureDownUrl() {
        return baiduPictureDownUrl;
    }

    public void setBaiduPictureDownUrl(String baiduPictureDownUrl) {
        this.baiduPictureDownUrl = baiduPictureDownUrl;
    }

    public String getBaiduPictureCreateUrl() {
        return baiduPictureCreateUrl;
    }

    public void setBaiduPictureCreateUrl(String baiduPictureCreateUrl) {
        this.baiduPictureCreateUrl = baiduPictureCreateUrl;
    }

    public boolean isKefuUseWechat() {
        return kefuUseWechat;
    }

    public void setKefuUseWechat(boolean kefuUseWechat) {
        this.kefuUseWechat = kefuUseWechat;
    }

    /**
     * Returns 1 until set; the setter accepts 0 or negatives unchanged.
     */
    public int getLoopFrameCount() {
        return loopFrameCount;
    }

    public void setLoopFrameCount(int loopFrameCount) {
        this.loopFrameCount = loopFrameCount;
    }

    /**
     * Returns 10 unless a setter changed it; the value is a plain int, and this class creates no
     * threads.
     */
    public int getVoiceWechatMaxThread() {
        return voiceWechatMaxThread;
    }

    public void setVoiceWechatMaxThread(int voiceWechatMaxThread) {
        this.voiceWechatMaxThread = voiceWechatMaxThread;
    }

    public boolean isNeedMixtureVoiceXiaoChen() {
        return needMixtureVoiceXiaoChen;
    }

    public void setNeedMixtureVoiceXiaoChen(boolean needMixtureVoiceXiaoChen) {
        this.needMixtureVoiceXiaoChen = needMixtureVoiceXiaoChen;
    }

    public boolean isShowExperimentItem() {
        return showExperimentItem;
    }

    public void setShowExperimentItem(boolean showExperimentItem) {
        this.showExperimentItem = showExperimentItem;
    }

    /**
     * Returns 4 until set; this class never relates this number to voiceMaxSize.
     */
    public int getVoicePartSize() {
        return voicePartSize;
    }

    public void setVoicePartSize(int voicePartSize) {
        this.voicePartSize = voicePartSize;
    }

    /**
     * Returns 10000 until set; no unit is attached to the number in this class.
     */
    public int getVoiceMaxSize() {
        return voiceMaxSize;
    }

    public void setVoiceMaxSize(int voiceMaxSize) {
        this.voiceMaxSize = voiceMaxSize;
    }

    /**
     * Hands out the stored ArrayList itself, so a caller that sorts or filters it in place alters
     * what later readers of this config see.
     */
    public ArrayList<HomeItemChildModel> getHomeCaseList() {
        return homeCaseList;
    }

    /**
     * Keeps the reference it is given; null is accepted and replaces the empty default list.
     */
    public void setHomeCaseList(ArrayList<HomeItemChildModel> homeCaseList) {
        this.homeCaseList = homeCaseList;
    }

    public String getFlagMixtureVideoTeachUrl() {
        return flagMixtureVideoTeachUrl;
    }

    public void setFlagMixtureVideoTeachUrl(String flagMixtureVideoTeachUrl) {
        this.flagMixtureVideoTeachUrl = flagMixtureVideoTeachUrl;
    }

    /**
     * The field declaration puts a space before "=", but it starts empty like the other guide
     * address strings.
     */
    public String getFlagMixtureVideoAgainTeachUrl() {
        return flagMixtureVideoAgainTeachUrl;
    }

    public void setFlagMixtureVideoAgainTeachUrl(String flagMixtureVideoAgainTeachUrl) {
        this.flagMixtureVideoAgainTeachUrl = flagMixtureVideoAgainTeachUrl;
    }

    public String getFlagChatTeachUrl() {
        return flagChatTeachUrl;
    }

    public void setFlagChatTeachUrl(String flagChatTeachUrl) {
        this.flagChatTeachUrl = flagChatTeachUrl;
    }

    public String getFlagMarketTeachUrl() {
        return flagMarketTeachUrl;
    }

    public void setFlagMarketTeachUrl(String flagMarketTeachUrl) {
        this.flagMarketTeachUrl = flagMarketTeachUrl;
    }

    public String getFlagLiveTeachUrl() {
        return flagLiveTeachUrl;
    }

    public void setFlagLiveTeachUrl(String flagLiveTeachUrl) {
        this.flagLiveTeachUrl = flagLiveTeachUrl;
    }

    public String getTeachGuideMixtureVideoCover() {
        return teachGuideMixtureVideoCover;
    }

    public void setTeachGuideMixtureVideoCover(String teachGuideMixtureVideoCover) {
        this.teachGuideMixtureVideoCover = teachGuideMixtureVideoCover;
    }

    public String getTeachGuideMixtureVideoVideo() {
        return teachGuideMixtureVideoVideo;
    }

    public void setTeachGuideMixtureVideoVideo(String teachGuideMixtureVideoVideo) {
        this.teachGuideMixtureVideoVideo = teachGuideMixtureVideoVideo;
    }

    public String getTeachGuideMixtureVideoAgainCover() {
        return teachGuideMixtureVideoAgainCover;
    }

    public void setTeachGuideMixtureVideoAgainCover(String teachGuideMixtureVideoAgainCover) {
        this.teachGuideMixtureVideoAgainCover = teachGuideMixtureVideoAgainCover;
    }

    public String getTeachGuideMixtureVideoAgainVideo() {
        return teachGuideMixtureVideoAgainVideo;
    }

    public void setTeachGuideMixtureVideoAgainVideo(String teachGuideMixtureVideoAgainVideo) {
        this.teachGuideMixtureVideoAgainVideo = teachGuideMixtureVideoAgainVideo;
    }

    public String getHomeTopTitleDesc() {
        return homeTopTitleDesc;
    }

    public void setHomeTopTitleDesc(String homeTopTitleDesc) {
        this.homeTopTitleDesc = homeTopTitleDesc;
    }

    public String getCreateCashUrl() {
        return createCashUrl;
    }

    public void setCreateCashUrl(String createCashUrl) {
        this.createCashUrl = createCashUrl;
    }

    public String getTeachGuideTextToLiveCover() {
        return teachGuideTextToLiveCover;
    }

    public void setTeachGuideTextToLiveCover(String teachGuideTextToLiveCover) {
        this.teachGuideTextToLiveCover = teachGuideTextToLiveCover;
    }

    public String getTeachGuideTextToLiveVideo() {
        return teachGuideTextToLiveVideo;
    }

    public void setTeachGuideTextToLiveVideo(String teachGuideTextToLiveVideo) {
        this.teachGuideTextToLiveVideo = teachGuideTextToLiveVideo;
    }

    /**
     * Starts empty; this class never checks that the value names an existing path.
     */
    public String getDefaultLivePhotoPath() {
        return defaultLivePhotoPath;
    }

    public void setDefaultLivePhotoPath(String defaultLivePhotoPath) {
        this.defaultLivePhotoPath = defaultLivePhotoPath;
    }

    public String getTeachGuideTextToPicCover() {
        return teachGuideTextToPicCover;
    }

    public void setTeachGuideTextToPicCover(String teachGuideTextToPicCover) {
        this.teachGuideTextToPicCover = teachGuideTextToPicCover;
    }

    public String getTeachGuideTextToPicVideo() {
        return teachGuideTextToPicVideo;
    }

    public void setTeachGuideTextToPicVideo(String teachGuideTextToPicVideo) {
        this.teachGuideTextToPicVideo = teachGuideTextToPicVideo;
    }

    public String getTeachGuideTextToScrollCover() {
        return teachGuideTextToScrollCover;
    }

    public void setTeachGuideTextToScrollCover(String teachGuideTextToScrollCover) {
        this.teachGuideTextToScrollCover = teachGuideTextToScrollCover;
    }

    public String getTeachGuideTextToScrollVideo() {
        return teachGuideTextToScrollVideo;
    }

    public void setTeachGuideTextToScrollVideo(String teachGuideTextToScrollVideo) {
        this.teachGuideTextToScrollVideo = teachGuideTextToScrollVideo;
    }

    public String getTeachGuideTextToMarketCover() {
        return teachGuideTextToMarketCover;
    }

    public void setTeachGuideTextToMarketCover(String teachGuideTextToMarketCover) {
        this.teachGuideTextToMarketCover = teachGuideTextToMarketCover;
    }

    public String getTeachGuideTextToMarketVideo() {
        return teachGuideTextToMarketVideo;
    }

    public void setTeachGuideTextToMarketVideo(String teachGuideTextToMarketVideo) {
        this.teachGuideTextToMarketVideo = teachGuideTextToMarketVideo;
    }

    public String getTeachGuideTextToChatCover() {
        return teachGuideTextToChatCover;
    }

    public void setTeachGuideTextToChatCover(String teachGuideTextToChatCover) {
        this.teachGuideTextToChatCover = teachGuideTextToChatCover;
    }

    public String getTeachGuideTextToChatVideo() {
        return teachGuideTextToChatVideo;
    }

    public void setTeachGuideTextToChatVideo(String teachGuideTextToChatVideo) {
        this.teachGuideTextToChatVideo = teachGuideTextToChatVideo;
    }

    public boolean isShowInviteDialog() {
        return showInviteDialog;
    }

    public void setShowInviteDialog(boolean showInviteDialog) {
        this.showInviteDialog = showInviteDialog;
    }

    public boolean isShowMiniEntrance() {
        return showMiniEntrance;
    }

    public void setShowMiniEntrance(boolean showMiniEntrance) {
        this.showMiniEntrance = showMiniEntrance;
    }

    public String getWechatMiniOriginId() {
        return wechatMiniOriginId;
    }

    public void setWechatMiniOriginId(String wechatMiniOriginId) {
        this.wechatMiniOriginId = wechatMiniOriginId;
    }

    /**
     * Starts empty; it is independent of wechatMiniOriginId, so the two can be set separately or
     * left partly filled.
     */
    public String getWechatMiniPath() {
        return wechatMiniPath;
    }

    public void setWechatMiniPath(String wechatMiniPath) {
        this.wechatMiniPath = wechatMiniPath;
    }

    public String getMiniEntranceName() {
        return miniEntranceName;
    }

    public void setMiniEntranceName(String miniEntranceName) {
        this.miniEntranceName = miniEntranceName;
    }

    public String getDefaultMarketOutBg() {
        return defaultMarketOutBg;
    }

    public void setDefaultMarketOutBg(String defaultMarketOutBg) {
        this.defaultMarketOutBg = defaultMarketOutBg;
    }

    public String getDefaultMarketInBg() {
        return defaultMarketInBg;
    }

    public void setDefaultMarketInBg(String defaultMarketInBg) {
        this.defaultMarketInBg = defaultMarketInBg;
    }

    public String getDefaultScrollOutBg() {
        return defaultScrollOutBg;
    }

    public void setDefaultScrollOutBg(String defaultScrollOutBg) {
        this.defaultScrollOutBg = defaultScrollOutBg;
    }

    public String getDefaultScrollInBg() {
        return defaultScrollInBg;
    }

    public void setDefaultScrollInBg(String defaultScrollInBg) {
        this.defaultScrollInBg = defaultScrollInBg;
    }

    public String getDefaultPictureBg() {
        return defaultPictureBg;
    }

    public void setDefaultPictureBg(String defaultPictureBg) {
        this.defaultPictureBg = defaultPictureBg;
    }

    public String getDefaultChatBg() {
        return defaultChatBg;
    }

    public void setDefaultChatBg(String defaultChatBg) {
        this.defaultChatBg = defaultChatBg;
    }

    public boolean isWeltEntranceNeedVip() {
        return weltEntranceNeedVip;
    }

    public void setWeltEntranceNeedVip(boolean weltEntranceNeedVip) {
        this.weltEntranceNeedVip = weltEntranceNeedVip;
    }

    public boolean isOpenWechatMiniQR() {
        return openWechatMiniQR;
    }

    public void setOpenWechatMiniQR(boolean openWechatMiniQR) {
        this.openWechatMiniQR = openWechatMiniQR;
    }

    /**
     * The per-format open flags start false through their explicit initializers, the same value an
     * uninitialized boolean gets.
     */
    public boolean isOpenInsertAd() {
        return openInsertAd;
    }

    public void setOpenInsertAd(boolean openInsertAd) {
        this.openInsertAd = openInsertAd;
    }

    /**
     * Ad id strings come back empty until set, so callers that test for an empty id can tell an
     * unset id apart.
     */
    public String getScreenAdId() {
        return screenAdId;
    }

    public void setScreenAdId(String screenAdId) {
        this.screenAdId = screenAdId;
    }

    public String getVideoAwardId() {
        return videoAwardId;
    }

    public void setVideoAwardId(String videoAwardId) {
        this.videoAwardId = videoAwardId;
    }

    public String getInsertAdId() {
        return insertAdId;
    }

    public void setInsertAdId(String insertAdId) {
        this.insertAdId = insertAdId;
    }

    public boolean isOpenScreenAd() {
        return openScreenAd;
    }

    public void setOpenScreenAd(boolean openScreenAd) {
        this.openScreenAd = openScreenAd;
    }

    public boolean isOpenVideoAward() {
        return openVideoAward;
    }

    public void setOpenVideoAward(boolean openVideoAward) {
        this.openVideoAward = openVideoAward;
    }

    public String getAndroidUpdateUrl() {
        return androidUpdateUrl;
    }

    public void setAndroidUpdateUrl(String androidUpdateUrl) {
        this.androidUpdateUrl = androidUpdateUrl;
    }

    public String getAndroidVipStr() {
        return androidVipStr;
    }

    public void setAndroidVipStr(String androidVipStr) {
        this.androidVipStr = androidVipStr;
    }

    public String getPraseTip() {
        return praseTip;
    }

    public void setPraseTip(String praseTip) {
        this.praseTip = praseTip;
    }

    public boolean isOpenAd() {
        return openAd;
    }

    public void setOpenAd(boolean openAd) {
        this.openAd = openAd;
    }

    /**
     * Returns 0 until set, because the int field has no initializer.
     */
    public int getVipTiYanTime() {
        return vipTiYanTime;
    }

    public void setVipTiYanTime(int vipTiYanTime) {
        this.vipTiYanTime = vipTiYanTime;
    }

    public String getVipQuitDialogLeftContent() {
        return vipQuitDialogLeftContent;
    }

    public void setVipQuitDialogLeftContent(String vipQuitDialogLeftContent) {
        this.vipQuitDialogLeftContent = vipQuitDialogLeftContent;
    }

    public String getVipQuitDialogRightContent() {
        return vipQuitDialogRightContent;
    }

    public void setVipQuitDialogRightContent(String vipQuitDialogRightContent) {
        this.vipQuitDialogRightContent = vipQuitDialogRightContent;
    }

    public String getVipQuitDialogUrl2() {
        return vipQuitDialogUrl2;
    }

    public void setVipQuitDialogUrl2(String vipQuitDialogUrl2) {
        this.vipQuitDialogUrl2 = vipQuitDialogUrl2;
    }

    public String getInviteTipTitle() {
        return inviteTipTitle;
    }

    public void setInviteTipTitle(String inviteTipTitle) {
        this.inviteTipTitle = inviteTipTitle;
    }

    public String getInviteTipContent() {
        return inviteTipContent;
    }

    public void setInviteTipContent(String inviteTipContent) {
        this.inviteTipContent = inviteTipContent;
    }

    public boolean isShowTextToImage() {
        return showTextToImage;
    }

    public void setShowTextToImage(boolean showTextToImage) {
        this.showTextToImage = showTextToImage;
    }

    /**
     * The show flag and the two dialog address strings are separate; turning this on does not
     * require either address to be non-empty.
     */
    public boolean isShowVipQuitDialog() {
        return showVipQuitDialog;
    }

    public void setShowVipQuitDialog(boolean showVipQuitDialog) {
        this.showVipQuitDialog = showVipQuitDialog;
    }

    public String getVipQuitDialogUrl() {
        return vipQuitDialogUrl;
    }

    public void setVipQuitDialogUrl(String vipQuitDialogUrl) {
        this.vipQuitDialogUrl = vipQuitDialogUrl;
    }

    /**
     * Returns 0 until set, and this class never compares it with any of the other version codes.
     */
    public int getAndroidForceUpdateCode() {
        return androidForceUpdateCode;
    }

    public void setAndroidForceUpdateCode(int androidForceUpdateCode) {
        this.androidForceUpdateCode = androidForceUpdateCode;
    }

    public String getEntranceDialogUrl() {
        return entranceDialogUrl;
    }

    public void setEntranceDialogUrl(String entranceDialogUrl) {
        this.entranceDialogUrl = entranceDialogUrl;
    }

    public boolean isShowWeltTeach() {
        return showWeltTeach;
    }

    public void setShowWeltTeach(boolean showWeltTeach) {
        this.showWeltTeach = showWeltTeach;
    }

    public boolean isShowWeltTween() {
        return showWeltTween;
    }

    public void setShowWeltTween(boolean showWeltTween) {
        this.showWeltTween = showWeltTween;
    }

    public boolean isShowEntranceDialog() {
        return showEntranceDialog;
    }

    public void setShowEntranceDialog(boolean showEntranceDialog) {
        this.showEntranceDialog = showEntranceDialog;
    }

    /**
     * Returns the live List rather than a copy; calls such as add() or clear() on it change this
     * config.
     */
    public List<BannerModel> getMineBanners() {
        return mineBanners;
    }

    /**
     * Accepts any List implementation and keeps the same reference, unlike the ArrayList-only
     * setters for the home case and media lists.
     */
    public void setMineBanners(List<BannerModel> mineBanners) {
        this.mineBanners = mineBanners;
    }

    /**
     * Returns the home banner list itself: empty on a fresh instance, or whatever reference was
     * last set, null included.
     */
    public List<BannerModel> getHomeBanners() {
        return homeBanners;
    }

    public void setHomeBanners(List<BannerModel> homeBanners) {
        this.homeBanners = homeBanners;
    }

    public String getCooperationChannel() {
        return cooperationChannel;
    }

    public void setCooperationChannel(String cooperationChannel) {
        this.cooperationChannel = cooperationChannel;
    }

    public String getFanqieNovelUrl() {
        return fanqieNovelUrl;
    }

    public void setFanqieNovelUrl(String fanqieNovelUrl) {
        this.fanqieNovelUrl = fanqieNovelUrl;
    }

    public String getFanqieVideoUrl() {
        return fanqieVideoUrl;
    }

    public void setFanqieVideoUrl(String fanqieVideoUrl) {
        this.fanqieVideoUrl = fanqieVideoUrl;
    }

    public String getQqGroupNumber() {
        return qqGroupNumber;
    }

    public void setQqGroupNumber(String qqGroupNumber) {
        this.qqGroupNumber = qqGroupNumber;
    }

    public String getWechatGroupQr() {
        return wechatGroupQr;
    }

    public void setWechatGroupQr(String wechatGroupQr) {
        this.wechatGroupQr = wechatGroupQr;
    }

    public String getWechatCustomerQr() {
        return wechatCustomerQr;
    }

    public void setWechatCustomerQr(String wechatCustomerQr) {
        this.wechatCustomerQr = wechatCustomerQr;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getAgencyImage() {
        return agencyImage;
    }

    public void setAgencyImage(String agencyImage) {
        this.agencyImage = agencyImage;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareImageNew() {
        return shareImageNew;
    }

    public void setShareImageNew(String shareImageNew) {
        this.shareImageNew = shareImageNew;
    }

    public String getTweenDescImage() {
        return tweenDescImage;
    }

    public void setTweenDescImage(String tweenDescImage) {
        this.tweenDescImage = tweenDescImage;
    }

    public String getVipRightsImage() {
        return vipRightsImage;
    }

    public void setVipRightsImage(String vipRightsImage) {
        this.vipRightsImage = vipRightsImage;
    }

    public String getAnnouncementUrl() {
        return announcementUrl;
    }

    public void setAnnouncementUrl(String announcementUrl) {
        this.announcementUrl = announcementUrl;
    }

    public String getTuXiaoChaoUrl() {
        return tuXiaoChaoUrl;
    }

    public void setTuXiaoChaoUrl(String tuXiaoChaoUrl) {
        this.tuXiaoChaoUrl = tuXiaoChaoUrl;
    }

    public String getMiniWechatOriginId() {
        return miniWechatOriginId;
    }

    public void setMiniWechatOriginId(String miniWechatOriginId) {
        this.miniWechatOriginId = miniWechatOriginId;
    }

    /**
     * The three version code getters below each return 0 until set, because none of those int
     * fields has an initializer.
     */
    public int getNewVersionCode() {
        return newVersionCode;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public int getUpdateVersionCode() {
        return updateVersionCode;
    }

    public void setUpdateVersionCode(int updateVersionCode) {
        this.updateVersionCode = updateVersionCode;
    }

    public int getAuditVersionCode() {
        return auditVersionCode;
    }

    public void setAuditVersionCode(int auditVersionCode) {
        this.auditVersionCode = auditVersionCode;
    }

    /**
     * Returns a String, so numeric comparison with getNewVersionCode() or getUpdateVersionCode()
     * needs parsing by the caller.
     */
    public String getUpdateShowNewVersionCode() {
        return updateShowNewVersionCode;
    }

    public void setUpdateShowNewVersionCode(String updateShowNewVersionCode) {
        this.updateShowNewVersionCode = updateShowNewVersionCode;
    }

    public String getAuditVersionForAndroid() {
        return auditVersionForAndroid;
    }

    public void setAuditVersionForAndroid(String auditVersionForAndroid) {
        this.auditVersionForAndroid = auditVersionForAndroid;
    }

    public String getAuditVersionStr() {
        return auditVersionStr;
    }

    public void setAuditVersionStr(String auditVersionStr) {
        this.auditVersionStr = auditVersionStr;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public boolean isShowCourse() {
        return showCourse;
    }

    public void setShowCourse(boolean showCourse) {
        this.showCourse = showCourse;
    }

    /**
     * Returns false until set; it is stored apart from androidForceUpdateCode, and this class
     * never derives one from the other.
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Returns an int that starts at 0; any meaning for particular values lies outside this class.
     */
    public int getShowTxgStyle() {
        return showTxgStyle;
    }

    public void setShowTxgStyle(int showTxgStyle) {
        this.showTxgStyle = showTxgStyle;
    }

    public boolean isUseNewPayStyle() {
        return useNewPayStyle;
    }

    public void setUseNewPayStyle(boolean useNewPayStyle) {
        this.useNewPayStyle = useNewPayStyle;
    }

    public boolean isShowVipMusicView() {
        return showVipMusicView;
    }

    public void setShowVipMusicView(boolean showVipMusicView) {
        this.showVipMusicView = showVipMusicView;
    }

    /**
     * Like every other switch here, this starts false and changes only through its setter.
     */
    public boolean isShowNewTextToVoiceView() {
        return showNewTextToVoiceView;
    }

    public void setShowNewTextToVoiceView(boolean showNewTextToVoiceView) {
        this.showNewTextToVoiceView = showNewTextToVoiceView;
    }
}
