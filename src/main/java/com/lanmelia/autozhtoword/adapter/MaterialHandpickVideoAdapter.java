/*
 * Lists curated video covers in three portrait columns; tapping one shows a reward ad through
 * AdHelper and then opens PreviewVideoActivity. The playback URL is built locally from a template
 * and the item id, then jumpToVideoPlay packs it with the cover URL into the intent.
 * doGetVideoInfo holds a second path that asks a server for the URL with a JSON POST via OkHttp
 * and shows a progress dialog on the UI thread until the reply or the failure arrives. Both paths
 * use the activity passed in for ads, dialogs and starting screens.
 */
package com.lanmelia.autozhtoword.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.PreviewVideoActivity;
import com.lanmelia.autozhtoword.model.HandpickVideoModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.Constants;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialHandpickVideoAdapter extends RecyclerView.Adapter<MaterialHandpickVideoAdapter.MyColorViewHolder> {

    /**
     * Backing list, read by position; the adapter itself never changes it.
     */
    private final ArrayList<HandpickVideoModel.DataDTO.InfoDTO> lists;
    /**
     * Needed as an Activity rather than a plain Context, for the reward ad, runOnUiThread and the
     * progress dialog.
     */
    private final Activity activity;

    public MaterialHandpickVideoAdapter(Activity activity, ArrayList<HandpickVideoModel.DataDTO.InfoDTO> lists) {
        this.activity = activity;
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_handpick_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyColorViewHolder holder, int position) {
        HandpickVideoModel.DataDTO.InfoDTO model = lists.get(position);
        Glide.with(holder.itemView.getContext()).load(model.getCoverUrl()).into(holder.iv_cover);
        holder.rl_cover_layout.setOnClickListener(v -> {
            // The callback's Boolean is ignored, so the video opens whenever AdHelper invokes the
            // callback.
            AdHelper.loadRewardAd(activity, aBoolean -> {
                // The first template from Constants.localUrls is formatted with the item id, which
                // fills its single %s.
                String videoUrl = String.format(Constants.localUrls("https://media.example/start_material/%s.mp4")[0], model.getId());
                jumpToVideoPlay(videoUrl, model.getCoverUrl());
            });
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    private void doGetVideoInfo(HandpickVideoModel.DataDTO.InfoDTO model) {

        // The work starts on a new thread, so the progress dialog must be shown through
        // runOnUiThread because it touches views.
        new Thread(() -> {
            try {
                if (null != activity) {
                    activity.runOnUiThread(() -> {
                        ProgressLoadingUtils.showProgress(activity, "加载中,请稍后...");
                    });
                }
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();

                JSONObject jsonObject = new JSONObject();
                try {
                    // A JSONException here is swallowed, and the request is then sent without the
                    // id.
                    jsonObject.put("id", model.getId());
                } catch (JSONException e) {
                }

                RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json;charset=utf-8"));
                Request request = new Request.Builder()
                        .url("https://api.example/api/tools/start_material_info")
                        .post(body)
                        .build();
                // enqueue returns at once and runs the callbacks on OkHttp's own threads, so the
                // outer try only catches errors raised while building the request.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //request not successful!
                        if (null != activity) {
                            activity.runOnUiThread(() -> {
                                // The dialog is hidden on failure as well, so a network error does
                                // not leave it on screen.
                                ProgressLoadingUtils.hideProgress(activity);
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // body().string() reads the whole reply, and the body can be consumed
                            // only once.
                            String res = response.body().string();
                            ResultResponseModel<String> model1 = JSON.parseObject(res, new TypeReference<ResultResponseModel<String>>() {
                            });
                            // Only a msg of "ok" triggers playback, with data used as the video
                            // URL; any other reply just closes the dialog.
                            if (TextUtils.equals(model1.msg, "ok")) {
                                jumpToVideoPlay(model1.data, model.getCoverUrl());
                            }
                            if (null != activity) {
                                activity.runOnUiThread(() -> {
                                    ProgressLoadingUtils.hideProgress(activity);
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                if (null != activity) {
                    activity.runOnUiThread(() -> {
                        ProgressLoadingUtils.hideProgress(activity);
                    });
                }
            }

        }).start();
    }

    /**
     * Used by both paths: starts the player with the video URL, the cover URL and two fixed
     * labels.
     */
    private void jumpToVideoPlay(String videoUrl, String coverUrl) {
        Intent intent = new Intent(activity, PreviewVideoActivity.class);
        intent.putExtra("title", "视频播放");
        intent.putExtra("url", videoUrl);
        intent.putExtra("cover", coverUrl);
        intent.putExtra("content", "精选开头");
        activity.startActivity(intent);
    }

    public static class MyColorViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_cover;
        RelativeLayout rl_cover_layout;

        public MyColorViewHolder(@NonNull View itemView) {
            super(itemView);

            rl_cover_layout = itemView.findViewById(R.id.rl_cover_layout);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            ViewGroup.LayoutParams layoutParams = iv_cover.getLayoutParams();
            // Three portrait columns at 16:9: a 1080 px screen with dip2px(36) returning 108 gives
            // (1080 - 108) / 3 = 324 px wide and 324 * 16 / 9 = 576 px tall, with integer division
            // truncating.
            layoutParams.width = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 36)) / 3;
            layoutParams.height = layoutParams.width * 16 / 9;
            iv_cover.setLayoutParams(layoutParams);
        }
    }
}
