/*
 * Builds the "mine" tab. It wires profile, invite, VIP, credits, banner and menu entries to
 * activities or helper calls, and keeps the VIP section in step with stored state. initView runs
 * once to look up views and attach click handlers, then calls refreshVipStatus, which also reruns
 * on each RefreshEvent. refreshVipStatus picks which rows show from MainActivity.isOpenHeGuiStyle
 * and the loaded config, and derives VIP and expiry state from the stored vipDate. For non-VIP
 * users it starts a countdown that redraws a promo timer every 100 ms, then requests credits,
 * which are also refetched on each RefreshCreditsEvent. The countdown is held in the shared timer
 * field, which is cancelled before each restart and on destroy.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ActivateActivity;
import com.lanmelia.autozhtoword.activity.AgencyActivity;
import com.lanmelia.autozhtoword.activity.CollectActivity;
import com.lanmelia.autozhtoword.activity.DownloadTaskActivity;
import com.lanmelia.autozhtoword.activity.FeedBackActivity;
import com.lanmelia.autozhtoword.activity.FreeVipActivity;
import com.lanmelia.autozhtoword.activity.InviteListActivity;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.SettingActivity;
import com.lanmelia.autozhtoword.activity.ShareActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.activity.VipCreditsActivity;
import com.lanmelia.autozhtoword.model.BannerModel;
import com.lanmelia.autozhtoword.model.RefreshCreditsEvent;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseLazyFragment {

    /**
     * Views kept as fields are the ones that refreshVipStatus, showTime or getUserCredits change
     * after initView; views used only to attach click handlers stay local to initView.
     */
    private TextView tv_vip_time;
    private TextView tv_vip_tip;
    private TextView tv_vip_price;
    private ImageView iv_vip_sign;
    private LinearLayout ll_vip_layout;
    private LinearLayout ll_header_vip_layout;
    private LinearLayout ll_download_layout;
    private LinearLayout ll_wechat_group_layout;
    private LinearLayout ll_qq_layout;
    private LinearLayout ll_activate_layout;
    private LinearLayout ll_wechat_layout;
    private LinearLayout ll_collect_layout;
    private LinearLayout ll_cooperation_layout;
    private LinearLayout banner_layout;
    private LinearLayout ll_credits_layout;
    private TextView tv_credits;
    private TextView tv_group_name;

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_mine;
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so refreshVipStatus can change views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        refreshVipStatus();
    }

    /**
     * Also delivered on the main thread; it refetches only the credits text and leaves the VIP
     * layout as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCreditsEvent(RefreshCreditsEvent refreshCreditsEvent) {
        getUserCredits();
    }

    /**
     * Its adapter is rebuilt on each refreshVipStatus that shows the banner area, from the current
     * config's mine banners.
     */
    private Banner banner;

    @Override
    protected void initView() {
        banner = mRootView.findViewById(R.id.banner);
        tv_credits = mRootView.findViewById(R.id.tv_credits);
        tv_group_name = mRootView.findViewById(R.id.tv_group_name);
        banner_layout = mRootView.findViewById(R.id.banner_layout);
        ll_credits_layout = mRootView.findViewById(R.id.ll_credits_layout);
        tv_vip_tip = mRootView.findViewById(R.id.tv_vip_tip);
        tv_vip_time = mRootView.findViewById(R.id.tv_vip_time);
        tv_vip_price = mRootView.findViewById(R.id.tv_vip_price);
        iv_vip_sign = mRootView.findViewById(R.id.iv_vip_sign);
        ll_vip_layout = mRootView.findViewById(R.id.ll_vip_layout);
        ll_header_vip_layout = mRootView.findViewById(R.id.ll_header_vip_layout);

        LinearLayout ll_vip_center = mRootView.findViewById(R.id.ll_vip_center);
        LinearLayout ll_invite_my = mRootView.findViewById(R.id.ll_invite_my);
        ll_download_layout = mRootView.findViewById(R.id.ll_download_layout);
        ll_wechat_group_layout = mRootView.findViewById(R.id.ll_wechat_group_layout);
        ll_qq_layout = mRootView.findViewById(R.id.ll_qq_layout);

        LinearLayout ll_share_layout = mRootView.findViewById(R.id.ll_share_layout);
        LinearLayout ll_feedback_layout = mRootView.findViewById(R.id.ll_feedback_layout);
        LinearLayout ll_setting_layout = mRootView.findViewById(R.id.ll_setting_layout);
        LinearLayout ll_user_layout = mRootView.findViewById(R.id.ll_user_layout);
        LinearLayout ll_invite_friend = mRootView.findViewById(R.id.ll_invite_friend);
        LinearLayout ll_agency_center = mRootView.findViewById(R.id.ll_agency_center);

        ll_wechat_layout = mRootView.findViewById(R.id.ll_wechat_layout);
        ll_activate_layout = mRootView.findViewById(R.id.ll_activate_layout);
        LinearLayout ll_open_vip_layout = mRootView.findViewById(R.id.ll_open_vip_layout);
        LinearLayout ll_free_vip = mRootView.findViewById(R.id.ll_free_vip);
        TextView tv_invite = mRootView.findViewById(R.id.tv_invite);

        // The code shown on screen is the stored id plus the base, so userId "42" becomes 100042.
        // If userId is missing or not an integer, parseInt throws and the catch leaves tv_invite
        // with its layout text and no copy listener.
        try {
            // Invite code is the user id shifted by a fixed base
            int userCodeBase = 100000;
            int userId = Integer.parseInt(sharedPreferences.getString("userId", ""));
            int userCode = userId + userCodeBase;
            tv_invite.setText(String.format("邀请码：%s", userCode +""));
            tv_invite.setOnClickListener(v -> DeviceUtil.copyText(getContext(), userCode +"", "邀请码已复制"));
        } catch (Exception ignored){}

        ll_collect_layout = mRootView.findViewById(R.id.ll_collect_layout);
        ll_cooperation_layout = mRootView.findViewById(R.id.ll_cooperation_layout);
        TextView tv_user_id = mRootView.findViewById(R.id.tv_user_id);

        ImageView iv_avatar = mRootView.findViewById(R.id.iv_avatar);
        TextView tv_user_name = mRootView.findViewById(R.id.tv_user_name);

        // MainActivity.userName is read while the view is built, for both this label and the copy
        // action below, so a later change is not shown until initView runs again.
        tv_user_id.setText(String.format("ID：%s", MainActivity.userName));

        ll_qq_layout.setOnClickListener(v -> DeviceUtil.joinQQGroup(getContext(), Constants.qqKey));

        ll_wechat_group_layout.setOnClickListener(v -> DeviceUtil.jumpToMiniWechatQr(getContext(), true));

        ll_user_layout.setOnClickListener(v -> DeviceUtil.copyText(getContext(), MainActivity.userName, "用户ID已复制"));

        // This must stay after every findViewById above, because refreshVipStatus dereferences
        // those fields. A null view there would throw into its empty catch and skip the rest of
        // that refresh.
        refreshVipStatus();

        ll_free_vip.setOnClickListener(view -> startActivity(new Intent(getContext(), FreeVipActivity.class)));

        ll_download_layout.setOnClickListener(view -> startActivity(new Intent(getContext(), DownloadTaskActivity.class)));

        ll_activate_layout.setOnClickListener(view -> startActivity(new Intent(getContext(), ActivateActivity.class)));

        ll_setting_layout.setOnClickListener(v -> startActivity(new Intent(getContext(), SettingActivity.class)));

        ll_collect_layout.setOnClickListener(v -> startActivity(new Intent(getContext(), CollectActivity.class)));

        ll_open_vip_layout.setOnClickListener(v -> startActivity(new Intent(getContext(), VipActivity.class)));

        ll_cooperation_layout.setOnClickListener(v -> {
            DeviceUtil.jumpToMiniWechatQr(getContext(), false, true);
        });

        ll_feedback_layout.setOnClickListener(v -> startActivity(new Intent(getContext(), FeedBackActivity.class)));

        ll_vip_layout.setOnClickListener(v -> startActivity(new Intent(getContext(), VipActivity.class)));

        ll_vip_center.setOnClickListener(v -> startActivity(new Intent(getContext(), VipActivity.class)));

        ll_invite_friend.setOnClickListener(v -> doShare());

        ll_share_layout.setOnClickListener(v -> doShare());

        // Name and avatar come from unprefixed preference keys. An empty name keeps the layout's
        // default text, and Glide shows R.drawable.boy while the avatar loads.
        String user_name = getStringNoPrefixWithKey("wx_user_name");

        if (!TextUtils.isEmpty(user_name)) {
            tv_user_name.setText(String.format("%s", user_name));
        }

        // This opens the invite list with isFromMyInvite set to true, through the context's
        // startActivity rather than the fragment's.
        ll_invite_my.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), InviteListActivity.class);
            intent.putExtra("isFromMyInvite", true);
            getContext().startActivity(intent);
        });

        ll_agency_center.setOnClickListener(v -> startActivity(new Intent(getContext(), AgencyActivity.class)));

        ll_wechat_layout.setOnClickListener(v -> {
            // The mini-program request is built only when the WeChat package is installed;
            // otherwise a toast asks the user to install it. The analytics event fires on every
            // click, in both cases.
            if (AppUtils.isAppInstalled("com.tencent.mm")) {
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
                req.path = "pages/index/index";
                req.miniprogramType = 0; // 正式版
                api.sendReq(req);
            } else {
                DeviceUtil.showCustomToast(getContext(), "请安装微信！");
            }
            UMEventHelper.INSTANCE.onEventObject(getContext(), "click_mine_open_mini");
        });
        String wx_header_image = getStringNoPrefixWithKey("wx_header_image");
        Glide.with(getContext())
                .load(wx_header_image)
                .placeholder(R.drawable.boy)
                .into(iv_avatar);
    }

    public void refreshVipStatus() {
        try {
            // Any running countdown stops first, so a user who has just become VIP no longer has
            // tv_vip_time overwritten, and a later startTime never runs beside an old timer.
            cancelTime();

            // With this flag set, only the plain VIP row stays visible. The header VIP block, the
            // menu rows and the credits entry are hidden.
            if (MainActivity.isOpenHeGuiStyle) {
                ll_vip_layout.setVisibility(View.VISIBLE);
                ll_header_vip_layout.setVisibility(View.GONE);
                ll_wechat_group_layout.setVisibility(View.GONE);
                ll_download_layout.setVisibility(View.GONE);
                ll_activate_layout.setVisibility(View.GONE);
                ll_collect_layout.setVisibility(View.GONE);
                ll_cooperation_layout.setVisibility(View.GONE);
                ll_qq_layout.setVisibility(View.GONE);
                ll_credits_layout.setVisibility(View.GONE);
            } else {
                ll_vip_layout.setVisibility(View.GONE);
                ll_download_layout.setVisibility(View.VISIBLE);
                ll_activate_layout.setVisibility(View.VISIBLE);
                // A configModel that is not loaded yet is treated as all flags off. Any exception in this
                // method skips every later step, including the credits request, and the catch
                // below hides it.
                ll_wechat_group_layout.setVisibility(Constants.configModel != null && Constants.configModel.isOpenWechatMiniQR() ? View.VISIBLE : View.GONE);
                // The group label follows the same config flag as the group row's visibility, so a
                // null config yields the second label.
                tv_group_name.setText(Constants.configModel != null && Constants.configModel.isOpenWechatMiniQR() ? "用户反馈群" : "官方授权群");
                ll_header_vip_layout.setVisibility(View.VISIBLE);
                ll_collect_layout.setVisibility(View.VISIBLE);
                ll_cooperation_layout.setVisibility(View.VISIBLE);
                ll_qq_layout.setVisibility(View.VISIBLE);
                ll_qq_layout.setVisibility(View.VISIBLE);
                // This reads MainActivity.isVip as it stands before it is recomputed below from
                // vipDate. The credits click handler is attached only when the entrance is shown.
                if (MainActivity.isVip && Constants.configModel != null && Constants.configModel.isShowCreditsEntrance()) {
                    ll_credits_layout.setVisibility(View.VISIBLE);
                    ll_credits_layout.setOnClickListener(v -> startActivity(new Intent(getContext(), VipCreditsActivity.class)));
                } else {
                    ll_credits_layout.setVisibility(View.GONE);
                }
            }

            // On this login channel the mini-program row is hidden in both styles, and no branch
            // here makes it visible again.
            if (LoginActivity.LOGIN_CHANNEL == Constants.CHANNEL_263390) {
                ll_wechat_layout.setVisibility(View.GONE);
            }

            // vipDate is an expiry in epoch milliseconds, and 0 means the user was never a member.
            // A past, nonzero vipDate gives isVip false and isExpired true, so the renewal text
            // and expiry date show with a countdown. A vipDate of 0 gives both false, so the
            // open-membership text shows, also with a countdown.
            long vipDate = sharedPreferences.getLong("vipDate", 0);
            MainActivity.isVip = vipDate > System.currentTimeMillis();
            MainActivity.isExpired = !MainActivity.isVip && vipDate != 0;

            // The pattern keeps only the day, formatted in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(vipDate);

            tv_vip_time.setText("所有功能使用不限次数");

            if (MainActivity.isExpired) {
                tv_vip_price.setText("续费会员");
                tv_vip_tip.setText(String.format("会员已于 %s 到期", format.format(date)));
                // The countdown starts 200 ms later from the view's message queue rather than at
                // once inside this refresh.
                tv_vip_tip.postDelayed(this::startTime, 200);
            } else if (MainActivity.isVip) {
                // An expiry at or beyond this fixed threshold is shown as permanent membership,
                // with no date.
                if (vipDate >= 4119499725000L) {
                    tv_vip_price.setText("永久会员");
                    tv_vip_tip.setText("尊贵的永久会员");
                } else {
                    tv_vip_price.setText("续费会员");
                    tv_vip_tip.setText(String.format("会员到期时间：%s", format.format(date)));
                }
            } else {
                if (vipDate != 0) {
                    tv_vip_price.setText("续费会员");
                    tv_vip_tip.setText(String.format("会员已于 %s 到期", format.format(date)));
                    tv_vip_tip.postDelayed(this::startTime, 200);
                } else {
                    tv_vip_price.setText("开通会员");
                    tv_vip_tip.setText("开通易推文会员");
                    tv_vip_tip.postDelayed(this::startTime, 200);
                }
            }

            iv_vip_sign.setVisibility(MainActivity.isVip ? View.VISIBLE : View.GONE);

            // The banner area appears only for non-VIP users outside the isOpenHeGuiStyle layout,
            // and only when the config holds at least one mine banner.
            if (!MainActivity.isOpenHeGuiStyle && !MainActivity.isVip && Constants.configModel != null && Constants.configModel.getMineBanners() != null && !Constants.configModel.getMineBanners().isEmpty()) {
                banner_layout.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner_layout.getLayoutParams();
                int screenWidth = DeviceUtil.getScreenWidth(getContext());
                int dp = DeviceUtil.dip2px(getContext(), 30);

                // Width is the screen width minus 30 dp, and height keeps a 1990:374 ratio. On a
                // 1080 px screen where 30 dp is 90 px, width is 990 and height is 990*374/1990 =
                // 186 after integer division.
                layoutParams.width = screenWidth - dp;
                layoutParams.height = layoutParams.width * 374 / 1990;
                banner_layout.setLayoutParams(layoutParams);

                banner.setAdapter(new BannerImageAdapter<BannerModel>(Constants.configModel.getMineBanners()) {
                    @Override
                    public void onBindView(BannerImageHolder holder, BannerModel data, int position, int size) {
                        // Each image gets 12 px rounded corners, and a click passes the bound
                        // BannerModel to DeviceUtil.clickBanner.
                        Glide.with(holder.itemView)
                                .load(data.getImage())
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(12)))
                                .into(holder.imageView);

                        holder.itemView.setOnClickListener(v -> DeviceUtil.clickBanner(getContext(), data));
                    }
                }).addBannerLifecycleObserver(getViewLifecycleOwner()).setIndicator(new CircleIndicator(getContext()));
            } else {
                banner_layout.setVisibility(View.GONE);
            }

            getUserCredits();
        } catch (Exception ignored) {
        }
    }

    private void doShare() {
        // On that login channel, sharing sends a fixed plain-text message with a download link
        // through the system chooser. Every other channel opens ShareActivity.
        if (LoginActivity.LOGIN_CHANNEL == Constants.CHANNEL_263390) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "「易推文」是一款好用的小说推文工具，支持一键生成混剪推文、混剪二创、聊天对话推文、图文推文、滚动视频推文等，无广告，无推送，无后台，请大家放心使用！下载地址（复制到浏览器打开下载安装）：http://downloads.example/apk/app_263390.apk"
            );
            startActivity(Intent.createChooser(shareIntent, "分享"));
        } else {
            startActivity(new Intent(getContext(), ShareActivity.class));
        }
    }

    /**
     * Creates the fragment with an empty arguments Bundle; none of the code here reads arguments.
     */
    public static MineFragment newInstance() {
        Bundle bundle = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * At most one Timer is live, because both startTime and refreshVipStatus cancel the previous
     * one before anything else.
     */
    private Timer timer;
    public void startTime() {
        try {
            // VIP users get no countdown, and a destroyed host activity stops a timer from being
            // created at all.
            if (MainActivity.isVip) {
                return;
            }
            if (isActivityDestroy()) return;
            cancelTime();
            // The target is 23:59:59 today in the default time zone. The millisecond field keeps
            // the current value, since only hour, minute and second are set.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            int hour = 23;
            int min = 59;
            int sec = 59;
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, min);
            cal.set(Calendar.SECOND, sec);
            todayCalendarTime = cal.getTimeInMillis();

            // A new Timer is created on each start, because a cancelled Timer cannot schedule
            // further tasks.
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> showTime());
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
            // The first tick runs at once, then every 100 ms on the Timer's own thread. Each tick
            // hops to the UI thread and is skipped while getActivity returns null.
            timer.schedule(timerTask, 0, 100);
        } catch (Exception ignored) {
        }
    }

    /**
     * A null timer means nothing is running, so repeated calls do nothing. A tick already queued
     * on the UI thread can still run showTime after cancel.
     */
    public void cancelTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here ends the ticks once the fragment is destroyed.
        cancelTime();
    }
    /**
     * Holds the end-of-day target set by startTime. It is 0 until then, which makes the difference
     * in showTime negative, so showTime returns early.
     */
    private long todayCalendarTime = 0;
    /**
     * Reused on every tick: cleared, refilled with the new text, then given a fresh colour span.
     */
    private final SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();//创建字符串生成器
    private void showTime() {
        try {
            if (MainActivity.isVip) {
                return;
            }
            // Milliseconds left until the target. Once the target passes, the value is negative
            // and the text stops changing.
            int timeManager = (int)(todayCalendarTime - System.currentTimeMillis());

            if (timeManager < 0) return;

            String text;
            int end = 0;

            // Only the part below one hour is split into fields, and the first field prints end,
            // which stays 0. With 5,025,300 ms left, the remainder is 1,425,300, giving min 23,
            // sec 45 and ms digit 3, so the text reads 00:23:45:3.
            int totalMs = timeManager % (1000 * 60 * 60);

            int min = totalMs / (1000 * 60);
            int sec = totalMs % (1000 * 60) / 1000;
            int ms = totalMs % 1000 / 100;

            text = String.format("离优惠活动结束还剩：%02d:%02d:%02d:%01d", end, min, sec, ms);

            spannableBuilder.clear();
            spannableBuilder.append(text);

            /**
             * setSpan(CharacterStyle what, int start, int end, int flags)
             *         what：指定具体样式
             *         start：要执行的样式的开始位置
             *         end：要执行样式的结束位置
             *         flags：关于空白处的一些处理
             */
            int start = text.indexOf("：") + 1;
            int end1 = text.length();
            spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#F6ED54")), start, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_vip_time.setText(spannableBuilder);
        } catch (Exception e) {
        }
    }


    /**
     * 获取用户积分
     */
    private void getUserCredits() {
        // On a response, data.credits is shown as "+N积分". An unparsable body or null data throws
        // inside the callback, the empty catch swallows it, and the previous text stays.
        HttpUtils.getInstance().requestHttp(getActivity(), "api/getUserCredits", result -> {
            try {
                ResultResponseModel<UserModel> model = JSON.parseObject(result, new TypeReference<ResultResponseModel<UserModel>>(){});
                UserModel data = model.data;
                tv_credits.setText(String.format("+%s积分", data.credits));

            } catch (Exception e) {
            }
        });
    }
}
