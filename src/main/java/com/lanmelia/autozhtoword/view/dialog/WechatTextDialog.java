/*
 * Shows a bottom-anchored dialog with five tabs, each page being a WechatTextChildFragment built
 * from its tab index, switched through a ViewPager and a MagicIndicator tab strip. onViewCreated
 * calls initView, which first sizes and positions the dialog window and then attaches the pager
 * adapter and binds the indicator to the pager. The titles array drives both the pager's page
 * count and the tab labels, so the pages and tabs always have the same number of entries.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.content.Context;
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
import com.lanmelia.autozhtoword.fragment.WechatTextChildFragment;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class WechatTextDialog extends DialogFragment {
	private View mRootView;
	private ViewPager mViewPager;
	
	/**
	 * The order here fixes the page index: the tab at index i opens
	 * WechatTextChildFragment.newInstance(i), so reordering titles changes which page each tab
	 * shows.
	 */
	private final String[] titles = {"对方字体", "我方字体", "旁白字体", "角色昵称", "顶部字体"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.dialog_wechat_text, container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}
	
	private void initView() {
		Window window = getDialog().getWindow();
		Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
		layoutParams.width = display.getWidth();
		// Height follows the width through integer math; for example, a 1080 px wide display gives
		// 1080*13/11 = 1276 px, with the fraction dropped.
		layoutParams.height = layoutParams.width*13/11;
		window.setGravity(Gravity.BOTTOM);
		getDialog().getWindow().setAttributes(layoutParams);
		// A transparent window background means only the inflated layout's own background is drawn
		// around the pager.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		mViewPager = mRootView.findViewById(R.id.view_pager);
		mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), titles));
		// A limit of length minus one (4 here) keeps every page alive off screen, so switching
		// tabs never destroys and re-creates a child fragment.
		mViewPager.setOffscreenPageLimit(titles.length -1);

		MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
		magicIndicator.setNavigator(getCommonNavigator());
		// Binding makes the indicator follow the pager's scroll offset and selected page.
		ViewPagerHelper.bind(magicIndicator, mViewPager);
	}

	private CommonNavigator getCommonNavigator() {
		CommonNavigator commonNavigator = new CommonNavigator(getContext());
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
				// The title fades from white to red_a as its page becomes selected during a
				// scroll.
				colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(getContext(), R.color.white));
				colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
				colorTransitionPagerTitleView.setText(titles[index]);
				colorTransitionPagerTitleView.setTextSize(13);
				// Tapping a title moves the pager to that index, and the binding above then moves
				// the indicator to match.
				colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));

				return colorTransitionPagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				BezierPagerIndicator buildins = new BezierPagerIndicator(context);
				buildins.setColors(ContextCompat.getColor(getContext(), R.color.red_a));
				return buildins;
			}
		});
		return commonNavigator;
	}

	/**
	 * The page count is the length of the passed array. Each page is built from its position
	 * alone, so the array's strings are used only for that count.
	 */
	static class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] list;

		public MyPagerAdapter(@NonNull FragmentManager fm, String[] list) {
			super(fm);
			this.list = list;
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the child fragment manager has no fragment
			// yet for this position.
			return WechatTextChildFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return list.length;
		}
	}
}
