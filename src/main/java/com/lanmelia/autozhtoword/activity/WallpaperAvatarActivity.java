/*
 * Shows a two-column grid of avatars for the category in the Intent, loaded page by page from a
 * remote URL with OkHttp. Each load appends to the single imageModels list that the adapter
 * displays. The adapter's callback asks for the next page. The isLoading flag lets only one
 * request run at a time, and currentPage moves forward only after a response parses. The
 * full-screen progress layout appears only for the first page.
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 头像
 */
public class WallpaperAvatarActivity extends BaseActivity {
    private WallpaperAvatarAdapter adapter;
    private String categoryId;
    /**
     * 1-based page counter, used to work out the offset of the next request.
     */
    private int currentPage = 1;
    private final ArrayList<WallpaperAvatarModel.ResBean.AvatarBean> imageModels = new ArrayList<>();
    /**
     * True while a request is running; reset on failure, on response, or when building the request
     * throws.
     */
    private boolean isLoading;

    @Override
    protected int getLayout() {
        return R.layout.activity_wallpaper_image;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TextView tv_history = findViewById(R.id.tv_history);
        tv_history.setText("下载任务");
        tv_history.setVisibility(View.VISIBLE);
        categoryId = getIntent().getStringExtra("categoryId");
        String categoryName = getIntent().getStringExtra("categoryName");
        tv_title.setText(String.format("%s列表", categoryName));
        RecyclerView rv_wallpaper_image = findViewById(R.id.rv_wallpaper_image);
        rv_wallpaper_image.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter callback ignores the item it is given and just asks for the next page.
        rv_wallpaper_image.setAdapter(adapter = new WallpaperAvatarAdapter(imageModels, wallpaperAvatarModel -> doGetWallpaperImage()));
        doGetWallpaperImage();
        tv_history.setOnClickListener(v -> startActivity(new Intent(this, DownloadTaskActivity.class)));
    }

    private void doGetWallpaperImage() {
        try {
            if (isLoading) {
                return;
            }
            isLoading = true;
            runOnUiThread(() -> {
                if (currentPage == 1) {
                    progress_layout.setVisibility(View.VISIBLE);
                }
            });
            String url;
            // Page 1 sends offset 0 and a final argument of 1; later pages send offset (page - 1)
            // * 30 and 0, e.g. page 3 gives offset 60.
            if (currentPage == 1) {
                url = String.format(Constants.WALLPAPER_AVATAR_URL, categoryId, 0, 1);
            } else {
                url = String.format(Constants.WALLPAPER_AVATAR_URL, categoryId, (currentPage - 1) * 30, 0);
            }
            // OkHttp calls back on a background thread, so all view and list updates below go
            // through runOnUiThread.
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder().url(url).get().build();
            Call newCall = okHttpClient.newCall(request);
            newCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        DeviceUtil.showCustomToast(WallpaperAvatarActivity.this, R.string.error_msg);
                        progress_layout.setVisibility(View.GONE);
                        isLoading = false;
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    WallpaperAvatarModel parsed = null;
                    try {
                        // The body is read on the background thread; if reading or parsing fails,
                        // parsed stays null.
                        parsed = GsonUtils.fromJson(response.body().string(), WallpaperAvatarModel.class);
                    } catch (Exception ignored) {
                    }
                    WallpaperAvatarModel model = parsed;
                    runOnUiThread(() -> {
                        // Cleared even when the body fails to parse, so another request is
                        // still allowed. The page does not advance in that case.
                        isLoading = false;
                        try {
                            // A null model or missing avatar list throws here, so nothing is added
                            // and currentPage keeps its value; the same page is requested again
                            // next time.
                            imageModels.addAll(model.getRes().getAvatar());
                            currentPage++;
                        } catch (Exception ignored) {
                        }
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                        progress_layout.setVisibility(View.GONE);
                    });
                }
            });
        } catch (Exception e) {
            // Reached if building or queuing the request throws, for example when OkHttp rejects
            // the URL; no request is running, so the flag is cleared.
            runOnUiThread(() -> {
                progress_layout.setVisibility(View.GONE);
            });
            isLoading = false;
        }
    }
}
