/*
 * Filters a platform's hot-content list by keyword and shows the matches in a two-column staggered
 * grid. The list is read from HotContentFragment.contentList for the platform set in newInstance.
 * refreshData rebuilds the adapter's backing list in place, then sets the empty-state text and its
 * visibility.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.HotContentGridAdapter;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseLazyFragment {
    private TextView tv_empty;
    private final List<ContentModel> mContentLists = new ArrayList<>();
    private HotContentGridAdapter mHotContentAdapter;
    private String mPlatform;
    /**
     * Must be set before initView runs, because it is handed to the adapter only once, when the
     * adapter is created.
     */
    public ICallBack callBack;

    @Override
    protected int getLayout() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initView() {
        mPlatform = getArguments().getString("platform");

        tv_empty = mRootView.findViewById(R.id.tv_empty);

        RecyclerView rv_search = mRootView.findViewById(R.id.rv_search);
        // Two columns that scroll vertically.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv_search.setLayoutManager(manager);
        mHotContentAdapter = new HotContentGridAdapter(getContext(), mContentLists, true, mPlatform, callBack);
        rv_search.setAdapter(mHotContentAdapter);
    }

    /**
     * Clears results first, so an empty or null keyword leaves the grid empty and shows the prompt
     * text.
     */
    public void refreshData(String keyword) {
        try {
            mContentLists.clear();
            if (!TextUtils.isEmpty(keyword)) {
                List<ContentModel> contentModels = HotContentFragment.contentList.get(mPlatform);
                if (contentModels != null && !contentModels.isEmpty()) {
                    for (int i = 0; i < contentModels.size(); i++) {
                        ContentModel contentModel = contentModels.get(i);
                        // The && checks bind before ||, so an item matches when either a non-null
                        // type or a non-null content contains the keyword, with a case-sensitive
                        // match.
                        if (contentModel.type != null && contentModel.type.contains(keyword) || contentModel.content != null && contentModel.content.contains(keyword)) {
                            mContentLists.add(contentModel);
                        }
                    }
                }
                tv_empty.setText("暂无数据");
            } else {
                tv_empty.setText("请输入搜索内容");
            }

            // The empty view shows only when nothing matched; with the keyword "news" and no
            // match, "暂无数据" appears.
            tv_empty.setVisibility(mContentLists.isEmpty() ? View.VISIBLE : View.GONE);
            // The adapter holds this same list object, so a full refresh is enough to show the new
            // results.
            mHotContentAdapter.notifyDataSetChanged();
        } catch (Exception e) {}
    }

    public static SearchFragment newInstance(String platform) {
        Bundle args = new Bundle();
        args.putString("platform", platform);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
