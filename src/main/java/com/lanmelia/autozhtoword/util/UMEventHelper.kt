/*
 * Defines string event IDs grouped by feature area and reports them to Umeng analytics through
 * MobclickAgent. initUmengSDK configures the SDK with a channel read from the APK, falling back to
 * a default. The two onEventObject overloads send an event ID along with a parameter map. In that
 * map, "name" repeats the ID, and "type" is 1 when the helper builds the map itself and 0 when the
 * caller supplies it. Both reporters swallow every exception, so a failed report never reaches the
 * caller. In initUmengSDK, only the channel lookup is guarded.
 */
package com.lanmelia.autozhtoword.util

import android.content.Context
import android.text.TextUtils
import com.meituan.android.walle.WalleChannelReader
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * 记录用户自定义事件，主要在首页模块进行记录，不用添加*(/comment)*节点
 * 根据产品定义，统一使用参数为 Map 类型的 onEventObject() 方法
 * 常量命名规范：EVENT_当前模块名_点击或开始事件名_事件描述 例：EVENT_MUSIC_CLICK_MUSIC_SEARCHING
 * 应该在每个被触发的模块中使用该方法进行记录
 *
 * 重要：若在未获取隐私协议前调用友盟 SDK 的方法导致的崩溃，均不影响合规
 *      出现异常的话，应用商店会进行审核退回
 */

object UMEventHelper{
    /** 启动类 desc：用户进入启动页面 */
    const val EVENT_ENTER_HOME = "enter_home"

    /** 1.登录类 **/
    /** desc：使用飞艇登录 */
    const val EVENT_LOGIN_USERNAME = "login_username"

    /** desc：使用微信授权登录 */
    const val EVENT_LOGIN_WECHAT = "login_wechat"

    /** desc：使用qq集合登录 */
    const val EVENT_LOGIN_QQ = "login_qq"

    /** 2.tab更换类 **/
    /** desc：点击案例tab */
    const val EVENT_TAB_CASE_CLICK = "click_case_tab"

    /** desc：点击推文tab */
    const val EVENT_TAB_VIDEO_CLICK = "click_video_tab"

    /** desc：点击图片tab */
    const val EVENT_TAB_IMAGE_CLICK = "click_image_tab"

    /** desc：点击音乐tab */
    const val EVENT_TAB_MUSIC_CLICK = "click_music_tab"

    /** desc：点击精选视频tab */
    const val EVENT_TAB_HANDPICK_VIDEO_CLICK = "click_handpick_video_tab"

    /** 3.首页类 **/
    /** desc：点击文本类热点下的生成按钮 */
    const val EVENT_FETCH_CONTENT = "fetch_content"

    /** desc：点击AI生成内容生成按钮 */
    const val EVENT_AI_CONTENT_CREATE_CLICK = "click_ai_content_create"

    /** desc：点击AI生成内容 */
    const val EVENT_AI_CONTENT_CREATE_CREATE = "ai_content_create_create"

    /** desc：点击AI组句润色生成按钮 */
    const val EVENT_AI_CONTENT_EDIT_CLICK = "click_ai_content_edit"

    /** desc：点击AI组句润色 */
    const val EVENT_AI_CONTENT_EDIT_CREATE = "ai_content_edit_create"

    /** desc：点击AI关键词提取生成按钮 */
    const val EVENT_AI_KEY_WORD_CLICK = "click_ai_key_word"

    /** desc：点击AI关键词提取 */
    const val EVENT_AI_KEY_WORD_CREATE = "ai_key_word_create"

    /** desc：点击AI添加水印生成按钮 */
    const val EVENT_AI_ADD_WATER_CLICK = "click_ai_add_water"

    /** desc：点击AI添加水印保存 */
    const val EVENT_AI_ADD_WATER_SAVE = "ai_add_water_save"

    /** desc：点击AI敏感词替换生成按钮 */
    const val EVENT_AI_SENSITIVE_CLICK = "click_ai_sensitive"

    /** desc：点击AI敏感词替换 */
    const val EVENT_AI_SENSITIVE_REPLACE = "ai_sensitive_replace"
    /** 4.文字转语音类 **/
    /** desc：使用码知文字转语音api */
    const val EVENT_VOICE_CLICK = "click_voice"

    /** desc：使用微软文字转语音*/
    const val EVENT_TEXT_TO_VOICE_MICROSOFT = "text_to_voice_microsoft"

    /** desc：使用讯阶文字转语音*/
    const val EVENT_TEXT_TO_VOICE_XUNJIE = "text_to_voice_xunjie"

    /** desc：点击添加至会员声音库 */
    const val EVENT_VOICE_COLLECT = "voice_collect"

    /** desc：点击获取试听 */
    const val EVENT_VOICE_LISTEN_TRY = "voice_listen_try"

