/*
 * Shows a chapter's cartoon images in a vertical list and lets VIP users download all of them one
 * after another. The chapter arrives as a serializable "data" extra. The header's right button
 * copies the image list into a queue and starts a chain in which each download's completion
 * callback removes the head of the queue and starts the next download. The total count, recorded
 * when the view is set up, lets each saved file name carry the image's position. When the queue
 * runs out, the progress UI is hidden and a toast is shown.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.CartoonAdapter;
import com.lanmelia.autozhtoword.model.CartoonModel;
import com.lanmelia.autozhtoword.model.ShortVideoDetailModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;

import java.util.ArrayList;
import java.util.List;

public class PreviewCartoonActivity extends BaseActivity {
    /**
     * Queue of images still to download. Index 0 is always the image currently in flight.
     */
    private final List<CartoonModel> cartoonModels = new ArrayList<>();
    private ShortVideoDetailModel.DataBean dataBean;
    /**
     * Used with the queue size to number each file: position = total minus remaining.
     */
    private int totalImageSize = 0;

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_cartoon;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_right.setText("下载全部");
        tv_right.setVisibility(View.VISIBLE);
        // The launching intent must carry a DataBean under "data", because the next lines
        // dereference it without a check.
        dataBean = (ShortVideoDetailModel.DataBean) getIntent().getSerializableExtra("data");
        tv_title.setText(dataBean.getChapter_name());
        RecyclerView rvCartoon = findViewById(R.id.rv_cartoon);
        rvCartoon.setLayoutManager(new LinearLayoutManager(this));
        CartoonAdapter mAdapter = new CartoonAdapter(this, dataBean, dataBean.getCartoonImages());
        rvCartoon.setAdapter(mAdapter);
        totalImageSize = dataBean.getCartoonImages().size();
        mAdapter.notifyDataSetChanged();
        tv_right.setOnClickListener(v -> {
            // Non-VIP users are sent to the VIP screen and no download starts.
            if (!MainActivity.isVip) {
                startActivity(new Intent(this, VipActivity.class));
                return;
            }
            // Clearing first means each tap restarts the queue from the first image instead of
            // appending a second copy of the list.
            cartoonModels.clear();
            cartoonModels.addAll(dataBean.getCartoonImages());
            progress_layout.setVisibility(View.VISIBLE);
            ProgressLoadingUtils.showProgress(this, "图片正在下载，请勿退出界面...", false);
            downloadCartoonImage();
        });
    }

    // Downloads the queued images one after another until the queue is empty
    private void downloadCartoonImage() {
        // Each call handles only the head of the queue. Because the callback removes that item and
        // then recurses, downloads run strictly one at a time in list order.
        if (!cartoonModels.isEmpty()) {
            String url = cartoonModels.get(0).getUrl();
            // Positions are zero-based. For example, with 3 images the first call sees size 3 and
            // writes 3-3=0, and the last call sees size 1 and writes 2.
            String imgName = String.format("(图片%s)%s", totalImageSize - cartoonModels.size(), dataBean.getChapter_name());
            DownloadUtils.download(this, "图片", imgName, url, url, "jpeg", true, false, o -> {
                // The queue only advances when DownloadUtils invokes this callback.
                cartoonModels.remove(0);
                downloadCartoonImage();
            });
        } else {
            progress_layout.setVisibility(View.GONE);
            ProgressLoadingUtils.hideProgress(this);
            DeviceUtil.showCustomToast(PreviewCartoonActivity.this, "所有图片已下载完成");
        }
    }
}
