/*
 * Renders a three-plan membership purchase panel with a midnight promotional countdown, a rotating
 * view animator and a comment banner, and starts payment through Alipay or WeChat Pay.
 * Construction inflates the layout, starts the timers, registers with EventBus and fills the plans
 * first from bundled defaults and then from the server list. Tapping a plan calls changeVipBgView,
 * which sets the price, order type and plan index that the order requests send later. doAlipay and
 * doWechatPay fetch a server order on a background thread, hand it to the payment SDK and poll the
 * user record every two seconds, storing the new membership once the server reports it paid; the
 * host must call onDestroy to unregister and stop every timer.
 */
package com.lanmelia.autozhtoword.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.ImageDetailActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.adapter.CommentBannerAdapter;
import com.lanmelia.autozhtoword.model.AlipayModel;
import com.lanmelia.autozhtoword.model.AlipayPayResultModel;
import com.lanmelia.autozhtoword.model.CommentModel;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserInfoModel;
import com.lanmelia.autozhtoword.model.VipModel;
import com.lanmelia.autozhtoword.model.WechatPayModel;
import com.lanmelia.autozhtoword.model.WxPayEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ProgressDialogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View的编写
 * 1.自定义属性，在attrs文件里加编辑样式即可
 */
public class VipView extends FrameLayout {
    /**
     * Set only when the context is an Activity; otherwise it stays null and the countdown task
     * never updates the clock.
     */
    private BaseActivity activity;

    private TextView tv_hour, tv_minute, tv_second, tv_milli;
    private TextView tv_vip_tip, tv_vip_title1, tv_vip_title2, tv_vip_title3;
    private TextView tv_vip_new_price1, tv_vip_new_price2, tv_vip_new_price3, tv_vip_old_price1, tv_vip_old_price2, tv_vip_old_price3;
    private TextView tv_vip_tip1, tv_vip_tip2, tv_vip_tip3;
    private LinearLayout ll_vip_layout1, ll_vip_layout2, ll_vip_layout3;

    private CountDownTimer mCountDownTimer;
    private ViewAnimator view_animator;
    /**
     * Creation time in milliseconds, used as this view's tag: it is sent as the WeChat request's
     * extData and compared with the page code of each WxPayEvent, so results meant for another
     * VipView instance are not treated as this one's.
     */
    private String mPageCode;

    /**
     * Six-second run of the rotation timer, ticking every INTERVAL of three seconds; each tick
     * advances the animator once.
     */
    private static final long FUTURE = 1000 * 6;
    private static final long INTERVAL = 1000 * 3;

    // 定时获取最新的订单状态
    private Timer mOrderStatusTimer;

    public VipView(@NonNull Context context) {
        this(context, null);
    }

