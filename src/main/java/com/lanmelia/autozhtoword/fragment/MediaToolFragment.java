/*
 * Builds a tool menu as a vertical list of four titled grid sections: text, video, audio and
 * picture tools. Each entry pairs an icon, labels, a button background and an Intent that opens a
 * tool screen; some also carry a second Intent for a help page. initView creates the adapter over
 * the shared homeItemModels list, and initData clears and refills that same list in place. Flags
 * in Constants.configModel decide which optional entries appear, and the adapter is notified only
 * if it already exists, so the two methods can run in either order.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AiCreateContentActivity;
import com.lanmelia.autozhtoword.activity.AiCreateImageActivity;
import com.lanmelia.autozhtoword.activity.AiCreateKeywordActivity;
import com.lanmelia.autozhtoword.activity.AiCreateTextActivity;
import com.lanmelia.autozhtoword.activity.AiEditContentActivity;
import com.lanmelia.autozhtoword.activity.AudioTrimActivity;
import com.lanmelia.autozhtoword.activity.BaiduPictureEditActivity;
import com.lanmelia.autozhtoword.activity.ClearVideoVoiceActivity;
import com.lanmelia.autozhtoword.activity.ClearWatermarkActivity;
import com.lanmelia.autozhtoword.activity.FetchContentActivity;
import com.lanmelia.autozhtoword.activity.FetchTextActivity;
import com.lanmelia.autozhtoword.activity.HelpActivity;
import com.lanmelia.autozhtoword.activity.MusicSearchActivity;
import com.lanmelia.autozhtoword.activity.PictureWaterActivity;
import com.lanmelia.autozhtoword.activity.RemoveSubtitleActivity;
import com.lanmelia.autozhtoword.activity.SensitiveWordActivity;
import com.lanmelia.autozhtoword.activity.TextToVoiceActivity;
import com.lanmelia.autozhtoword.activity.TextToVoiceNewActivity;
import com.lanmelia.autozhtoword.activity.VideoCompressActivity;
import com.lanmelia.autozhtoword.activity.VideoCoverActivity;
import com.lanmelia.autozhtoword.activity.VideoCropActivity;
import com.lanmelia.autozhtoword.activity.VideoEditMd5Activity;
import com.lanmelia.autozhtoword.activity.VideoFlipActivity;
import com.lanmelia.autozhtoword.activity.VideoMergeActivity;
import com.lanmelia.autozhtoword.activity.VideoTransActivity;
import com.lanmelia.autozhtoword.activity.VideoTrimActivity;
import com.lanmelia.autozhtoword.activity.VideoVoiceMergeActivity;
import com.lanmelia.autozhtoword.activity.VoiceFetchActivity;
import com.lanmelia.autozhtoword.activity.VoiceMergeActivity;
import com.lanmelia.autozhtoword.activity.WallpaperCategoryActivity;
import com.lanmelia.autozhtoword.adapter.HomeItemAdapter;
import com.lanmelia.autozhtoword.model.HomeItemChildModel;
import com.lanmelia.autozhtoword.model.HomeItemModel;
import com.lanmelia.autozhtoword.util.Constants;

import java.util.ArrayList;

/**
 * Supplies the layout, view setup and data hooks that BaseLazyFragment declares; the fragment
 * keeps no other state besides the adapter and its list.
 */
public class MediaToolFragment extends BaseLazyFragment {

    /**
     * Stays null until initView runs, which is why initData checks it before notifying.
     */
    private HomeItemAdapter adapter;
    /**
     * Final and handed to the adapter by reference, so the adapter sees whatever initData puts in
     * it; assigning a new list here would leave the adapter showing the old one.
     */
    private final ArrayList<HomeItemModel> homeItemModels = new ArrayList<>();


