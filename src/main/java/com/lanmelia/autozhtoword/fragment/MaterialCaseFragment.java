/*
 * Hosts a ViewPager of tabbed pages with a MagicIndicator title strip above it. initView picks the
 * tab titles: three when MainActivity.isOpenHeGuiStyle is true, four otherwise. It sets
 * MyPagerAdapter on the pager, builds a CommonNavigator whose title views and line indicator come
 * from the same titles array, then binds indicator and pager with ViewPagerHelper. The titles
 * field is the shared state, because both adapters' getCount return its length. For that reason it
 * must be replaced before either adapter is created, which keeps tabs and pages in step.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class MaterialCaseFragment extends BaseLazyFragment {

    /**
     * Default tab titles, one for each page that MyPagerAdapter.getItem builds at positions 0 to
     * 3, in the same order.
     */
    private String[] titles = new String[]{"引流表情包", "表情包合成", "引流案例","推文案例"};
    /**
     * Kept as a field so that every title's click handler can switch pages.
     */
    private ViewPager mViewPager;
    @Override
    protected int getLayout() {
        return R.layout.fragment_material_case;
    }

    public static MaterialCaseFragment newInstance() {
        Bundle args = new Bundle();
        MaterialCaseFragment fragment = new MaterialCaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        try {
            // Dropping the fourth title also hides the fourth page, because the pager's count
            // follows titles.length.
            if (MainActivity.isOpenHeGuiStyle) {
                titles = new String[]{"引流表情包", "表情包合成", "引流案例"};
            }
            mViewPager = mRootView.findViewById(R.id.view_pager);
            // getChildFragmentManager makes the page fragments children of this fragment rather
            // than of the activity.
            mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));

            MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // One title view per entry, matching MyPagerAdapter.getCount.
                    return titles.length;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                    colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                    // Titles are black when idle and red_a when selected;
                    // ColorTransitionPagerTitleView blends between the two while the pager
                    // scrolls.
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                    colorTransitionPagerTitleView.setText(titles[index]);
                    colorTransitionPagerTitleView.setTextSize(13);
                    // Each click handler captures its own final index, so tapping the third title
                    // selects page 2.
                    colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY draws the underline at the fixed lineWidth set below, 15dp,
                    // instead of matching the title's width.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(ContextCompat.getColor(context, R.color.red_a));
                    indicator.setLineWidth(DeviceUtil.dip2px(context, 15));
                    indicator.setLineHeight(DeviceUtil.dip2px(context, 3));
                    indicator.setRoundRadius(DeviceUtil.dip2px(context, 3));
                    return indicator;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            // Binding passes the pager's scroll and selection events to the indicator, so title
            // colors and the line follow swipes as well as taps.
            ViewPagerHelper.bind(magicIndicator, mViewPager);
        }catch (Exception e){

        }
    }

    /**
     * Builds one page fragment per position. FragmentPagerAdapter keeps pages it has already
     * created in the FragmentManager, so getItem is normally called only the first time a position
     * is shown.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        /**
         * Return the Fragment associated with a specified position.
         *
         * @param position Position的索引
         */
        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to the four page fragments in title order. Any other position
            // returns EmptyFragment, but with a count of at most four that branch is not reached
            // by the pager.
            if (position == 0) {
                return MaterialCaseEmojiFragment.newInstance();
            } else if (position == 1) {
                return MaterialCaseEmojiCreateFragment.newInstance();
            } else if (position == 2) {
                return MaterialCaseGuideFragment.newInstance();
            }else if(position == 3){
                return MaterialCaseTweenFragment.newInstance();
            }else{
                return EmptyFragment.newInstance();
            }
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            // Three or four pages, always the same number as the title strip.
            return titles.length;
        }
    }
}
