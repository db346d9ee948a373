/*
 * Global settings held in static fields. Every server address comes from one base URL, read once
 * from the system property autozhtoword.backend, with a trailing slash added when missing, plus
 * res/ and media/ sub-paths. The remaining mutable statics are defaults that applyConfig in
 * CommonControlUtil overwrites once a configuration arrives. localUrls moves hard-coded absolute
 * addresses onto the same base.
 */
package com.lanmelia.autozhtoword.util;

import com.lanmelia.autozhtoword.model.ConfigModel;

public class Constants {
    // 服务器地址：由设置 autozhtoword.backend 指向本机
    private static final String BASE_URL = baseUrl();

    /**
     * Static fields initialize in text order, and BASE_URL is set by a method call rather than a
     * constant. It must therefore stay above every field built from it, or they would concatenate
     * null, giving "nullres/".
     */
    public static String SERVICE_API_URL = BASE_URL;
    public static String SERVICE_RES_URL = BASE_URL + "res/";
    public static String SERVICE_QING_FENG_API_URL = BASE_URL;
    private static final String MEDIA_URL = BASE_URL + "media/";

    /**
     * Format templates filled by callers with String.format: TXT_CLOUD_PATH_URL with "a.txt" gives
     * <base>res/txt/a.txt.
     */
    public static String TXT_CLOUD_PATH_URL = SERVICE_RES_URL + "txt/%s";
    public static String TXT_MATERIAL_HANDPICK_VIDEO_LIST_CLOUD_URL = SERVICE_RES_URL + "txt/handpick_%s.txt";
    public static String TXT_MATERIAL_VIDEO_LIST_CLOUD_WITH_COVER_URL2 = SERVICE_RES_URL + "txt/material_video_list.txt";
    public static String TXT_MIXTURE_VIDEO_LIST = SERVICE_RES_URL + "txt/mixture_video_list.txt";
    public static String TXT_MUSIC_LIST_CLOUD_URL = SERVICE_RES_URL + "txt/music_list.txt";
    public static String TXT_SENSITIVE_WORD_LIST_URL = SERVICE_RES_URL + "txt/sensitive_words.txt";
    public static String TXT_TEXT_FONT_URL = SERVICE_RES_URL + "txt/text_fonts.txt";
    public static String TXT_VOICE_LIST = SERVICE_RES_URL + "txt/voice_list.txt";

    /**
     * The wallpaper and avatar templates below take positional %s values in the order named by
     * their comments; passing them in another order puts values in the wrong query parameter.
     */
    public static String WALLPAPER_CATEGORY_URL = SERVICE_RES_URL + "wallpaper/category";
    public static String AVATAR_CATEGORY_URL = SERVICE_RES_URL + "avatar/category";
    // 分类id, 偏移, hot/new
    public static String WALLPAPER_IMAGE_URL = SERVICE_RES_URL + "wallpaper/category/%s/vertical?skip=%s&order=%s";
    // 分类id, 偏移, 是否第一页
    public static String WALLPAPER_AVATAR_URL = SERVICE_RES_URL + "avatar/category/%s/avatar?skip=%s&first=%s";
    // 偏移, 是否第一页
    public static String WALLPAPER_DYNAMIC_URL = SERVICE_RES_URL + "videowp?skip=%s&first=%s";

    public static String HTML_PRIVACY_POLICY_URL = SERVICE_RES_URL + "html/privacy.html";
    public static String HTML_USER_AGGREMENT_URL = SERVICE_RES_URL + "html/user_agreement.html";
    public static String HTML_USER_VIP_AGGREMENT_URL = SERVICE_RES_URL + "html/vip_agreement.html";

    public static String IMAGE_FREE_VIP_URL = MEDIA_URL + "free_vip.png";
    public static String IMAGE_YONGJIN_URL = MEDIA_URL + "yongjin.png";
    public static String COMPANY_WECHAT_QR = MEDIA_URL + "company_wechat_qr.png";
    public static String GROUP_WECHAT_QR = MEDIA_URL + "group_wechat_qr.png";
    public static String WECHAT_VOICE_URL = MEDIA_URL + "wechat_voice.mp4";

