/*
 * Hosts one SearchFragment per category from SearchData in a non-scrolling ViewPager with a
 * MagicIndicator tab bar, and routes the current keyword to the fragment on screen. The starting
 * keyword and platform come from the intent. Text edits, page changes and keywords handed back by
 * a fragment all lead to refreshData, which asks the fragment at mCurrentPosition to search. A
 * fragment's keyword goes through postDelayedSearch, which writes it into the search box, so the
 * box's text watcher runs the actual refresh.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.SearchFragment;
import com.lanmelia.autozhtoword.model.CategoryModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.SearchData;
import com.lanmelia.autozhtoword.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class SearchActivity extends BaseActivity {
    private EditText et_search;
    private final List<SearchFragment> fragmentList = new ArrayList<>();
    private NoScrollViewPager mViewPager;
    /**
     * Keyword for the next refresh. It is set from the intent, from a fragment callback, or from
     * the trimmed text of the box.
     */
    private String mCurrentKeyWord;
    /**
     * Index into fragmentList of the page to refresh. It stays 0 when no category matches the
     * intent's platform.
     */
    private int mCurrentPosition;

    private String mPlatform;

    @Override
    protected void initData() {
        mCurrentKeyWord = getIntent().getStringExtra("keyWord");
        mPlatform = getIntent().getStringExtra("mPlatform");
    }

    @Override
    protected void initView() {
        List<CategoryModel> categoryModels = new ArrayList<>();
        categoryModels.addAll(SearchData.INSTANCE.getCategoryModels());
        // Fragments are built in category order, so index i in fragmentList, tab i and category i
        // all match. If several categories share the platform, the last one sets mCurrentPosition.
        for (int i=0;i<categoryModels.size();i++){
            if (TextUtils.equals(categoryModels.get(i).platform,mPlatform)){
                mCurrentPosition = i;
            }
            SearchFragment searchFragment = SearchFragment.newInstance(categoryModels.get(i).platform);
            // A fragment hands back its keyword as an Object, which is cast to String here. It is
            // shown through the delayed search rather than searched directly.
            searchFragment.callBack = keyword -> {
                mCurrentKeyWord = (String) keyword;
                postDelayedSearch();
            };
            fragmentList.add(searchFragment);
        }
        TextView tv_collect = findViewById(R.id.tv_collect);
        tv_collect.setOnClickListener(view -> startActivity(new Intent(this,CollectActivity.class)));
        et_search = findViewById(R.id.et_search);
        mViewPager = findViewById(R.id.view_pager);
        MyHotPagerAdapter myHotPagerAdapter = new MyHotPagerAdapter(fragmentList,getSupportFragmentManager());
        mViewPager.setAdapter(myHotPagerAdapter);
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return categoryModels.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(SearchActivity.this, R.color.red_a));
                colorTransitionPagerTitleView.setText(categoryModels.get(index).name);
                colorTransitionPagerTitleView.setTextSize(15);
                colorTransitionPagerTitleView.setPadding(DeviceUtil.dip2px(context, 6), 0, DeviceUtil.dip2px(context, 6), 0);
                // Tapping a tab moves the pager, and a change of page reaches onPageSelected
                // below, which refreshes the page now shown.
                colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                //BezierPagerIndicator
                BezierPagerIndicator indicator = new BezierPagerIndicator(context);
                indicator.setColors(ContextCompat.getColor(SearchActivity.this, R.color.red_a));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator's selected tab and bezier animation in step with pager
        // scrolling.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        //设置滑动切换
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is updated before refreshData so that the keyword goes to the page
                // just shown, not the one left.
                mCurrentPosition = position;
                refreshData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //设置搜索事件
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including setText from postDelayedSearch, becomes the new keyword
                // and refreshes the current page at once. An empty box passes an empty string.
                mCurrentKeyWord = et_search.getText().toString().trim();
                refreshData();
            }
        });
        // Runs once at start, so the intent keyword fills the box and the pager moves to the
        // intent platform's page.
        postDelayedSearch();
        et_search.requestFocus();
    }

    //延迟搜索
    private void postDelayedSearch() {
        // The task is posted on the pager to run after 200 ms. The destroyed check keeps it from
        // touching the views of a finished activity.
        mViewPager.postDelayed(() -> {
            if (isActivityDestroy()) {
                return;
            }
            if (!TextUtils.isEmpty(mCurrentKeyWord)) {
                // Every '#' is stripped before the keyword is shown, e.g. "#news#" becomes "news".
                // Setting the text fires afterTextChanged, which refreshes the current page with
                // it, and the cursor is then placed at the end.
                mCurrentKeyWord = mCurrentKeyWord.replace("#", "");
                et_search.setText(mCurrentKeyWord);
                et_search.setSelection(mCurrentKeyWord.length());
            }
            //设置当前页面
            mViewPager.setCurrentItem(mCurrentPosition);
        }, 200);
    }

    private void refreshData() {
        try {
            // Any exception is swallowed and the refresh is skipped, e.g. an index outside
            // fragmentList when SearchData has no categories.
            fragmentList.get(mCurrentPosition).refreshData(mCurrentKeyWord);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_search;
    }

    //适配器
    static class MyHotPagerAdapter extends FragmentPagerAdapter {

        /**
         * The adapter keeps the caller's list rather than a copy, so the order built in initView
         * decides which fragment each page serves.
         */
        private final List<SearchFragment> fragmentList;

        public MyHotPagerAdapter(List<SearchFragment> fragmentList, FragmentManager fm) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
