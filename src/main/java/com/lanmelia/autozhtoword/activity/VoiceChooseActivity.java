/*
 * Lets the user pick a voice from categorized lists, with one tab and one ViewPager page per
 * category. initViewPager copies the shared ResourceManager.audioModels and filters the copy
 * twice. The filters depend on which screen launched this one (market, mixture, WeChat or none)
 * and on remote config flags: the first removes ids below 100000, the second removes ids at or
 * above 1000000, and categories left empty are dropped. The filtered list filterAudio drives both
 * the fragment adapter and the MagicIndicator tab strip, so both see the same category count and
 * order. Each page is a VoiceChooseFragment that also gets the launch prefix, voiceId, fromMarket
 * flag and optional roleModel.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.VoiceChooseFragment;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 更换配音
 */
public class VoiceChooseActivity extends BaseActivity {
    private NoScrollViewPager mViewPager;
    /**
     * Categories left after filtering. It is read by the adapter, the tab count and the tab
     * titles, so it must be assigned before the navigator is built.
     */
    private List<AudioModel> filterAudio;
    private String prefix;
    private int voiceId;
    /**
     * Kept as a field because every page fragment created by the adapter receives it.
     */
    private boolean fromMarket;

    @Override
    protected void initData() {
        // initViewPager reads ResourceManager.audioModels, so that list must be filled by this
        // call before initView runs.
        ResourceManager.getInstance().initAudioResource();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_voice_choose;
    }

    @Override
    protected void initView() {
        tv_title.setText("更换配音");
        prefix = getIntent().getStringExtra("prefix");
        // A missing extra gives voiceId 0.
        voiceId = getIntent().getIntExtra("voiceId", 0);
        TextView tv_history = findViewById(R.id.tv_history);
        tv_history.setVisibility(View.VISIBLE);
        tv_history.setText("我的收藏");
        mViewPager = findViewById(R.id.view_pager);
        // The collection screen gets the same prefix and voiceId, so a pick made there applies to
        // the same target.
        tv_history.setOnClickListener(v -> {
            Intent intent = new Intent(VoiceChooseActivity.this, CollectVoiceActivity.class);
            intent.putExtra("prefix", prefix);
            intent.putExtra("voiceId", voiceId);
            startActivity(intent);
        });
        initViewPager();
    }

