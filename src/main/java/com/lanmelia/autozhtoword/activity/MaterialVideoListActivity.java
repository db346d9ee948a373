/*
 * Shows the videos of one material subcategory in a three-column grid. The subcategory arrives as
 * a ChildrenDTO intent extra. Its list is looked up in the static
 * MaterialVideoFragmentNew.videoMap, first by category name and then by type name, and is shuffled
 * before display. Tapping a .mp4 link opens PreviewVideoActivity directly. Any other link first
 * runs a reward ad and then the api/getClearWatermarkContent request, and the returned URL is
 * played when it is present. Any exception during setup is swallowed, which leaves the empty image
 * visible.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MaterialVideoListAdapter;
import com.lanmelia.autozhtoword.fragment.MaterialVideoFragmentNew;
import com.lanmelia.autozhtoword.model.CategoryVideoModel;
import com.lanmelia.autozhtoword.model.ClearWatermarkModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.VideoModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 素材视频列表
 */
public class MaterialVideoListActivity extends BaseActivity {
    /**
     * Set in initView and read by jumpToPlayVideo for the cover and caption.
     */
    private CategoryVideoModel.ChildrenDTO childrenDTO;

    @Override
    protected void initView() {
        try {
            TextView tv_history = findViewById(R.id.tv_history);
            ImageView iv_empty = findViewById(R.id.iv_empty);
            tv_history.setText("下载任务");
            tv_history.setVisibility(View.VISIBLE);
            tv_history.setOnClickListener(view -> {
                startActivity(new Intent(MaterialVideoListActivity.this, DownloadTaskActivity.class));
            });
            // If the model extra is missing, the getTypeName call throws and control lands in the
            // outer catch.
            childrenDTO = (CategoryVideoModel.ChildrenDTO) getIntent().getSerializableExtra("model");
            tv_title.setText(childrenDTO.getTypeName());
            RecyclerView rv_material_video_list = findViewById(R.id.rv_material_video_list);
            rv_material_video_list.setLayoutManager(new GridLayoutManager(this, 3));
            // Two-level lookup: category name first, then type name.
            Map<String, List<VideoModel>> listMap = MaterialVideoFragmentNew.videoMap.get(childrenDTO.getCategoryName());
            List<VideoModel> strings = listMap.get(childrenDTO.getTypeName());
            if (strings != null && !strings.isEmpty()) {
                // 随机打乱列表顺序
                Collections.shuffle(strings);
                // The shuffle works in place, so the list held in videoMap is reordered too. The
                // adapter callback receives the tapped video's URL as a String.
                rv_material_video_list.setAdapter(new MaterialVideoListAdapter(MaterialVideoListActivity.this, strings, o -> {
                    String videoUrl = (String) o;
                    if (videoUrl.endsWith(".mp4")) {
                        jumpToPlayVideo(videoUrl);
                    } else {
                        // Runs after the reward ad completes, and the callback's argument is not
                        // used.
                        AdHelper.loadRewardAd(MaterialVideoListActivity.this, b -> getClearWatermarkContent(videoUrl));
                    }
                }));

                // The empty image is hidden only when the list has items.
                iv_empty.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private void jumpToPlayVideo(String url) {
        Intent intent = new Intent(MaterialVideoListActivity.this, PreviewVideoActivity.class);
        intent.putExtra("title", "视频播放");
        intent.putExtra("url", url);
        intent.putExtra("cover", childrenDTO.getImgUrl());
        // The caption joins category and type with a hyphen; for example, Food and Cooking give
        // Food-Cooking.
        intent.putExtra("content", String.format("%s-%s",childrenDTO.getCategoryName(), childrenDTO.getTypeName()));
        startActivity(intent);
    }

    private void getClearWatermarkContent(String url) {
        // Returns early if the activity was destroyed while the ad was showing.
        if (isDestroyed()) return;
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
        } catch (Exception ignored) {
        }
        ProgressLoadingUtils.showProgress(this, "视频加载中，请稍后...");
        HttpUtils.getInstance().requestHttp(MaterialVideoListActivity.this,
                "api/getClearWatermarkContent",
                obj,
                s -> {
                    try {
                        ClearWatermarkModel model = JSON.parseObject(s, new TypeReference<ResultResponseModel<ClearWatermarkModel>>() {
                        }).data;
                        // With status "ok" but an empty URL the original URL is played. Any other status,
                        // or a parse failure, plays the original URL instead.
                        if (TextUtils.equals(model.getStatus(), "ok")) {
                            if (!TextUtils.isEmpty(model.getData().getUrl())) {
                                jumpToPlayVideo(model.getData().getUrl());
                            } else {
                                jumpToPlayVideo(url);
                            }
                        } else {
                            jumpToPlayVideo(url);
                        }
                    } catch (Exception e) {
                        jumpToPlayVideo(url);
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_material_video_list;
    }

    @Override
    protected void initData() {
    }
}
