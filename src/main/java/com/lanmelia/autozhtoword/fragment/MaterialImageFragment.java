/*
 * Shows three image categories as swipeable tabs, each page a separate fragment. Position 1 is
 * MaterialAvatarFragment, position 2 MaterialDynamicFragment, and any other position
 * MaterialWallpaperFragment. initView finds the pager and progress overlay. initViewPager then
 * hides the overlay, since nothing is loaded at this level, and attaches the pager adapter and a
 * MagicIndicator whose titles come from category. ViewPagerHelper.bind and the title click
 * listeners keep indicator and pager on the same tab.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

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

public class MaterialImageFragment extends BaseLazyFragment {
    /**
     * The order must match getItem's branches: index 0 wallpaper, 1 avatar, 2 dynamic. The length
     * is also the page and title count.
     */
    private final String[] category = new String[]{"高清壁纸", "精美头像","动态图片"};
    private ViewPager mViewPager;
    /**
     * Looked up from this fragment's own layout and hidden at once, because this fragment starts
     * no loading of its own.
     */
    private RelativeLayout progress_layout;


    @Override
    protected int getLayout() {
        return R.layout.fragment_material_image;
    }

    @Override
    protected void initView() {
        mViewPager = mRootView.findViewById(R.id.view_pager);
        progress_layout = mRootView.findViewById(R.id.progress_layout);
        initViewPager();
    }

    private void initViewPager() {
        // Setup errors are swallowed, so a failure leaves the tabs missing instead of crashing the
        // screen.
        try {
            progress_layout.setVisibility(View.GONE);
            // Uses the child fragment manager because the tab pages are nested in this fragment.
            // No offscreen limit is set, so ViewPager's default of one applies and pages further
            // away can lose their views.
            mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
            MagicIndicator magicIndicator = (MagicIndicator) mRootView.findViewById(R.id.magic_indicator);
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return category.length;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                    colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                    // The title color fades between black and red_a as the pager scrolls.
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                    colorTransitionPagerTitleView.setText(category[index]);
                    colorTransitionPagerTitleView.setTextSize(13);
                    colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY keeps the underline at the fixed 15 dp width set below,
                    // converted to pixels, instead of stretching to the title. Height and corner
                    // radius are both 3 dp.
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

    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built only when FragmentPagerAdapter has none stored for this
            // position. Later visits reuse it.
            if (position == 1)
            {
                return MaterialAvatarFragment.newInstance();
            }else if(position == 2)
            {
                return MaterialDynamicFragment.newInstance();
            }
            // Fallback for position 0 and any index other than 1 or 2.
            return MaterialWallpaperFragment.newInstance();

        }


        @Override
        public int getCount() {
            return category.length;
        }
    }

    /**
     * The empty Bundle gives the fragment non-null arguments, though none are read here.
     */
    public static MaterialImageFragment newInstance() {
        Bundle args = new Bundle();
        MaterialImageFragment fragment = new MaterialImageFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