    /**
     * Binds the RecyclerView to the adapter; the list may still be empty at this point.
     */
    @Override
    protected void initView() {
        // Looked up in mRootView, so the layout from getLayout must contain a view with id
        // rv_media_tool.
        RecyclerView mRecyclerView = mRootView.findViewById(R.id.rv_media_tool);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passes the fragment itself, not just a Context, together with the shared list instance.
        adapter = new HomeItemAdapter(MediaToolFragment.this, homeItemModels);
        mRecyclerView.setAdapter(adapter);
        // Redraws in case initData filled the list before this method created the adapter.
        adapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds every section from scratch on each call, reading the current config flags each
     * time.
     */
    @Override
    public void initData() {
        // Without this clear a second call would append a second copy of the sections, giving
        // eight instead of four.
        homeItemModels.clear();


        // Every section in this method uses TYPE_GRID, so the adapter lays out each one's children
        // as a grid under its title.
        HomeItemModel model1 = new HomeItemModel();
        model1.setType(HomeItemModel.TYPE_GRID);
        model1.setTitle("文案功能");

        ArrayList<HomeItemChildModel> list = new ArrayList<>();

        // A help Intent carries a "title" and a "url" extra to HelpActivity; it is passed as the
        // last constructor argument of entries whose button label is "教程". Entries with an empty
        // label pass null instead.
        Intent fetchInfoIntent = new Intent(getContext(), HelpActivity.class);
        fetchInfoIntent.putExtra("title", "获取内容教程");
        fetchInfoIntent.putExtra("url", Constants.TEACH_FETCH_CONTENT_URL);

        // Constructor order is icon, title, subtitle, button label, button background, tool
        // Intent, help Intent.
        HomeItemChildModel clearWater = new HomeItemChildModel(R.drawable.home_item_icon_fetch_text, "小说提取", "支持提取各平台小说内容", "教程", R.drawable.shape_tool_button_bg1, new Intent(getContext(), FetchContentActivity.class), fetchInfoIntent);
        list.add(clearWater);

        HomeItemChildModel clearSubtitle = new HomeItemChildModel(R.drawable.tool_item_icon_get_content, "文案提取", "视频或音频提取文案", "", R.drawable.shape_tool_button_bg3, new Intent(getContext(), FetchTextActivity.class), null);
        list.add(clearSubtitle);

        Intent helpIntent2 = new Intent(getContext(), HelpActivity.class);
        helpIntent2.putExtra("title", "文章改编");
        helpIntent2.putExtra("url", Constants.TEACH_EDIT_CONTENT_URL);

        HomeItemChildModel changeContent = new HomeItemChildModel(R.drawable.tool_item_icon_edit, "文章润色", "改编文案增加原创度", "教程", R.drawable.shape_tool_button_bg6, new Intent(getContext(), AiEditContentActivity.class), helpIntent2);
        list.add(changeContent);

        Intent helpIntent = new Intent(getContext(), HelpActivity.class);
        helpIntent.putExtra("title", "关键词生成教程");
        helpIntent.putExtra("url", Constants.TEACH_CREATE_KEYWORD_URL);

        HomeItemChildModel createTitle = new HomeItemChildModel(R.drawable.tool_item_icon_keword, "关键词生成", "文章别名批量推荐", "教程", R.drawable.shape_tool_button_bg4, new Intent(getContext(), AiCreateKeywordActivity.class), helpIntent);
        list.add(createTitle);

        Intent helpIntent3 = new Intent(getContext(), HelpActivity.class);
        helpIntent3.putExtra("title", "文章生成");
        helpIntent3.putExtra("url", Constants.TEACH_CREATE_CONTENT_URL);

        HomeItemChildModel createContent = new HomeItemChildModel(R.drawable.tool_item_icon_create, "文章生成", "生成原创小说内容", "教程", R.drawable.shape_tool_button_bg7, new Intent(getContext(), AiCreateContentActivity.class), helpIntent3);
        list.add(createContent);

        HomeItemChildModel editSensitive = new HomeItemChildModel(R.drawable.tool_item_icon_keyword_change, "替换敏感词", "检测敏感词并一键替换", "", R.drawable.shape_tool_button_bg2, new Intent(getContext(), SensitiveWordActivity.class), null);
        list.add(editSensitive);

        // Opens the same ClearWatermarkActivity as the plain watermark entry in the video section;
        // the "isFromFetchText" extra set to true is the only difference between the two Intents.
        Intent clearLogoIntent = new Intent(getContext(), ClearWatermarkActivity.class);
        clearLogoIntent.putExtra("isFromFetchText", true);

        HomeItemChildModel clearLogo = new HomeItemChildModel(R.drawable.home_item_icon_fetch_text, "标题提取", "短视频平台文案提取", "", R.drawable.shape_tool_button_bg1, clearLogoIntent, null);
        list.add(clearLogo);


        // Last unconditional entry of the text section, which therefore holds eight entries before
        // the optional one below.
        HomeItemChildModel aiCreateText = new HomeItemChildModel(R.drawable.tool_item_icon_zhineng,
                "文案生成", "主流平台文案生成",
                "", R.drawable.shape_tool_button_bg3,
                new Intent(getContext(), AiCreateTextActivity.class), null);

        list.add(aiCreateText);

        //文字生成图片
        if (Constants.configModel.isShowTextToImage()) {
            // Added only when isShowTextToImage() is true, making the text section nine entries
            // instead of eight.
            HomeItemChildModel aiCreateImage = new HomeItemChildModel(R.drawable.home_item_icon_picture, "文字生成图片",
                    "通过文字描述生成图片", "", R.drawable.shape_tool_button_bg6,
                    new Intent(getContext(), AiCreateImageActivity.class), null);
            list.add(aiCreateImage);
        }

        // The child list is attached only after every entry is added, and each section is appended
        // to homeItemModels in a fixed order: text, video, audio, picture.
        model1.setList(list);
        homeItemModels.add(model1);

        HomeItemModel model2 = new HomeItemModel();
        model2.setType(HomeItemModel.TYPE_GRID);
        model2.setTitle("视频功能");

        ArrayList<HomeItemChildModel> list2 = new ArrayList<>();

        // Plain watermark entry; its Intent has no extras, unlike the title extraction entry
        // above.
        HomeItemChildModel clearWatermark = new HomeItemChildModel(R.drawable.home_item_icon_clear_water, "短视频去水印", "支持大部分短视频平台", "", R.drawable.shape_tool_button_bg3, new Intent(getContext(), ClearWatermarkActivity.class), null);
        list2.add(clearWatermark);

        HomeItemChildModel videoVoiceMerge = new HomeItemChildModel(R.drawable.tool_item_icon_video_mp4, "音视频合并", "音视频混合并排", "", R.drawable.shape_tool_button_bg4, new Intent(getContext(), VideoVoiceMergeActivity.class), null);
        list2.add(videoVoiceMerge);

        // Uses the eight-argument constructor, which takes an extra text argument between the
        // background and the tool Intent; here it says the tool needs access to video files.
        HomeItemChildModel addVideoCover = new HomeItemChildModel(R.drawable.home_item_icon_picture, "添加封面", "为视频添加自定义封面", "", R.drawable.shape_tool_button_bg5, "用于获取视频文件", new Intent(getContext(), VideoCoverActivity.class), null);
        list2.add(addVideoCover);

        HomeItemChildModel clearSubtitle2 = new HomeItemChildModel(R.drawable.tool_item_icon_remove_subtitle, "擦除字幕", "去除视频中的字幕", "", R.drawable.shape_tool_button_bg5, "用于获取视频文件", new Intent(getContext(), RemoveSubtitleActivity.class), null);
        list2.add(clearSubtitle2);

        HomeItemChildModel videoMergeHomeItem = new HomeItemChildModel(R.drawable.home_item_icon_mixture_again,
                "视频拼接", "将两段视频快速拼接", "", R.drawable.shape_tool_button_bg2,
                new Intent(getContext(), VideoMergeActivity.class), null);
        list2.add(videoMergeHomeItem);

        HomeItemChildModel videoCompre = new HomeItemChildModel(R.drawable.tool_item_icon_video_compre, "视频压缩", "支持高清4K视频压缩", "", R.drawable.shape_tool_button_bg4, "用于获取视频文件", new Intent(getContext(), VideoCompressActivity.class), null);
        list2.add(videoCompre);

        HomeItemChildModel videoCrop = new HomeItemChildModel(R.drawable.tool_item_icon_video_crop, "尺寸裁剪", "按比例裁剪视频尺寸", "", R.drawable.shape_tool_button_bg2, "用于获取视频文件", new Intent(getContext(), VideoCropActivity.class), null);
        list2.add(videoCrop);

        HomeItemChildModel videoTrim = new HomeItemChildModel(R.drawable.tool_item_icon_video_trim, "时长裁剪", "精确裁剪视频片段", "", R.drawable.shape_tool_button_bg1, "用于获取视频文件", new Intent(getContext(), VideoTrimActivity.class), null);
        list2.add(videoTrim);

        HomeItemChildModel muteVideo = new HomeItemChildModel(R.drawable.tool_item_icon_video_mute, "视频消声", "清空视频音频轨道", "", R.drawable.shape_tool_button_bg1, "用于获取视频文件", new Intent(getContext(), ClearVideoVoiceActivity.class), null);
        list2.add(muteVideo);


        // Back to the seven-argument form, so this entry carries no access note.
        HomeItemChildModel videoEdit = new HomeItemChildModel(R.drawable.tool_item_icon_video_md5, "MD5去重", "视频图片消重轻松过审", "", R.drawable.shape_tool_button_bg6, new Intent(getContext(), VideoEditMd5Activity.class), null);
        list2.add(videoEdit);

        HomeItemChildModel videoFlip = new HomeItemChildModel(R.drawable.tool_item_icon_fanzhuan, "视频翻转", "视频水平或垂直翻转", "", R.drawable.shape_tool_button_bg2, "用于获取视频文件", new Intent(getContext(), VideoFlipActivity.class), null);
        list2.add(videoFlip);

        // The video section always ends up with twelve entries, since none of them depends on a
        // config flag.
        HomeItemChildModel transFileItem = new HomeItemChildModel(R.drawable.tool_item_icon_video_mp4, "MP4转换", "视频转换标准mp4格式", "", R.drawable.shape_tool_button_bg7, "用于获取视频文件", new Intent(getContext(), VideoTransActivity.class), null);
        list2.add(transFileItem);

        // Sets the video section's entries on model2 before the section joins homeItemModels.
        model2.setList(list2);
        homeItemModels.add(model2);

        HomeItemModel model3 = new HomeItemModel();
        model3.setType(HomeItemModel.TYPE_GRID);
        model3.setTitle("音频功能");

        ArrayList<HomeItemChildModel> list3 = new ArrayList<>();
        // Exactly one voice entry is added either way, always first in the audio section; the flag
        // only picks which activity it opens and its labels.
        if (Constants.configModel.isShowNewTextToVoiceView()) {
            HomeItemChildModel imageToVoice = new HomeItemChildModel(R.drawable.home_item_icon_text_to_voice, "精选配音", "金牌主播配音随意选择", "", R.drawable.shape_tool_button_bg1, new Intent(getContext(), TextToVoiceNewActivity.class), null);
            list3.add(imageToVoice);
        } else {
            HomeItemChildModel imageToVoice = new HomeItemChildModel(R.drawable.home_item_icon_text_to_voice, "文字合成语音", "支持转换长文本", "", R.drawable.shape_tool_button_bg1, new Intent(getContext(), TextToVoiceActivity.class), null);
            list3.add(imageToVoice);
        }

        // Optional entry, so the audio section holds four entries without it and five with it.
        if (Constants.configModel.isShowMusicDownloadEntrance()) {
            HomeItemChildModel musicVoiceDownload = new HomeItemChildModel(R.drawable.tool_item_icon_voice_fetch, "音乐下载", "海量高清图片等你来拿", "", R.drawable.shape_tool_button_bg3, new Intent(getContext(), MusicSearchActivity.class), null);
            list3.add(musicVoiceDownload);
        }

        HomeItemChildModel voiceMerge = new HomeItemChildModel(R.drawable.tool_item_icon_voice_merge, "音频拼接", "将两段音频快速拼接", "", R.drawable.shape_tool_button_bg7, new Intent(getContext(), VoiceMergeActivity.class), null);
        list3.add(voiceMerge);

        // Access-note form again, this time noting that the tool reads audio files.
        HomeItemChildModel voiceTrim = new HomeItemChildModel(R.drawable.tool_item_icon_audio_trim, "音频裁剪", "精确裁剪音频片段", "", R.drawable.shape_tool_button_bg5, "用于获取音频文件", new Intent(getContext(), AudioTrimActivity.class), null);
        list3.add(voiceTrim);

        // The note here mentions video files, since this tool takes a video as input.
        HomeItemChildModel voiceExtract = new HomeItemChildModel(R.drawable.tool_item_icon_audio_extract, "音频提取", "一键提取视频音乐", "", R.drawable.shape_tool_button_bg3, "用于获取视频文件", new Intent(getContext(), VoiceFetchActivity.class), null);
        list3.add(voiceExtract);

        // Closes the audio section, which holds four or five entries depending on the music flag.
        model3.setList(list3);
        homeItemModels.add(model3);

        HomeItemModel model4 = new HomeItemModel();
        model4.setType(HomeItemModel.TYPE_GRID);
        model4.setTitle("图片功能");

        ArrayList<HomeItemChildModel> list4 = new ArrayList<>();
        // The picture section starts with two fixed entries; any config-driven entries are
        // appended after them.
        HomeItemChildModel musicDownload = new HomeItemChildModel(R.drawable.home_item_icon_hight_picture, "高清下载", "海量高清图片等你来拿", "", R.drawable.shape_tool_button_bg1, new Intent(getContext(), WallpaperCategoryActivity.class), null);
        list4.add(musicDownload);

        HomeItemChildModel addWater = new HomeItemChildModel(R.drawable.tool_item_icon_add_water, "添加水印", "批量图片一键生成水印", "", R.drawable.shape_tool_button_bg3, "用于获取相册图片", new Intent(getContext(), PictureWaterActivity.class), null);
        list4.add(addWater);

        // When the flag is set, each item in getMediaPictureList() adds one entry built with the
        // four-argument constructor: jump URL, icon URL, title and Intent. Each Intent carries the
        // item's jump URL as "url" and an empty "title". For example, three configured items give
        // a picture section of five entries; with the flag off or an empty list it stays at two.
        if (Constants.configModel.isShowBaiduMediaToolPictureEntrance()) {
            for (int i = 0; i < Constants.configModel.getMediaPictureList().size(); i++) {
                Intent intent = new Intent(getContext(), BaiduPictureEditActivity.class);
                intent.putExtra("url", Constants.configModel.getMediaPictureList().get(i).getJumpUrl());
                intent.putExtra("title", "");
                list4.add(new HomeItemChildModel(Constants.configModel.getMediaPictureList().get(i).getJumpUrl(), Constants.configModel.getMediaPictureList().get(i).getIconUrl(), Constants.configModel.getMediaPictureList().get(i).getTitle(),
                        intent));
            }
        }
        model4.setList(list4);
        homeItemModels.add(model4);


        // initData can run before initView has created the adapter; in that case the list is
        // already full when setAdapter runs, so skipping the notify loses nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Attaches an empty Bundle; no code in this class reads any argument from it.
     */
    public static MediaToolFragment newInstance() {
        Bundle bundle = new Bundle();
        MediaToolFragment fragment = new MediaToolFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Layout resource inflated for this fragment; it must hold the rv_media_tool RecyclerView that
     * initView looks up.
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_media_tool;
    }
}
