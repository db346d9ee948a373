/*
 * Sets up the image category screen: a title, a "download tasks" link that opens
 * DownloadTaskActivity, and a MaterialImageFragment placed into fl_wallpaper_layout.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.MaterialImageFragment;

/**
 * 高清图片分类
 */
public class WallpaperCategoryActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_wallpaper_category;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TextView tv_history = findViewById(R.id.tv_history);
        tv_title.setText("高清图片分类");
        tv_history.setText("下载任务");
        tv_history.setVisibility(View.VISIBLE);
        tv_history.setOnClickListener(v -> startActivity(new Intent(this, DownloadTaskActivity.class)));
        MaterialImageFragment fragment = MaterialImageFragment.newInstance();
        // The flag is set on the new fragment before the transaction commits, so it is already set
        // when the fragment's lifecycle starts.
        fragment.isPrepared = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_wallpaper_layout, fragment).commit();
    }
}