    public VipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VipViewStyle);
        // With no styled attributes the constructor returns before inflating, so none of the child
        // views are looked up.
        if (typedArray == null) {
            return;
        }
        // 资源回收
        typedArray.recycle();

        // 1.初始化控件
        initView();
        // 2.初始化数据
        initData();
    }


    /**
     * Defaults used by order requests until changeVipBgView replaces them; mPrice is later always
     * String.valueOf of a float price, so 198f becomes "198.0".
     */
    private String mPrice = "198.0";
    private String mOrderType = "yituiwen_yiyuanceshi_2024082116143454";
    /**
     * Current price per plan, indexes 0 to 2 matching the three layouts; overwritten from each
     * model list in initVipView.
     */
    private float vipPrice1 = 59f;
    private float vipPrice2 = 129f;
    private float vipPrice3 = 198f;

    /**
     * Latest plan list, read by changeVipBgView for the product id and bottom tip of the chosen
     * plan.
     */
    private List<VipModel> vipModels;

    /**
     * Shows the bundled defaults at once so the panel is filled before the network answers, then
     * repeats the same steps with the server's list, replacing vipModels and all texts and prices.
     * It must run after initView, because initVipView writes into the text views that initView
     * looks up.
     */
    private void initData() {
        ResultResponseModel<List<VipModel>> default_vipListModel = JSON.parseObject(Constants.defaultVipStr, new TypeReference<ResultResponseModel<List<VipModel>>>() {
        });
        vipModels = default_vipListModel.data;
        initVipView(default_vipListModel.data);

        // A server list shorter than three entries stops initVipView partway, as described there.
        HttpUtils.getInstance().requestHttp(activity, "api/getVipListNew", data1 -> {
            ResultResponseModel<List<VipModel>> vipListModel = JSON.parseObject(data1, new TypeReference<ResultResponseModel<List<VipModel>>>() {
            });
            vipModels = vipListModel.data;
            initVipView(vipListModel.data);
        });
    }

    /**
     * 初始化控件，设置点击事件
     */
    private void initView() {
        mPageCode = String.valueOf(System.currentTimeMillis());
        if (getContext() instanceof Activity) {
            // The host is later used as a BaseActivity for its sharedPreferences, after a paid
            // poll and in setTv_count_down.
            activity = (BaseActivity) getContext();
        }
        // Inflating into this FrameLayout makes the later findViewById calls on this view find the
        // same children as those on view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_vip, this);
        LinearLayout rl_count_time_layout = view.findViewById(R.id.rl_count_time_layout);
        // Server config decides whether the promotional clock row appears; the timer behind it
        // starts either way.
        if (Constants.configModel.isShowCountDownTimeView()) {
            rl_count_time_layout.setVisibility(VISIBLE);
        } else {
            rl_count_time_layout.setVisibility(GONE);
        }

        ll_vip_layout1 = view.findViewById(R.id.ll_vip_layout1);
        ll_vip_layout2 = view.findViewById(R.id.ll_vip_layout2);
        ll_vip_layout3 = view.findViewById(R.id.ll_vip_layout3);

        // Each plan row selects index 0, 1 or 2, which fixes the price, order type and description
        // used by the next order.
        ll_vip_layout1.setOnClickListener(view1 -> {
            changeVipBgView(0);
        });

        ll_vip_layout2.setOnClickListener(view12 -> {
            changeVipBgView(1);
        });

        ll_vip_layout3.setOnClickListener(view13 -> {
            changeVipBgView(2);
        });

        tv_hour = findViewById(R.id.tv_hour);
        tv_minute = findViewById(R.id.tv_minute);
        tv_second = findViewById(R.id.tv_second);
        tv_milli = findViewById(R.id.tv_milli);
        tv_vip_tip = findViewById(R.id.tv_vip_tip);
        tv_vip_title1 = findViewById(R.id.tv_vip_title1);
        tv_vip_title2 = findViewById(R.id.tv_vip_title2);
        tv_vip_title3 = findViewById(R.id.tv_vip_title3);
        tv_vip_new_price1 = findViewById(R.id.tv_vip_new_price1);
        tv_vip_new_price2 = findViewById(R.id.tv_vip_new_price2);
        tv_vip_new_price3 = findViewById(R.id.tv_vip_new_price3);
        tv_vip_old_price1 = findViewById(R.id.tv_vip_old_price1);
        tv_vip_old_price2 = findViewById(R.id.tv_vip_old_price2);
        tv_vip_old_price3 = findViewById(R.id.tv_vip_old_price3);
        tv_vip_tip1 = findViewById(R.id.tv_vip_tip1);
        tv_vip_tip2 = findViewById(R.id.tv_vip_tip2);
        tv_vip_tip3 = findViewById(R.id.tv_vip_tip3);
        // setFlags replaces the paint's flags with strike-through plus anti-aliasing, crossing out
        // the old prices.
        tv_vip_old_price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_vip_old_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_vip_old_price3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        LinearLayout rl_vip_layout = findViewById(R.id.rl_vip_layout);
        // Opens the membership rights image named in server config on a detail screen.
        rl_vip_layout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ImageDetailActivity.class);
            intent.putExtra("image", Constants.configModel.getVipRightsImage());
            intent.putExtra("title", "会员权益");
            getContext().startActivity(intent);
        });

        // 开启促销倒计时
        startTime();

        // 支付方式
        LinearLayout ll_alipay_layout = findViewById(R.id.ll_alipay_layout);
        LinearLayout ll_wechat_pay_layout = findViewById(R.id.ll_wechat_pay_layout);
        // Only records the choice in isAlipay and swaps the two backgrounds; no payment starts
        // here.
        ll_alipay_layout.setOnClickListener(v -> {
            isAlipay = true;
            ll_alipay_layout.setBackgroundResource(R.drawable.shape_pay_select);
            ll_wechat_pay_layout.setBackgroundResource(R.drawable.shape_pay_unselect);
        });
        ll_wechat_pay_layout.setOnClickListener(v -> {
            isAlipay = false;
            ll_alipay_layout.setBackgroundResource(R.drawable.shape_pay_unselect);
            ll_wechat_pay_layout.setBackgroundResource(R.drawable.shape_pay_select);
        });

        // Guarded because EventBus rejects registering the same subscriber twice; registration
        // lets onWxPayEvent receive WeChat results until onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 评论banner
        CommentModel model = new CommentModel();
        // Five fixed sample comments feed the banner; they are built here and never fetched.
        model.name = "星河小站";
        model.platformName = "抖音推文达人";
        model.avatar = "https://img.example/avatar1.jpg";
        model.content = "我几乎对比了市面上所有的推文软件，看到这个是好评最高的；使用后感觉太好用了";

        CommentModel model1 = new CommentModel();
        model1.name = "晨风";
        model1.platformName = "快手博主";
        model1.avatar = "https://img.example/avatar2.jpg";
        model1.content = "易推文真的是自己目前用的最好的一款推文软件了，也就这个是最划算最好的了，物有所值";

        CommentModel newModel = new CommentModel();
        newModel.name = "蓝鲸同学";
        newModel.platformName = "应用商店用户";
        newModel.avatar = "https://img.example/avatar3.jpg";
        newModel.content = "对于新手的话这个简直就是神器，用了这个比我以前花费的时间至少少了好几倍，为什么没有早点发现这个神器...";

        CommentModel newModel2 = new CommentModel();
        newModel2.name = "夜航船";
        newModel2.platformName = "小红书博主";
        newModel2.avatar = "https://img.example/avatar4.jpg";
        newModel2.content = "我最看中的是里面的图文推文，对于发小红薯的我简直是解放双手的神器，一键保存带水印的多图到相册太好用了";

        CommentModel newModel3 = new CommentModel();
        newModel3.name = "蓝鲸同学";
        newModel3.platformName = "自由职业者";
        newModel3.avatar = "https://img.example/avatar5.jpg";
        newModel3.content = "对于宝妈的我无意间下载了这个软件，开始了我在家工作的日子，谢谢易推文让我免费授权推文";

        final List<CommentModel> list = new ArrayList<>();
        list.add(model);
        list.add(model1);
        list.add(newModel);
        list.add(newModel2);
        list.add(newModel3);
        Banner banner = findViewById(R.id.banner);
        // The banner is set up only when the host is an AppCompatActivity, whose lifecycle its
        // observer follows; with any other host it stays empty.
        if (getContext() instanceof AppCompatActivity) {
            banner.addBannerLifecycleObserver((AppCompatActivity) getContext())
                    .setAdapter(new CommentBannerAdapter(list))
                    .setIndicator(new CircleIndicator(getContext()));
        }

        // 动态滚动
        view_animator = findViewById(R.id.view_animator);
        // Each showNext slides the current child out and the next one in with these animations.
        view_animator.setInAnimation(getContext(), R.anim.anim_in);
        view_animator.setOutAnimation(getContext(), R.anim.anim_out);
        startCountDownTimer();
    }

    /**
     * Fills titles, descriptions, new prices and struck-out old prices from the first three
     * models, then selects the third plan. Exceptions are swallowed: with only two models, get(2)
     * throws right after the first two titles and descriptions are set, so the third row, every
     * price and the selection keep their earlier values.
     */
    private void initVipView(List<VipModel> vipModels) {
        try {
            tv_vip_title1.setText(vipModels.get(0).getVipName());
            tv_vip_tip1.setText(vipModels.get(0).getVipDesc());
            tv_vip_title2.setText(vipModels.get(1).getVipName());
            tv_vip_tip2.setText(vipModels.get(1).getVipDesc());
            tv_vip_title3.setText(vipModels.get(2).getVipName());
            tv_vip_tip3.setText(vipModels.get(2).getVipDesc());

            vipPrice1 = vipModels.get(0).getVipNewPrice();
            vipPrice2 = vipModels.get(1).getVipNewPrice();
            vipPrice3 = vipModels.get(2).getVipNewPrice();
            // %s of a float prints Java's float form, so 59f shows as "￥59.0".
            tv_vip_new_price1.setText(String.format("￥%s", vipPrice1));
            tv_vip_old_price1.setText(String.format("￥%s", vipModels.get(0).getVipOldPrice()));
            tv_vip_new_price2.setText(String.format("￥%s", vipPrice2));
            tv_vip_old_price2.setText(String.format("￥%s", vipModels.get(1).getVipOldPrice()));
            tv_vip_new_price3.setText(String.format("￥%s", vipPrice3));
            tv_vip_old_price3.setText(String.format("￥%s", vipModels.get(2).getVipOldPrice()));
            // Re-selecting plan 2 after every fill keeps mPrice and mOrderType in step with the
            // newest prices, and resets any earlier tap.
            changeVipBgView(2);
        } catch (Exception e) {

        }
    }

    // 动态滚动
    private void startCountDownTimer() {
        mCountDownTimer = new CountDownTimer(FUTURE, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                view_animator.showNext();
            }

            @Override
            public void onFinish() {
                // Restarting from onFinish makes the rotation loop for as long as the view lives;
                // only the cancel in onDestroy stops it.
                mCountDownTimer.start();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * The host must call this when it is done with the view: it undoes the EventBus registration
     * from initView and stops the rotation, countdown and order-polling timers, which do not stop
     * on their own.
     */
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        cancelTime();
        cancelOrderStatusTimer();
    }

    /**
     * 微信支付
     */
    public void doWechatPay() {
        // WeChat Pay is attempted only when the WeChat package is installed; otherwise a toast is
        // shown and no order is created.
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            ProgressDialogUtils.showProgressDialog(getContext(), "正在支付，请稍后...", true);
            // The order request runs off the main thread; the progress dialog stays up until a
            // failure path or a paid poll hides it.
            new Thread(this::getWechatOrderInfo).start();
        } else {
            DeviceUtil.showCustomToast(getContext(), "请检查手机是否有安装微信！");
        }
    }

    /**
     * 服务器生成订单信息： 微信支付使用
     */
    private void getWechatOrderInfo() {
        // Builds the order from the current selection: description by vipSwitch, price and product
        // id from the last changeVipBgView call, and the user name, filled from MainActivity when
        // still empty.
        try {
            JSONObject jsonObject = new JSONObject();
            // 订单号：商户系统内部订单号，要求32个字符内
            if (TextUtils.isEmpty(mUserName)) {
                mUserName = MainActivity.userName;
            }
            // The order id is the user name, an underscore and the current millis, cut to its last
            // 32 characters. A 26-character name plus "_" and a 13-digit time gives 40 characters,
            // so the first 8 name characters are dropped and the timestamp survives whole.
            String currentTimeMillis = String.format("%s_%s", mUserName, System.currentTimeMillis());
            if (currentTimeMillis.length() > 32) {
                currentTimeMillis = currentTimeMillis.substring(currentTimeMillis.length() - 32);
            }
            try {
                jsonObject.put("orderInfo", currentTimeMillis);
                // 商品描述
                if (vipSwitch == 0) {
                    jsonObject.put("orderDesc", "易推文季度会员");
                } else if (vipSwitch == 1) {
                    jsonObject.put("orderDesc", "易推文年会员");
                } else if (vipSwitch == 2) {
                    jsonObject.put("orderDesc", "易推文永久会员");
                }
                jsonObject.put("orderPrice", mPrice);
                jsonObject.put("userName", mUserName);
                jsonObject.put("orderType", mOrderType);
                jsonObject.put("payPlatform", "android");
            } catch (JSONException ignore) {
            }
            // The reply carries the signed prepay fields, copied one by one into the SDK request.
            HttpUtils.getInstance().requestHttp(activity, "api/wxPay", jsonObject, data -> {
                try {
                    final WechatPayModel wechatPayModel = GsonUtils.fromJson(data, WechatPayModel.class);
                    final WechatPayModel.PayModel payModel = wechatPayModel.getData();
                    final IWXAPI wxAPI = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                    final PayReq payReq = new PayReq();
                    payReq.sign = payModel.getSign();
                    payReq.prepayId = payModel.getPrepayId();
                    payReq.partnerId = payModel.getPartnerId();
                    payReq.appId = payModel.getAppId();
                    payReq.packageValue = payModel.getPackageValue();
                    payReq.timeStamp = payModel.getTimeStamp();
                    payReq.nonceStr = payModel.getNonceStr();
                    payReq.extData = mPageCode;
                    wxAPI.sendReq(payReq);
                    // Polling starts as soon as the request is handed to WeChat, alongside the
                    // EventBus result.
                    pollGetOrderStatus();
                } catch (Exception e) {
                    ProgressDialogUtils.hideProgressDialog();
                    showToast("wx2:" + e);
                }
            });
        } catch (Exception e) {
            ProgressDialogUtils.hideProgressDialog();
            showToast("wx1:" + e);
        }
    }

    /**
     * 定时轮询查询是否支付成功
     */
    private void pollGetOrderStatus() {
        try {
            // Cancelling first keeps at most one polling timer per view even if several orders are
            // started.
            cancelOrderStatusTimer();
            // 是否使用新的支付方式
            if (!Constants.IS_USE_NEW_PAY_STYLE) {
                return;
            }
            mOrderStatusTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    doGetOrderStatus();
                }
            };
            // First query after two seconds, then one every two seconds on the Timer's own thread,
            // until a paid status, a failure callback or onDestroy cancels it.
            mOrderStatusTimer.schedule(timerTask, 2000, 2 * 1000);
        } catch (Exception e) {

        }
    }

    /**
     * One poll asks the server for the user record by name and device id. Only code 1 with
     * pay_status 1 counts as paid; any other reply, including one that fails to parse, leaves the
     * timer running so the next tick asks again.
     */
    private void doGetOrderStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(mUserName)) {
                mUserName = MainActivity.userName;
            }
            jsonObject.put("userName", mUserName);
            jsonObject.put("uniCode", DeviceUtil.getUniquePsuedoID(activity));
        } catch (Exception ignore) {
        }
        HttpUtils.getInstance().requestHttp(activity, "api/getUserInfo", jsonObject, data1 -> {
            try {
                ResultResponseModel<UserInfoModel> responseModel = JSON.parseObject(data1, new TypeReference<ResultResponseModel<UserInfoModel>>() {
                });
                if (activity != null) {
                    // When paid, polling stops, the dialog is hidden and the returned name, id,
                    // end time and vip type plus the local check time are stored before
                    // RefreshEvent is posted.
                    if (responseModel.code == 1 && responseModel.data.getPay_status() == 1) {
                        // 支付成功
                        MainActivity.isVip = true;
                        cancelOrderStatusTimer();
                        ProgressDialogUtils.hideProgressDialog();
                        activity.sharedPreferences.putString("userName", responseModel.data.getUser_name());
                        activity.sharedPreferences.putString("userId", String.valueOf(responseModel.data.getId()));
                        activity.sharedPreferences.putLong("vipDate", responseModel.data.getUser_end_time());
                        activity.sharedPreferences.putInt("vipType", responseModel.data.getVip_type());
                        activity.sharedPreferences.putLong("validTime", System.currentTimeMillis());
                        activity.sharedPreferences.remove("remove_userName");
                        EventBus.getDefault().post(new RefreshEvent());
                        // This local shadows the activity field and is cast straight from the
                        // context.
                        final Activity activity = (Activity) getContext();
                        // A membership ending before its begin time plus the trial length counts
                        // as a trial: with begin 1000, trial length 500 and end 1200, 1200 < 1500
                        // makes isTiYanVip true.
                        Constants.isTiYanVip = responseModel.data.getUser_end_time() < responseModel.data.getUser_begin_time() + Constants.ti_yan_time;
                        // 支付成功，关闭当前页面
                        if (activity instanceof VipActivity) {
                            activity.finish();
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        });
    }

    /**
     * Posts the toast to the UI thread because callers run on background threads; with a
     * non-Activity context nothing is shown.
     */
    private void showToast(String msg) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(() -> DeviceUtil.showCustomToast(getContext(), msg));
        }
    }

    /**
     * 支付宝支付
     */
    public void doAlipay() {
        // No installation check is made here; the order request runs on a new thread.
        ProgressDialogUtils.showProgressDialog(getContext(), "正在支付，请稍后...");
        new Thread(this::getOrderInfo).start();
    }

    /**
     * 服务器生成订单信息： 支付宝使用
     */
    private void getOrderInfo() {
        // Same order fields as the WeChat path, except that no description is sent and the id is
        // not cut to 32 characters.
        try {
            JSONObject jsonObject = new JSONObject();
            if (TextUtils.isEmpty(mUserName)) {
                mUserName = MainActivity.userName;
            }
            final String currentTimeMillis = String.format("%s_%s", mUserName, System.currentTimeMillis());
            try {
                jsonObject.put("orderInfo", currentTimeMillis);
                jsonObject.put("orderPrice", mPrice);
                jsonObject.put("userName", mUserName);
                jsonObject.put("orderType", mOrderType);
                jsonObject.put("payPlatform", "android");
            } catch (JSONException ignore) {
            }
            HttpUtils.getInstance().requestHttp(activity, "api/getOrderInfo", jsonObject, data -> {
                try {
                    ResultResponseModel<String> responseModel = JSON.parseObject(data, new TypeReference<ResultResponseModel<String>>() {
                    });
                    // The data string is the signed order info for the Alipay SDK; polling starts
                    // right after payment is launched.
                    if (responseModel.code == 1) {
                        doPay(responseModel.data);
                        pollGetOrderStatus();
                    }
                } catch (Exception e) {
                    ProgressDialogUtils.hideProgressDialog();
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * 微信支付回调
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(WxPayEvent event) {
        // Needs both the success flag and this view's page code; any other event, including a
        // successful one tagged by another VipView, hides the dialog and stops this view's
        // polling.
        if (event.isSuccess && TextUtils.equals(event.pageCode, mPageCode)) {
            doUserPayment();
        } else {
            ProgressDialogUtils.hideProgressDialog();
            cancelOrderStatusTimer();
        }
    }

    /**
     * Created with the no-argument constructor, it is bound to the looper of the thread that
     * constructs the view, so results posted from doPay's thread are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The SDK's result map is turned into JSON and back to reach the typed model; only
                // resultStatus "9000" together with a trade response code "10000" and msg
                // "Success" leads to doUserPayment.
                final String result = GsonUtils.toJson(msg.obj);
                final AlipayPayResultModel resultModel = GsonUtils.fromJson(result, AlipayPayResultModel.class);
                if (TextUtils.equals(resultModel.getResultStatus(), "9000")) {
                    final AlipayModel alipayModel = GsonUtils.fromJson(resultModel.getResult(), AlipayModel.class);
                    if (TextUtils.equals(alipayModel.getAlipay_trade_app_pay_response().getCode(), "10000") && TextUtils.equals(alipayModel.getAlipay_trade_app_pay_response().getMsg(), "Success")) {
                        doUserPayment();
                    }
                } else {
                    // Any status other than "9000", or any exception while reading the result,
                    // shows a failure toast, hides the dialog and stops polling; a "9000" whose
                    // inner response does not match does none of this and leaves the outcome to
                    // polling.
                    DeviceUtil.showCustomToast(activity, "支付失败");
                    ProgressDialogUtils.hideProgressDialog();
                    cancelOrderStatusTimer();
                }
            } catch (Exception ignore) {
                DeviceUtil.showCustomToast(activity, "支付失败");
                ProgressDialogUtils.hideProgressDialog();
                cancelOrderStatusTimer();
            }
        }
    };

    /**
     * payV2 blocks until the user finishes in the Alipay screens, so it runs on its own thread and
     * hands the result map back through mHandler; true asks the SDK to show its loading indicator.
     */
    private void doPay(String orderInfo) {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Set by the two payment-method rows in initView; starts true.
     */
    public boolean isAlipay = true;

    private void doUserPayment() {
    }

    /**
     * 开启促销倒计时
     */
    public void startTime() {
        // Targets 23:59:59 of the current day, with the milliseconds field left at its current
        // value; cancelTime first stops a restart from leaving two timers.
        try {
            cancelTime();
            final Calendar todayCalendar = Calendar.getInstance();
            todayCalendar.setTime(new Date());
            todayCalendar.set(Calendar.HOUR_OF_DAY, 23);
            todayCalendar.set(Calendar.MINUTE, 59);
            todayCalendar.set(Calendar.SECOND, 59);
            todayCalendarTime = todayCalendar.getTimeInMillis();
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.runOnUiThread(VipView.this::showTime);
                    }
                }
            };
            // Ticks every 100 ms from the start on the Timer thread and posts showTime to the UI
            // thread.
            timer.schedule(task, 0, 100);
        } catch (Exception ignore) {
        }
    }

    /**
     * Target instant in epoch millis set by startTime; 0 until then.
     */
    private long todayCalendarTime = 0;
    private Timer timer;

    /**
     * 关闭定时器
     */
    public void cancelTime() {
        // A second call finds timer null and does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 关闭订单状态查询定时器
     */
    private void cancelOrderStatusTimer() {
        // A second call finds the timer null and does nothing.
        if (mOrderStatusTimer != null) {
            mOrderStatusTimer.cancel();
            mOrderStatusTimer = null;
        }
    }

    /**
     * Splits the time left into the shown fields. For 3,723,456 ms left, the remainder within the
     * hour is 123,456, the minute is 123,456 / 60,000 = 2, the second is 3,456 / 1000 = 3 and the
     * tenths digit is 456 / 100 = 4.
     */
    private void showTime() {
        try {
            // An int holds the gap, which stays under a day, about 86,400,000 ms at most; once the
            // target passes the value is negative and the display keeps its last values.
            final int time = (int) (todayCalendarTime - System.currentTimeMillis());
            if (time < 0) return;
            final int hour = time % (60 * 60 * 1000);
            final int minute = hour / (60 * 1000);
            final int second = hour % (60 * 1000) / 1000;
            final int milli = hour % (60 * 1000) % 1000 / 100 % 10 % 10;
            tv_minute.setText(String.valueOf(minute));
            tv_second.setText(String.valueOf(second));
            tv_milli.setText(String.valueOf(milli));
        } catch (Exception ignore) {
        }
    }

    /**
     * Resets all three rows before highlighting one, so exactly one row is highlighted for type 0
     * to 2. Any other value highlights none and leaves mPrice unchanged, yet is still stored in
     * vipSwitch.
     */
    public void changeVipBgView(int type) {
        ll_vip_layout1.setBackgroundResource(R.drawable.shape_vip_normal_bg);
        ll_vip_layout2.setBackgroundResource(R.drawable.shape_vip_normal_bg);
        ll_vip_layout3.setBackgroundResource(R.drawable.shape_vip_normal_bg);
        if (type == 0) {
            ll_vip_layout1.setBackgroundResource(R.drawable.shape_vip_select_bg);
            mPrice = String.valueOf(vipPrice1);
        } else if (type == 1) {
            ll_vip_layout2.setBackgroundResource(R.drawable.shape_vip_select_bg);
            mPrice = String.valueOf(vipPrice2);
        } else if (type == 2) {
            ll_vip_layout3.setBackgroundResource(R.drawable.shape_vip_select_bg);
            mPrice = String.valueOf(vipPrice3);
        }
        vipSwitch = type;
        // The registered callback hears every price set here, including repeats.
        if (callBack != null) {
            callBack.callBack(mPrice);
        }
        // Without a model for the type, the bottom tip is hidden and mOrderType keeps its old
        // value; otherwise the product id becomes the order type and the tip shows only when
        // non-empty.
        if (vipModels == null || vipModels.size() <= type) {
            tv_vip_tip.setVisibility(GONE);
            return;
        } else {
            mOrderType = vipModels.get(type).getProductId();
            if (TextUtils.isEmpty(vipModels.get(type).getVipBottomTip())) {
                tv_vip_tip.setVisibility(GONE);
            } else {
                tv_vip_tip.setText(vipModels.get(type).getVipBottomTip());
                tv_vip_tip.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Index of the selected plan, starting at 2 to match the default selection; chooses the WeChat
     * order description.
     */
    private int vipSwitch = 2;

    /**
     * Filled from MainActivity.userName by the order and poll methods whenever it is empty.
     */
    private String mUserName;

    /**
     * Besides storing the view, loads the user name from preferences; if that throws, for example
     * when activity is null, MainActivity.userName is used instead.
     */
    public void setTv_count_down(TextView tv_count_down) {
        this.tv_count_down = tv_count_down;
        try {
            mUserName = activity.sharedPreferences.getString("userName", "");
        } catch (Exception e) {
            mUserName = MainActivity.userName;
        }
    }

    private TextView tv_count_down;

    /**
     * Reports the current price at once, so a newly attached callback sees the selection made
     * before it was set.
     */
    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
        if (callBack != null) {
            callBack.callBack(mPrice);
        }
    }

    private ICallBack callBack;
}