    /**5.图片类 **/
    /** desc：点击图片生成按钮 */
    const val EVENT_PICTURE_CREATE_CLICK = "click_picture_create"

    /** desc：点击图片编辑按钮 */
    const val EVENT_PICTURE_EDIT_CLICK = "click_picture_edit"

    /** desc：点击图片下载按钮 */
    const val EVENT_PICTURE_DOWNLOAD_CLICK = "click_picture_download"

    /** desc：点击低清下载 */
    const val EVENT_PICTURE_DOWNLOAD_SUPER = "picture_download_super"

    /** desc：点击高清下载 */
    const val EVENT_PICTURE_DOWNLOAD_HIGH = "picture_download_high"

    /** 6.音频合并 **/
    /** desc：开始合并 */
    const val EVENT_MEDIA_VOICE_MERGE_START = "merge_voice_merge_start"

    /** desc：点击开始合并 */
    const val EVENT_MEDIA_VOICE_MERGE_CLICK = "click_merge_voice_merge"

    /** 7.视频合并 **/
    /** desc：开始合并 */
    const val EVENT_MEDIA_VIDEO_MERGE_START = "merge_video_merge_start"

    /** desc：点击开始合并 */
    const val EVENT_MEDIA_VIDEO_MERGE_CLICK = "click_merge_video_merge"

    /** 8.音频清除杂音类 **/
    /** desc：开始清除杂音类 */
    const val EVENT_MEDIA_VIDEO_CLEAR_VOICE_START = "media_video_clear_voice_start"

    /** desc：点击清除杂音类 */
    const val EVENT_MEDIA_VIDEO_CLEAR_VOICE_CLICK = "click_media_video_clear_voice"

    /** 9.视频压缩类 **/
    /** desc：开始压缩 */
    const val EVENT_MEDIA_VIDEO_COMPRESS_START = "media_video_compress_start"

    /** desc：点击开始压缩 */
    const val EVENT_MEDIA_VIDEO_COMPRESS_CLICK = "click_media_video_compress"

    /** 10.文案复刻类 **/
    /** desc：点击文案复刻获取文本 */
    const val EVENT_PARSE_TXT = "parse_txt"

    /** desc：点击文案复刻获取文本 */
    const val EVENT_PARSE_CLICK = "click_parse"

    /** desc：解析提取视频 */
    const val EVENT_PARSE_VIDEO = "parse_video"

    /** 11.声音转换文本类 **/
    /** desc：声音转换文本类 */
    const val EVENT_MEDIA_VOICE_FETCH_START = "media_voice_fetch_start"

    /** desc：声音转换文本类按钮 */
    const val EVENT_MEDIA_VOICE_FETCH_CLICK = "click_media_voice_fetch"

    /** 12.音频视频合并类 **/
    /** desc：音频视频合并类 */
    const val EVENT_MEDIA_VOICE_VIDEO_MERGE_START = "media_voice_video_merge_start"

    /** desc：音频视频合并类按钮点击 */
    const val EVENT_MEDIA_VOICE_VIDEO_MERGE_CLICK = "click_media_voice_video_merge"

    /** 13.获取VIP会员类 **/
    /** desc：获取VIP会员 */
    const val EVENT_GET_VIP_CLICK = "click_get_vip"

    /** 14.音乐类 **/
    /** desc：搜索音乐 */
    const val EVENT_MUSIC_SEARCH = "music_search"

    /** desc：点击搜索按钮 */
    const val EVENT_MUSIC_CLICK = "click_music"

    /** desc：播放音乐 */
    const val EVENT_MUSIC_PLAY = "music_play"

    /** desc：下载音乐 */
    const val EVENT_MUSIC_DOWNLOAD = "music_download"

    /** 15.推文库类 **/
    /** desc：保存图片 */
    const val EVENT_TWEET_PICTURE_SAVE = "tweet_picture_save"

    /** desc：预览图片 */
    const val EVENT_TWEET_PICTURE_START = "tweet_scroll_video_start"

    /** desc：保存长图*/
    const val EVENT_TWEET_LONG_PICTURE_CLICK = "click_tweet_long_picture"

    /** desc：预览图片 */
    const val EVENT_TWEET_LONG_PICTURE_PREVIEW = "tweet_long_picture_preview"

    /** desc：保存二屏 */
    const val EVENT_TWEET_MIXTURE_CLICK = "click_tweet_mixture"

    /** desc：再次生成二屏 */
    const val EVENT_TWEET_MIXTURE_AGAIN_CLICK = "click_tweet_mixture_again"

    /** desc：保存活体 */
    const val EVENT_TWEET_LIVE_PHOTO_CLICK = "click_tweet_live_photo"

