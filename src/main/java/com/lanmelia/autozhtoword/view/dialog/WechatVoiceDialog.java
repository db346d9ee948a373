/*
 * Shows a bottom-anchored dialog with one voice-settings page per role, each page being a
 * WechatVoiceChildFragment built from its RoleModel. The narration role comes first, followed by
 * the roles from ResourceHelper.getRoleModels. initView sizes the window, fills the shared
 * roleModels list that both the pager adapter and the tab strip read, binds the indicator, and
 * wires the checkbox to post a WechatChangeEvent on the default EventBus. The narration role's
 * voice settings and the role lookup for preselection both come from the static
 * WechatView.wechatModel. When the dialog is created through newInstance with a
 * WechatContentModel, it opens on the page matching that content's type and left role type.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.WechatVoiceChildFragment;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.view.WechatView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;

public class WechatVoiceDialog extends DialogFragment {
	private View mRootView;
	private ViewPager mViewPager;

	/**
	 * This list must be filled before the pager adapter and the navigator are set, because both
	 * read its size and entries by index.
	 */
	private final ArrayList<WechatContentCacheModel.RoleModel> roleModels = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.dialog_wechat_voice, container, false);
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
		// Height is 11/12 of the width with integer math; for example, a 1080 px wide display
		// gives 990 px.
		layoutParams.height = layoutParams.width*11/12;
		window.setGravity(Gravity.BOTTOM);
		getDialog().getWindow().setAttributes(layoutParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		mViewPager = mRootView.findViewById(R.id.view_pager);
		roleModels.addAll(ResourceHelper.getRoleModels());
		// The narration role is inserted at index 0 after addAll, so it becomes the first tab and
		// every role from ResourceHelper shifts one place to the right.
		roleModels.add(0, addAsideRoleModel());
		mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), roleModels));
		// Keeping size minus one pages off screen means every role page stays alive while
		// switching tabs.
		mViewPager.setOffscreenPageLimit(roleModels.size() -1);

		MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
		magicIndicator.setNavigator(getCommonNavigator());
		ViewPagerHelper.bind(magicIndicator, mViewPager);

		TextView tvVoice = mRootView.findViewById(R.id.tv_voice);
		CheckBox cbVoice = mRootView.findViewById(R.id.cb_voice);
		// Every check change posts a new, empty WechatChangeEvent; the checked state itself is not
		// put into the event.
		cbVoice.setOnCheckedChangeListener((buttonView, isChecked) -> EventBus.getDefault().post(new WechatChangeEvent()));

		// The content type picks the start page: type 2 opens page 0 and type 1 opens page 1. Type
		// 0 with left role type 0 opens page 2; any other left role type opens page 3 plus the
		// index of the first matching role in WechatView.wechatModel. For example, a match at
		// index 1 opens page 4. With no arguments, another type, or no match, the pager stays on
		// page 0.
		if (getArguments() != null && getArguments().containsKey("wechatContentModel")) {
			WechatContentModel wechatContentModel = (WechatContentModel)getArguments().getSerializable("wechatContentModel");
			if (wechatContentModel.getType() == 2) {
				mViewPager.setCurrentItem(0);
			} else if (wechatContentModel.getType() == 1) {
				mViewPager.setCurrentItem(1);
			} else if (wechatContentModel.getType() == 0) {
				if (wechatContentModel.getLeftRoleType() == 0) {
					mViewPager.setCurrentItem(2);
				} else {
					for (int i = 0; i < WechatView.wechatModel.getRoleModels().size(); i++) {
						if (wechatContentModel.getLeftRoleType() == WechatView.wechatModel.getRoleModels().get(i).getLeftRoleType()) {
							// The break keeps the first matching role if several share the same
							// left role type.
							mViewPager.setCurrentItem(3 + i);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the type-2 narration role, named with the fixed nickname, from the narration voice
	 * id, name, pitch and speed on WechatView.wechatModel. These values are read when the method
	 * is called.
	 */
	private WechatContentCacheModel.RoleModel addAsideRoleModel() {
		WechatContentCacheModel.RoleModel roleModel = new WechatContentCacheModel.RoleModel();
		roleModel.setType(2);
		roleModel.setNickName("旁白");
		roleModel.setVoiceId(WechatView.wechatModel.getAsideVoiceId());
		roleModel.setVoiceName(WechatView.wechatModel.getAsideVoiceName());
		roleModel.setVoicePitch(WechatView.wechatModel.getAsideVoicePitch());
		roleModel.setVoiceSpeed(WechatView.wechatModel.getAsideVoiceSpeed());
		return roleModel;
	}

	private CommonNavigator getCommonNavigator() {
		CommonNavigator commonNavigator = new CommonNavigator(getContext());
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return roleModels.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
				// Unselected titles are black and turn red_a when their page is selected.
				colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
				colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
				// The tab label is the nickname of the role at the same index as its page, so tabs
				// and pages stay aligned through the shared list.
				colorTransitionPagerTitleView.setText(roleModels.get(index).getNickName());
				colorTransitionPagerTitleView.setTextSize(13);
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

	static class MyPagerAdapter extends FragmentPagerAdapter {
		private final ArrayList<WechatContentCacheModel.RoleModel> list;

		public MyPagerAdapter(@NonNull FragmentManager fm, ArrayList<WechatContentCacheModel.RoleModel> list) {
			super(fm);
			this.list = list;
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			// Each page receives the RoleModel at its own position, so page 0 always gets the
			// narration role.
			return WechatVoiceChildFragment.newInstance(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	/**
	 * Stores the content model under the "wechatContentModel" key that initView reads back to
	 * choose the start page. A dialog built with the plain constructor has no arguments and opens
	 * on page 0.
	 */
	public static WechatVoiceDialog newInstance(WechatContentModel wechatContentModel) {
		Bundle args = new Bundle();
		WechatVoiceDialog dialog = new WechatVoiceDialog();
		args.putSerializable("wechatContentModel", wechatContentModel);
		dialog.setArguments(args);
		return dialog;
	}
}