    // 教程视频
    public static String TEACH_AI_SCROLL_URL = MEDIA_URL + "teach_ai_scroll.mp4";
    public static String TEACH_COMMENT_TUIWEN_URL = MEDIA_URL + "teach_comment_tuiwen.mp4";
    public static String TEACH_CREATE_CONTENT_URL = MEDIA_URL + "teach_create_content.mp4";
    public static String TEACH_CREATE_KEYWORD_URL = MEDIA_URL + "teach_create_keyword.mp4";
    public static String TEACH_EDIT_CONTENT_URL = MEDIA_URL + "teach_edit_content.mp4";
    public static String TEACH_FETCH_CONTENT_URL = MEDIA_URL + "teach_fetch_content.mp4";
    public static String TEACH_PIC_TUIWEN_URL = MEDIA_URL + "teach_pic_tuiwen.mp4";
    public static String TEACH_VIDEO_SCROLL_URL = MEDIA_URL + "teach_video_scroll.mp4";
    public static String TEACH_FANQIE_FETCH_CONTENT_URL = MEDIA_URL + "teach_fanqie_fetch_content.mp4";
    public static String TEACH_VIDEO_FETCH_CONTENT_URL = MEDIA_URL + "teach_video_fetch_content.mp4";
    public static String TEACH_WECHAT_EDIT_CONTENT_URL = MEDIA_URL + "teach_wechat_edit_content.mp4";

    // 服务器返回码：登录失效 / 含敏感词
    public static final int QUIT_CODE = 401;
    public static final int FORBIDDEN_WORDS = 403;
    public static final int CHANNEL_263390 = 263390;

    // 体验会员时长（毫秒）
    public static long ti_yan_time = 3 * 24 * 60 * 60 * 1000L;

    // 由配置覆盖
    public static ConfigModel configModel = new ConfigModel();
    public static String TOUTIAO_TOKEN = "";
    public static String QINGFENG_TOKEN = "";
    public static boolean isTiYanVip;
    public static boolean isOpenAd = false;
    public static boolean isOpenScreenAd = false;
    public static boolean isOpenVideoAwardAd = false;
    public static boolean isNeedVipOldUser = false;
    /**
     * true until a configuration arrives; applyConfig then overwrites it with the server value.
     */
    public static boolean IS_USE_NEW_PAY_STYLE = true;
    public static String qqKey = "YOUR_QQ_GROUP_KEY";
    /**
     * Empty until applyConfig sees a non-empty tip.
     */
    public static String praseTip = "";
    /**
     * Shaped like a full server reply with code 1 and a data array of three plans. Each plan has
     * type, name, description, new and old price, product id and bottom tip. applyConfig replaces
     * it only with a non-empty string, so this is what parses when the server sends none.
     */
    public static String defaultVipStr = "{\"code\":1,\"msg\":\"\",\"data\":["
            + "{\"vipType\":1,\"vipName\":\"季度会员\",\"vipDesc\":\"3个月全部功能\",\"vipNewPrice\":59,\"vipOldPrice\":99,\"productId\":\"yituiwen_vip_type_1\",\"vipBottomTip\":\"\"},"
            + "{\"vipType\":2,\"vipName\":\"年会员\",\"vipDesc\":\"12个月全部功能\",\"vipNewPrice\":129,\"vipOldPrice\":199,\"productId\":\"yituiwen_vip_type_2\",\"vipBottomTip\":\"\"},"
            + "{\"vipType\":3,\"vipName\":\"永久会员\",\"vipDesc\":\"永久全部功能\",\"vipNewPrice\":198,\"vipOldPrice\":399,\"productId\":\"yituiwen_vip_type_3\",\"vipBottomTip\":\"\"}]}";
    // 积分套餐：名称_价格_积分_说明（说明里 & 为换行），空格分隔
    public static String vipCreditsStr = "1000积分_9.9_1000_1000积分&约1万字 3000积分_26.9_3000_3000积分&约3万字 10000积分_79.9_10000_10000积分&约10万字";

    // 写死地址（cdn、media）的资源：主机换成设置 autozhtoword.backend，路径不变
    public static String[] localUrls(String... urls) {
        for (int i = 0; i < urls.length; i++) {
            urls[i] = urls[i].replaceFirst("^https?://[^/]+/", BASE_URL);
        }
        return urls;
    }

    private static String baseUrl() {
        String base = System.getProperty("autozhtoword.backend", "http://localhost:8765/");
        return base.endsWith("/") ? base : base + "/";
    }
}
