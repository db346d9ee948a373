/*
 * Hosts the material tabs: a pager of child fragments, one per CategoryModel, with a
 * MagicIndicator title bar bound to it. initData fills the static categoryModels list and then
 * calls initViewPager. When MainActivity.isOpenHeGuiStyle is set, the list comes from the bundled
 * DEFAULT_CATEGORY JSON. Otherwise it comes from the api/getCategoryContentWithType request,
 * falling back to the defaults on failure, null or unparsable data. initViewPager removes the
 * previous adapter's fragments and rebuilds the pager, titles and page listener from that list.
 * Refresh events rebuild the tabs, and network change events rerun initData when isFirstVisible is
 * false.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.model.CategoryModel;
import com.lanmelia.autozhtoword.model.NetworkChangeEvent;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MaterialFragment extends BaseLazyFragment {

    private NoScrollViewPager mViewPager;

    /**
     * The fallback category list has two top-level entries, with platforms "case" and "music"; the
     * second carries eight sub-entries whose platform is null.
     */
    private static final String DEFAULT_CATEGORY = "[{\"name\":\"案例\",\"platform\":\"case\"},{\"name\":\"爆款音乐\",\"platform\":\"music\",\"list\":[{\"name\":\"虐文\",\"platform\":null,\"list\":[]},{\"name\":\"甜文\",\"platform\":null,\"list\":[]},{\"name\":\"爽文\",\"platform\":null,\"list\":[]},{\"name\":\"古言\",\"platform\":null,\"list\":[]},{\"name\":\"悬疑\",\"platform\":null,\"list\":[]},{\"name\":\"惊悚\",\"platform\":null,\"list\":[]},{\"name\":\"擦边\",\"platform\":null,\"list\":[]},{\"name\":\"沙雕\",\"platform\":null,\"list\":[]}]}]";

    @Override
    public void initData() {
        // The request body sent to the category endpoint, selecting category type "5".
        JSONObject postData = new JSONObject();
        try {
            postData.put("categoryType", "5");
        } catch (Exception e) {
        }
        // When this flag is set, no request is made and the bundled list is used directly.
        if (MainActivity.isOpenHeGuiStyle) {
            categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY, new TypeToken<List<CategoryModel>>() {
            }.getType());
            initViewPager();
        } else
            HttpUtils.getInstance().requestHttp(getActivity(), progress_layout, "api/getCategoryContentWithType", postData, new HttpUtils.IHttpResult() {
                @Override
                public void onSuccess(String result) {
                    // The response envelope is parsed with fastjson, and its data field, itself a
                    // JSON string, is parsed a second time with Gson into the category list.
                    ResultResponseModel resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                    });
                    try {
                        // A non-string data field fails the cast and a malformed string fails
                        // Gson; both cases fall back to the defaults.
                        categoryModels = GsonUtils.fromJson((String) resultResponseModel.data, new TypeToken<List<CategoryModel>>() {
                        }.getType());
                    } catch (Exception e) {
                        categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY, new TypeToken<List<CategoryModel>>() {
                        }.getType());
                    }
                    // Gson returns null for empty input, so this check covers an empty data string
                    // that parsed without throwing.
                    if (categoryModels == null)
                        categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY, new TypeToken<List<CategoryModel>>() {
                        }.getType());
                    initViewPager();
                }

                @Override
                public void onFailure(Exception e) {
                    // A request failure still builds tabs, from the defaults, so the pager gets
                    // categories either way.
                    categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY, new TypeToken<List<CategoryModel>>() {
                    }.getType());
                    initViewPager();
                }
            });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_material;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected void initView() {
        mViewPager = (NoScrollViewPager) mRootView.findViewById(R.id.view_pager);
    }

    private MyMaterialPagerAdapter mFragmentPagerAdapter;
    /**
     * This list is static and public, so the last loaded list is shared by every instance; the
     * code here only ever reassigns it as a whole.
     */
    public static List<CategoryModel> categoryModels = new ArrayList<>();

    private void initViewPager() {
        try {
            // Keeps all pages alive: with n categories the pager retains n - 1 offscreen pages, so
            // every tab stays created.
            mViewPager.setOffscreenPageLimit(categoryModels.size() - 1);
            // Old child fragments must be removed first. FragmentPagerAdapter looks fragments up
            // by tag, so without this the new adapter would reuse the old fragments at each
            // position instead of calling getItem with the new list.
            if (mFragmentPagerAdapter != null)
                mFragmentPagerAdapter.clear(mViewPager);
            mViewPager.setAdapter(null);
            mFragmentPagerAdapter = new MyMaterialPagerAdapter(getChildFragmentManager(), categoryModels);
            mViewPager.setAdapter(mFragmentPagerAdapter);
            MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            // The title count and text read the static categoryModels at call time, unlike the
            // pager adapter and page listener, which keep the list they were given.
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return categoryModels.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    // A title shrinks to 90% and turns normal weight while its page is left, and
                    // grows back to full size and bold while its page is entered.
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context) {
                        @Override
                        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                            super.onLeave(index, totalCount, leavePercent, leftToRight);
                            setTextColor(ContextCompat.getColor(getContext(), R.color.color_323232));
                            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            // The scale falls linearly from 1.0 to 0.9, so a leavePercent of 0.5
                            // gives 0.95.
                            setScaleX(1.0f + (0.9f - 1.0f) * leavePercent);
                            setScaleY(1.0f + (0.9f - 1.0f) * leavePercent);
                        }

                        @Override
                        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                            setTextColor(ContextCompat.getColor(getContext(), R.color.color_323232));
                            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            // The scale rises linearly from 0.9 to 1.0, so an enterPercent of 0.5
                            // gives 0.95.
                            setScaleX(0.9f + (1.0f - 0.9f) * enterPercent);
                            setScaleY(0.9f + (1.0f - 0.9f) * enterPercent);
                        }
                    };
                    colorTransitionPagerTitleView.setNormalColor(0xFF000000);
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.color_323232));
                    colorTransitionPagerTitleView.setText(categoryModels.get(index).name);
                    colorTransitionPagerTitleView.setTextSize(19);
                    colorTransitionPagerTitleView.setPadding(DeviceUtil.dip2px(getContext(), 2), 0,
                            DeviceUtil.dip2px(getContext(), 2), 0);
                    // Tapping a title moves the pager to that index; the title bar follows through
                    // ViewPagerHelper.bind.
                    colorTransitionPagerTitleView.setOnClickListener((v) -> {
                        mViewPager.setCurrentItem(index);
                    });
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // Returning null means no indicator shape is drawn under the titles.
                    return null;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            ViewPagerHelper.bind(magicIndicator, mViewPager);
            // Replaced on each rebuild, so repeated rebuilds do not stack listeners and it reads
            // the list the tabs were built from.
            if (myOnPageChangeListener != null)
                mViewPager.removeOnPageChangeListener(myOnPageChangeListener);
            myOnPageChangeListener = new MyOnPageChangeListener(categoryModels);
            mViewPager.addOnPageChangeListener(myOnPageChangeListener);
        } catch (Exception e) {
        }
    }

    private MyOnPageChangeListener myOnPageChangeListener;

    /**
     * Logs a tab analytics event chosen by the platform of the selected category.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final List<CategoryModel> list;

        public MyOnPageChangeListener(List<CategoryModel> mList) {
            this.list = mList;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // A null or unrecognised platform falls through to the same event as "case".
                if (TextUtils.equals(list.get(position).platform, "music"))
                    UMEventHelper.INSTANCE.onEventObject(getContext(), "click_music_tab");
                else if (TextUtils.equals(list.get(position).platform, "handpick_video"))
                    UMEventHelper.INSTANCE.onEventObject(getContext(), "click_handpick_video_tab");
                else if (TextUtils.equals(list.get(position).platform, "video"))
                    UMEventHelper.INSTANCE.onEventObject(getContext(), "click_video_tab");
                else if (TextUtils.equals(list.get(position).platform, "image"))
                    UMEventHelper.INSTANCE.onEventObject(getContext(), "click_image_tab");
                else if (TextUtils.equals(list.get(position).platform, "case"))
                    UMEventHelper.INSTANCE.onEventObject(getContext(), "click_case_tab");
                else UMEventHelper.INSTANCE.onEventObject(getContext(), "click_case_tab");
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Maps each category's platform to a child fragment. Only "music" receives the CategoryModel
     * itself, and any unrecognised or null platform yields EmptyFragment.
     */
    private static class MyMaterialPagerAdapter extends FragmentPagerAdapter {
        private FragmentTransaction mCurTransaction;
        private final FragmentManager mFragmentManger;
        private final List<CategoryModel> list;

        public MyMaterialPagerAdapter(FragmentManager fm, List<CategoryModel> mList) {
            super(fm);
            this.mFragmentManger = fm;
            this.list = mList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (TextUtils.equals(list.get(position).platform, "music"))
                return MaterialMusicFragment.newInstance(list.get(position));
            else if (TextUtils.equals(list.get(position).platform, "video"))
                return MaterialVideoFragmentNew.newInstance();
            else if (TextUtils.equals(list.get(position).platform, "image"))
                return MaterialImageFragment.newInstance();
            else if (TextUtils.equals(list.get(position).platform, "handpick_video"))
                return MaterialHandpickVideoFragment.newInstance();
            else if (TextUtils.equals(list.get(position).platform, "case"))
                return MaterialCaseFragment.newInstance();
            else return EmptyFragment.newInstance();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Removes every fragment this adapter may have added, found by the tag
         * FragmentPagerAdapter gives them, and commits immediately so the removal is finished
         * before a new adapter creates pages.
         */
        public void clear(ViewGroup container) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManger.beginTransaction();
            }
            for (int i = 0; i < list.size(); i++) {
                // getItemId defaults to the position, so position 2 in a pager whose view id is X
                // gives the tag "android:switcher:X:2".
                long itemId = getItemId(i);
                String name = makeFragmentName(container.getId(), itemId);
                Fragment fragment = mFragmentManger.findFragmentByTag(name);
                if (fragment != null) {
                    mCurTransaction.remove(fragment);
                }
            }
            // The commit runs synchronously so the fragments are gone before the pager is rebuilt,
            // and allowing state loss lets it run after the host's state has been saved.
            mCurTransaction.commitNowAllowingStateLoss();
        }

        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }

    public static MaterialFragment newInstance() {
        Bundle bundle = new Bundle();
        MaterialFragment fragment = new MaterialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent addEvent) {
        // Rebuilds the tabs from the current categoryModels without fetching again.
        initViewPager();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangeEvent(NetworkChangeEvent addEvent) {
        // isFirstVisible comes from the base class; when it is false, the categories are requested
        // again and the tabs are rebuilt.
        if (!isFirstVisible) initData();
    }
}
