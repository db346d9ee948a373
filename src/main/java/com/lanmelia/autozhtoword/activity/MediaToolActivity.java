/*
 * Hosts MediaToolFragment in fl_media_tool_layout under the title 推文工具箱.
 */
package com.lanmelia.autozhtoword.activity;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.MediaToolFragment;

/**
 * 媒体处理工具箱
 */
public class MediaToolActivity extends BaseActivity {
    @Override
    protected void initView() {
        tv_title.setText("推文工具箱");
        MediaToolFragment mediaToolFragment = MediaToolFragment.newInstance();
        // isPrepared is set before the commit, so it is already true when the fragment's lifecycle
        // starts.
        mediaToolFragment.isPrepared = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_media_tool_layout, mediaToolFragment).commit();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_media_tool;
    }

    @Override
    protected void initData() {
    }
}
