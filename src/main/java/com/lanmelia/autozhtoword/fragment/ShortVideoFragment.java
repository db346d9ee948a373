/*
 * Shows a tabbed pager of short-video categories, with a search entry and a collection entry at
 * the top. newInstance stores a category type in the arguments, getData reads it back, and
 * initData posts it to "api/getCategoryContentWithType". The reply is parsed in two stages into
 * the shared commonCategoryModels list. A fixed list of twelve categories is used instead when
 * parsing yields null or throws, or when the request fails. initViewPager then builds one
 * ShortVideoChildFragment page per category and a MagicIndicator tab strip bound to the same
 * pager, so it has to run after the list is filled.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.CollectActivity;
import com.lanmelia.autozhtoword.activity.SearchActivity;
import com.lanmelia.autozhtoword.model.CommonCategoryModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.view.NoScrollViewPager;
import com.google.gson.reflect.TypeToken;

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

import org.json.JSONObject;

public class ShortVideoFragment extends BaseLazyFragment {
    /**
     * Shared by the pager adapter, the tab navigator and the fallback loader. A successful parse
     * assigns a new list here instead of refilling the old one.
     */
    protected List<CommonCategoryModel> commonCategoryModels = new ArrayList<>();
    private String categoryType;
    private NoScrollViewPager mViewPager;

    @Override
    protected void getData() {
        // Reads the value that newInstance stored under the same "categoryType" key. Without
        // arguments, getArguments() returns null and this line throws, so the fragment has to be
        // created through newInstance.
        categoryType = getArguments().getString("categoryType");
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_short_video;
    }

    @Override
    protected void initView() {
        LinearLayout ll_search = mRootView.findViewById(R.id.ll_search);
        TextView tv_collect = mRootView.findViewById(R.id.tv_collect);
        // Kept as a field because initViewPager and the tab click listeners use it later.
        mViewPager = mRootView.findViewById(R.id.view_pager);
        ll_search.setOnClickListener(v -> startActivity(new Intent(getContext(), SearchActivity.class)));
        tv_collect.setOnClickListener(v -> startActivity(new Intent(getContext(), CollectActivity.class)));
    }

    /**
     * Creates a ShortVideoChildFragment for each category position, and the page count equals the
     * size of the list it was given.
     */
    private static class MyHotPagerAdapter extends FragmentPagerAdapter {
        private final List<CommonCategoryModel> list;

        public MyHotPagerAdapter(FragmentManager fm, List<CommonCategoryModel> l) {
            super(fm);
            // Holds the list object passed in, so it sees changes made to that object but not a
            // different list assigned to commonCategoryModels later.
            list = l;
        }

        @Override
        public Fragment getItem(int position) {
            return ShortVideoChildFragment.newInstance(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    private void initViewPager() {
        try {
            // Keeps every page except the current one alive off screen. With the twelve default
            // categories the limit is 11, so every page stays loaded once it has been created.
            mViewPager.setOffscreenPageLimit(commonCategoryModels.size() - 1);
            MyHotPagerAdapter adapter = new MyHotPagerAdapter(getChildFragmentManager(), commonCategoryModels);
            MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            // This adapter reads the commonCategoryModels field on each call, unlike the pager
            // adapter, which keeps the list object it was constructed with.
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return commonCategoryModels.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context) {
                        @Override
                        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                            super.onLeave(index, totalCount, leavePercent, leftToRight);
                            // Set after the super call, so the fixed black replaces any colour the
                            // parent applied for the leave fraction.
                            setTextColor(Color.BLACK);
                            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            // Shrinks linearly as the tab is left: leavePercent 0 gives scale 1.0,
                            // 0.5 gives 0.9705 and 1 gives 0.941.
                            setScaleX(leavePercent * (0.941f - 1.0f) + 1.0f);
                            setScaleY(leavePercent * (0.941f - 1.0f) + 1.0f);
                        }

                        @Override
                        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                            // The parent's onEnter is not called, so the text switches to the
                            // selected red and bold at once instead of blending.
                            setTextColor(ContextCompat.getColor(getContext(), R.color.red_a));
                            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            // Mirror of onLeave: enterPercent 0 gives 0.941 and 1 gives 1.0, so
                            // the selected tab ends at full size and the others at 0.941.
                            setScaleX(0.941f + (1.0f - 0.941f) * enterPercent);
                            setScaleY(0.941f + (1.0f - 0.941f) * enterPercent);
                        }
                    };
                    colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                    colorTransitionPagerTitleView.setText(commonCategoryModels.get(index).getCategoryName());
                    colorTransitionPagerTitleView.setTextSize(15);
                    colorTransitionPagerTitleView.setPadding(DeviceUtil.dip2px(context, 8), 0, DeviceUtil.dip2px(context, 8), 0);
                    // Tapping a title moves the pager, and the pager change then reaches the
                    // indicator through the ViewPagerHelper binding below.
                    colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY draws the underline at the fixed 15 dp width set below, not at
                    // the title width.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(ContextCompat.getColor(context, R.color.red_a));
                    indicator.setLineWidth(DeviceUtil.dip2px(context, 15));
                    indicator.setLineHeight(DeviceUtil.dip2px(context, 3));
                    // A radius equal to the 3 dp line height gives the underline fully rounded
                    // ends.
                    indicator.setRoundRadius(DeviceUtil.dip2px(context, 3));

                    return indicator;
                }
            });
            mViewPager.setAdapter(adapter);
            magicIndicator.setNavigator(commonNavigator);
            // Forwards pager scroll and selection events to the indicator so the tab styling
            // follows swipes. The pager adapter and the navigator are both set before this call.
            ViewPagerHelper.bind(magicIndicator, mViewPager);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put declares a checked JSONException, which is why it is wrapped. A null
            // categoryType leaves the key out of the body.
            jsonObject.put("categoryType", categoryType);
        } catch (Exception ignored) {
        }

        // progress_layout comes from the base class and is handed to HttpUtils along with the
        // request.
        HttpUtils.getInstance().requestHttp(getActivity(), progress_layout, "api/getCategoryContentWithType", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                // Clears the old list first. If parsing then fails, initDefaultCategoryData
                // refills this same cleared list object.
                commonCategoryModels.clear();
                // fastjson reads the outer envelope and keeps data as a raw string, which Gson
                // then parses again as a JSON array of categories.
                ResultResponseModel<String> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                });
                try {
                    commonCategoryModels = GsonUtils.fromJson(responseModel.data, new TypeToken<List<CommonCategoryModel>>() {
                    }.getType());
                    // A null result from Gson is replaced by a new list filled with the defaults,
                    // so initViewPager gets a non-null list.
                    if (commonCategoryModels == null) {
                        commonCategoryModels = new ArrayList<>();
                        initDefaultCategoryData();
                    }
                } catch (Exception e) {
                    // Reached when the envelope or its data is missing or malformed. The
                    // assignment above did not happen, so the field still points at the cleared
                    // list, which is refilled here.
                    initDefaultCategoryData();
                }

                // Runs on both success paths, whether the server list or the defaults were loaded.
                initViewPager();
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request shows the same default tabs as an unusable reply.
                initDefaultCategoryData();
                initViewPager();
            }
        });
    }

    /**
     * Replaces the contents of the current list with twelve fixed category names, setting only the
     * name on each model. It fills the list in place, so it needs a non-null list, which every
     * caller provides.
     */
    protected void initDefaultCategoryData() {
        commonCategoryModels.clear();

        CommonCategoryModel model_1 = new CommonCategoryModel();
        model_1.setCategoryName("全部");
        commonCategoryModels.add(model_1);
        CommonCategoryModel model_2 = new CommonCategoryModel();
        model_2.setCategoryName("现代言情");
        commonCategoryModels.add(model_2);
        CommonCategoryModel model_3 = new CommonCategoryModel();
        model_3.setCategoryName("都市脑洞");
        commonCategoryModels.add(model_3);
        CommonCategoryModel model_4 = new CommonCategoryModel();
        model_4.setCategoryName("先婚后爱");
        commonCategoryModels.add(model_4);
        CommonCategoryModel model_5 = new CommonCategoryModel();
        model_5.setCategoryName("总裁");
        commonCategoryModels.add(model_5);
        CommonCategoryModel model_6 = new CommonCategoryModel();
        model_6.setCategoryName("逆袭");
        commonCategoryModels.add(model_6);
        CommonCategoryModel model_7 = new CommonCategoryModel();
        model_7.setCategoryName("反转");
        commonCategoryModels.add(model_7);
        CommonCategoryModel model_8 = new CommonCategoryModel();
        model_8.setCategoryName("闪婚");
        commonCategoryModels.add(model_8);
        CommonCategoryModel model_9 = new CommonCategoryModel();
        model_9.setCategoryName("剧情");
        commonCategoryModels.add(model_9);
        CommonCategoryModel model_10 = new CommonCategoryModel();
        model_10.setCategoryName("家庭");
        commonCategoryModels.add(model_10);
        CommonCategoryModel model_15 = new CommonCategoryModel();
        model_15.setCategoryName("古装");
        commonCategoryModels.add(model_15);
        CommonCategoryModel model_16 = new CommonCategoryModel();
        model_16.setCategoryName("乡村");
        commonCategoryModels.add(model_16);
    }

    /**
     * Stores categoryType under the key that getData reads.
     */
    public static ShortVideoFragment newInstance(String categoryType) {
        Bundle bundle = new Bundle();
        ShortVideoFragment mImageFragment = new ShortVideoFragment();
        bundle.putString("categoryType", categoryType);
        mImageFragment.setArguments(bundle);
        return mImageFragment;
    }
}
