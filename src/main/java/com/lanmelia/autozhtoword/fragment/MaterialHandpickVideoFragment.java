/*
 * Hosts five swipeable video category tabs, each page a MaterialHandpickVideoChildFragment whose
 * type string is its tab position. A MagicIndicator with a CommonNavigator draws the titles and a
 * short underline. ViewPagerHelper.bind moves the indicator as the pager scrolls, and clicking a
 * title sets the pager's current item, so both stay on the same tab. Only the tab index reaches
 * each page, so reordering titles changes which type code a tab loads.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 视频素材的Fragment
 */

public class MaterialHandpickVideoFragment extends BaseLazyFragment {
    /**
     * Its length sets both the page count and the title count, keeping pager and indicator the
     * same size.
     */
    private final String[] titles = new String[]{"全部", "美食", "解压", "创意", "手工"};
    private ViewPager mViewPager;


    @Override
    protected int getLayout() {
        return R.layout.fragment_materia_handpick_video;
    }

    @Override
    protected void initView() {
        // Any failure in setup is swallowed, leaving the page without working tabs instead of
        // crashing.
        try {
            mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
            // With five pages a limit of four keeps every created page alive from any position,
            // since positions 0 to 4 are at most four apart. A page's grid and downloaded list
            // therefore survive swiping away and back.
            mViewPager.setOffscreenPageLimit(titles.length - 1);
            // Uses the child fragment manager because the pages are nested inside this fragment
            // and follow its lifecycle.
            mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
            MagicIndicator magicIndicator = (MagicIndicator) mRootView.findViewById(R.id.magic_indicator);
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return titles.length;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                    colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                    // The title color blends between black and red_a as the pager scrolls between
                    // tabs.
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                    colorTransitionPagerTitleView.setText(titles[index]);
                    colorTransitionPagerTitleView.setTextSize(13);
                    // index is final so each listener captures the tab it was built for.
                    colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY draws the line at the fixed width set below instead of the
                    // title's width. That width is 15 dp converted to pixels, with height and
                    // corner radius both 3 dp.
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
        } catch (Exception ignored) {

        }
    }

    public static MaterialHandpickVideoFragment newInstance() {
        Bundle args = new Bundle();
        MaterialHandpickVideoFragment fragment = new MaterialHandpickVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for a position. Each page
     * instance is therefore created once and reused.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the type code. For example, the fourth tab, position 3, gives
            // "3", which the child formats into its download URL.
            return MaterialHandpickVideoChildFragment.newInstance(String.valueOf(position));
        }


        @Override
        public int getCount() {
            return titles.length;
        }
    }


}
