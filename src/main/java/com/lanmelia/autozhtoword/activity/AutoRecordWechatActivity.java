/*
 * Replays a cached chat conversation, read as JSON from the "WECHAT_VIEW_content" preference, and
 * either records it or only scrolls it. The "isAutoRecord" intent extra picks the path. When it is
 * set, initView calls startRecord, the overridden startScreenRecord starts the scroll, and the end
 * of the scroll triggers the music-merge check. Otherwise scrolling starts at once and the
 * activity finishes when it ends.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.view.WechatView;

public class AutoRecordWechatActivity extends CommonScreenRecordActivity {

    private WechatView view_wechat;

    private boolean isAutoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must be read before super.onCreate, because BaseActivity.onCreate calls initView,
        // which branches on this flag.
        isAutoRecord = getIntent().getBooleanExtra("isAutoRecord", false);
        super.onCreate(savedInstanceState);
    }

    //自动开始录屏，并开始自动走语音合成
    @Override
    void startScreenRecord() {
        super.startScreenRecord();
        //开始滚动并且合成音频
        startScrollContent();
    }

    @Override
    protected void initView() {
        super.initView();
        view_wechat = findViewById(R.id.view_wechat);
        String path = sharedPreferences.getString("WECHAT_VIEW_content", "");
        // With no cached content, nothing is filled and neither recording nor scrolling starts.
        if (!TextUtils.isEmpty(path)) {
            WechatContentCacheModel result = GsonUtils.fromJson(path, WechatContentCacheModel.class);
            view_wechat.fillView(result, true);

            if (isAutoRecord) {
                startRecord();
            } else {
                startScrollContent();
            }
        }
    }

    @Override
    public boolean isAutoRecord() {
        return false;
    }

    @Override
    protected boolean isNeedCheckMergeMusic() {
        return isAutoRecord;
    }

    private void startScrollContent() {
        // The callback runs when the scroll ends. In recording mode it hands off to the merge
        // check; otherwise it closes the screen.
        view_wechat.startScrollContent(aVoid -> {
            if (isAutoRecord) {
                checkNeedMergeMusic();
            } else {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        view_wechat.onDestroy();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_wechat;
    }

    @Override
    protected String getPrefixStr() {
        return "WECHAT_VIEW";
    }
}
