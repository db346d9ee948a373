/*
 * Shows a vertical list of tutorial entries, each an icon, a title and a URL, through
 * TutorialListAdapter. initData fills the list with collectAllTutorials before it attaches the
 * adapter, so the list is complete when it is first drawn. An entry is added only when its URL is
 * non-empty. Eight URLs come from static constants in Constants and six from
 * Constants.configModel, which is null-checked before each use. The order of the checks fixes the
 * order on screen.
 */
package com.lanmelia.autozhtoword.activity;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.TutorialListAdapter;
import com.lanmelia.autozhtoword.model.TutorialModel;
import com.lanmelia.autozhtoword.util.Constants;

import java.util.ArrayList;

/**
 * 教程中心
 *
 */
public class TutorialListActivity extends BaseActivity {

    private RecyclerView rv_tutorial_list;
    /**
     * Filled once in initData and passed to the adapter; nothing here updates it later.
     */
    private ArrayList<TutorialModel> tutorialList;

    @Override
    protected int getLayout() {
        return R.layout.activity_tutorial_list;
    }

    @Override
    protected void initData() {
        tutorialList = new ArrayList<>();
        collectAllTutorials();
        rv_tutorial_list = findViewById(R.id.rv_tutorial_list);
        rv_tutorial_list.setLayoutManager(new LinearLayoutManager(this));
        rv_tutorial_list.setAdapter(new TutorialListAdapter(tutorialList));
    }

    @Override
    protected void initView() {
        // Only sets the title; the list itself is built in initData.
        tv_title.setText("教程中心");

    }

    /**
     * Each entry is skipped when its URL is empty. When configModel is null, the six configuration
     * entries are left out and at most eight entries remain.
     */
    private void collectAllTutorials() {
        if (!TextUtils.isEmpty(Constants.TEACH_FETCH_CONTENT_URL)) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_fetch_text, "获取内容教程", Constants.TEACH_FETCH_CONTENT_URL));
        }

        // configModel is checked on every configuration entry, so a null model drops only those
        // entries and does not stop the loop.
        if (Constants.configModel != null && !TextUtils.isEmpty(Constants.configModel.getFlagMixtureVideoTeachUrl())) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_mixture, "混剪推文教程", Constants.configModel.getFlagMixtureVideoTeachUrl()));
        }
        if (Constants.configModel != null && !TextUtils.isEmpty(Constants.configModel.getFlagMixtureVideoAgainTeachUrl())) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_mixture_again, "混剪二创教程", Constants.configModel.getFlagMixtureVideoAgainTeachUrl()));
        }

        if (!TextUtils.isEmpty(Constants.TEACH_PIC_TUIWEN_URL)) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_picture, "图文推文教程", Constants.TEACH_PIC_TUIWEN_URL));
        }

        if (!TextUtils.isEmpty(Constants.TEACH_VIDEO_SCROLL_URL)) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_scroll, "视频滚动教程", Constants.TEACH_VIDEO_SCROLL_URL));
        }

        if (Constants.configModel != null && !TextUtils.isEmpty(Constants.configModel.getFlagChatTeachUrl())) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_chat, "聊天对话教程", Constants.configModel.getFlagChatTeachUrl()));
        }

        if (Constants.configModel != null && !TextUtils.isEmpty(Constants.configModel.getFlagMarketTeachUrl())) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_market, "营销号推文教程", Constants.configModel.getFlagMarketTeachUrl()));
        }
        if (Constants.configModel != null && !TextUtils.isEmpty(Constants.configModel.getFlagLiveTeachUrl())) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_live, "实况图推文教程", Constants.configModel.getFlagLiveTeachUrl()));
        }

        // This entry reuses the picture icon of the picture-text tutorial.
        if (Constants.configModel != null && !TextUtils.isEmpty(Constants.configModel.getFlagScrollLongPictureVideoTeachUrl())) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_picture, "长图推文教程", Constants.configModel.getFlagScrollLongPictureVideoTeachUrl()));
        }

        if (!TextUtils.isEmpty(Constants.TEACH_COMMENT_TUIWEN_URL)) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_comment, "爆款评论区教程", Constants.TEACH_COMMENT_TUIWEN_URL));
        }

        if (!TextUtils.isEmpty(Constants.TEACH_AI_SCROLL_URL)) {
            tutorialList.add(new TutorialModel(R.drawable.home_item_icon_answer, "问答教程", Constants.TEACH_AI_SCROLL_URL));
        }

        if (!TextUtils.isEmpty(Constants.TEACH_CREATE_KEYWORD_URL)) {
            tutorialList.add(new TutorialModel(R.drawable.tool_item_icon_keword, "关键词生成教程", Constants.TEACH_CREATE_KEYWORD_URL));
        }

        if (!TextUtils.isEmpty(Constants.TEACH_EDIT_CONTENT_URL)) {
            tutorialList.add(new TutorialModel(R.drawable.tool_item_icon_edit, "文章改编教程", Constants.TEACH_EDIT_CONTENT_URL));
        }

        // The last check puts the article-generation tutorial at the bottom of the list.
        if (!TextUtils.isEmpty(Constants.TEACH_CREATE_CONTENT_URL)) {
            tutorialList.add(new TutorialModel(R.drawable.tool_item_icon_create, "文章生成教程", Constants.TEACH_CREATE_CONTENT_URL));
        }

    }
}
