/*
 * Hosts the app's bottom-tab shell: five fragments sit in a pager that cannot be swiped, and
 * selectBottomTab is the single path that highlights a tab and moves the pager to it. A
 * RefreshEvent from EventBus reapplies visibility of the monetisation tab and the floating
 * entrances, based on Constants.configModel and the static isOpenHeGuiStyle flag. initView clears
 * that flag for login types that are not five-character codes starting with "200". Back presses go
 * to exitApp, which finishes the app only on a second press inside TIME_INTERVAL. The public
 * static fields can be read by other classes without an instance and keep their values in the
 * process after this activity is gone.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.CreateCashFragment;
import com.lanmelia.autozhtoword.fragment.HomeFragmentNew;
import com.lanmelia.autozhtoword.fragment.MaterialFragment;
import com.lanmelia.autozhtoword.fragment.MineFragment;
import com.lanmelia.autozhtoword.fragment.TweenCourseFragment;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.util.TimeSingleton;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Milliseconds, compared in exitApp against the gap between System.currentTimeMillis readings,
     * so two back presses must land within two seconds.
     */
    public static final long TIME_INTERVAL = 2000;
    public static final long foreverTime = 4119499725000L;
    private ImageView iv_home, iv_hot, iv_tool, iv_course, iv_mine;
    private TextView tv_home, tv_hot, tv_tool, tv_course, tv_mine;
    private TextView tv_mini_entrance;

    private LinearLayout ll_hot;
    /**
     * List order defines tab indices: 0 home, 1 monetisation, 2 material, 3 course, 4 mine.
     * selectBottomTab and onPageSelected rely on these numbers, so reordering the adds in initView
     * breaks the mapping.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private NoScrollViewPager mViewPager;
    private CreateCashFragment createCashFragment;
    /**
     * Starting at 0 makes the first back press always show the prompt, since the current time
     * minus 0 far exceeds TIME_INTERVAL.
     */
    private long lastClickTime = 0;
    /**
     * Written only by the page-change listener. It keeps its default 0 for the initial home page,
     * because that listener is attached after the first setCurrentItem.
     */
    private int mCurrentPosition;
    /**
     * selectBottomTab runs on every tab tap, and this flag ensures the page listener is attached
     * only once rather than stacked per tap.
     */
    private boolean pageListenerAdded = false;
    private ImageView iv_tiebian_kefu;
    private RelativeLayout rl_bianxian, rl_mini_entrance;
    public static boolean isVip = false;
    public static boolean isAlreadyShowInviteVipDialog = false;// 是否已经弹出过邀请开通会员的弹窗
    public static boolean hasNewVersion = false;
    /**
     * Only assigned in initView, and only ever to false there, so once cleared it stays false for
     * the rest of the process.
     */
    public static boolean isOpenHeGuiStyle = true; // 是否开放合规风格的ui
    public static String userName;
    public static boolean isExpired = false;
    private MineFragment mineFragment;

    @Override
    protected void initData() {
        // Null when the launching intent carries no "userName" extra.
        userName = getIntent().getStringExtra("userName");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Kept in a field, like createCashFragment, so the page listener can call refreshVipStatus
        // on it without looking it up in the list.
        mineFragment = MineFragment.newInstance();
        fragmentList.add(HomeFragmentNew.newInstance());
        createCashFragment = CreateCashFragment.newInstance();
        fragmentList.add(createCashFragment);
        fragmentList.add(MaterialFragment.newInstance());
        fragmentList.add(TweenCourseFragment.newInstance());
        fragmentList.add(mineFragment);
        LinearLayout ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_hot = (LinearLayout) findViewById(R.id.ll_hot);
        LinearLayout ll_tool = (LinearLayout) findViewById(R.id.ll_tool);
        LinearLayout ll_course = (LinearLayout) findViewById(R.id.ll_course);
        LinearLayout ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
        iv_hot = (ImageView) findViewById(R.id.iv_hot);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_tool = (ImageView) findViewById(R.id.iv_tool);
        iv_course = (ImageView) findViewById(R.id.iv_course);
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_hot = (TextView) findViewById(R.id.tv_hot);
        tv_tool = (TextView) findViewById(R.id.tv_tool);
        tv_course = (TextView) findViewById(R.id.tv_course);
        tv_mine = (TextView) findViewById(R.id.tv_mine);
        tv_mini_entrance = findViewById(R.id.tv_mini_entrance);
        mViewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        // The adapter keeps this same list object, so the pages it serves are the instances
        // created above.
        mViewPager.setAdapter(new MyPagerAdapter(fragmentList, getSupportFragmentManager()));
        // 缓存全部fragment页面
        mViewPager.setOffscreenPageLimit(fragmentList.size());

        // 禁止左右滑动
        mViewPager.setNoScroll(true);

        iv_tiebian_kefu = findViewById(R.id.iv_tiebian_kefu);
        // Opens the configured explanation page in a WebView when a URL is set; with an empty URL
        // it falls back to the WeChat mini-program QR helper.
        iv_tiebian_kefu.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(Constants.configModel.getCreateCashUrl())) {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("title", "变现说明");
                intent.putExtra("showRightText", true);
                intent.putExtra("url", Constants.configModel.getCreateCashUrl());
                startActivity(intent);
            } else {
                DeviceUtil.jumpToMiniWechatQr(this, false);
            }
        });
        ll_home.setOnClickListener(v -> {
            selectBottomTab(0);
        });
        ll_hot.setOnClickListener(v -> {
            // mCurrentPosition still holds the previously selected tab at this point, so the
            // reload fires only when tab 1 is tapped while already showing.
            if (mCurrentPosition == 1 && createCashFragment != null) {
                // 如果当前选中的tab是【变现】，再点击这个tab，会刷新一下这个tab的页面
                createCashFragment.reloadWebView();
            }
            selectBottomTab(1);
        });
        ll_tool.setOnClickListener(v -> {
            selectBottomTab(2);
        });
        ll_course.setOnClickListener(v -> {
            selectBottomTab(3);
        });
        ll_mine.setOnClickListener(v -> {
            selectBottomTab(4);
        });
        // 默认进入首页
        selectBottomTab(0);

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 合规引导过来的登录类型是200开头的5位字符；其他登录类型关闭合规风格并显示热点tab
        String loginType = String.valueOf(LoginActivity.LOGIN_TYPE);
        // Worked cases: LOGIN_TYPE 20001 gives "20001", which keeps compliance style on. 2001
        // (length 4) and 30001 (wrong prefix) both clear it and show the hot tab.
        if (!loginType.startsWith("200") || loginType.length() != 5) {
            isOpenHeGuiStyle = false;
            ll_hot.setVisibility(View.VISIBLE);
        }

        rl_bianxian = findViewById(R.id.rl_bianxian);
        rl_mini_entrance = findViewById(R.id.rl_mini_entrance);
        rl_bianxian.setOnClickListener(v -> {
            startActivity(new Intent(this, TxgActivity.class));
        });
        rl_mini_entrance.setOnClickListener(view -> {
            DeviceUtil.openWechatMini(this, Constants.configModel.getWechatMiniOriginId(), Constants.configModel.getWechatMiniPath());
        });

        // Analytics event sent once each time initView runs.
        UMEventHelper.INSTANCE.onEventObject(this, "enter_home");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in initView, so a destroyed activity stops receiving
        // RefreshEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        TimeSingleton.getInstance().onDestroy();
        ResourceHelper.onDestroy();
        // Static flag is reset so its value does not carry over to the next MainActivity instance
        // in the same process.
        isAlreadyShowInviteVipDialog = false;
    }

    /**
     * 根据配置刷新变现tab及各入口的显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        // Any exception here is swallowed. Views updated before the throw keep their new state,
        // and the rest keep their old one.
        try {
            ll_hot.setVisibility(isOpenHeGuiStyle ? View.GONE : View.VISIBLE);

            // The floating entrances appear only when compliance style is off and a config is
            // loaded; otherwise all three are hidden.
            if (!isOpenHeGuiStyle && Constants.configModel != null) {
                rl_bianxian.setVisibility(Constants.configModel.isShowWeltTween() ? View.VISIBLE : View.GONE);
                iv_tiebian_kefu.setVisibility(Constants.configModel.isShowWeltTeach() ? View.VISIBLE : View.GONE);

                // All three conditions must hold: the flag, a non-empty name and a non-empty
                // origin id. For example, a name with an empty origin id hides the entrance.
                if (Constants.configModel.isShowMiniEntrance() && !TextUtils.isEmpty(Constants.configModel.getMiniEntranceName()) && !TextUtils.isEmpty(Constants.configModel.getWechatMiniOriginId())) {
                    rl_mini_entrance.setVisibility(View.VISIBLE);
                    tv_mini_entrance.setText(Constants.configModel.getMiniEntranceName());
                } else {
                    rl_mini_entrance.setVisibility(View.GONE);
                }
            } else {
                rl_bianxian.setVisibility(View.GONE);
                iv_tiebian_kefu.setVisibility(View.GONE);
                rl_mini_entrance.setVisibility(View.GONE);
            }


        } catch (Exception ignored) {
        }
    }

    /**
     * Each position from 0 to 4 sets its own icon to the select drawable and its label to red_a,
     * and resets the other four to normal and black. Any other value changes no tab visuals but is
     * still passed to the pager.
     */
    private void selectBottomTab(int position) {
        if (position == 0) { //首页
            iv_home.setImageResource(R.drawable.tab_home_select);
            iv_hot.setImageResource(R.drawable.tab_hot_normal);
            iv_tool.setImageResource(R.drawable.tab_tool_normal);
            iv_course.setImageResource(R.drawable.tab_course_normal);
            iv_mine.setImageResource(R.drawable.tab_mine_normal);
            tv_home.setTextColor(ContextCompat.getColor(this, R.color.red_a));
            tv_hot.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_tool.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_course.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_mine.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else if (position == 1) { //变现
            iv_home.setImageResource(R.drawable.tab_home_normal);
            iv_hot.setImageResource(R.drawable.tab_hot_select);
            iv_tool.setImageResource(R.drawable.tab_tool_normal);
            iv_course.setImageResource(R.drawable.tab_course_normal);
            iv_mine.setImageResource(R.drawable.tab_mine_normal);
            tv_home.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_hot.setTextColor(ContextCompat.getColor(this, R.color.red_a));
            tv_tool.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_course.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_mine.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else if (position == 2) { //工具
            iv_home.setImageResource(R.drawable.tab_home_normal);
            iv_hot.setImageResource(R.drawable.tab_hot_normal);
            iv_tool.setImageResource(R.drawable.tab_tool_select);
            iv_course.setImageResource(R.drawable.tab_course_normal);
            iv_mine.setImageResource(R.drawable.tab_mine_normal);
            tv_home.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_hot.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_tool.setTextColor(ContextCompat.getColor(this, R.color.red_a));
            tv_course.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_mine.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else if (position == 3) { //课程
            iv_home.setImageResource(R.drawable.tab_home_normal);
            iv_hot.setImageResource(R.drawable.tab_hot_normal);
            iv_tool.setImageResource(R.drawable.tab_tool_normal);
            iv_course.setImageResource(R.drawable.tab_course_select);
            iv_mine.setImageResource(R.drawable.tab_mine_normal);
            tv_home.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_hot.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_tool.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_course.setTextColor(ContextCompat.getColor(this, R.color.red_a));
            tv_mine.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else if (position == 4) { //我的
            iv_home.setImageResource(R.drawable.tab_home_normal);
            iv_hot.setImageResource(R.drawable.tab_hot_normal);
            iv_tool.setImageResource(R.drawable.tab_tool_normal);
            iv_course.setImageResource(R.drawable.tab_course_normal);
            iv_mine.setImageResource(R.drawable.tab_mine_select);
            tv_home.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_hot.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_tool.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_course.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_mine.setTextColor(ContextCompat.getColor(this, R.color.red_a));
        }
        // Passing false jumps straight to the page with no scroll animation.
        mViewPager.setCurrentItem(position, false);
        if (!pageListenerAdded) {
        pageListenerAdded = true;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // refreshVipStatus runs each time the pager reports page 4 as selected.
                mCurrentPosition = position;
                // 选中了“我的” tab
                if (position == 4) {
                    if (mineFragment != null) {
                        mineFragment.refreshVipStatus();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches super, so the platform's default back
        // handling does not run; leaving goes only through exitApp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Returns the pager to the first page after a state restore, matching the home tab that
        // initView selects by default.
        super.onRestoreInstanceState(savedInstanceState);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * 退出应用
     */
    private void exitApp() {
        // 变现页的网页能回退时不退出应用
        if (!isOpenHeGuiStyle && mCurrentPosition == 1 && createCashFragment != null && createCashFragment.canGoBack()) {
            // Returning here consumes the back press without touching lastClickTime. A press while
            // the monetisation page can go back therefore never counts toward the double-press
            // exit.
            return;
        }
        // 判断2次点击事件时间
        if ((System.currentTimeMillis() - lastClickTime) > TIME_INTERVAL) {
            // Worked case: presses at 10000 and 11500 ms differ by 1500, which is within 2000, so
            // the app exits. Presses at 10000 and 12500 ms differ by 2500, so the second press
            // only re-prompts and restarts the window. A gap of exactly 2000 also exits, because
            // the test is strictly greater.
            DeviceUtil.showCustomToast(this, "再次点击退出应用");
            lastClickTime = System.currentTimeMillis();
        } else {
            // The activity finishes first, then the process is ended 250 ms later through a
            // Handler on the current thread's looper.
            finish();
            new Handler().postDelayed(() -> System.exit(0), 250);
        }
    }

    /**
     * Static nested class, so it holds no reference to the activity. getItem hands back existing
     * instances from the shared list instead of creating fragments.
     */
    private static class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList;

        public MyPagerAdapter(List<Fragment> fragmentList, FragmentManager fm) {
            super(fm);
            this.mFragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Position indexes the list directly. The pager asks only for positions below
            // getCount, and anything outside that range would throw from List.get.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count follows the list size, which is 5 once initView has filled it.
            return mFragmentList.size();
        }
    }
}
