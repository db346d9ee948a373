/*
 * Builds the tab strip and page pager for a set of content categories that it fetches from the
 * server, falling back to two built-in categories when the request fails or its data cannot be
 * parsed. initData fetches the list and then calls initViewPager. initViewPager removes the old
 * page fragments, installs a fresh adapter and binds a MagicIndicator tab strip to the pager. Each
 * category's genre string decides which fragment class the adapter creates. mCurrentPosition and
 * mCurrentTxgTab track the selected page and control search routing, swipe locking, canGoBack and
 * reloadWebView. EventBus refresh events rebuild the pager, and network-change events fetch the
 * list again.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.lanmelia.autozhtoword.activity.SearchActivity;
import com.lanmelia.autozhtoword.activity.SearchVideoVoiceActivity;
import com.lanmelia.autozhtoword.model.CommonCategoryModel;
import com.lanmelia.autozhtoword.model.NetworkChangeEvent;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CreateCashFragment extends BaseLazyFragment {

    private NoScrollViewPager mViewPager;
    private MyHotPagerAdapter mMyHotPagerAdapter;
    private List<CommonCategoryModel> categoryModels = new ArrayList<>();
    /**
     * Fallback category list in the same JSON shape the server returns; its two entries (genres 8
     * and 203) make getItem create a HotFragment page and a ShortVideoFragment page.
     */
    private final String DEFAULT_CATEGORY = "[{\"categoryName\":\"小说推文\",\"genre\":\"8\"},{\"categoryName\":\"短剧推广\",\"genre\":\"203\"}]";
    /**
     * Index of the selected page; onPageSelected updates it, and initViewPager resets it to 0
     * because setting an adapter does not report page 0.
     */
    private int mCurrentPosition;
    /**
     * True only while the selected category has genre "20000"; canGoBack and reloadWebView do
     * nothing unless it is set.
     */
    private boolean mCurrentTxgTab;
    /**
     * Set by getItem whenever it creates the genre "20000" page, so it points at the web page
     * fragment that canGoBack and reloadWebView drive.
     */
    public WebViewTxgFragment webViewTxgFragment;

    @Override
    protected void initView() {
        mViewPager = mRootView.findViewById(R.id.view_pager);

        ImageView iv_search = mRootView.findViewById(R.id.iv_search);
        // Picks the search target from the class of fragment that getItem returns for the current
        // position.
        iv_search.setOnClickListener(v -> {
            // The position check covers a category list that has shrunk since the position was
            // recorded, which would otherwise make getItem index past the list.
            if(mMyHotPagerAdapter != null && mCurrentPosition<mMyHotPagerAdapter.getCount()) {
                // getItem builds a new fragment and, for genre "20000", overwrites
                // webViewTxgFragment, so the live reference is saved here and restored right after
                // the type check.
                WebViewTxgFragment liveTxgFragment = webViewTxgFragment;
                Fragment fragment = mMyHotPagerAdapter.getItem(mCurrentPosition);
                webViewTxgFragment = liveTxgFragment;
                if(fragment instanceof HotFragment) {
                    startActivity(new Intent(getContext(), SearchActivity.class));
                } else if(fragment instanceof CartoonTweenFragment) {
                    Intent intent = new Intent(getContext(), SearchVideoVoiceActivity.class);
                    intent.putExtra("mGenre", "1");
                    startActivity(intent);
                } else if(fragment instanceof ShortVideoFragment){
                    Intent intent = new Intent(getContext(), SearchVideoVoiceActivity.class);
                    intent.putExtra("mGenre", "203");
                    startActivity(intent);
                } else if(fragment instanceof FanqieFragment){
                    // The fragment returned by getItem is a new, unattached instance, so the
                    // attached one is found by the FragmentPagerAdapter tag
                    // "android:switcher:<pagerId>:<position>", where position serves as the
                    // default item id.
                    FanqieFragment fanqieFragment = (FanqieFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mCurrentPosition);
                    if(fanqieFragment!=null) {
                        fanqieFragment.toSearch();
                    }
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mCurrentPosition = i;
                // The bounds check keeps a stale index from reading past a category list that has
                // been replaced with a shorter one.
                if(!categoryModels.isEmpty() && i < categoryModels.size()) {
                    // Swiping is locked (setNoScroll(true)) only on the genre "20000" page and
                    // unlocked on every other page.
                    mCurrentTxgTab = "20000".equals(categoryModels.get(i).getGenre());
                    mViewPager.setNoScroll(mCurrentTxgTab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public void initData() {
        // Request body asks for categories of type "10001"; the try only satisfies JSONObject's
        // checked exception.
        JSONObject body = new JSONObject();
        try {
            body.put("categoryType","10001");
        } catch (Exception e){}
        HttpUtils.getInstance().requestHttp(getActivity(), progress_layout,"api/getCategoryContentWithType", body, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                categoryModels.clear();
                // The outer response is parsed with fastjson; its data field holds the category
                // list as a JSON string, which Gson parses next. A null response makes the next
                // step throw, and the catch then falls back to DEFAULT_CATEGORY.
                ResultResponseModel<String> responseModel = JSON.parseObject(result,new TypeReference<ResultResponseModel<String>>(){});
                try {
                    categoryModels = GsonUtils.fromJson(responseModel.data,new TypeToken<List<CommonCategoryModel>>(){}.getType());
                } catch (Exception e) {
                    categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY,new TypeToken<List<CommonCategoryModel>>(){}.getType());
                }
                // Gson returns null for a null or empty data string. An empty JSON array still
                // yields an empty list, which is not replaced, so the pager then shows no tabs.
                if(categoryModels == null) {
                    categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY,new TypeToken<List<CommonCategoryModel>>(){}.getType());
                }
                initViewPager();
            }

            @Override
            public void onFailure(Exception e) {
                // The old list object is cleared before being replaced; the previous adapter holds
                // that same object, so its count drops to zero as well.
                categoryModels.clear();
                categoryModels = GsonUtils.fromJson(DEFAULT_CATEGORY,new TypeToken<List<CommonCategoryModel>>(){}.getType());
                initViewPager();
            }
        });
    }

    /**
     * Rebuilds the pager from categoryModels. Any exception is swallowed, which leaves whatever
     * state was reached before it.
     */
    private void initViewPager() {
        try {
            if(mMyHotPagerAdapter != null) {
                // Old page fragments must be removed first; otherwise the new adapter would find
                // them by their reused tags and show stale pages instead of calling getItem.
                mMyHotPagerAdapter.clear(mViewPager);
            }
            mViewPager.setAdapter(null);
            // Keeps every page alive; for example, two categories give a limit of 1, so both pages
            // stay created.
            mViewPager.setOffscreenPageLimit(categoryModels.size()-1);
            mMyHotPagerAdapter = new MyHotPagerAdapter(getChildFragmentManager(), categoryModels);
            mViewPager.setAdapter(mMyHotPagerAdapter);

            MagicIndicator magicIndicator = mRootView.findViewById(R.id.magic_indicator);
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {

                @Override
                public int getCount() {
                    return categoryModels.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, int index) {
                    // Selected title: bold at full scale. Unselected: normal weight at 0.9 scale.
                    // The text colour stays color_323232 both ways, so weight and size alone mark
                    // the selected tab.
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context) {
                        @Override
                        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                            super.onLeave(index, totalCount, leavePercent, leftToRight);
                            setTextColor(ContextCompat.getColor(getContext(),R.color.color_323232));
                            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            // Scale shrinks linearly from 1.0 to 0.9 as leavePercent goes from 0
                            // to 1; at 0.5 it is 0.95.
                            setScaleX(1.0f + (0.9f - 1.0f) * leavePercent);
                            setScaleY(1.0f + (0.9f - 1.0f) * leavePercent);
                        }

                        @Override
                        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                            setTextColor(ContextCompat.getColor(getContext(),R.color.color_323232));

                            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            // The reverse of onLeave: 0.9 at enterPercent 0, 0.95 at 0.5 and 1.0
                            // at 1.
                            setScaleX(0.9f + (1.0f - 0.9f) * enterPercent);
                            setScaleY(0.9f + (1.0f - 0.9f) * enterPercent);
                        }

                    };
                    colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(),R.color.color_323232));
                    colorTransitionPagerTitleView.setText(categoryModels.get(index).getCategoryName());
                    colorTransitionPagerTitleView.setTextSize(20f);
                    colorTransitionPagerTitleView.setPadding(0,0,0,0);
                    colorTransitionPagerTitleView.setOnClickListener(view -> {
                        mViewPager.setCurrentItem(index);
                    });
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // No indicator is supplied, so no underline or marker is drawn under the tabs.
                    return null;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            // Links the tab strip to the pager's scroll and selection so tab animations follow
            // page swipes.
            ViewPagerHelper.bind(magicIndicator, mViewPager);
            progress_layout.setVisibility(View.GONE);

            // Setting an adapter does not fire onPageSelected for page 0, so the position and swipe
            // lock are set here for the first tab.
            mCurrentPosition = 0;
            if(!categoryModels.isEmpty()) {
                mCurrentTxgTab = "20000".equals(categoryModels.get(0).getGenre());
                mViewPager.setNoScroll(mCurrentTxgTab);
            }

        } catch (Exception e){}

    }

    /**
     * Rebuilds the pager from the category list already held, without fetching it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        initViewPager();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        // Fetches the categories again only once isFirstVisible is false.
        if(!isFirstVisible) {
            initData();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_create_cash;
    }

    public static CreateCashFragment newInstance() {
        Bundle args = new Bundle();
        CreateCashFragment fragment = new CreateCashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    /**
     * Besides answering, this steps the web page back once when it can; a true result means the
     * back press has been used on the genre "20000" page.
     */
    public boolean canGoBack() {
        boolean canGoBack = mCurrentTxgTab && webViewTxgFragment!=null && webViewTxgFragment.web!=null && webViewTxgFragment.web.canGoBack();
        if(canGoBack) {
            webViewTxgFragment.web.goBack();
        }
        return canGoBack;
    }

    public void reloadWebView() {
        // Reloads only when the web page tab is selected and its fragment exists.
        if(mCurrentTxgTab && webViewTxgFragment != null) {
            webViewTxgFragment.reloadWebView();
        }
    }

    /**
     * Pager adapter that maps each category's genre string to a page fragment and can remove its
     * own previously attached pages.
     */
    private class MyHotPagerAdapter extends FragmentPagerAdapter {
        private final List<CommonCategoryModel> categoryModels;
        private final FragmentManager mFragmentManger;
        private FragmentTransaction mCurTransaction;

        public MyHotPagerAdapter(FragmentManager fm, List<CommonCategoryModel> categoryModels) {
            super(fm);
            mFragmentManger = fm;
            // Holds the caller's list object itself, so later clearing of the outer categoryModels
            // changes this adapter's count too.
            this.categoryModels = categoryModels;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment with the position's tag is
         * attached. Unknown genres get an EmptyFragment, and each call creates a new instance.
         */
        @Override
        public Fragment getItem(int position) {
            if("4".equals(categoryModels.get(position).getGenre())) {
                return VoiceTweenFragment.newInstance("4");
            } else if("203".equals(categoryModels.get(position).getGenre())) {
                return ShortVideoFragment.newInstance("3");
            } else if("1".equals(categoryModels.get(position).getGenre())) {
                //动漫影视
                return CartoonTweenFragment.newInstance("6");
            }  else if("8".equals(categoryModels.get(position).getGenre())) {
                //热门推荐
                return HotFragment.newInstance();
            } else if("10000".equals(categoryModels.get(position).getGenre())) {
                //番茄小说
                return FanqieFragment.newInstance(String.valueOf(position));
            } else if("20000".equals(categoryModels.get(position).getGenre())) {
                //TXG web
                webViewTxgFragment = WebViewTxgFragment.newInstance();
                return webViewTxgFragment;
            }
            return EmptyFragment.newInstance();
        }

        @Override
        public int getCount() {
            return categoryModels.size();
        }

        /**
         * Removes every fragment whose tag carries this pager's "android:switcher:<id>:" prefix,
         * whatever its position, and ignores any exception.
         */
        public void clear(ViewGroup container) {
            try {
                if (mCurTransaction == null) {
                    mCurTransaction = mFragmentManger.beginTransaction();
                }

                for (Fragment fragment : mFragmentManger.getFragments()) {
                    String tag = fragment.getTag();
                    if (tag != null && tag.startsWith("android:switcher:" + container.getId() + ":")) {
                        mCurTransaction.remove(fragment);
                    }
                }
                // Committed synchronously so the removals finish before initViewPager sets the new
                // adapter; allowing state loss lets it run after state has been saved.
                mCurTransaction.commitNowAllowingStateLoss();
            } catch (Exception e){}

        }

        /**
         * Same tag format that the search click and clear() match against.
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }
}