    /** desc：预览ChatGPT视频 */
    const val EVENT_TWEET_CHATGPT_VIDEO_PREVIEW = "tweet_chatgpt_video_preview"

    /** desc：保存ChatGPT视频*/
    const val EVENT_TWEET_CHATGPT_VIDEO_CLICK = "click_tweet_chatgpt_video"

    /** desc：保存里屏视频*/
    const val EVENT_TWEET_CHAT_VIDEO_CLICK = "click_tweet_chat_video"

    /** desc：保存文案 */
    const val EVENT_TWEET_COMMENT_SAVE = "tweet_comment_save"

    /** desc：点击拼多多等评论图片*/
    const val EVENT_TWEET_MARKET_CLICK = "click_tweet_market"

    /** desc：保存拼多多等评论图片 */
    const val EVENT_TWEET_PICTURE_CLICK = "click_tweet_picture"

    /** desc：保存滚屏视频 */
    const val EVENT_TWEET_SCROLL_VIDEO_SAVE = "tweet_scroll_video_save"

    /** desc：点击预览滚屏视频 */
    const val EVENT_TWEET_SCROLL_VIDEO_CLICK = "click_tweet_scroll_video"

    /** desc：点击更多活动 */
    const val EVENT_TWEET_COMMENT_CLICK = "click_tweet_comment"

    /**16.我的界面 */
    /** desc：复制QQ群号 */
    const val EVENT_MINE_JOIN_QQ_CLICK = "click_mine_join_qq"

    /** desc：点击进入代理中心 */
    const val EVENT_MINE_AGENCY_CENTER_CLICK = "click_mine_agency_center"

    /** desc：点击进入VIP */
    const val EVENT_MINE_VIP_CENTER_CLICK = "click_mine_vip_center"

    /** desc：点击我的邀请 */
    const val EVENT_MINE_MY_INVITE_CLICK = "click_mine_my_invite"

    /** desc：点击邀请好友 */
    const val EVENT_MINE_INVITE_FRIEND_CLICK = "click_mine_invite_friend"

    /** desc：点击开通接单小程序 */
    const val EVENT_MINE_OPEN_MINI_CLICK = "click_mine_open_mini"

    /**
     * 友盟SDK初始化
     */
    fun initUmengSDK(context:Context) {
        // This default channel name is kept when Walle throws or returns an empty or null value.
        var channnel = "Umeng"
        try {
            // Reads the channel that the Walle packaging tool wrote into the installed APK. The
            // read may throw, which is why it sits inside the try block.
            val cache = WalleChannelReader.getChannel(context)
            // TextUtils.isEmpty treats both null and "" as empty, so an APK with no channel info
            // keeps "Umeng".
            if (!TextUtils.isEmpty(cache)) {
                channnel = cache
            }
        } catch (_: Exception) {
        }
        // preInit runs before init, and both get the same key and channel, so both stages report
        // one channel. Neither call is inside the try block, so an exception from the SDK here
        // reaches the caller.
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", channnel)
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channnel, UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    /**
     * 记录用户自定义事件
     * @param context 上下文，建议使用当前 Activity
     * @param event 在友盟后台注册的事件 ID
     */
    fun onEventObject(context: Context, event: String) {
        // Any exception from building the map or from MobclickAgent is dropped, so the event is
        // simply not recorded and the calling screen keeps running.
        try {
            // A new map is created on each call, so repeated events never share parameters.
            val map = HashMap<String, Any>()
            // A type of 1 marks events sent without caller parameters. The Map overload sets 0, so
            // the two paths can be told apart in the reported data.
            map["type"] = 1
            // For example, EVENT_MUSIC_PLAY is sent with the ID "music_play" and the parameters
            // {type=1, name="music_play"}.
            map["name"] = event
            // The cast only narrows the static type to a read-only Map, and the same HashMap
            // instance is passed to MobclickAgent.
            MobclickAgent.onEventObject(context, event, map as Map<String, Any>)
        }catch (_:Exception){
        }
    }

    /**
     * 记录用户自定义事件
     * @param context 上下文，建议使用当前 Activity
     * @param event 在友盟后台注册的事件 ID
     * @param map 自定义参数 Map
     */
    fun onEventObject(
        context: Context,
        event: String,
        map: MutableMap<String, Any>
    ) {
        try {
            // This writes into the caller's map, replacing any values the caller put under "type"
            // or "name". If the map rejects writes, the exception is caught and nothing is
            // reported.
            map["type"] = 0
            map["name"] = event
            // For example, a caller map {keyword="abc"} with EVENT_MUSIC_SEARCH is sent as
            // {keyword="abc", type=0, name="music_search"}.
            MobclickAgent.onEventObject(context, event, map as Map<String, Any>)

        }catch (_:Exception){
        }
    }
}
