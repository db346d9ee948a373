/*
 * Shows the locally cached favourites as a swipeable two-tab screen, with a title strip above a
 * ViewPager. initView looks up both views and then calls initViewPager, which builds the fragment
 * adapter and the navigator and binds them together. The tab strip and the pager both take their
 * page count from categoryLists, so tabs and pages stay aligned by position. MyHotPagerAdapter
 * maps each position to a fragment, and the strip's title views animate colour, weight and scale
 * as pages change.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.CollectCartoonFragment;
import com.lanmelia.autozhtoword.fragment.CollectTweenFragment;
import com.lanmelia.autozhtoword.fragment.CollectVideoFragment;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class CollectActivity extends BaseActivity {
    private MagicIndicator magicIndicator;
    private ViewPager mViewPager;
    /**
     * Each entry gives one tab title and one page, since both getCount methods return this array's
     * length.
     */
    private final String[] categoryLists = new String[]{"小说", "短剧"};

    @Override
    protected int getLayout() {
        return R.layout.activity_collect;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("我的收藏(本地缓存)");
        bottom_line_view.setVisibility(View.VISIBLE);
        mViewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator);
        initViewPager();
    }

    private void initViewPager() {
        try {
            // The adapter uses the support FragmentManager, which owns the page fragments it
            // creates.
            MyHotPagerAdapter pagerAdapter = new MyHotPagerAdapter(getSupportFragmentManager());
            CommonNavigator commonNavigator = new CommonNavigator(this);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return categoryLists.length;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int position) {
                    ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context) {
                        @Override
                        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                            super.onLeave(index, totalCount, leavePercent, leftToRight);
                            setTextColor(Color.BLACK);
                            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            // Shrinks the title from full size toward 0.941 as the page leaves; at
                            // leavePercent 0.5 the scale is 1 - 0.059 * 0.5 = 0.9705.
                            setScaleX(1f - (1f - 0.941f) * leavePercent);
                            setScaleY(1f - (1f - 0.941f) * leavePercent);
                        }

                        @Override
                        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                            // The selected colour is set outright here rather than blended, and
                            // super.onEnter is not called.
                            setTextColor(ContextCompat.getColor(getContext(), R.color.red_a));
                            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            // Grows the title back from 0.941 to full size; at enterPercent 0.5
                            // the scale is 0.941 + 0.059 * 0.5 = 0.9705.
                            setScaleX(0.941f + (1f - 0.941f) * enterPercent);
                            setScaleY(0.941f + (1f - 0.941f) * enterPercent);

                        }
                    };
                    titleView.setNormalColor(Color.BLACK);
                    // These colours match the black and red the onLeave and onEnter overrides
                    // apply.
                    titleView.setSelectedColor(ContextCompat.getColor(CollectActivity.this, R.color.red_a));
                    titleView.setText(categoryLists[position]);
                    titleView.setTextSize(17);
                    titleView.setPadding(DeviceUtil.dip2px(context, 8), 0, DeviceUtil.dip2px(context, 8), 0);
                    // Tapping a title moves the pager, and ViewPagerHelper.bind then feeds the
                    // pager's scroll back into the strip.
                    titleView.setOnClickListener(v -> mViewPager.setCurrentItem(position));
                    return titleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // In exact mode the underline is drawn at the fixed 15dp width set below, not
                    // at the width of the title text.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(ContextCompat.getColor(context, R.color.red_a));
                    indicator.setLineWidth(DeviceUtil.dip2px(context, 15));
                    indicator.setLineHeight(DeviceUtil.dip2px(context, 3));
                    indicator.setRoundRadius(DeviceUtil.dip2px(context, 3));
                    return indicator;
                }
            });
            // The pager gets its adapter before the indicator is bound, so the strip tracks a
            // pager that already has pages.
            mViewPager.setAdapter(pagerAdapter);
            magicIndicator.setNavigator(commonNavigator);
            ViewPagerHelper.bind(magicIndicator, mViewPager);
        } catch (Exception ignored) {
        }
    }

    private class MyHotPagerAdapter extends FragmentPagerAdapter {
        public MyHotPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 shows the first title's page and position 1 the second's; any other
            // position falls through to the last branch.
            if (position == 0) {
                return CollectTweenFragment.newInstance();
            } else if (position == 1) {
                return CollectVideoFragment.newInstance();
            } else {
                return CollectCartoonFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return categoryLists.length;
        }
    }
}
