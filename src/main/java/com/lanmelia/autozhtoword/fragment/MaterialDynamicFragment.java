/*
 * Shows a two-column grid of dynamic wallpaper items, fetched page by page from
 * Constants.WALLPAPER_DYNAMIC_URL with OkHttp. initView builds the grid and asks for the first
 * page, and the adapter's callback asks for each later page. Each response is parsed with Gson and
 * appended to imageModels on the UI thread, and currentPage advances only when parsing produced a
 * list. The isLoading flag stops requests from overlapping and is cleared on the UI thread when a
 * request ends.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.DynamicCategoryAdapter;
import com.lanmelia.autozhtoword.model.WallpaperDynamicModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MaterialDynamicFragment extends BaseLazyFragment {

    /**
     * 当前页数
     */
    private int currentPage = 1;

    /**
     * The adapter holds this list itself, and pages are appended to it rather than replacing it,
     * so the adapter must be notified after each addAll.
     */
    private final ArrayList<WallpaperDynamicModel.ResBean.VideowpBean> imageModels = new ArrayList<>();
    private DynamicCategoryAdapter adapter;

    /**
     * Set when a request starts and cleared in its callbacks on the UI thread; a call made while
     * it is set returns at once.
     */
    private boolean isLoading;

    @Override
    protected int getLayout() {
        return R.layout.fragment_wallpaper_dynamic;
    }

    @Override
    protected void initView() {
        RecyclerView rv_wallpaper_image = (RecyclerView) mRootView.findViewById(R.id.rv_wallpaper_image);
        rv_wallpaper_image.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter's callback re-enters the loader to fetch the next page; isLoading absorbs
        // repeated triggers while a page is in flight.
        rv_wallpaper_image.setAdapter(adapter = new DynamicCategoryAdapter(imageModels, (v) -> {
            doGetWallpaperImage();
        }));
        doGetWallpaperImage();
    }

    private void doGetWallpaperImage() {
        try {
            if (isLoading) return;
            isLoading = true;
            if (isActivityDestroy()) return;
            if (getActivity() != null) {
                // Only the first page shows the progress layout; later pages load behind the
                // existing grid.
                getActivity().runOnUiThread(() -> {
                    if (currentPage == 1) {
                        progress_layout.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Page 1 fills the format with (0, 1); later pages pass an offset of 30 per earlier
            // page and 0, so currentPage 3 gives (60, 0).
            String url = currentPage == 1 ? String.format(Constants.WALLPAPER_DYNAMIC_URL, 0, 1) : String.format(Constants.WALLPAPER_DYNAMIC_URL, ((currentPage - 1) * 30), 0);
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).get().build();
            Call call = client.newCall(request);
            // enqueue runs the call off the main thread, so both callbacks switch to the UI thread
            // before they touch views or isLoading.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (isActivityDestroy()) return;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            DeviceUtil.showCustomToast(getContext(), R.string.error_msg);
                            progress_layout.setVisibility(View.GONE);
                            isLoading = false;
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    ArrayList<WallpaperDynamicModel.ResBean.VideowpBean> items = null;
                    try {
                        if (isActivityDestroy()) {
                            response.close();
                            return;
                        }
                        String result = response.body().string();
                        WallpaperDynamicModel resultResponseModel = GsonUtils.fromJson(result, WallpaperDynamicModel.class);
                        // The parsed list is copied into a new list; a null body, malformed JSON
                        // or a missing res or videowp field throws into the empty catch and leaves
                        // items null.
                        items = new ArrayList<>(resultResponseModel.getRes().getVideowp());
                    } catch (Exception e) {
                    }
                    final ArrayList<WallpaperDynamicModel.ResBean.VideowpBean> pageItems = items;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // A failed parse still clears isLoading and hides the progress layout
                            // but keeps currentPage, so the next trigger retries the same page.
                            if (pageItems != null) {
                                imageModels.addAll(pageItems);
                                currentPage++;
                            }
                            isLoading = false;
                            try {
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                            progress_layout.setVisibility(View.GONE);
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or enqueuing the request lands here; the progress
            // layout is hidden and isLoading is reset so a later call can try again.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progress_layout.setVisibility(View.GONE);
                });
            }
            isLoading = false;
        }
    }

    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static MaterialDynamicFragment newInstance() {
        Bundle bundle = new Bundle();
        MaterialDynamicFragment fragment = new MaterialDynamicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
