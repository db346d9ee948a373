/*
 * Takes share text, sends its first link to the server, and turns the answer into either a grid of
 * video and image items or a single result handed back to another screen. Four intent flags choose
 * the mode. In music mode the media URL is posted over EventBus and the activity finishes. In
 * video or mixture mode a video model is posted the same way. Otherwise the items go into lists,
 * which the grid adapter shows. Saving to the album is a chain: hasChecked copies the checked
 * items into needDownloadLists, and downloadCartoonImage then downloads and removes them one at a
 * time, rescheduling itself from each download callback until the list is empty.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.ClearWatermarkAdapter;
import com.lanmelia.autozhtoword.model.BackMusicModel;
import com.lanmelia.autozhtoword.model.ClearWatermarkModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.VideoModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ClearWatermarkActivity extends BaseActivity {
    private EditText et_content;
    private TextView tv_select_all, tv_save_album, tv_content, tv_empty;
    private CheckBox cb_md5;
    private ImageView iv_empty;
    private ClearWatermarkAdapter adapter;
    private boolean isDestroy = false;
    /**
     * Read once in initView; the music and video flags override the title and layout set by the
     * text flag.
     */
    private boolean isFromFetchText, isFromFetchMusic, isFromFetchVideo, isFromMixtureVideo;
    /**
     * Shared with the adapter; every change is followed by a notify call so the grid stays in
     * step.
     */
    private final List<ClearWatermarkModel.TypeBean> lists = new ArrayList<>();
    /**
     * Rebuilt by hasChecked before each save and drained from its end by downloadCartoonImage.
     */
    private final List<ClearWatermarkModel.TypeBean> needDownloadLists = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_clear_watermark;
    }

    @Override
    protected void initView() {
        isFromFetchText = getIntent().getBooleanExtra("isFromFetchText", false);
        isFromFetchMusic = getIntent().getBooleanExtra("isFromFetchMusic", false);
        isFromFetchVideo = getIntent().getBooleanExtra("isFromFetchVideo", false);
        isFromMixtureVideo = getIntent().getBooleanExtra("isFromMixtureVideo", false);
        tv_right.setVisibility(View.GONE);
        TextView tv_history = findViewById(R.id.tv_history);
        tv_history.setText("下载任务");
        tv_history.setVisibility(View.VISIBLE);
        et_content = findViewById(R.id.et_content);
        RecyclerView rv_clear_watermark = findViewById(R.id.rv_clear_watermark);
        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_clear = findViewById(R.id.tv_clear);
        TextView tv_parse = findViewById(R.id.tv_parse);
        LinearLayout ll_text_layout = findViewById(R.id.ll_text_layout);
        LinearLayout ll_watermark_layout = findViewById(R.id.ll_watermark_layout);
        tv_select_all = findViewById(R.id.tv_select_all);
        tv_save_album = findViewById(R.id.tv_save_album);
        tv_content = findViewById(R.id.tv_content);
        tv_empty = findViewById(R.id.tv_empty);
        iv_empty = findViewById(R.id.iv_empty);
        cb_md5 = findViewById(R.id.cb_md5);
        tv_clear.setOnClickListener(v -> {
            et_content.setText("");
        });
        tv_parse.setOnClickListener(v -> {
            getClearWatermarkContent();
        });
        tv_copy.setOnClickListener(v -> {
            String clipboardContent = DeviceUtil.getClipboardContent(ClearWatermarkActivity.this);
            et_content.setText(clipboardContent);
        });
        adapter = new ClearWatermarkAdapter(lists);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_clear_watermark.setLayoutManager(gridLayoutManager);
        rv_clear_watermark.setAdapter(adapter);
        tv_content.setOnClickListener(v -> {
            DeviceUtil.copyText(ClearWatermarkActivity.this, tv_content.getText().toString().trim(), "已复制到剪切板");
        });
        tv_history.setOnClickListener(v -> {
            startActivity(new Intent(this, DownloadTaskActivity.class));
        });
        // If every item is checked, all become unchecked; otherwise all become checked. On an
        // empty list isAll stays true and nothing changes.
        tv_select_all.setOnClickListener(v -> {
            boolean isAll = true;
            for (int i = 0; i < lists.size(); i++) {
                if (!lists.get(i).isCheck()) {
                    isAll = false;
                    break;
                }
            }
            for (int i = 0; i < lists.size(); i++) {
                lists.get(i).setCheck(!isAll);
            }
            adapter.notifyDataSetChanged();
        });
        tv_save_album.setOnClickListener(v -> {
            // The order is permission, then reward ad, then selection check; neither callback's
            // flag is tested, so any callback goes on to the check.
            WordHelper.showPermissionDialog(ClearWatermarkActivity.this, "用于保存视频图片视频到相册", granted -> {
                AdHelper.loadRewardAd(ClearWatermarkActivity.this, adGranted -> {
                    if (hasChecked()) {
                        // hasChecked runs first in the condition, so the count shown is the
                        // freshly rebuilt download list.
                        ProgressLoadingUtils.showProgress(ClearWatermarkActivity.this, String.format("正在下载，剩余 %s 个文件...", needDownloadLists.size()), false);
                        downloadCartoonImage();
                    } else {
                        DeviceUtil.showCustomToast(ClearWatermarkActivity.this, "请选择需要下载的内容");
                    }
                });
            });
        });
        // The titles are set in order, so the music and video branches below overwrite the title
        // chosen here.
        if (isFromFetchText) {
            tv_title.setText("短视频文案提取");
            ll_watermark_layout.setVisibility(View.GONE);
            tv_content.setMaxLines(100);
        } else {
            tv_title.setText("视频图集去水印");
            ll_watermark_layout.setVisibility(View.VISIBLE);
        }
        if (isFromFetchMusic) {
            tv_title.setText("链接提取音频");
            tv_right.setVisibility(View.GONE);
            tv_history.setVisibility(View.GONE);
            ll_text_layout.setVisibility(View.GONE);
            ll_watermark_layout.setVisibility(View.GONE);
        } else if (isFromFetchVideo || isFromMixtureVideo) {
            tv_title.setText("链接提取视频");
            tv_right.setVisibility(View.GONE);
            tv_history.setVisibility(View.GONE);
            ll_text_layout.setVisibility(View.GONE);
            ll_watermark_layout.setVisibility(View.GONE);
        }
        UMEventHelper.INSTANCE.onEventObject(this, "click_parse");
    }

    private void downloadCartoonImage() {
        // Each step waits 1000 ms when cb_md5 is checked, otherwise 10 ms; the delay is read when
        // the step is scheduled.
        tv_save_album.postDelayed(() -> {
            if (isActivityDestroy()) {
                return;
            }
            ProgressLoadingUtils.changeProgressTip(String.format("正在下载，剩余 %s 个文件...", needDownloadLists.size()));
            if (!needDownloadLists.isEmpty()) {
                // Taking the last element means the removal by index in the callback never shifts
                // pending items, e.g. with 3 items it downloads index 2, then 1, then 0.
                int position = needDownloadLists.size() - 1;
                String url = needDownloadLists.get(position).getUrl();
                // Type 1 marks the video item built from the response URL; every other type is
                // saved as a jpeg image.
                boolean isVideo = needDownloadLists.get(position).getType() == 1;
                DownloadUtils.download(ClearWatermarkActivity.this, isVideo ? "视频" : "图片", url, url, url, isVideo ? "mp4" : "jpeg", true, false, result -> {
                    // The item is removed whatever the result, so a failed download is not retried
                    // and the chain goes on.
                    needDownloadLists.remove(position);
                    downloadCartoonImage();
                });
            } else {
                // An empty list ends the chain: the progress views are hidden and completion is
                // reported.
                progress_layout.setVisibility(View.GONE);
                ProgressLoadingUtils.hideProgress(ClearWatermarkActivity.this);
                DeviceUtil.showCustomToast(ClearWatermarkActivity.this, "所有内容已下载完成");
            }
        }, cb_md5.isChecked() ? 1000 : 10);
    }

    /**
     * This has a side effect as well as the return value: it clears needDownloadLists and refills
     * it with the checked items in list order.
     */
    private boolean hasChecked() {
        needDownloadLists.clear();
        boolean hasChecked = false;
        if (!lists.isEmpty()) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).isCheck()) {
                    needDownloadLists.add(lists.get(i));
                    hasChecked = true;
                }
            }
        }
        return hasChecked;
    }

    private void getClearWatermarkContent() {
        DeviceUtil.hideKeyboard(ClearWatermarkActivity.this, et_content);
        // isDestroy is set in onDestroy, so a tap that arrives after the screen is destroyed sends
        // no request.
        if (isDestroy) {
            return;
        }
        String content = et_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            DeviceUtil.showCustomToast(ClearWatermarkActivity.this, "内容不能为空");
            return;
        }
        // Only the first link found in the pasted text is sent; any others are ignored.
        String firstLink = DeviceUtil.extractFirstLink(content);
        if (TextUtils.isEmpty(firstLink)) {
            DeviceUtil.showCustomToast(ClearWatermarkActivity.this, "内容获取不到任何链接");
            return;
        }
        UMEventHelper.INSTANCE.onEventObject(this, isFromFetchText ? "parse_txt" : "parse_video");
        JSONObject object = new JSONObject();
        try {
            object.put("url", firstLink);
        } catch (Exception ignored) {

        }
        HttpUtils.getInstance().requestHttp(this, progress_layout, "api/getClearWatermarkContent", object, response -> {
            try {
                // The old results are cleared before parsing, so a failed parse leaves an empty
                // grid, which the catch block then shows.
                lists.clear();
                adapter.notifyDataSetChanged();
                TypeReference<ResultResponseModel<ClearWatermarkModel>> typeReference = new TypeReference<ResultResponseModel<ClearWatermarkModel>>() {
                };
                // A missing data field makes the calls below throw; the outer catch turns that
                // into the failure toast.
                ClearWatermarkModel model = JSON.parseObject(response, typeReference).data;
                if (TextUtils.equals(model.getStatus(), "ok")) {
                    if (!TextUtils.isEmpty(model.getData().getUrl())) {
                        ClearWatermarkModel.TypeBean typeBean = new ClearWatermarkModel.TypeBean();
                        typeBean.setUrl(model.getData().getUrl());
                        typeBean.setCover(model.getData().getCover());
                        typeBean.setType(1);
                        typeBean.setContent(model.getData().getTitle());
                        // Only the URL is passed on in music mode; the return skips all grid and
                        // text updates.
                        if (isFromFetchMusic) {
                            BackMusicModel.MusicBean musicBean = new BackMusicModel.MusicBean();
                            musicBean.setUrl(model.getData().getUrl());
                            EventBus.getDefault().post(musicBean);
                            finish();
                            return;
                        } else if (isFromFetchVideo || isFromMixtureVideo) {
                            VideoModel videoModel = new VideoModel();
                            videoModel.setUrl(model.getData().getUrl());
                            videoModel.setCover(model.getData().getCover());
                            videoModel.setOriginUrl(firstLink);
                            EventBus.getDefault().post(videoModel);
                            finish();
                            return;
                        } else {
                            // In grid mode the video comes first, then its cover as a type-2 item
                            // flagged as a cover, so the pruning below can find it.
                            lists.add(typeBean);
                            adapter.notifyDataSetChanged();
                            if (!TextUtils.isEmpty(model.getData().getCover())) {
                                ClearWatermarkModel.TypeBean typeCoverBean = new ClearWatermarkModel.TypeBean();
                                typeCoverBean.setType(2);
                                typeCoverBean.setUrl(model.getData().getCover());
                                typeCoverBean.setCover(model.getData().getCover());
                                typeCoverBean.setContent(model.getData().getTitle());
                                typeCoverBean.setCover(true);
                                lists.add(typeCoverBean);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // With no media URL, the music and video modes stop with a toast, while
                        // grid mode goes on to the title and images.
                        if (isFromFetchMusic || isFromFetchVideo || isFromMixtureVideo) {
                            DeviceUtil.showCustomToast(ClearWatermarkActivity.this, "未发现任何音视频文件");
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(model.getData().getTitle())) {
                        tv_empty.setVisibility(View.GONE);
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText(model.getData().getTitle());
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_content.setVisibility(View.GONE);
                    }
                    // Each image URL becomes a type-2 item, using the same URL as its own preview.
                    if (model.getData().getImages() != null) {
                        for (int i = 0; i < model.getData().getImages().size(); i++) {
                            ClearWatermarkModel.TypeBean typeBean = new ClearWatermarkModel.TypeBean();
                            typeBean.setType(2);
                            typeBean.setUrl(model.getData().getImages().get(i));
                            typeBean.setCover(model.getData().getImages().get(i));
                            typeBean.setContent(model.getData().getTitle());
                            lists.add(typeBean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Control visibility follows whether lists is empty, checked before the
                    // pruning below.
                    iv_empty.setVisibility(lists.isEmpty() ? View.VISIBLE : View.GONE);
                    tv_save_album.setVisibility(lists.isEmpty() ? View.GONE : View.VISIBLE);
                    tv_select_all.setVisibility(lists.isEmpty() ? View.GONE : View.VISIBLE);
                    cb_md5.setVisibility(lists.isEmpty() ? View.GONE : View.VISIBLE);

                    try {
                        // With more than two items, the video and its cover are dropped so only
                        // images remain. E.g. video + cover + 3 images = 5 items, leaving 3. At
                        // most those two are removed, so the list stays non-empty and the
                        // visibility set above still holds.
                        if(lists.size()>2){
                            for (Iterator<ClearWatermarkModel.TypeBean> iterator = lists.iterator(); iterator.hasNext(); ) {
                                ClearWatermarkModel.TypeBean typeBean = iterator.next();
                                if(typeBean.getType() == 1 || typeBean.isCover()){
                                    iterator.remove();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();


                }
            } catch (Exception ignored) {
                // lists may be partly filled when the exception hits, so the controls follow
                // whatever it now holds.
                iv_empty.setVisibility(lists.isEmpty() ? View.VISIBLE : View.GONE);
                tv_save_album.setVisibility(lists.isEmpty() ? View.GONE : View.VISIBLE);
                tv_select_all.setVisibility(lists.isEmpty() ? View.GONE : View.VISIBLE);
                cb_md5.setVisibility(lists.isEmpty() ? View.GONE : View.VISIBLE);
                DeviceUtil.showCustomToast(ClearWatermarkActivity.this, "解析失败，请稍后重试");
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only getClearWatermarkContent reads this flag; the download chain checks
        // isActivityDestroy instead.
        isDestroy = true;
    }
}
