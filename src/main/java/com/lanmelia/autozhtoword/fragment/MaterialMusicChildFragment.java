/*
 * Shows one platform's music items in a three-column grid. The platform name arrives as "platform"
 * and is used as a key into MaterialMusicFragment.contentList. That static map is filled by the
 * parent's download before the parent creates these pages. The entries are copied into a
 * page-owned list for MaterialMusicAdapter. The page also handles RefreshEvent and redraws its
 * grid when MainActivity.isVip is true.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.adapter.MaterialMusicAdapter;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐模板的子Fragment
 */

public class MaterialMusicChildFragment extends BaseLazyFragment {
    private MaterialMusicAdapter mMaterialMusicAdapter;

    /**
     * languageName is stored under "platform" and must equal a type key in contentList, or the
     * page stays empty.
     */
    public static MaterialMusicChildFragment newInstance(String languageName) {
        Bundle args = new Bundle();
        args.putString("platform", languageName);
        MaterialMusicChildFragment fragment = new MaterialMusicChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the grid as soon as the view exists. The parent sets up its pager only after the
        // map is filled, so the lookup finds data by then.
        initView();
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_material_music_child;
    }


    @Override
    protected boolean isNeedRegister() {
        return true;
    }


    @Override
    protected void initView() {
        try {
            String languageName = getArguments().getString("platform");
            List<ContentModel> languageModelList = new ArrayList<>();
            // A missing key returns null and addAll throws, so the catch skips setting up the
            // grid. Copying means the adapter does not share the list stored in the static map.
            languageModelList.addAll(MaterialMusicFragment.contentList.get(languageName));
            RecyclerView rv_topic_view = (RecyclerView) mRootView.findViewById(R.id.rv_music_content);
            // Vertical three-column grid, so items fill rows of three from the top.
            GridLayoutManager mGridLirecyclerView_content = new GridLayoutManager(getContext(), 3);
            mGridLirecyclerView_content.setOrientation(LinearLayoutManager.VERTICAL);
            rv_topic_view.setLayoutManager(mGridLirecyclerView_content);
            mMaterialMusicAdapter = new MaterialMusicAdapter(getActivity(), languageModelList);
            rv_topic_view.setAdapter(mMaterialMusicAdapter);
            mMaterialMusicAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        if (MainActivity.isVip) {
            // The adapter is null when the event arrives before initView or after initView failed.
            // Events received while isVip is false do nothing.
            if (mMaterialMusicAdapter != null)
                mMaterialMusicAdapter.notifyDataSetChanged();
        }
    }
}
