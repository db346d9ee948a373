/*
 * Top-level hot screen: its search and collect views open their activities, and it builds one tab
 * per category of hot content. The category list comes from the service. Certain rows are dropped
 * by id or name, some are renamed, and the rest are put in a fixed order of names. On a network
 * failure or parse error it falls back to DEFAULT_CATEGORY. initViewPager then shows one
 * HotContentFragmentNew page per entry of list, with a MagicIndicator tab strip bound to the
 * pager. Both the pager adapter and the tab navigator read the shared list field.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.CollectActivity;
import com.lanmelia.autozhtoword.activity.SearchActivity;
import com.lanmelia.autozhtoword.model.NovelCategoryModel;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.view.NoScrollViewPager;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotFragmentNew extends BaseLazyFragment {

    private MyHotPagerAdapter mMyHotPagerAdapter;
    private NoScrollViewPager mViewPager;
    /**
     * Shared with the pager adapter and the tab navigator; onSuccess clears and refills it in
     * place, while the fallback paths replace it with a newly parsed list.
     */
    private List<NovelCategoryModel.DataBean.RowsBean> list = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.fragment_hot_new;
    }

    @Override
    protected void initView() {
        LinearLayout mSearchLayout = mRootView.findViewById(R.id.ll_search);
        TextView mCollect = mRootView.findViewById(R.id.tv_collect);
        mViewPager = mRootView.findViewById(R.id.view_pager);
        mSearchLayout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), SearchActivity.class));
        });
        mCollect.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), CollectActivity.class));
        });
        doGetCategory();
    }

    private void doGetCategory() {
        // The pager is only set once initView has found it, so the request is skipped before that.
        if (mViewPager == null) return;
        HttpUtils.getInstance()
                .requestHttp(getActivity(), progress_layout,
                        String.format("%skocplatform/index?filter=%s", Constants.SERVICE_QING_FENG_API_URL,
                                URLEncoder.encode("{\"hotarticle\":\"1\"}")), new HttpUtils.IHttpResult() {

                            @Override
                            public void onFailure(Exception e) {
                                try {
                                    // With no response, the tabs come from the built-in defaults;
                                    // if even that parse fails, no pager is built.
                                    list = GsonUtils.fromJson(DEFAULT_CATEGORY, new TypeToken<List<NovelCategoryModel.DataBean.RowsBean>>() {
                                    }.getType());
                                    initViewPager();
                                } catch (Exception exception) {
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                try {
                                    // Keyed by the possibly renamed name, so among rows with the
                                    // same final name the later one wins.
                                    Map<String, NovelCategoryModel.DataBean.RowsBean> maps = new HashMap<>();
                                    List<NovelCategoryModel.DataBean.RowsBean> rows =
                                            GsonUtils.fromJson(result, NovelCategoryModel.class).getData().getRows();
                                    for (int j = 0; j < rows.size(); j++) {
                                        // Rows with ids 73, 35 or 34, or with any of four exact
                                        // names, never reach the map.
                                        if (rows.get(j).getId() == 73 || TextUtils.equals("盐言有声会员", rows.get(j).getName()) || rows.get(j).getId() == 35 || TextUtils.equals("LOFTER会员别名版", rows.get(j).getName()) || rows.get(j).getId() == 34 || TextUtils.equals("头条搜索极速版", rows.get(j).getName()) || TextUtils.equals("知乎新文", rows.get(j).getName())) {
                                            continue;
                                        }
                                        // This is the same object as rows.get(j), so setName
                                        // changes the row itself. Each later name check reads the
                                        // name after any earlier rename, but no target name equals
                                        // a later source name, so a row is renamed at most once.
                                        NovelCategoryModel.DataBean.RowsBean rowsBean = rows.get(j);
                                        if (TextUtils.equals("番茄畅听别名版", rows.get(j).getName())) {
                                            rowsBean.setName("番茄畅听");
                                        }
                                        if (TextUtils.equals("番茄小说别名版", rows.get(j).getName())) {
                                            rowsBean.setName("番茄");
                                        }
                                        if (TextUtils.equals("知乎会员", rows.get(j).getName())) {
                                            rowsBean.setName("知乎(盐言)");
                                        }
                                        if (TextUtils.equals("LOFTER会员米良版", rows.get(j).getName())) {
                                            rowsBean.setName("老福特");
                                        }
                                        if (TextUtils.equals("悟空网文拉新", rows.get(j).getName())) {
                                            rowsBean.setName("悟空网");
                                        }
                                        // Renaming first means these keys match the names passed
                                        // to sortNovelCategory below.
                                        maps.put(rowsBean.getName(), rowsBean);
                                    }
                                    // An empty rows list leaves list empty, so initViewPager
                                    // builds a pager with no pages rather than using the defaults.
                                    list.clear();
                                    if (!rows.isEmpty()) {
                                        // The twelve calls fix the tab order. A category whose
                                        // name is not among these twelve is left out, and a name
                                        // missing from the map is skipped.
                                        sortNovelCategory(maps, "知乎(盐言)");
                                        sortNovelCategory(maps, "番茄");
                                        sortNovelCategory(maps, "今日头条");
                                        sortNovelCategory(maps, "QQ阅读");
                                        sortNovelCategory(maps, "番茄畅听");
                                        sortNovelCategory(maps, "书旗短篇");
                                        sortNovelCategory(maps, "书旗长篇");
                                        sortNovelCategory(maps, "七猫长篇");
                                        sortNovelCategory(maps, "UC故事会");
                                        sortNovelCategory(maps, "老福特");
                                        sortNovelCategory(maps, "悟空网");
                                        sortNovelCategory(maps, "最右");
                                    }
                                } catch (Exception e) {
                                    // A parse failure, such as a response with no data, also falls
                                    // back to the defaults; list is replaced before initViewPager
                                    // runs below.
                                    try {
                                        list = GsonUtils.fromJson(DEFAULT_CATEGORY, new TypeToken<List<NovelCategoryModel.DataBean.RowsBean>>() {
                                        }.getType());
                                    } catch (Exception exception) {
                                    }
                                }
                                // Reached after both the normal and the fallback path, so the tabs
                                // are rebuilt from whatever list holds.
                                initViewPager();
                            }
                        });
    }

    /**
     * Appends the category under key when the map has one; the call order builds the order of
     * list.
     */
    private void sortNovelCategory(Map<String, NovelCategoryModel.DataBean.RowsBean> maps, String key) {
        if (maps.get(key) != null) {
            list.add(maps.get(key));
        }
    }

    private void initViewPager() {
        try {
            // A limit of one less than the page count keeps every page alive once created. For
            // example, 10 categories give a limit of 9.
            mViewPager.setOffscreenPageLimit(list.size() - 1);
            // Fragments the old adapter added are removed before the adapters swap, so the new
            // adapter cannot find them by tag and reuse pages built for the old list.
            if (mMyHotPagerAdapter != null) {
                mMyHotPagerAdapter.clear(mViewPager);
            }
            mViewPager.setAdapter(null);
            mMyHotPagerAdapter = new MyHotPagerAdapter(getChildFragmentManager(), list);
            mViewPager.setAdapter(mMyHotPagerAdapter);
            MagicIndicator mMagicIndicator = mRootView.findViewById(R.id.magic_indicator);
            final CommonNavigator commonNavigator = new CommonNavigator(getContext());
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {

                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    // Colours switch at once rather than blending: leaving snaps to black normal
                    // weight and entering to red bold. Meanwhile the scale moves between 1.0 and
                    // 0.941; at leavePercent 0.5, for instance, it is 0.9705.
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context) {
                        @Override
                        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                            super.onLeave(index, totalCount, leavePercent, leftToRight);
                            setTextColor(Color.BLACK);
                            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            setScaleX(1.0f + (0.941f - 1.0f) * leavePercent);
                            setScaleY(1.0f + (0.941f - 1.0f) * leavePercent);
                        }

                        @Override
                        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                            setTextColor(ContextCompat.getColor(getContext(), R.color.red_a));
                            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            setScaleX(0.941f + (1.0f - 0.941f) * enterPercent);
                            setScaleY(0.941f + (1.0f - 0.941f) * enterPercent);
                        }
                    };
                    colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.red_a));
                    colorTransitionPagerTitleView.setText(list.get(index).getName());
                    colorTransitionPagerTitleView.setTextSize(15);
                    colorTransitionPagerTitleView.setPadding(DeviceUtil.dip2px(context, 8), 0,
                            DeviceUtil.dip2px(context, 8), 0);
                    // index is fixed when the title is created, so each tab always jumps to its
                    // own page.
                    colorTransitionPagerTitleView.setOnClickListener(v -> {
                        mViewPager.setCurrentItem(index);
                    });
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY draws the line at the fixed 15dp width set below, whatever the
                    // title width.
                    linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.red_a));
                    linePagerIndicator.setLineWidth(DeviceUtil.dip2px(context, 15));
                    linePagerIndicator.setLineHeight(DeviceUtil.dip2px(context, 3));
                    linePagerIndicator.setRoundRadius(DeviceUtil.dip2px(context, 3));
                    return linePagerIndicator;
                }
            });
            mMagicIndicator.setNavigator(commonNavigator);
            // Links the tab strip and the pager, so scrolling one moves the other.
            ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        } catch (Exception e) {
            // A failure is logged and leaves the pager and tabs as far as they got.
            Log.e("HotFragmentNew", "initViewPager failed", e);
        }
    }

    /**
     * Creates one HotContentFragmentNew per category. FragmentPagerAdapter keeps each fragment in
     * the fragment manager under a tag built from the container id and the item id.
     */
    class MyHotPagerAdapter extends FragmentPagerAdapter {

        private final FragmentManager mFragmentManger;
        private final List<NovelCategoryModel.DataBean.RowsBean> list;
        private FragmentTransaction mCurTransaction;

        public MyHotPagerAdapter(FragmentManager fragmentManger, List<NovelCategoryModel.DataBean.RowsBean> rowsBeans) {
            super(fragmentManger);
            mFragmentManger = fragmentManger;
            list = rowsBeans;
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only when no fragment with this position's tag is
            // already held, so each category's page is built once per adapter.
            return HotContentFragmentNew.newInstance(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Removes every held fragment whose tag matches one of this adapter's positions. The
         * commit runs at once, allowing state loss, so the removal is finished before the next
         * adapter looks up its tags.
         */
        public void clear(ViewGroup container) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManger.beginTransaction();
            }
            for (int i = 0; i < list.size(); i++) {
                long itemId = getItemId(i);
                String name = makeFragmentName(container.getId(), itemId);
                Fragment fragment = mFragmentManger.findFragmentByTag(name);
                if (fragment != null) {
                    mCurTransaction.remove(fragment);
                }
            }
            mCurTransaction.commitNowAllowingStateLoss();
        }

        private String makeFragmentName(int viewId, long id) {
            // Must match FragmentPagerAdapter's own tag format, or findFragmentByTag in clear
            // would never find the pages it added.
            return "android:switcher:" + viewId + ":" + id;
        }
    }

    @Override
    protected boolean isNeedRegister() {
        // Returning true asks the base class to register this fragment as an event subscriber.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
    }

    public static HotFragmentNew newInstance() {
        Bundle args = new Bundle();
        HotFragmentNew fragment = new HotFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fallback of ten id and name pairs, in the same order the sort calls use, leaving out the
     * sixth and seventh names of that order.
     */
    private static final String DEFAULT_CATEGORY =
            "[{\"id\":1,\"name\":\"知乎(盐言)\"},{\"id\":5,\"name\":\"番茄\"},{\"id\":26,\"name\":\"今日头条\"},{\"id\":11,\"name\":\"QQ阅读\"},{\"id\":10,\"name\":\"番茄畅听\"},{\"id\":28,\"name\":\"七猫长篇\"},{\"id\":2,\"name\":\"UC故事会\"},{\"id\":13,\"name\":\"老福特\"},{\"id\":62,\"name\":\"悟空网\"},{\"id\":4,\"name\":\"最右\"}]";
}
