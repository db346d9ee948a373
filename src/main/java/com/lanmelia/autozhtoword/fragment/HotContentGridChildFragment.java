/*
 * Shows a two-column staggered grid of items for one platform and category, copied from
 * HotContentFragment.contentMap. That map is looked up first by platform and then by the first
 * character of the category name. The fragment also redraws the grid on each RefreshEvent while
 * MainActivity.isVip is set.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.adapter.HotContentGridAdapter;
import com.lanmelia.autozhtoword.model.CategoryModel;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotContentGridChildFragment extends BaseLazyFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_hot_content_grid_child;
    }

    @Override
    protected void initView() {
        try {
            String platform = getArguments().getString("platform");
            CategoryModel categoryModel = (CategoryModel) getArguments().getSerializable("categoryModel");
            List<ContentModel> mRows = new ArrayList<>();
            // Copies the rows into a new list. A missing platform or key makes get return null and
            // addAll throw, and an empty name makes substring throw. The catch swallows either
            // one, leaving no adapter set.
            mRows.addAll(HotContentFragment.contentMap.get(platform).get(categoryModel.name.substring(0, 1)));
            RecyclerView rvGridView = mRootView.findViewById(R.id.rv_hot_content);
            rvGridView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            mHotContentAdapter = new HotContentGridAdapter(getContext(), mRows, false, platform,null);
            rvGridView.setAdapter(mHotContentAdapter);
            mHotContentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Redraws only while the VIP flag is set. The adapter is still null if initView has not
        // run or failed.
        if (MainActivity.isVip) {
            if (mHotContentAdapter != null) {
                mHotContentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean isNeedRegister() {
        // Returning true asks the base class to register this fragment; EventBus delivers
        // onRefreshEvent only to registered subscribers.
        return true;
    }

    public static HotContentGridChildFragment newInstance(String platform, CategoryModel categoryModel) {
        Bundle args = new Bundle();
        args.putString("platform", platform);
        args.putSerializable("categoryModel", categoryModel);
        HotContentGridChildFragment fragment = new HotContentGridChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private HotContentGridAdapter mHotContentAdapter;
}
