/*
 * Shows one category's hot items in a three-column grid with a footer row from LoadingViewAdapter,
 * fetching them from "api/getHotItem" in pages of mLimit. Reaching the last position while
 * scrolling asks for the next page, and pull-to-refresh starts again from page 0. isLoading allows
 * one request at a time, and isNoMoreData stops paging once the server has nothing more.
 * mRequestSerial is copied into each request, so replies that arrive after a refresh are dropped.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.HotContentGridAdapterNew;
import com.lanmelia.autozhtoword.adapter.LoadingViewAdapter;
import com.lanmelia.autozhtoword.model.NovelCategoryModel;
import com.lanmelia.autozhtoword.model.QingFengContentModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotContentFragmentNew extends BaseLazyFragment {

    private SwipeRefreshLayout refreshLayout;
    private HotContentGridAdapterNew adapter;
    private LoadingViewAdapter loadingViewAdapter;
    private boolean isLoading = false;
    private boolean isNoMoreData = false;
    private RelativeLayout progress_layout;
    /**
     * The grid adapter is given this same list, so it is only cleared and appended in place and
     * never reassigned.
     */
    private final List<QingFengContentModel.DataBean.RowsBean> rowsBeans = new ArrayList<>();
    private int mPageNumber = 0;
    /**
     * Bumped on pull-to-refresh so that replies to requests sent before it are ignored.
     */
    private int mRequestSerial = 0;
    private NovelCategoryModel.DataBean.RowsBean rowsBean;
    private String mTagIds = "";
    private String mCategoryIds = "";

    @Override
    protected int getLayout() {
        return R.layout.fragment_hot_content_new;
    }

    @Override
    protected void initView() {
        // Relies on newInstance having stored the category under "rowsBean"; its id is sent as the
        // "filter" of every request.
        rowsBean = (NovelCategoryModel.DataBean.RowsBean) getArguments().getSerializable("rowsBean");
        progress_layout = mRootView.findViewById(R.id.progress_layout);
        RecyclerView rvGridView = mRootView.findViewById(R.id.rv_hot_content);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rvGridView.setLayoutManager(gridLayoutManager);
        adapter = new HotContentGridAdapterNew(rowsBeans);
        loadingViewAdapter = new LoadingViewAdapter();
        // Grid items come first and the footer adapter last, so the footer always occupies the
        // final combined positions.
        ConcatAdapter stringMovieConcatAdapter = new ConcatAdapter();
        stringMovieConcatAdapter.addAdapter(adapter);
        stringMovieConcatAdapter.addAdapter(loadingViewAdapter);
        rvGridView.setAdapter(stringMovieConcatAdapter);
        adapter.notifyDataSetChanged();
        // A refresh resets paging and clears isLoading so a new request can start even while an
        // older one is in flight; bumping the serial makes that older reply return early.
        refreshLayout.setOnRefreshListener(() -> {
            mPageNumber = 0;
            isNoMoreData = false;
            mRequestSerial++;
            isLoading = false;
            doGetHotItem();
        });
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The last combined position takes all three columns. For example, with 30 items
                // and one footer row, position 30 spans 3 and positions 0 to 29 span 1.
                if (position == adapter.getItemCount() + loadingViewAdapter.getItemCount() - 1) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });

        rvGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //最后一个可见的位置==itemCount-1
                if (gridLayoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter()
                        .getItemCount() - 1) {
                    doGetHotItem();
                }
            }
        });
        doGetHotItem();
    }

    private void doGetHotItem() {
        if (isNoMoreData) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Captured now so both callbacks can tell whether a refresh happened while this request
        // was pending.
        final int serial = mRequestSerial;
        // The full-screen progress view appears only when nothing is shown yet; a refresh over
        // existing rows relies on the swipe spinner.
        if (rowsBeans.isEmpty()) {
            progress_layout.setVisibility(View.VISIBLE);
        }
        JSONObject jsonObject = new JSONObject();
        // Any exception while building the body is swallowed, and the request still goes out with
        // the fields put so far.
        try {
            jsonObject.put("filter", rowsBean.getId());
            jsonObject.put("tagIds", mTagIds);
            jsonObject.put("categoryIds", mCategoryIds);
            // The page counter is sent as "offset"; it goes up by one after each page that parses
            // successfully.
            jsonObject.put("offset", mPageNumber);
            jsonObject.put("limit", mLimit);
            jsonObject.put("op", "like");
            jsonObject.put("token", Constants.QINGFENG_TOKEN);
        } catch (Exception e) {

        }

        HttpUtils.getInstance()
                .requestHttp(getActivity(), "api/getHotItem", jsonObject,
                        new HttpUtils.IHttpResult() {

                            @Override
                            public void onFailure(Exception e) {
                                // A stale reply exits without touching state, because the newer
                                // request now owns isLoading and the spinners.
                                if (serial != mRequestSerial) {
                                    return;
                                }
                                isLoading = false;
                                progress_layout.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onSuccess(String result) {
                                if (serial != mRequestSerial) {
                                    return;
                                }
                                try {
                                    ResultResponseModel<QingFengContentModel> resultResponse = JSON.parseObject(result,
                                            new TypeReference<ResultResponseModel<QingFengContentModel>>() {
                                            });
                                    QingFengContentModel model = resultResponse.data;
                                    // Page 0 replaces whatever is shown, which is how a refresh
                                    // swaps in fresh rows, and later pages append.
                                    if (mPageNumber == 0) {
                                        rowsBeans.clear();
                                    }
                                    rowsBeans.addAll(model.getData().getRows());
                                    adapter.notifyDataSetChanged();
                                    // Paging stops on an empty page or when the count reaches the
                                    // server total. With total 45, page 0 brings 30 (not 45), then
                                    // page 1 brings 15, making 45 and stopping.
                                    isNoMoreData =
                                            model.getData().getRows().isEmpty() || rowsBeans.size() == model.getData().getTotal();
                                    loadingViewAdapter.refreshBottomView(isNoMoreData, rowsBeans.isEmpty());
                                    isLoading = false;
                                    // Incremented only after a successful parse, so a failed page
                                    // is asked for again at the same counter.
                                    mPageNumber++;
                                } catch (Exception ignored) {
                                }
                                // Repeated outside the try so that a parse exception also releases
                                // the loading guard and hides both progress views.
                                isLoading = false;
                                progress_layout.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                            }
                        });
    }

    public static HotContentFragmentNew newInstance(NovelCategoryModel.DataBean.RowsBean rowsBean) {
        Bundle args = new Bundle();
        HotContentFragmentNew fragment = new HotContentFragmentNew();
        args.putSerializable("rowsBean", rowsBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Page size sent as "limit" with every request.
     */
    private static final int mLimit = 30;
}
