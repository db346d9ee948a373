/*
 * Lists wallpapers for one category in a two-column grid with endless paging, optionally with a
 * new/hot sort switch when the intent asks for it. Each fetch in doGetWallpaperImage captures the
 * current requestId. Switching the sort bumps that id, resets paging and starts a fresh fetch, and
 * callbacks carrying an old id are then ignored. Responses are parsed on OkHttp's thread. Their
 * list changes are posted to the UI thread in order: clear on the first page, append, then reset
 * the loading state.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.WallpaperImageAdapter;
import com.lanmelia.autozhtoword.model.WallpaperImageModel;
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

public class WallpaperImageActivity extends BaseActivity {

    /**
     * Zero-based page index. The request offset is currentPage * 20, and page 0 is both the
     * spinner case and the case where a response replaces the list instead of extending it.
     */
    private int currentPage;
    private String categoryId;
    private boolean isLoading, isHot;
    /**
     * Generation counter for requests. Each sort change increments it so in-flight responses from
     * the previous sort can recognise themselves as stale.
     */
    private int requestId;
    private WallpaperImageAdapter adapter;
    private final ArrayList<WallpaperImageModel.ResBean.VerticalBean> imageModels = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_wallpaper_image;
    }

    @Override
    protected void initView() {
        try {
            TextView tv_right = findViewById(R.id.tv_history);
            tv_right.setText("下载任务");
            tv_right.setVisibility(View.VISIBLE);

            categoryId = getIntent().getStringExtra("categoryId");
            String categoryName = getIntent().getStringExtra("categoryName");
            // The new/hot radio group is shown and wired only when the caller passes hasSortView.
            // Otherwise isHot stays false and every request uses the new order.
            boolean hasSortView = getIntent().getBooleanExtra("hasSortView", false);
            if (hasSortView) {
                RadioGroup typeLayout = findViewById(R.id.rg_type_layout);
                RadioButton newRb = findViewById(R.id.rb_new);
                RadioButton hotRb = findViewById(R.id.rb_hot);
                typeLayout.setVisibility(View.VISIBLE);
                typeLayout.setOnCheckedChangeListener((group, checkedId) -> {
                    // Both branches reset to page 0 and start a new generation before loading. The
                    // old list is cleared only when the new first page arrives.
                    if (checkedId == newRb.getId()) {
                        isHot = false;
                        currentPage = 0;
                        requestId++;
                        // isLoading is cleared even if the previous request is still running, so
                        // the new sort can load at once. The old request's callbacks are then
                        // dropped by the id check.
                        isLoading = false;
                        doGetWallpaperImage();
                    } else if (checkedId == hotRb.getId()) {
                        isHot = true;
                        currentPage = 0;
                        requestId++;
                        isLoading = false;
                        doGetWallpaperImage();
                    }
                });
            }
            tv_title.setText(String.format("%s列表", categoryName));
            RecyclerView recyclerView = findViewById(R.id.rv_wallpaper_image);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            adapter = new WallpaperImageAdapter(imageModels, view -> doGetWallpaperImage());
            recyclerView.setAdapter(adapter);
            doGetWallpaperImage();
            tv_right.setOnClickListener(v -> startActivity(new Intent(this, DownloadTaskActivity.class)));
        } catch (Exception ignored) {
        }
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
            // Snapshot of the generation this request belongs to, compared against requestId in
            // every UI-thread callback.
            final int id = requestId;

            runOnUiThread(() -> {
                // The spinner appears only for page 0, which includes the first load after a sort
                // switch.
                if (currentPage == 0) {
                    progress_layout.setVisibility(View.VISIBLE);
                }
            });
            // For example, page 2 with the hot sort requests offset 40 and the order hot.
            String url = String.format(Constants.WALLPAPER_IMAGE_URL, categoryId, currentPage * 20, isHot ? "hot" : "new");
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .build();
            JSONObject object = new JSONObject();
            RequestBody body = RequestBody.create(object.toString(), MediaType.parse("application/json;charset=utf-8"));
            final Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        if (id != requestId) {
                            return;
                        }
                        DeviceUtil.showCustomToast(WallpaperImageActivity.this, R.string.error_msg);
                        progress_layout.setVisibility(View.GONE);
                        isLoading = false;
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Clearing waits for the response, so the previous items stay visible
                        // until new data arrives. Runnables posted through runOnUiThread from this
                        // thread run in order, so this clear happens before the append below.
                        runOnUiThread(() -> {
                            if (id == requestId && currentPage == 0) {
                                imageModels.clear();
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // Reading and parsing happen on the background thread. If this throws, the
                        // append is skipped and only the final cleanup block runs.
                        WallpaperImageModel imageModel = GsonUtils.fromJson(response.body().string(), WallpaperImageModel.class);
                        runOnUiThread(() -> {
                            if (id != requestId) {
                                return;
                            }
                            try {
                                imageModels.addAll(imageModel.getRes().getVertical());
                                adapter.notifyDataSetChanged();
                            } catch (Exception ignored) {
                            }
                            // The page index advances once the current generation's response is
                            // handled, so the next load-more asks for the following offset.
                            currentPage++;
                        });
                    } catch (Exception ignored) {
                    }
                    // Runs after success and after a parse failure alike. The stale check stops an
                    // old request from clearing isLoading while a newer request for the current
                    // sort is still in flight, which would otherwise allow duplicate loads.
                    runOnUiThread(() -> {
                        if (id != requestId) {
                            return;
                        }
                        isLoading = false;
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                        progress_layout.setVisibility(View.GONE);
                    });
                }
            });
        } catch (Exception e) {
            runOnUiThread(() -> progress_layout.setVisibility(View.GONE));
            isLoading = false;
        }
    }
}
