/*
 * Base fragment that starts its lazy load from two places, onViewCreated and the visibility hint;
 * the first call that finds every condition true runs the setup.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 懒加载：页面第一次对用户可见时才执行 commonView、getData、initView、initData，且只执行一次。
 * ViewPager 里的页面由 setUserVisibleHint 通知可见；单独放进容器的页面由宿主先置 isPrepared。
 */
public abstract class BaseLazyFragment extends BaseFragment {
    /**
     * Public so that a host can set it before showing the page.
     */
    public boolean isPrepared;
    protected boolean isFirstVisible = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ViewPager 销毁视图后再次创建时复用已初始化的根布局
        if (mRootView != null) {
            // A View can have only one parent, so the cached root is detached from the old
            // container before it is returned.
            if (mRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            return mRootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        // A hint that arrives before the view exists returns here, and onViewCreated retries
        // later. getContext() is null once the fragment is detached.
        if (!isFirstVisible || !isPrepared || mRootView == null || !getUserVisibleHint() || getContext() == null) {
            return;
        }
        // Cleared before the setup steps run, so any later call returns at the guard.
        isFirstVisible = false;
        commonView();
        getData();
        initView();
        initData();
    }
}
