/*
 * Shows one content page (a FanqieContentFragment) in a pager under a hidden tab strip, and passes
 * search requests on to the page being shown. initData puts a single category into categoryModels
 * and then calls initViewPager, which builds the pager adapter and the MagicIndicator navigator
 * from that list. initViewPager uses mViewPager, so initView must run before initData. The page
 * listener keeps mCurrentPosition up to date, and toSearch uses it to find the live page fragment
 * by its tag.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.CommonCategoryModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class FanqieFragment extends BaseLazyFragment {
    private NoScrollViewPager mViewPager;
    private final List<CommonCategoryModel> categoryModels = new ArrayList<>();
    /**
     * Index of the last selected page. It starts at 0 and only onPageSelected changes it.
     */
    private int mCurrentPosition;
    private MyHotPagerAdapter mMyHotPagerAdapter;

    @Override
    protected void initView() {
        mViewPager = mRootView.findViewById(R.id.view_pager);
        // Only onPageSelected matters here, because toSearch needs the visible index. The scroll
        // callbacks are left empty.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Does nothing if the adapter is not built yet, if the index is past the page count, or if no
     * fragment is registered under the page's tag yet.
     */
    public void toSearch() {
        if (mMyHotPagerAdapter != null) {
            if (mCurrentPosition < mMyHotPagerAdapter.getCount()) {
                // getItem builds a new FanqieContentFragment on every call, so this line only
                // checks the page type. The instance on screen is looked up by tag below.
                if (mMyHotPagerAdapter.getItem(mCurrentPosition) instanceof FanqieContentFragment) {
                    // FragmentPagerAdapter tags its pages as android:switcher:<viewId>:<position>
                    String tag = "android:switcher:" + mViewPager.getId() + ":" + mCurrentPosition;
                    FanqieContentFragment fragment = (FanqieContentFragment) getChildFragmentManager().findFragmentByTag(tag);
                    if (fragment != null) {
                        fragment.toSearch();
                    }
                }
            }
        }
    }

    @Override
    public void initData() {
        // Clearing first means a second initData call rebuilds the one-entry list instead of
        // adding a duplicate tab.
        categoryModels.clear();

        CommonCategoryModel hotCategoryModel = new CommonCategoryModel();
        hotCategoryModel.setCategoryName("番茄达人中心");
        categoryModels.add(hotCategoryModel);

        initViewPager();
    }

    private void initViewPager() {
        try {
            // With the single category this passes 0. ViewPager raises any limit below 1 to 1.
            mViewPager.setOffscreenPageLimit(categoryModels.size() - 1);

            mMyHotPagerAdapter = new MyHotPagerAdapter(getChildFragmentManager(), categoryModels);
            mViewPager.setAdapter(mMyHotPagerAdapter);

            MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
            // The strip is hidden but still gets a navigator and is bound to the pager below, so
            // its titles follow page changes.
            magicIndicator.setVisibility(View.GONE);
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            commonNavigator.setScrollPivotX(0.35f);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return categoryModels.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context) {
                        @Override
                        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                            super.onLeave(index, totalCount, leavePercent, leftToRight);
                            setTextColor(Color.BLACK);
                            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            // The title shrinks from 1 to 0.941 as leavePercent goes from 0 to 1,
                            // so at 0.5 the scale is 0.5 × (−0.059) + 1 = 0.9705. The color and
                            // weight are set outright after super, which replaces the blended
                            // color.
                            setScaleX(leavePercent * (0.941f - 1) + 1);
                            setScaleY(leavePercent * (0.941f - 1) + 1);
                        }

                        @Override
                        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                            // super.onEnter is not called, so the selected red and bold face are
                            // applied at once and do not fade. The scale rises back from 0.941 to
                            // 1, reaching 0.9705 at the halfway point.
                            setTextColor(ContextCompat.getColor(getContext(), R.color.red_a));
                            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            setScaleX(0.941f + enterPercent * (1 - 0.941f));
                            setScaleY(0.941f + enterPercent * (1 - 0.941f));
                        }
                    };
                    colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                    colorTransitionPagerTitleView.setText(categoryModels.get(index).getCategoryName());
                    colorTransitionPagerTitleView.setTextSize(15);
                    colorTransitionPagerTitleView.setPadding(DeviceUtil.dip2px(context, 8), 0, DeviceUtil.dip2px(context, 8), 0);
                    // Tapping a title moves the pager to that index, and ViewPagerHelper moves the
                    // strip along with it.
                    colorTransitionPagerTitleView.setOnClickListener(view -> mViewPager.setCurrentItem(index));
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(ContextCompat.getColor(context, R.color.red_a));
                    indicator.setLineWidth(DeviceUtil.dip2px(context, 15));
                    indicator.setLineHeight(DeviceUtil.dip2px(context, 3));
                    indicator.setRoundRadius(DeviceUtil.dip2px(context, 3));
                    return indicator;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            ViewPagerHelper.bind(magicIndicator, mViewPager);

            // Runs only when every setup step above finished without an exception. Otherwise the
            // loading layout keeps its earlier visibility.
            progress_layout.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * The string is passed through the arguments bundle under the key "position".
     */
    public static FanqieFragment newInstance(String position) {
        Bundle bundle = new Bundle();
        bundle.putString("position", position);
        FanqieFragment fragment = new FanqieFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_fanqie;
    }

    /**
     * Holds the same list object as the outer fragment, so getCount always matches categoryModels.
     */
    private static class MyHotPagerAdapter extends FragmentPagerAdapter {
        private final List<CommonCategoryModel> categoryModels;

        public MyHotPagerAdapter(@NonNull FragmentManager fm, List<CommonCategoryModel> categoryModels) {
            super(fm);
            this.categoryModels = categoryModels;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The position is not used, and every page is a FanqieContentFragment created with
            // false. FragmentPagerAdapter calls this only when no fragment with the page's tag
            // exists yet.
            return FanqieContentFragment.newInstance(false);
        }

        @Override
        public int getCount() {
            return categoryModels.size();
        }
    }
}
