/*
 * Shows a two-column grid of wallpaper items for the category whose id and name arrive as intent
 * extras, and keeps appending pages as the adapter asks for more. The adapter's load-more callback
 * and the initial call in initView both go through doGetWallpaperImage. That method builds a page
 * URL from currentPage and fetches it asynchronously with OkHttp. It parses the JSON with Gson on
 * the network thread, then adds the items and advances the page on the UI thread. The isLoading
 * flag lets only one request run at a time, and every callback path clears it.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.WallpaperAvatarAdapter;
import com.lanmelia.autozhtoword.model.WallpaperAvatarModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class WallpaperDynamicActivity extends BaseActivity {

    /**
     * One-based page counter. Page 1 uses a different URL form and is the only page that shows the
     * full-screen spinner. It advances only after a response's items were added, so a failed page
     * is requested again next time.
     */
    private int currentPage = 1;
    /**
     * Set before a request starts and cleared on the UI thread by every outcome. While it is true,
     * further load-more calls return immediately, so the same page is never fetched twice in
     * parallel.
     */
    private boolean isLoading;
    private String categoryId;
    private WallpaperAvatarAdapter adapter;
    private final ArrayList<WallpaperAvatarModel.ResBean.AvatarBean> imageModels = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_wallpaper_image;
    }

    @Override
    protected void initView() {
        TextView tv_right = findViewById(R.id.tv_history);
        tv_right.setText("下载任务");
        tv_right.setVisibility(View.VISIBLE);

        categoryId = getIntent().getStringExtra("categoryId");
        String categoryName = getIntent().getStringExtra("categoryName");
        tv_title.setText(String.format("%s列表", categoryName));
        RecyclerView recyclerView = findViewById(R.id.rv_wallpaper_image);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter calls this lambda when it wants the next page, which reuses the same loader
        // as the first load.
        adapter = new WallpaperAvatarAdapter(imageModels, view -> doGetWallpaperImage());
        recyclerView.setAdapter(adapter);
        doGetWallpaperImage();
        tv_right.setOnClickListener(v -> startActivity(new Intent(this, DownloadTaskActivity.class)));
    }

    @Override
    protected void initData() {

    }

    private void doGetWallpaperImage() {
        try {
            if (isLoading) {
                return;
            }
            isLoading = true;

            runOnUiThread(() -> {
                // The spinner covers only the first load, so appending later pages leaves the grid
                // visible.
                if (currentPage == 1) {
                    progress_layout.setVisibility(View.VISIBLE);
                }
            });
            String url;
            // The first page asks for offset 0 with the trailing flag set to 1. Later pages use
            // offset (currentPage - 1) * 30 with the flag 0, so page 3 asks for offset 60.
            if (currentPage == 1) {
                url = String.format(Constants.WALLPAPER_DYNAMIC_URL, categoryId, 0, 1);
            } else {
                url = String.format(Constants.WALLPAPER_DYNAMIC_URL, categoryId,
                        (currentPage - 1) * 30, 0);
            }
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .build();
            JSONObject object = new JSONObject();
            RequestBody body = RequestBody.create(object.toString(), MediaType.parse("application/json;charset=utf-8"));
            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Host", "service.picasso.adesk.com")
                    .addHeader("Connection", "Keep-Alive")
                    .addHeader("User-Agent", "picasso,318,huawei")
                    .addHeader("Accept-Encoding", "gzip")
                    .addHeader("X-Transmission-Session-Id", "")
                    .get()
                    .build();
            // enqueue returns at once and runs the callbacks on an OkHttp background thread, so
            // every view or field update below is posted back with runOnUiThread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        DeviceUtil.showCustomToast(WallpaperDynamicActivity.this, R.string.error_msg);
                        progress_layout.setVisibility(View.GONE);
                        isLoading = false;
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    WallpaperAvatarModel parsed = null;
                    try {
                        if (response.isSuccessful()) {
                            // Reading the body and parsing happen on the background thread. A
                            // non-2xx status or any parse exception leaves parsed null instead of
                            // failing here.
                            parsed = GsonUtils.fromJson(response.body().string(), WallpaperAvatarModel.class);
                        }
                    } catch (Exception ignored) {
                    }
                    final WallpaperAvatarModel imageModel = parsed;
                    runOnUiThread(() -> {
                        try {
                            // If parsing produced null or lacks the res or avatar parts, this line
                            // throws and the catch shows the error toast. currentPage then stays
                            // unchanged, so the next load retries the same offset.
                            imageModels.addAll(imageModel.getRes().getAvatar());
                            currentPage++;
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            DeviceUtil.showCustomToast(WallpaperDynamicActivity.this, R.string.error_msg);
                        }
                        // This is cleared on both success and failure, so a later scroll can
                        // trigger another load.
                        isLoading = false;
                        progress_layout.setVisibility(View.GONE);
                    });
                }
            });
        } catch (Exception e) {
            // This covers failures while building the request, such as a malformed formatted URL,
            // so the spinner and the loading flag do not stay stuck.
            runOnUiThread(() -> progress_layout.setVisibility(View.GONE));
            isLoading = false;
        }
    }
}
