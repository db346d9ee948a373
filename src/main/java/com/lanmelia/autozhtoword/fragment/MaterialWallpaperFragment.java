/*
 * Fetches wallpaper categories with OkHttp by POSTing an empty JSON object, parses the reply with
 * Gson, and appends the categories to a list shown in a two-column grid. A plain thread builds and
 * enqueues the request, and the OkHttp callbacks also run off the main thread. Because of this,
 * every list change, adapter notification and progress change is posted with runOnUiThread. The
 * progress layout is shown at the start and hidden on success, on request failure and on any
 * exception.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.WallpaperCategoryAdapter;
import com.lanmelia.autozhtoword.model.WallpaperCategoryModel;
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

import org.json.JSONObject;

public class MaterialWallpaperFragment extends BaseLazyFragment {

    /**
     * Each successful fetch appends to this list and nothing clears it, so a second fetch adds its
     * categories after the first.
     */
    private final ArrayList<WallpaperCategoryModel.ResBean.CategoryBean> categoryModels = new ArrayList<>();
    private WallpaperCategoryAdapter adapter;

    @Override
    protected void initView() {
        // An exception while setting up the views is swallowed, and the fetch does not start.
        try {
            RecyclerView rvWaterMarkCategory = mRootView.findViewById(R.id.rv_wallpaper_category);
            rvWaterMarkCategory.setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter = new WallpaperCategoryAdapter(categoryModels);
            rvWaterMarkCategory.setAdapter(adapter);
            doGetWallpaperCategory();
        } catch (Exception ignored) {
        }
    }


    private void doGetWallpaperCategory() {
        new Thread(()->
        {
            try {
                // getActivity is checked before each use because the fragment may be detached
                // while the thread or request runs.
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> progress_layout.setVisibility(View.VISIBLE));
                String fetchUrl = Constants.WALLPAPER_CATEGORY_URL;
                OkHttpClient okHttpClient = new OkHttpClient()
                        .newBuilder()
                        .build();

                // The request body is an empty JSON object.
                JSONObject jsonObject = new JSONObject();
                RequestBody body = RequestBody.create(jsonObject.toString(),
                        MediaType.parse("application/json;charset=utf-8"));
                Request request = new Request.Builder()
                        .url(fetchUrl)
                        .post(body)
                        .build();
                // The request is enqueued asynchronously, so this thread ends without waiting for
                // the reply.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                if (progress_layout != null)
                                    progress_layout.setVisibility(View.GONE);
                            });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // If the activity is destroyed, the response is closed to free its
                            // connection and no UI work is posted.
                            if (getActivity() != null && getActivity().isDestroyed()) {
                                response.close();
                                return;
                            }
                            // The body is read on the OkHttp callback thread, which keeps network
                            // reading off the main thread.
                            String data = response.body().string();

                            WallpaperCategoryModel model = GsonUtils.fromJson(data, WallpaperCategoryModel.class);
                            // Appended, and the adapter notified afterwards, on the main thread.
                            if (getActivity() != null) {
                                // The list is changed on the main thread right before the adapter
                                // is notified, so the RecyclerView never sees the list change
                                // without a notification.
                                getActivity().runOnUiThread(() -> {
                                    try {
                                        categoryModels.addAll(model.getRes().getCategory());
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception ignored) {
                                    }
                                    // The progress layout is hidden even when adding the
                                    // categories throws.
                                    if (progress_layout != null)
                                        progress_layout.setVisibility(View.GONE);
                                });
                            }
                        } catch (Exception ignored) {
                            // Parse or read errors land here, and the only visible effect is that
                            // the progress layout is hidden.
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    if (progress_layout != null)
                                        progress_layout.setVisibility(View.GONE);
                                });
                        }
                    }
                });
            } catch (Exception e) {
                // Errors while building or enqueuing the request also hide the progress layout.
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        if (progress_layout != null)
                            progress_layout.setVisibility(View.GONE);
                    });
            }
        }).start();
    }


    /**
     * The fragment gets an empty arguments bundle and reads nothing from it.
     */
    public static MaterialWallpaperFragment newInstance() {
        Bundle args = new Bundle();
        MaterialWallpaperFragment fragmentNormal = new MaterialWallpaperFragment();
        fragmentNormal.setArguments(args);
        return fragmentNormal;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_materia_wallpaper;
    }

}
