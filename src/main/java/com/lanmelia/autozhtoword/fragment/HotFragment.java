/*
 * Shows the hot-content screen: a dismissible tip banner, buttons that open search and
 * collections, and a swipeable tab strip with one page per category. After the view is built,
 * initData posts a request for the category list, and both success and failure end in
 * initViewPager. When the server data can't be used, the built-in DEFAULT_CATEGORY JSON is used
 * instead. The field categoryModels is the shared state: the request callbacks replace it, the
 * pager adapter and tab navigator read it, and it is finally copied into SearchData. Each page is
 * a HotContentFragment built from one CategoryModel.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.CollectActivity;
import com.lanmelia.autozhtoword.activity.SearchActivity;
import com.lanmelia.autozhtoword.model.CategoryModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.SearchData;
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

/**
 * Uses mRootView, sharedPreferences and progress_layout inherited from BaseLazyFragment, and
 * supplies the layout, view setup and data loading as overrides of it.
 */
public class HotFragment extends BaseLazyFragment {

    /**
     * Tip banner; this code makes it visible only while the don't-show-again flag is unset, and
     * either of its buttons hides it.
     */
    private RelativeLayout rl_tip_layout;

    /**
     * Holds one page per category; it is assigned in initView, so initViewPager must run after
     * initView.
     */
    private NoScrollViewPager mViewPager;


    /**
     * The callbacks replace this list rather than only mutating it. The pager adapter keeps the
     * list it was handed, while the navigator reads this field on every call.
     */
    public List<CategoryModel> categoryModels = new ArrayList<>();
    /**
     * Preference key for the banner's don't-show-again choice; initView reads it with an
     * underscore prefix.
     */
    private static final String USER_CLICK_NO_TIP = "user_click_no_tip";
    /**
     * Fallback category tree in the same JSON shape the server data is parsed into. It has ten
     * top-level entries, each with a display name, a platform key and a list of sub-categories
     * whose own platform is null and whose list is empty. Gson parses it whenever the server data
     * is unusable or the request fails.
     */
    private static final String DEFAULT_CATEGORY = "[{\"name\":\"知乎\",\"platform\":\"zhihu\",\"list\":[{\"name\":\"最新爆文\",\"platform\":null,\"list\":[]},{\"name\":\"上新\",\"platform\":null,\"list\":[]},{\"name\":\"甜文\",\"platform\":null,\"list\":[]},{\"name\":\"爽文\",\"platform\":null,\"list\":[]},{\"name\":\"虐文\",\"platform\":null,\"list\":[]},{\"name\":\"灵异文\",\"platform\":null,\"list\":[]},{\"name\":\"悬疑文\",\"platform\":null,\"list\":[]},{\"name\":\"复仇文\",\"platform\":null,\"list\":[]},{\"name\":\"校园文\",\"platform\":null,\"list\":[]},{\"name\":\"玄幻文\",\"platform\":null,\"list\":[]},{\"name\":\"仙侠文\",\"platform\":null,\"list\":[]},{\"name\":\"宫斗文\",\"platform\":null,\"list\":[]},{\"name\":\"脑洞文\",\"platform\":null,\"list\":[]},{\"name\":\"沙雕文\",\"platform\":null,\"list\":[]},{\"name\":\"古言文\",\"platform\":null,\"list\":[]},{\"name\":\"反转文\",\"platform\":null,\"list\":[]},{\"name\":\"末日文\",\"platform\":null,\"list\":[]}]},{\"name\":\"老福特\",\"platform\":\"lofter\",\"list\":[{\"name\":\"最新爆文\",\"platform\":null,\"list\":[]},{\"name\":\"百合\",\"platform\":null,\"list\":[]},{\"name\":\"第四爱\",\"platform\":null,\"list\":[]},{\"name\":\"双男主\",\"platform\":null,\"list\":[]},{\"name\":\"甜文\",\"platform\":null,\"list\":[]},{\"name\":\"爽文\",\"platform\":null,\"list\":[]},{\"name\":\"虐文\",\"platform\":null,\"list\":[]},{\"name\":\"复仇文\",\"platform\":null,\"list\":[]},{\"name\":\"脑洞文\",\"platform\":null,\"list\":[]},{\"name\":\"古言文\",\"platform\":null,\"list\":[]},{\"name\":\"反转文\",\"platform\":null,\"list\":[]}]},{\"name\":\"番茄\",\"platform\":\"fanqie\",\"list\":[{\"name\":\"言情文\",\"platform\":null,\"list\":[]},{\"name\":\"甜文\",\"platform\":null,\"list\":[]},{\"name\":\"爽文\",\"platform\":null,\"list\":[]},{\"name\":\"虐文\",\"platform\":null,\"list\":[]},{\"name\":\"现代文\",\"platform\":null,\"list\":[]},{\"name\":\"古言文\",\"platform\":null,\"list\":[]},{\"name\":\"悬疑文\",\"platform\":null,\"list\":[]},{\"name\":\"复仇文\",\"platform\":null,\"list\":[]},{\"name\":\"脑洞文\",\"platform\":null,\"list\":[]},{\"name\":\"反转文\",\"platform\":null,\"list\":[]},{\"name\":\"末日文\",\"platform\":null,\"list\":[]},{\"name\":\"犯罪文\",\"platform\":null,\"list\":[]}]},{\"name\":\"UC\",\"platform\":\"uc\",\"list\":[{\"name\":\"最新爆文\",\"platform\":null,\"list\":[]},{\"name\":\"言情文\",\"platform\":null,\"list\":[]},{\"name\":\"现代文\",\"platform\":null,\"list\":[]},{\"name\":\"真实改编\",\"platform\":null,\"list\":[]},{\"name\":\"古文\",\"platform\":null,\"list\":[]},{\"name\":\"甜文\",\"platform\":null,\"list\":[]},{\"name\":\"爽文\",\"platform\":null,\"list\":[]},{\"name\":\"虐文\",\"platform\":null,\"list\":[]},{\"name\":\"悬疑文\",\"platform\":null,\"list\":[]},{\"name\":\"灵异文\",\"platform\":null,\"list\":[]},{\"name\":\"百合文\",\"platform\":null,\"list\":[]},{\"name\":\"耽美文\",\"platform\":null,\"list\":[]}]},{\"name\":\"最右\",\"platform\":\"zuiyou\",\"list\":[{\"name\":\"最新爆文\",\"platform\":null,\"list\":[]},{\"name\":\"爽文\",\"platform\":null,\"list\":[]},{\"name\":\"甜文\",\"platform\":null,\"list\":[]},{\"name\":\"虐文\",\"platform\":null,\"list\":[]},{\"name\":\"都市文\",\"platform\":null,\"list\":[]},{\"name\":\"古风文\",\"platform\":null,\"list\":[]},{\"name\":\"反转文\",\"platform\":null,\"list\":[]},{\"name\":\"复仇文\",\"platform\":null,\"list\":[]},{\"name\":\"剧情文\",\"platform\":null,\"list\":[]},{\"name\":\"悬疑文\",\"platform\":null,\"list\":[]},{\"name\":\"脑洞文\",\"platform\":null,\"list\":[]}]},{\"name\":\"头条\",\"platform\":\"toutiao\",\"list\":[{\"name\":\"最新爆文\",\"platform\":null,\"list\":[]}]},{\"name\":\"网易\",\"platform\":\"wangyi\",\"list\":[{\"name\":\"最新爆文\",\"platform\":null,\"list\":[]}]},{\"name\":\"QQ阅读\",\"platform\":\"qq\",\"list\":[{\"name\":\"最新爆文\",\"platform\":null,\"list\":[]}]},{\"name\":\"悟空网\",\"platform\":\"wukong\",\"list\":[{\"name\":\"最新爆文\",\"platform\":null,\"list\":[]}]},{\"name\":\"七猫\",\"platform\":\"qimao\",\"list\":[{\"name\":\"最新爆文\",\"platform\":null,\"list\":[]}]}]";


