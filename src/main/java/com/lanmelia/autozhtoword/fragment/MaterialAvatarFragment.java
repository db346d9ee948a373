/*
 * Shows avatar categories in a two-column grid filled from a remote JSON list. initView binds an
 * adapter over categoryModels and then starts the fetch. The request goes to
 * Constants.AVATAR_CATEGORY_URL through OkHttp, and the body is parsed with GsonUtils into
 * WallpaperCategoryModel. Its categories are appended to categoryModels on the UI thread, followed
 * by a full adapter refresh. progress_layout is shown when the fetch starts and hidden on request
 * failure, on a parse exception or after appending, but not when the activity was already
 * destroyed.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.AvatarCategoryAdapter;
import com.lanmelia.autozhtoword.model.WallpaperCategoryModel;
import com.lanmelia.autozhtoword.util.Constants;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MaterialAvatarFragment extends BaseLazyFragment {

    /**
     * The adapter's backing list. It is modified only inside runOnUiThread, right before
     * notifyDataSetChanged.
     */
    private final ArrayList<WallpaperCategoryModel.ResBean.CategoryBean> categoryModels = new ArrayList<>();

    private AvatarCategoryAdapter adapter;


    /**
     * The bundle stays empty; the fragment needs no arguments.
     */
    public static MaterialAvatarFragment newInstance() {
        Bundle bundle = new Bundle();
        MaterialAvatarFragment fragment = new MaterialAvatarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_materia_wallpaper;
    }

    @Override
    protected void initView() {

        try {
            RecyclerView rvWallpaperCategory = (RecyclerView) mRootView.findViewById(R.id.rv_wallpaper_category);
            rvWallpaperCategory.setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter = new AvatarCategoryAdapter(categoryModels);
            rvWallpaperCategory.setAdapter(adapter);

            // Called after the adapter is set, so the response always has an adapter to notify.
            doGetAvatarCategory();

        } catch (Exception e) {

        }

    }

    /**
     * Shows the progress layout, fetches the category JSON and appends its categories. On request
     * failure the callback hides the progress layout.
     */
    private void doGetAvatarCategory() {
        // enqueue returns immediately and OkHttp invokes the callbacks off the main thread. For
        // that reason every change to progress_layout and the list goes through runOnUiThread, and
        // each change is skipped when getActivity() is null.
        new Thread(() -> {

            try {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progress_layout.setVisibility(View.VISIBLE));
                }
                String url = Constants.AVATAR_CATEGORY_URL;
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progress_layout.setVisibility(View.GONE));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // When the activity is destroyed, the response is closed unread and
                            // progress_layout is left as is.
                            if (getActivity() != null && getActivity().isDestroyed()) {
                                response.close();
                                return;
                            }
                            // string() reads the whole body into memory.
                            String string = response.body().string();
                            WallpaperCategoryModel model = GsonUtils.fromJson(string, WallpaperCategoryModel.class);

                            // A missing res or category in the parsed JSON throws here, and the
                            // outer catch hides the progress layout.
                            ArrayList<WallpaperCategoryModel.ResBean.CategoryBean> categories = new ArrayList<>(model.getRes().getCategory());
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    try {
                                        // Categories are appended, not replaced, so each
                                        // successful fetch adds to what is already shown.
                                        categoryModels.addAll(categories);
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {

                                    }

                                    progress_layout.setVisibility(View.GONE);
                                });
                            }
                        } catch (Exception e) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> progress_layout.setVisibility(View.GONE));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progress_layout.setVisibility(View.GONE));
                }
            }

        }).start();
    }

}
