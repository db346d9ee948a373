/*
 * DialogFragment that shows a bottom-anchored pager of background-editing pages for one screen
 * section, named by the "prefix" argument. newInstance stores the prefix; initView, run from
 * onViewCreated, reads it, sizes the window and picks the tab titles from the markers the prefix
 * contains. MyPagerAdapter then builds one page per title, with page 0 keyed "<prefix>_OUT" and
 * page 1 keyed "<prefix>_IN", and picks the fragment class from that key. The MagicIndicator tab
 * strip is bound to the pager so taps and swipes stay in step.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.ChangeBgFragment;
import com.lanmelia.autozhtoword.fragment.ChangeVideoFragment;
import com.lanmelia.autozhtoword.fragment.ScrollTextOutBgFragment;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ChangeBgNewDialog extends DialogFragment {

    private ViewPager mViewPager;
    private View mRootView;
    private String mPrefix;
    /**
     * Defaults to two tabs. initView may swap in another array before the adapter and the
     * navigator read it, and the navigator reads this field each time it asks for the count or a
     * title.
     */
    private String[] titles = new String[]{"外层背景", "内层背景"};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_change_bg_new, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // The dialog must be created through newInstance (or with a "prefix" argument), since both
        // the arguments and the prefix are used without null checks.
        mPrefix = getArguments().getString("prefix");
        Window window = getDialog().getWindow();
        Display defaultDisplay = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = defaultDisplay.getWidth();//设置宽度
        // Height is 15/12 of the width, e.g. a 1080px-wide display gives 1350px.
        params.height = params.width * 15 / 12;

        window.setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        mViewPager = mRootView.findViewById(R.id.view_pager);
        MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
        // These are substring tests checked in order, so the first marker found decides.
        // Single-page sections hide the tab strip and keep only the outer tab.
        if (mPrefix.contains("PICTURE_TEXT") || mPrefix.contains("WECHAT_VIEW") || mPrefix.contains("SCROLL_PICTURE_LONG")) {
            magicIndicator.setVisibility(View.GONE);
            titles = new String[]{"外层背景"};
        } else if (mPrefix.contains("LIVE_PHOTO")) {
            titles = new String[]{"外层视频", "内层背景"};
        } else if(mPrefix.contains("SCROLL_TEXT")){
            // For scroll-text sections, params.height becomes three quarters of the screen height,
            // e.g. 2400px gives 1800.
            params.height = DeviceUtil.getScreenHeight(getContext()) * 3 / 4;
        }
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), titles));
        // One less than the page count, so with two tabs the other page stays alive while one is
        // shown.
        mViewPager.setOffscreenPageLimit(titles.length - 1);
        magicIndicator.setNavigator(getCommonNavigator());
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }


    private CommonNavigator getCommonNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the titles evenly across the strip's width instead of letting it
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int i) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(),R.color.red_a));
                simplePagerTitleView.setText(titles[i]);
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Tapping a title switches the pager page. ViewPagerHelper.bind covers the
                // opposite direction, moving the indicator when the user swipes.
                simplePagerTitleView.setOnClickListener(view -> mViewPager.setCurrentItem(i));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 15dp width set below rather than at the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(ContextCompat.getColor(context, R.color.red_a));
                indicator.setLineWidth(DeviceUtil.dip2px(context, 15));
                indicator.setLineHeight(DeviceUtil.dip2px(context, 3));
                indicator.setRoundRadius(DeviceUtil.dip2px(context, 3));
                return indicator;
            }
        });
        return commonNavigator;
    }

    /**
     * The prefix goes into the arguments Bundle, which a Fragment keeps when it is recreated,
     * instead of into a field.
     */
    public static ChangeBgNewDialog newInstance(String prefix) {
        Bundle bundle = new Bundle();
        bundle.putString("prefix", prefix);
        ChangeBgNewDialog changeBgOutDialog = new ChangeBgNewDialog();
        changeBgOutDialog.setArguments(bundle);
        return changeBgOutDialog;
    }

    /**
     * A non-static inner class, so it can read the enclosing dialog's mPrefix when building pages.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] list;
        /**
         * Holds the key from the latest getItem call and is overwritten on each call.
         */
        private String prefix;

        public MyPagerAdapter(FragmentManager fm, String[] list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // For example, mPrefix "LIVE_PHOTO" gives "LIVE_PHOTO_OUT" for page 0, which opens
            // ChangeVideoFragment, and "LIVE_PHOTO_IN" for page 1, which falls through to
            // ChangeBgFragment.
            if (position == 0) {
                prefix = String.format("%s_OUT", mPrefix);
            } else if (position == 1) {
                prefix = String.format("%s_IN", mPrefix);
            }
            // These checks run on the suffixed key, so only outer pages can become the video or
            // scroll-text variants.
            if (prefix.contains("LIVE_PHOTO_OUT")) {
                return ChangeVideoFragment.newInstance(prefix);
            } else if (prefix.contains("SCROLL_TEXT_OUT")) {
                return ScrollTextOutBgFragment.newInstance(prefix);
            } else {
                return ChangeBgFragment.newInstance(prefix);
            }
        }

        @Override
        public int getCount() {
            // The count comes from the array given at construction, which matches the titles the
            // navigator shows, because initView builds both from the same field.
            return list.length;
        }
    }
}