    @Override
    protected void initView() {
        rl_tip_layout = mRootView.findViewById(R.id.rl_tip_layout);
        LinearLayout ll_search = mRootView.findViewById(R.id.ll_search);
        TextView tv_no_tip = mRootView.findViewById(R.id.tv_no_tip);
        TextView tv_i_know = mRootView.findViewById(R.id.tv_i_know);
        TextView tv_collect = mRootView.findViewById(R.id.tv_collect);

        // Defaults to false, so on first run the banner is shown and its buttons are wired.
        boolean user_click_no_tip_time = sharedPreferences.getBoolean("_" + USER_CLICK_NO_TIP, false);
        if (!user_click_no_tip_time) {
            rl_tip_layout.setVisibility(View.VISIBLE);
            tv_no_tip.setOnClickListener(v -> {
                // Saving goes through BaseActivity, so it is skipped when the host is any other
                // activity type; the banner still hides for this session.
                if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).saveSharedPreferences(USER_CLICK_NO_TIP, "", true);
                }
                rl_tip_layout.setVisibility(View.GONE);
            });
            // Hides the banner for now only; nothing is saved, so it shows again the next time
            // this view is built.
            tv_i_know.setOnClickListener(v -> {
                rl_tip_layout.setVisibility(View.GONE);
            });
        }

        mViewPager = mRootView.findViewById(R.id.view_pager);
        ll_search.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            startActivity(intent);
        });
        tv_collect.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), CollectActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_hot;
    }

    @Override
    public void initData() {
        // Request body with the fixed categoryType value sent to the endpoint.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("categoryType", "2");
        } catch (Exception e) {

        }
        // Both callbacks finish in initViewPager, which hides progress_layout once the tabs are
        // built.
        HttpUtils.getInstance().requestHttp(getActivity(), progress_layout, "api/getCategoryContentWithType", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String s) {
                categoryModels.clear();
                // The envelope's data field is itself a JSON string, so parsing takes two steps:
                // fastjson reads the envelope, then Gson turns data into the category list.
                ResultResponseModel<String> responseModel = JSON.parseObject(s, new TypeReference<ResultResponseModel<String>>() {
                });
                try {
                    categoryModels = GsonUtils.fromJson(responseModel.data, new TypeToken<List<CategoryModel>>() {
                    }.getType());
                } catch (Exception e) {
                    // Malformed data throws from Gson, and the built-in list is used instead.
                    categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY, new TypeToken<List<CategoryModel>>() {
                    }.getType());
                }
                // A parse that yields null instead of throwing also falls back to the defaults.
                if (categoryModels == null) {
                    categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY, new TypeToken<List<CategoryModel>>() {
                    }.getType());
                }
                initViewPager();
            }

            @Override
            public void onFailure(Exception e) {
                // Request errors still produce a usable tab strip, built from the built-in list.
                categoryModels.clear();
                categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY, new TypeToken<List<CategoryModel>>() {
                }.getType());
                initViewPager();
            }
        });
    }

    private void initViewPager() {
        try {
            // Keeps every page alive once it is created: with ten categories the limit is 9, so
            // every sibling page stays within range of the current one.
            mViewPager.setOffscreenPageLimit(categoryModels.size() - 1);
            // The child fragment manager ties the pages' lifetime to this fragment.
            MyHotPagerAdapter adapter = new MyHotPagerAdapter(getChildFragmentManager(), categoryModels);
            mViewPager.setAdapter(adapter);

            /**
             * TAB显示
             */
            MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            // Titles and the indicator match categoryModels index for index, just like the pager
            // pages, so tab i always selects page i.
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return categoryModels.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    // Selection styling: the leaving tab turns black, normal weight, and shrinks,
                    // while the entering tab turns red_a, bold, and grows.
                    final ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context) {
                        @Override
                        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                            super.onLeave(index, totalCount, leavePercent, leftToRight);
                            setTextColor(Color.BLACK);
                            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            // Scale runs from 1.0 down to 0.941 as leavePercent goes from 0 to 1;
                            // at 0.5 it is 1 - 0.059 * 0.5 = 0.9705.
                            setScaleX(1.0f + (0.941f - 1.0f) * leavePercent);
                            setScaleY(1.0f + (0.941f - 1.0f) * leavePercent);
                        }

                        @Override
                        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                            setTextColor(ContextCompat.getColor(getContext(), R.color.red_a));
                            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            // Mirror of onLeave: scale is 0.941 at enterPercent 0, 0.9705 halfway
                            // and 1.0 at 1, so a full swipe swaps the two tabs' sizes.
                            setScaleX(0.941f + (1.0f - 0.941f) * enterPercent);
                            setScaleY(0.941f + (1.0f - 0.941f) * enterPercent);
                        }
                    };
                    colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                    colorTransitionPagerTitleView.setText(categoryModels.get(index).name);
                    colorTransitionPagerTitleView.setTextSize(15f);
                    colorTransitionPagerTitleView.setPadding(DeviceUtil.dip2px(context, 8f), 0, DeviceUtil.dip2px(context, 8f), 0);
                    // Tapping a title jumps the pager to its page; the lambda captures the final
                    // index parameter.
                    colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY draws the line at the fixed lineWidth set below instead of
                    // stretching it to the title width.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(ContextCompat.getColor(context, R.color.red_a));
                    indicator.setLineWidth(DeviceUtil.dip2px(context, 15f));
                    indicator.setLineHeight(DeviceUtil.dip2px(context, 3f));
                    indicator.setRoundRadius(DeviceUtil.dip2px(context, 3f));
                    return indicator;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            // Binding forwards pager scroll and selection events to the indicator, so titles and
            // the line animate while swiping.
            ViewPagerHelper.bind(magicIndicator, mViewPager);

            // Hidden only after the tabs are set up; an exception anywhere above skips this step.
            progress_layout.setVisibility(View.GONE);

            // Clearing before addAll makes a second load replace the entries in the shared list
            // instead of appending to them.
            SearchData.INSTANCE.getCategoryModels().clear();
            SearchData.INSTANCE.getCategoryModels().addAll(categoryModels);
        } catch (Exception e) {

        }
    }

    /**
     * Static, so it holds no reference to the fragment; it reads only the list it was given.
     */
    private static class MyHotPagerAdapter extends FragmentPagerAdapter {

        private final List<CategoryModel> list;

        public MyHotPagerAdapter(FragmentManager fm, List<CategoryModel> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet; otherwise it reattaches the existing one.
            return HotContentFragment.newInstance(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * The arguments bundle is empty; the fragment loads its categories over the network.
     */
    public static HotFragment newInstance() {
        Bundle bundle = new Bundle();
        HotFragment fragment = new HotFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
