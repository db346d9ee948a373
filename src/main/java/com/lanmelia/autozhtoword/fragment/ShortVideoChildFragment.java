/*
 * Shows one category of short videos in a three-column grid that loads pages from
 * "api/findVideoLists" as the user scrolls. A ConcatAdapter places a loading footer after the
 * video adapter; the last position spans all columns, and scrolling to it requests the next page.
 * The isLoading and isNoMoreData flags limit requests to one at a time and stop them once an empty
 * page arrives. Pull-to-refresh resets paging and bumps a generation counter, so responses from
 * earlier requests are dropped when they arrive.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.LoadingViewAdapter;
import com.lanmelia.autozhtoword.adapter.ShortVideoAdapter;
import com.lanmelia.autozhtoword.model.CommonCategoryModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.VideoParam;
import com.lanmelia.autozhtoword.util.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ShortVideoChildFragment extends BaseLazyFragment {

    private TextView tv_refresh_tip;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView.Adapter adapter;
    private boolean isLoading = false;
    /**
     * Set once a page comes back empty; only pull-to-refresh clears it.
     */
    private boolean isNoMoreData = false;
    private final List<VideoParam> videoParamList = new ArrayList<>();
    private RelativeLayout progress_layout;
    /**
     * Zero-based index of the next page to request; it advances only after a successful parse.
     */
    private int mPageNumber = 0;
    private int mLimit = 12;
    /**
     * Each request captures this value, and callbacks carrying an older value are ignored.
     */
    private int mRequestGeneration = 0;
    private CommonCategoryModel commonCategoryModel;
    private LoadingViewAdapter loadingViewAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_short_video_child;
    }

    @Override
    protected void initView() {
        commonCategoryModel = (CommonCategoryModel) getArguments().getSerializable("shortVideoRequestParam");

        tv_refresh_tip = mRootView.findViewById(R.id.tv_refresh_tip);
        progress_layout = mRootView.findViewById(R.id.progress_layout);
        RecyclerView rv_short_video = mRootView.findViewById(R.id.rv_short_video);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rv_short_video.setLayoutManager(gridLayoutManager);

        adapter = new ShortVideoAdapter((videoParamList));
        // Only the final position of the combined list, the footer, spans all three columns; every
        // video cell takes one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == adapter.getItemCount() + loadingViewAdapter.getItemCount() - 1) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });

        rv_short_video.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Compares against the ConcatAdapter's count, so reaching the footer triggers a
                // load; the guards in doGetHotItem absorb repeated scroll events.
                if (gridLayoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    doGetHotItem();
                }
            }
        });

        loadingViewAdapter = new LoadingViewAdapter();
        ConcatAdapter concatAdapter = new ConcatAdapter();
        concatAdapter.addAdapter(adapter);
        concatAdapter.addAdapter(loadingViewAdapter);
        rv_short_video.setAdapter(concatAdapter);

        adapter.notifyDataSetChanged();

        // The current items stay on screen until page 0 succeeds, because the list is cleared only
        // in onSuccess.
        refreshLayout.setOnRefreshListener(() -> {
            mPageNumber = 0;
            isNoMoreData = false;
            isLoading = false;
            mRequestGeneration++;
            doGetHotItem();
        });

        doGetHotItem();
    }


    /**
     * No request starts while one is in flight or after the end was reached.
     */
    private void doGetHotItem() {
        if (isNoMoreData) {
            return;
        }

        if (isLoading) {
            return;
        }

        isLoading = true;
        final int generation = mRequestGeneration;
        // The full-screen progress view appears only when there is nothing to show yet; later
        // pages rely on the footer.
        if (videoParamList.isEmpty()) {
            progress_layout.setVisibility(View.VISIBLE);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty or "全部" category sends an empty key; any other category sends only its
            // first character.
            if (!TextUtils.isEmpty(commonCategoryModel.getCategoryName()) && !commonCategoryModel.getCategoryName().equals("全部")) {
                String substring = commonCategoryModel.getCategoryName().substring(0, 1);
                jsonObject.put("search_key", substring);
            } else {
                jsonObject.put("search_key", "");
            }

            // The offset is page times limit: page 2 with a limit of 12 asks for items starting at
            // 24.
            jsonObject.put("offset", mPageNumber * mLimit);
            jsonObject.put("limit", mLimit);
        } catch (Exception e) {

        }

        HttpUtils.getInstance().requestHttp(getActivity(), "api/findVideoLists", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onFailure(Exception e) {
                // A stale failure must not clear isLoading, because a newer request may still be
                // running.
                if (generation != mRequestGeneration) {
                    return;
                }
                isLoading = false;
                progress_layout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                if (generation != mRequestGeneration) {
                    return;
                }
                try {
                    List<VideoParam> data = JSON.parseObject(result, new TypeReference<ResultResponseModel<List<VideoParam>>>() {
                    }).data;
                    // A fresh first page replaces the whole list instead of appending to it.
                    if (mPageNumber == 0) {
                        videoParamList.clear();
                    }
                    // Only the new page is shuffled, so earlier pages keep their order.
                    Collections.shuffle(data);
                    videoParamList.addAll(data);

                    adapter.notifyDataSetChanged();

                    // An empty page marks the end; a short but non-empty page does not.
                    isNoMoreData = data.isEmpty();

                    loadingViewAdapter.refreshBottomView(isNoMoreData, videoParamList.isEmpty());

                    isLoading = false;

                    // isLoading is already false here, so the immediate second-page request below
                    // passes the guards.
                    mPageNumber += 1;

                    // right after the first page, load the second one as well
                    if (mPageNumber == 1) {
                        doGetHotItem();
                    }
                } catch (Exception e) {
                    // On a parse failure the page number does not advance, so the next scroll
                    // retries the same offset.
                    isLoading = false;
                }

                progress_layout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // The refresh hint shows only when the list ended up empty.
                tv_refresh_tip.setVisibility(videoParamList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * The category travels as a Serializable argument, which initView reads back.
     */
    public static ShortVideoChildFragment newInstance(CommonCategoryModel commonCategoryModel) {
        Bundle args = new Bundle();
        args.putSerializable("shortVideoRequestParam", commonCategoryModel);
        ShortVideoChildFragment videoListFragment = new ShortVideoChildFragment();
        videoListFragment.setArguments(args);
        return videoListFragment;
    }
}
