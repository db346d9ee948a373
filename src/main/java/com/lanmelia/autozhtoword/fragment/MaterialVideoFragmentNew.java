/*
 * Shows video categories and a banner carousel from an API reply, then downloads a text list of
 * videos in the background. That list is grouped into the static two-level videoMap, keyed by
 * category name and then subcategory name. The map then fills each child's total count and removes
 * categories that have no videos. The success callback uses the adapter and banner created in
 * initView. The download task starts only after the category list has been filled, because its
 * post-execute step reads and prunes that list. isDataLoadSuccess is false from the moment getData
 * runs until the task's post-execute step finishes.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.adapter.MaterialVideoAdapter;
import com.lanmelia.autozhtoword.model.BannerModel;
import com.lanmelia.autozhtoword.model.CategoryVideoModel;
import com.lanmelia.autozhtoword.model.DecompressionVideoModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.VideoModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.view.dialog.CompanyWechatDialog;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MaterialVideoFragmentNew extends BaseLazyFragment {

    /**
     * Shared by reference with the adapter. It is cleared and refilled on each API success, then
     * pruned in place by ReadVideoAllListTask.
     */
    private final ArrayList<CategoryVideoModel> lists = new ArrayList<>();

    private MaterialVideoAdapter adapter;
    private Banner banner;
    /**
     * Maps category name to subcategory name to the videos in that subcategory. It is cleared when
     * a download starts and refilled only when the download ends, so it reads as empty in between.
     */
    public final static Map<String, Map<String, List<VideoModel>>> videoMap = new HashMap<>();
    /**
     * Becomes true after every finished download, even a failed one, because a failed download
     * still yields an empty map.
     */
    public static boolean isDataLoadSuccess = false;

    @Override
    protected void getData() {
        super.getData();

        // Reset here as well as in onPreExecute, so the flag is false even when this request fails
        // and no task starts.
        isDataLoadSuccess = false;
        progress_layout.setVisibility(View.VISIBLE);
        HttpUtils.getInstance().requestHttp(getActivity(), "api/getDecompressionVideoList", new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {

                // The reply is parsed with fastjson, but the category list arrives as a JSON
                // string inside data, so it is parsed a second time with Gson.
                ResultResponseModel<DecompressionVideoModel> listResultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<DecompressionVideoModel>>() {
                });
                lists.clear();
                lists.addAll(GsonUtils.fromJson(listResultResponseModel.data.getDecompressonJson(), new TypeToken<List<CategoryVideoModel>>() {
                }.getType()));
                // Categories appear unpruned and without counts first. The download task trims
                // them and adds counts later.
                adapter.notifyDataSetChanged();

                // The banner is only sized and filled when banners exist; otherwise it keeps the
                // visibility the layout gives it.
                if (!listResultResponseModel.data.getBanners().isEmpty()) {
                    banner.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
                    // The width is the screen width minus 24dp. Multiplying before dividing keeps
                    // the 125:50 ratio under integer division. For example, a 1080px screen at
                    // density 3 gives 1080 - 72 = 1008, and a height of 50400 / 125 = 403.
                    linearParams.width = DeviceUtil.getScreenWidth(getContext()) - DeviceUtil.dip2px(getContext(), 24f);
                    linearParams.height = linearParams.width * 50 / 125;
                    banner.setLayoutParams(linearParams);
                    banner.setAdapter(new BannerImageAdapter<BannerModel>(listResultResponseModel.data.getBanners()) {
                        @Override
                        public void onBindView(BannerImageHolder holder, BannerModel data, int position, int size) {
                            Glide.with(holder.itemView)
                                    .load(data.getImage())
                                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(12)))
                                    .into(holder.imageView);
                            // A banner that needs VIP opens VipActivity for a non-VIP user. Every
                            // other tap opens the dialog.
                            holder.itemView.setOnClickListener(view -> {
                                if (data.isNeedVip() && !MainActivity.isVip) {
                                    startActivity(new Intent(getContext(), VipActivity.class));
                                } else {
                                    new CompanyWechatDialog(getActivity()).show();
                                }
                            });
                        }
                    }).addBannerLifecycleObserver(getViewLifecycleOwner()).setIndicator(new CircleIndicator(getContext()));
                }
                progress_layout.setVisibility(View.GONE);
                // The thread pool executor is used so this download does not wait behind other
                // AsyncTasks on the default serial executor.
                new ReadVideoAllListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFailure(Exception e) {
                // No download task starts on failure, so isDataLoadSuccess stays false.
                progress_layout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initView() {

        // The banner gets the same size as in getData, so its space is correct before any data
        // arrives.
        RecyclerView rvVideo = mRootView.findViewById(R.id.iv_material_video);
        banner = mRootView.findViewById(R.id.banner);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        linearParams.width = DeviceUtil.getScreenWidth(getContext()) - DeviceUtil.dip2px(getContext(), 24f);
        linearParams.height = linearParams.width * 50 / 125;
        banner.setLayoutParams(linearParams);

        rvVideo.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps this same list object, so clearing or pruning it and then calling
        // notifyDataSetChanged updates the screen.
        adapter = new MaterialVideoAdapter(lists);
        rvVideo.setAdapter(adapter);
    }

    public static MaterialVideoFragmentNew newInstance() {
        Bundle args = new Bundle();
        MaterialVideoFragmentNew fragmentNormal = new MaterialVideoFragmentNew();
        fragmentNormal.setArguments(args);
        return fragmentNormal;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_material_video_new;
    }

    /**
     * Downloads and groups the video list off the main thread. It then merges the result into the
     * shared state on the main thread.
     */
    private class ReadVideoAllListTask extends AsyncTask<Void, Void, Map<String, Map<String, List<VideoModel>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download, emptying the shared map that other code
            // reads.
            videoMap.clear();
            isDataLoadSuccess = false;
        }

        @Override
        protected Map<String, Map<String, List<VideoModel>>> doInBackground(Void... voids) {
            // This local map hides the static field. It is filled off the main thread and copied
            // into the static one only in onPostExecute.
            Map<String, Map<String, List<VideoModel>>> videoMap = new HashMap<>();
            try {
                URLConnection urlConnection = new URL(Constants.TXT_MATERIAL_VIDEO_LIST_CLOUD_WITH_COVER_URL2).openConnection();
                try (InputStream is = urlConnection.getInputStream();
                     InputStreamReader isr = new InputStreamReader(is, "utf-8");
                     BufferedReader br = new BufferedReader(isr)) {
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }

                    // Line format: category subCategory url [cover [screenType]]
                    String[] parts = line.split(" ");
                    // Lines with fewer than three fields are skipped.
                    if (parts.length >= 3) {
                        String category = parts[0];
                        String subCategory = parts[1];
                        String url = parts[2];
                        VideoModel videoModel = new VideoModel();
                        videoModel.setUrl(url);
                        if (parts.length >= 4) {
                            videoModel.setCover(parts[3]);
                            if (parts.length >= 5) {
                                videoModel.setScreenType(parts[4]);
                            }
                        }
                        // Adds the video to an existing subcategory list or creates the missing
                        // map and list. For example, "A B u1" and "A C u2" give {A: {B: [u1], C:
                        // [u2]}}.
                        if (videoMap.containsKey(category)) {
                            if (videoMap.get(category).containsKey(subCategory)) {
                                videoMap.get(category).get(subCategory).add(videoModel);
                            } else {
                                ArrayList<VideoModel> categoryList = new ArrayList<>();
                                categoryList.add(videoModel);
                                videoMap.get(category).put(subCategory, categoryList);
                            }
                        } else {
                            Map<String, List<VideoModel>> subCategoryList = new HashMap<>();
                            List<VideoModel> categoryList = new ArrayList<>();
                            categoryList.add(videoModel);
                            subCategoryList.put(subCategory, categoryList);
                            videoMap.put(category, subCategoryList);
                        }

                    }
                }
                }
            } catch (Exception ignored) {

            }
            // If any exception occurs, this returns only the lines parsed before it, which may be
            // none.
            return videoMap;
        }

        @Override
        protected void onPostExecute(Map<String, Map<String, List<VideoModel>>> map) {
            super.onPostExecute(map);
            try {
                // Replaced on the main thread, so readers on that thread never see a half-built
                // map.
                videoMap.clear();
                videoMap.putAll(map);

                // totalSize is set only when both the category name and the child's type name
                // appear in the map. Other children keep whatever value they had.
                for (CategoryVideoModel model : lists) {
                    for (CategoryVideoModel.ChildrenDTO children : model.getChildren()) {
                        if (videoMap.get(model.getName()) != null) {
                            if (videoMap.get(model.getName()).get(children.getTypeName()) != null) {
                                children.setTotalSize(videoMap.get(model.getName()).get(children.getTypeName()).size());
                            }
                        }
                    }
                }

                // Removal goes through the iterator because removing inside a for-each would
                // throw. Categories missing from the map are dropped, so an empty download removes
                // every category.
                for (Iterator<CategoryVideoModel> iterator = lists.iterator(); iterator.hasNext(); ) {
                    CategoryVideoModel categoryModel = iterator.next();
                    if (!videoMap.containsKey(categoryModel.getName())) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
                // The adapter is still notified after an exception, because counts or removals may
                // already have been applied.
                adapter.notifyDataSetChanged();
            }


            progress_layout.setVisibility(View.GONE);
            // Set after pruning, so anyone who sees true also sees the final list and map.
            isDataLoadSuccess = true;
        }
    }
}