    private void initViewPager() {
        boolean fromWechat = getIntent().getBooleanExtra("fromWechat", false);
        fromMarket = getIntent().getBooleanExtra("fromMarket", false);
        boolean fromMixture = getIntent().getBooleanExtra("fromMixture", false);
        WechatContentCacheModel.RoleModel roleModel = (WechatContentCacheModel.RoleModel) getIntent().getSerializableExtra("roleModel");
        // Each category is rebuilt with a fresh copy of its voice list, so the removeIf calls
        // below trim this copy and not the shared ResourceManager lists. The voice items
        // themselves are still shared.
        List<AudioModel> audioModels = ResourceManager.audioModels.stream().map(o -> {
            AudioModel audioModel = new AudioModel();
            audioModel.setClassify(o.getClassify());
            audioModel.setList(new ArrayList<>(o.getList()));
            return audioModel;
        }).collect(Collectors.toList());
        List<AudioModel> executeAudio1 = new ArrayList<>();
        // The last clause applies only when no source flag is set. When any clause holds, ids below
        // 100000 are dropped from every category.
        if (fromMarket && !Constants.configModel.isShowMarketXunJieVoices()
                || fromMixture && !Constants.configModel.isShowMixtureXunJieVoices()
                || fromWechat && !Constants.configModel.isShowWechatXunJieVoices()
                || !fromMarket && !fromMixture && !fromWechat && !Constants.configModel.isShowTextToVoiceXunJieVoices()) {
            // Example: a category holding ids 5 and 120000 keeps only 120000. A category holding
            // only 5 is left empty and gets no tab.
            for (int i = 0; i < audioModels.size(); i++) {
                audioModels.get(i).getList().removeIf(audioBean -> audioBean.getId() < 100000);
                if (!audioModels.get(i).getList().isEmpty()) {
                    executeAudio1.add(audioModels.get(i));
                }
            }
        } else {
            executeAudio1.addAll(audioModels);
        }
        filterAudio = new ArrayList<>();
        // The same launch-source logic is checked against the second set of config flags. This
        // pass works on what survived the first filter and removes ids of 1000000 and above. With
        // both filters active, only ids from 100000 to 999999 remain; for example, ids 120000 and
        // 1500000 leave only 120000.
        if (fromMarket && !Constants.configModel.isShowMarketXiaoChenVoices()
                || fromMixture && !Constants.configModel.isShowMixtureXiaoChenVoices()
                || fromWechat && !Constants.configModel.isShowWechatXiaoChenVoices()
                || !fromMarket && !fromMixture && !fromWechat && !Constants.configModel.isShowTextToVoiceXiaoChenVoices()) {
            for (int i = 0; i < executeAudio1.size(); i++) {
                executeAudio1.get(i).getList().removeIf(audioBean -> audioBean.getId() >= 1000000);
                if (!executeAudio1.get(i).getList().isEmpty()) {
                    filterAudio.add(executeAudio1.get(i));
                }
            }
        } else {
            filterAudio.addAll(executeAudio1);
        }
        // The adapter and the navigator are both built from filterAudio, so page index and tab
        // index refer to the same category.
        MyVoiceChoosePagerAdapter pagerAdapter = new MyVoiceChoosePagerAdapter(filterAudio, getSupportFragmentManager(), roleModel);
        mViewPager.setAdapter(pagerAdapter);
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setNavigator(getCommonNavigator());
        // Keeps the selected tab and the swiped page in step in both directions.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        if (roleModel != null) {
            tv_history.setVisibility(View.GONE);
        }
        // With zero or one category there is nothing to switch between, so the tab strip is hidden
        // and swiping is turned off.
        if (filterAudio.size() <= 1) {
            tv_history.setVisibility(View.GONE);
            magicIndicator.setVisibility(View.GONE);
            mViewPager.setNoScroll(true);
        }
    }

    /**
     * 自定义导航栏
     */
    private CommonNavigator getCommonNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return filterAudio.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(VoiceChooseActivity.this, R.color.red_a));
                colorTransitionPagerTitleView.setText(filterAudio.get(index).getClassify());
                colorTransitionPagerTitleView.setTextSize(15);
                colorTransitionPagerTitleView.setPadding(DeviceUtil.dip2px(context, 6), 0, DeviceUtil.dip2px(context, 6), 0);
                // Tapping a tab moves the pager to that category's page.
                colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                BezierPagerIndicator linePagerIndicator = new BezierPagerIndicator(context);
                // The indicator is drawn in the same red as the selected tab title.
                linePagerIndicator.setColors(ContextCompat.getColor(VoiceChooseActivity.this, R.color.red_a));
                return linePagerIndicator;
            }
        });
        return commonNavigator;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice preview still playing from the fragments once the screen is gone.
        AudioPlayInstance.getInstance().stopAudio();
    }

    /**
     * 适配器
     */
    class MyVoiceChoosePagerAdapter extends FragmentPagerAdapter {
        private final List<AudioModel> audioModels;
        private WechatContentCacheModel.RoleModel roleModel;

        public MyVoiceChoosePagerAdapter(List<AudioModel> audioModels, FragmentManager fragmentManager, WechatContentCacheModel.RoleModel roleModel) {
            super(fragmentManager);
            this.audioModels = audioModels;
            this.roleModel = roleModel;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // A new fragment is created for each page the pager asks for. It gets the category
            // plus the activity's prefix, voiceId and fromMarket, which are read when this runs.
            return VoiceChooseFragment.newInstance(audioModels.get(position), roleModel, prefix, voiceId, fromMarket);
        }

        @Override
        public int getCount() {
            return audioModels.size();
        }
    }
}
