/*
 * Shows a four-column grid of background video tiles and lets the user pick one as the background
 * saved in the activity's shared preferences. Items whose url equals the URL or ALBUM constant are
 * drawn as action tiles: one opens ClearWatermarkActivity and the other opens a single-video
 * gallery picker. Tapping an ordinary tile either saves a local path at once or, for an http url,
 * checks a Room download cache on a worker thread and otherwise goes through fetchVideo and
 * downloadVideo. Each successful pick ends in saveBgPath, which stores path and cover, posts a
 * ViewChangeEvent and redraws so the check mark moves. Local picks are kept in bgLocalVideos and
 * persisted as JSON next to the shown list bgVideos.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.ClearWatermarkActivity;
import com.lanmelia.autozhtoword.db.DownloadCacheDB;
import com.lanmelia.autozhtoword.db.DownloadCacheDao;
import com.lanmelia.autozhtoword.model.ClearWatermarkModel;
import com.lanmelia.autozhtoword.model.DownloadCache;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.VideoModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadCacheUtils;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.RoundRelativeLayout;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BgVideoAdapter extends RecyclerView.Adapter<BgVideoAdapter.MyHotContentViewHolder> {
    /**
     * Sentinel url values: an item whose url equals one of these is drawn as an action tile
     * instead of a video cover, and it has no delete button.
     */
    public static final String URL = "URL";
    public static final String ALBUM = "ALBUM";

    private final BaseActivity mActivity;
    private final DownloadCacheDao downloadCacheDao;
    /**
     * The list the grid shows, kept by reference to the caller's list, so setData, deletes and
     * album picks change that list in place.
     */
    private final ArrayList<VideoModel> bgVideos;

    /**
     * Read once here; every view holder sizes its tile from it.
     */
    private final int mScreenWidth;

    /**
     * Preference reads in this adapter use keys of the form prefix + "_bg_path", so each prefix
     * has its own background choice and local list.
     */
    private final String prefix;

    public BgVideoAdapter(BaseActivity activity, ArrayList<VideoModel> bgVideos, String prefix) {
        mScreenWidth = DeviceUtil.getScreenWidth(activity);
        this.bgVideos = bgVideos;
        mActivity = activity;
        this.prefix = prefix;
        DownloadCacheDB downloadCacheDB = getDownloadCacheDB(activity);
        downloadCacheDao = downloadCacheDB.downloadCacheDao();
    }

    private static DownloadCacheDB sDownloadCacheDB;

    /**
     * Lazily builds one Room database shared by every adapter instance. It is synchronized so two
     * concurrent first calls cannot build two, and it uses the application context so the static
     * field holds no activity.
     */
    private static synchronized DownloadCacheDB getDownloadCacheDB(Context context) {
        if (sDownloadCacheDB == null) {
            sDownloadCacheDB = Room.databaseBuilder(context.getApplicationContext(),
                            DownloadCacheDB.class, "downloadCache-db")
                    .build();
        }
        return sDownloadCacheDB;
    }


    /**
     * Rebuilds the shown list: saved local picks come first, read from a JSON array with "[]" as
     * the default, and the given list is appended after them.
     */
    public void setData(ArrayList<VideoModel> list) {
        ArrayList<VideoModel> videoModels = GsonUtils.fromJson(mActivity.sharedPreferences.getString(prefix + "_bg_local_videos", "[]"),
                new TypeToken<ArrayList<VideoModel>>() {
                }.getType());
        if (videoModels != null && !videoModels.isEmpty()) {
            // Every stored entry goes back into bgLocalVideos, even one whose file is gone, so the
            // next save still writes it.
            bgLocalVideos.addAll(videoModels);
            // only show local videos whose files still exist
            for (VideoModel item : videoModels) {
                if (FileUtils.hasExistsAndFile(item.getUrl())) {
                    bgVideos.add(item);
                }
            }
        }

        bgVideos.addAll(list);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public MyHotContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHotContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bg_video, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyHotContentViewHolder holder, int position) {
        // The check mark appears only on the tile whose cover equals the saved cover, and only
        // while the saved background path is a video.
        boolean bgIsVideo = DeviceUtil.isVideo(mActivity.sharedPreferences.getString(prefix + "_bg_path", ""));
        String videoCover = mActivity.sharedPreferences.getString(prefix + "_bg_video_cover", "");
        Glide.with(mActivity).load(bgVideos.get(position).getCover()).placeholder(R.color.white).into(holder.iv_bg);
        holder.iv_select.setVisibility(TextUtils.equals(bgVideos.get(position).getCover(), videoCover) && bgIsVideo ? View.VISIBLE : View.GONE);
        holder.tv_hot.setVisibility(View.GONE);
        if (TextUtils.equals(bgVideos.get(position).getUrl(), URL)) {
            holder.ll_bg_layout.setVisibility(View.VISIBLE);
            holder.tv_tip.setText("链接提取");
            holder.tv_tip.setTextColor(ContextCompat.getColor(mActivity, R.color.time_color_light));
            holder.iv_tip.setImageResource(R.drawable.video_from_url_fetch);
            holder.ll_bg_layout.setBackgroundResource(R.drawable.shape_change_bg_nobg);
            holder.tv_hot.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.GONE);
        } else if (TextUtils.equals(bgVideos.get(position).getUrl(), ALBUM)) {
            holder.ll_bg_layout.setVisibility(View.VISIBLE);
            holder.iv_tip.setImageResource(R.drawable.bg_album);
            holder.ll_bg_layout.setBackgroundResource(R.drawable.shape_change_bg_album);
            holder.tv_tip.setTextColor(ContextCompat.getColor(mActivity, R.color.red_a));
            holder.tv_tip.setText("本地上传");
            holder.iv_delete.setVisibility(View.GONE);
        } else {
            // Ordinary video tile: the action overlay is hidden and the delete button shows only
            // for local picks.
            holder.ll_bg_layout.setVisibility(View.GONE);
            if (bgVideos.get(position).isLocal()) {
                holder.iv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.iv_delete.setVisibility(View.GONE);
            }
        }

        // Removes every entry with this tile's url from both lists, then writes the remaining
        // local list back as JSON.
        holder.iv_delete.setOnClickListener(v -> {

            bgLocalVideos.removeIf(item -> TextUtils.equals(item.getUrl(), bgVideos.get(position).getUrl()));
            bgVideos.removeIf(item -> TextUtils.equals(item.getUrl(), bgVideos.get(position).getUrl()));

            mActivity.saveSharedPreferences("bg_local_videos", prefix, GsonUtils.toJson(bgLocalVideos));
            notifyDataSetChanged();
        });


        holder.iv_bg.setOnClickListener(v -> {
            // Http urls are remote videos that must be downloaded first; any other url is treated
            // as a file path.
            if (bgVideos.get(position).getUrl().startsWith("http")) {
                VideoModel clickedVideo = bgVideos.get(position);
                // Room queries must run off the main thread, so the cache lookup and any fetch run
                // on a new thread once permission is granted; clickedVideo is captured first so
                // the thread works on the tapped item.
                WordHelper.showPermissionDialog(mActivity, "用于保存视频到相册", unused -> new Thread(() -> {
                    DownloadCache downloadCache = downloadCacheDao.findByUrl(clickedVideo.getUrl());
                    // A cached record with a non-empty path is reused without downloading again.
                    if (downloadCache != null && !TextUtils.isEmpty(downloadCache.path)) {
                        saveBgPath(clickedVideo.getCover(), downloadCache.path);
                    } else {
                        fetchVideo(clickedVideo);
                    }
                }).start());
            } else {
                // Local paths are saved as the background directly, with no progress dialog.
                saveBgPath(bgVideos.get(position).getCover(), bgVideos.get(position).getUrl());
            }
        });

        holder.ll_bg_layout.setOnClickListener(v -> {
            if (TextUtils.equals(bgVideos.get(position).getUrl(), URL)) {
                Intent intent = new Intent(mActivity, ClearWatermarkActivity.class);
                intent.putExtra("isFromFetchVideo", true);
                mActivity.startActivity(intent);
            } else if (TextUtils.equals(bgVideos.get(position).getUrl(), ALBUM)) {
                WordHelper.showPermissionDialog(mActivity, "用于获取相册视频", unused -> PictureSelector.create(mActivity).openGallery(SelectMimeType.ofVideo())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isDisplayCamera(false)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                if (!result.isEmpty()) {

                                    // Prefers the cropped file, then the compressed file, then the
                                    // original real path.
                                    String mediaUrl = !TextUtils.isEmpty(result.get(0).getCutPath()) ? result.get(0).getCutPath() :
                                            !TextUtils.isEmpty(result.get(0).getCompressPath()) ? result.get(0).getCompressPath() :
                                                    result.get(0).getRealPath();


                                    // Dropping any earlier entry with the same path keeps one
                                    // entry per file, so addLocalVideo can re-add it near the
                                    // front.
                                    bgLocalVideos.removeIf(item -> TextUtils.equals(item.getUrl(), mediaUrl));
                                    bgVideos.removeIf(item -> TextUtils.equals(item.getUrl(), mediaUrl));

                                    addLocalVideo(mediaUrl);

                                    mActivity.saveSharedPreferences("bg_path", prefix, mediaUrl);
                                    // The local file path is also saved as the cover, which
                                    // matches the cover addLocalVideo gives the new tile, so the
                                    // check mark lands on it.
                                    mActivity.saveSharedPreferences("bg_video_cover", prefix, mediaUrl);
                                    EventBus.getDefault().post(new ViewChangeEvent());
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }));
            }

        });
    }


    /**
     * Called from the worker thread started on cover tap, so UI work is posted with runOnUiThread.
     */
    private void fetchVideo(VideoModel videoModel) {
        mActivity.runOnUiThread(() -> ProgressLoadingUtils.showProgress(mActivity, "视频加载中，请稍后..."));
        // Urls ending in .mp4 are downloaded as-is, skipping the resolve request.
        if (videoModel.getUrl().endsWith(".mp4")) {
            downloadVideo(videoModel.getCover(), videoModel.getUrl(), videoModel.getUrl());
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", videoModel.getUrl());
        } catch (Exception ignored) {
        }
        // Asks the server to resolve a page url into a playable video url, sending a JSON body of
        // the form {"url": ...}.
        HttpUtils.getInstance().requestHttp(mActivity, "api/getClearWatermarkContent", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    ResultResponseModel<ClearWatermarkModel> resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<ClearWatermarkModel>>() {
                    });
                    ClearWatermarkModel model = resultResponseModel.data;
                    // Anything other than status "ok" with a non-empty resolved url ends in
                    // hideProgress's failure toast. So does any exception while parsing, such as
                    // null data.
                    if (TextUtils.equals(model.getStatus(), "ok")) {
                        if (!TextUtils.isEmpty(model.getData().getUrl())) {
                            // The resolved url is what gets downloaded; the tile's original url is
                            // passed as the path argument.
                            downloadVideo(videoModel.getCover(), videoModel.getUrl(), model.getData().getUrl());
                        } else {
                            hideProgress();
                        }
                    } else {
                        hideProgress();
                    }
                } catch (Exception e) {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                hideProgress();
            }
        });
    }

    /**
     * The first callback's value is cast to String and saved as the background path together with
     * the cover; the second callback shows the failure toast.
     */
    private void downloadVideo(String cover, String path, String url) {
        DownloadCacheUtils.download(mActivity, "背景视频", url, path, url,
                url, "mp4", false, false, true, true, o -> saveBgPath(cover, (String) o), o -> hideProgress());
    }

    /**
     * Builds a local entry that uses the path as both url and cover. It is put first in the
     * persisted list and that list is saved; in the shown list it goes in at index 2, which needs
     * bgVideos to hold at least two items.
     */
    public void addLocalVideo(String url) {
        VideoModel videoModel = new VideoModel();
        videoModel.setUrl(url);
        videoModel.setCover(url);
        videoModel.setLocal(true);
        bgLocalVideos.add(0, videoModel);
        mActivity.saveSharedPreferences("bg_local_videos", prefix, GsonUtils.toJson(bgLocalVideos));
        bgVideos.add(2, videoModel);
    }

    /**
     * Used only on failure paths: it closes the loading dialog and shows the failure toast on the
     * UI thread, because callers may be on a worker thread.
     */
    private void hideProgress() {
        mActivity.runOnUiThread(() -> {
            DeviceUtil.showCustomToast(mActivity, "视频加载失败");
            ProgressLoadingUtils.hideProgress(mActivity);
        });

    }

    /**
     * Ends every successful pick. It runs on the UI thread because download and cache callbacks
     * may arrive elsewhere.
     */
    private void saveBgPath(String cover, String path) {
        mActivity.runOnUiThread(() -> {
            ProgressLoadingUtils.hideProgress(mActivity);
            mActivity.saveSharedPreferences("bg_path", prefix, path);
            mActivity.saveSharedPreferences("bg_video_cover", prefix, cover);
            EventBus.getDefault().post(new ViewChangeEvent());
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return bgVideos.size();
    }

    public class MyHotContentViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_bg;
        RoundRelativeLayout iv_select;
        RoundRelativeLayout iv_delete;
        TextView tv_hot;
        LinearLayout ll_bg_layout;
        ImageView iv_tip;
        TextView tv_tip;

        public MyHotContentViewHolder(View itemView) {
            super(itemView);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_hot = itemView.findViewById(R.id.tv_hot);
            iv_tip = itemView.findViewById(R.id.iv_tip);
            tv_tip = itemView.findViewById(R.id.tv_tip);
            iv_select = itemView.findViewById(R.id.iv_select);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            ll_bg_layout = itemView.findViewById(R.id.ll_bg_layout);
            RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            // Four tiles with five 12dp gaps share the screen width, and height is width × 4/3. If
            // 12dp is 36px on a 1080px screen, width = (1080 − 180) / 4 = 225 and height = 300.
            bgParams.width = (mScreenWidth - DeviceUtil.dip2px(itemView.getContext(), 12) * 5) / 4;
            bgParams.height = bgParams.width * 4 / 3;
            iv_bg.setLayoutParams(bgParams);
        }


    }

    /**
     * Mirror of the persisted local picks, newest first. Deletes and album picks change it and
     * then save it as JSON.
     */
    private final ArrayList<VideoModel> bgLocalVideos = new ArrayList<>();
}
