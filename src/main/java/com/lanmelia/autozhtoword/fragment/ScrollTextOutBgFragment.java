/*
 * Hosts two swipeable tabs, one for picture backgrounds and one for video backgrounds, each page
 * getting the prefix this fragment was created with. initView builds a ViewPager with a
 * FragmentPagerAdapter on the child fragment manager, then attaches a MagicIndicator navigator
 * whose title views and Bezier indicator follow the pager through ViewPagerHelper. The titles
 * array drives both the tab count and the page count.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScrollTextOutBgFragment extends Fragment {
    private View mRootView;
    /**
     * Order matters: index 0 becomes ChangeBgFragment and every other index becomes
     * ChangeVideoFragment.
     */
    private final String[] titles = {"图片背景", "视频背景"};
    private ViewPager mViewPager;
    /**
     * Read in initView and handed to each page that MyPagerAdapter creates.
     */
    private String mPrefix;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_scroll_text_out_bg, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        mPrefix = getArguments().getString("prefix");
        mViewPager = mRootView.findViewById(R.id.view_pager);
        MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
        // The child manager ties the page fragments to this fragment's lifecycle instead of the
        // activity's.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), titles);
        mViewPager.setAdapter(adapter);
        // With two titles the limit is 1, so the page that is not showing stays alive rather than
        // being rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(titles.length - 1);
        CommonNavigator commonNavigator = getCommonNavigator();
        magicIndicator.setNavigator(commonNavigator);
        // Keeps indicator scroll and selection in step with pager swipes in both directions.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Builds one title view per entry in titles; the title colour moves between black and red_a as
     * the selection changes.
     */
    private CommonNavigator getCommonNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setTextSize(15);
                // A tab tap jumps the pager to that index, and the binding above moves the
                // indicator along.
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                BezierPagerIndicator indicator = new BezierPagerIndicator(context);
                // The indicator uses the same red as the selected title text.
                indicator.setColors(ContextCompat.getColor(getContext(), R.color.red_a));
                return indicator;
            }
        });
        return commonNavigator;
    }

    public static ScrollTextOutBgFragment newInstance(String prefix) {
        Bundle args = new Bundle();
        args.putString("prefix", prefix);
        ScrollTextOutBgFragment fragment = new ScrollTextOutBgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Page count comes from the array it is given, so adding a title without a matching branch in
     * getItem makes that extra page a ChangeVideoFragment.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] list;

        public MyPagerAdapter(FragmentManager fm, String[] list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 falls through to the video page.
            if (position == 0) {
                return ChangeBgFragment.newInstance(mPrefix);
            }
            return ChangeVideoFragment.newInstance(mPrefix);
        }

        @Override
        public int getCount() {
            return list.length;
        }
    }
}
