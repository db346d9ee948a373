/*
 * Shows three credit packages, takes payment through WeChat or Alipay, and confirms it by polling
 * the server. Package prices and tips come from Constants.vipCreditsStr. Tapping a package updates
 * mPrice and vipSwitch and reports the price through the ICallBack. doWechatPay or doAlipay
 * fetches an order on a worker thread and hands it to the payment app, then starts a 2-second
 * Timer that asks api/getUserCredits until pay_status is 1, when it posts RefreshCreditsEvent. The
 * WeChat event and the Alipay handler stop that timer on failure, and the host must call onDestroy
 * to unregister from EventBus and cancel both timers.
 */
package com.lanmelia.autozhtoword.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipCreditsActivity;
import com.lanmelia.autozhtoword.model.AlipayModel;
import com.lanmelia.autozhtoword.model.AlipayPayResultModel;
import com.lanmelia.autozhtoword.model.RefreshCreditsEvent;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserModel;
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

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：支付view
 */
public class VipCreditsView extends FrameLayout {

    /**
     * Set only when the context is an Activity; while it is null, the success branch of
     * doGetOrderStatus does nothing.
     */
    private BaseActivity activity;
    //当前选中套餐的价格
    private String mPrice = "200.0";
    /**
     * Fallback prices, replaced by initVipView when the config string parses.
     */
    private float vipPrice1 = 30;
    private float vipPrice2 = 80;
    private float vipPrice3 = 200;
    /**
     * Holds 0 to 2 for the three cards; setOrderType turns it into orderType, so it must match the
     * package whose price is in mPrice.
     */
    private int vipSwitch = 2;//当前选中的套餐序号
    /**
     * With INTERVAL, one countdown lasts 6 s and ticks every 3 s, each tick moving the banner to
     * its next child.
     */
    private static final long FUTURE = 6000;
    private static final long INTERVAL = 3000;
    /**
     * Order-status poller; at most one exists because pollGetOrderStatus cancels the old one
     * before creating another.
     */
    private Timer mOrderStatusTimer;
    private CountDownTimer mCountDownTimer;
    private ViewAnimator view_animator;
    private String mUserName;
    private RadioButton rbAlipay;
    private ICallBack callBack;
    private TextView tv_vip_new_price1, tv_vip_new_price2, tv_vip_new_price3;
    private TextView tv_vip_tip1, tv_vip_tip2, tv_vip_tip3;
    private LinearLayout ll_vip_layout1, ll_vip_layout2, ll_vip_layout3;
    /**
     * Creation time in milliseconds, used to tell this view's WeChat payments apart from those
     * started by other instances.
     */
    private String mPageCode;

    public VipCreditsView(Context context) {
        this(context, null);
    }

    public VipCreditsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipCreditsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout, wires the three package cards, loads prices and tips, registers for
     * EventBus and starts the banner rotation; initVipView must run after the price and tip views
     * are found.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mPageCode = String.valueOf(System.currentTimeMillis());
        if (getContext() instanceof Activity) {
            activity = (BaseActivity) getContext();
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_vip_credits, this);
        ll_vip_layout1 = view.findViewById(R.id.ll_vip_layout1);
        ll_vip_layout2 = view.findViewById(R.id.ll_vip_layout2);
        ll_vip_layout3 = view.findViewById(R.id.ll_vip_layout3);

        ll_vip_layout1.setOnClickListener((v) -> changeVipBgView(0));
        ll_vip_layout2.setOnClickListener((v) -> changeVipBgView(1));
        ll_vip_layout3.setOnClickListener((v) -> changeVipBgView(2));

        rbAlipay = findViewById(R.id.rb_alipay);

        tv_vip_new_price1 = findViewById(R.id.tv_vip_new_price1);
        tv_vip_new_price2 = findViewById(R.id.tv_vip_new_price2);
        tv_vip_new_price3 = findViewById(R.id.tv_vip_new_price3);

        tv_vip_tip1 = findViewById(R.id.tv_vip_tip1);
        tv_vip_tip2 = findViewById(R.id.tv_vip_tip2);
        tv_vip_tip3 = findViewById(R.id.tv_vip_tip3);
        TextView tvTip = findViewById(R.id.tv_tip);
        tvTip.setText(Html.fromHtml(Constants.configModel.getCreditsVipTip()));

        initVipView();

        // The isRegistered check avoids the EventBus error thrown when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        view_animator = findViewById(R.id.view_animator);

        view_animator.setInAnimation(getContext(), R.anim.anim_in);
        view_animator.setOutAnimation(getContext(), R.anim.anim_out);
        startCountDownTimer();
    }

    /**
     * Each space-separated entry of Constants.vipCreditsStr is split on underscores: field 1 is
     * the price and field 3 the tip, with & turned into a line break. For example an entry
     * x_30_y_A&B gives price 30.0, shown as ￥30.0, and a tip of A, new line, B.
     */
    private void initVipView() {
        try {
            String[] split = Constants.vipCreditsStr.split(" ");

            String[] split1 = split[0].split("_");
            tv_vip_tip1.setText(split1[3].replace("&", "\n"));

            String[] split2 = split[1].split("_");
            tv_vip_tip2.setText(split2[3].replace("&", "\n"));

            String[] split3 = split[2].split("_");
            tv_vip_tip3.setText(split3[3].replace("&", "\n"));

            vipPrice1 = Float.parseFloat(split1[1]);
            vipPrice2 = Float.parseFloat(split2[1]);
            vipPrice3 = Float.parseFloat(split3[1]);
            tv_vip_new_price1.setText(String.format("￥%s", vipPrice1));
            tv_vip_new_price2.setText(String.format("￥%s", vipPrice2));
            tv_vip_new_price3.setText(String.format("￥%s", vipPrice3));

            // Reached only when all three entries parse; any exception skips the rest, so no card
            // is highlighted while mPrice and vipSwitch keep their defaults, and tips may be
            // partly set.
            changeVipBgView(2);
        } catch (Exception ignored) {
        }
    }

    private void startCountDownTimer() {
        mCountDownTimer = new CountDownTimer(FUTURE, INTERVAL) {
            @Override
            public void onTick(long l) {
                //切换
                view_animator.showNext();
            }

            @Override
            public void onFinish() {
                // Restarting from onFinish makes the rotation endless until onDestroy cancels the
                // timer.
                mCountDownTimer.start();
            }
        };
        mCountDownTimer.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(WxPayEvent event) {
        // A failed result, or one tagged with another page code, hides the dialog and stops
        // polling; a successful matching result leaves the poller running to confirm the credit.
        if (!event.isSuccess || !TextUtils.equals(event.pageCode, mPageCode)) {
            ProgressDialogUtils.hideProgressDialog();
            cancelOrderStatusTimer();
        }
    }

    /**
     * Must be called by the host when it goes away; without it EventBus keeps a reference to this
     * view and both timers keep running.
     */
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        cancelOrderStatusTimer();
    }

    public void doWechatPay() {
        // Without the WeChat app only a toast is shown and no order is requested.
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            ProgressDialogUtils.showProgressDialog(getContext(), "正在支付，请稍后...", true);
            // The order request runs off the UI thread; the dialog stays up until the poller, the
            // WeChat event or an error hides it.
            new Thread(this::getWechatOrderInfoForCredits).start();
        } else {
            DeviceUtil.showCustomToast(getContext(), "请检查手机是否有安装微信！");
        }
    }

    private void getWechatOrderInfoForCredits() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (TextUtils.isEmpty(mUserName)) {
                mUserName = MainActivity.userName;
            }
            // Order numbers are user name, underscore and millisecond time, cut to the last 32
            // characters: a 25-character name gives 25+1+13 = 39 characters, so the first 7 are
            // dropped, while a name of 18 or fewer fits unchanged.
            String outTradeNo = String.format("%s_%s", mUserName, System.currentTimeMillis());
            if (outTradeNo.length() > 32) {
                outTradeNo = outTradeNo.substring(outTradeNo.length() - 32);
            }
            try {
                jsonObject.put("orderInfo", outTradeNo);
                jsonObject.put("orderPrice", mPrice);
                jsonObject.put("userName", mUserName);
                jsonObject.put("payPlatform", "android");

                setOrderType(jsonObject);
            } catch (JSONException e) {
            }

            HttpUtils.getInstance().requestHttp(activity, "api/getWechatOrderInfoForCredits", jsonObject, (result) -> {
                try {
                    WechatPayModel model = GsonUtils.fromJson(result, WechatPayModel.class);
                    WechatPayModel.PayModel payModel = model.getData();

                    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                    PayReq req = new PayReq();
                    req.appId = payModel.getAppId();
                    // extData carries mPageCode so that onWxPayEvent can compare it with the
                    // event's pageCode.
                    req.extData = mPageCode;
                    req.partnerId = payModel.getPartnerId();
                    req.prepayId = payModel.getPrepayId();
                    req.nonceStr = payModel.getNonceStr();
                    req.timeStamp = payModel.getTimeStamp();
                    req.packageValue = payModel.getPackageValue();
                    req.sign = payModel.getSign();
                    api.sendReq(req);

                    // Polling starts right after the request goes to WeChat; the server's
                    // pay_status, not the app's return, confirms success.
                    pollGetOrderStatus();
                } catch (Exception e) {
                    // A parse error or a missing data object ends here with the dialog hidden and
                    // the exception shown in a wx2 toast.
                    ProgressDialogUtils.hideProgressDialog();
                    showToast("wx2:" + e);
                }
            });
        } catch (Exception e) {
            ProgressDialogUtils.hideProgressDialog();
            showToast("wx1:" + e);
        }
    }

    //轮询获取订单状态
    private void pollGetOrderStatus() {
        try {
            // Cancelling first keeps only one poller alive even when payment is retried.
            cancelOrderStatusTimer();
            mOrderStatusTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    doGetOrderStatus();
                }
            };
            // First check after 2 s, then every 2 s on the Timer's own thread, until something
            // cancels it.
            mOrderStatusTimer.schedule(task, 2 * 1000, 2 * 1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for the user's credit state by name and device id; success needs response code 1 and
     * pay_status 1, after which polling stops and credit views refresh. A parse error is ignored
     * and the next tick tries again.
     */
    private void doGetOrderStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(mUserName)) {
                mUserName = MainActivity.userName;
            }
            jsonObject.put("userName", mUserName);
            jsonObject.put("uniCode", DeviceUtil.getUniquePsuedoID(activity));
        } catch (Exception e) {
        }

        String path = "api/getUserCredits";
        HttpUtils.getInstance().requestHttp(activity, path, jsonObject, (result) -> {
            try {
                ResultResponseModel<UserModel> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<UserModel>>() {
                });
                if (activity != null && responseModel.code == 1) {
                    UserModel data = responseModel.data;
                    if (data.pay_status == 1) {
                        cancelOrderStatusTimer();
                        ProgressDialogUtils.hideProgressDialog();
                        EventBus.getDefault().post(new RefreshCreditsEvent());
                        // Only when the host is VipCreditsActivity is the screen closed; elsewhere
                        // the view stays.
                        Activity act = (Activity) getContext();
                        if (act instanceof VipCreditsActivity) {
                            act.finish();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    private void showToast(String tipStr) {
        // Posts to the UI thread because the order methods call it from a worker thread.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(() -> DeviceUtil.showCustomToast(getContext(), tipStr));
        }
    }

    //支付宝支付结果处理
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // msg.obj is the Map returned by PayTask.payV2, round-tripped through JSON to read
            // resultStatus. Any status other than 9000, or any parse error, shows a failure toast
            // and stops polling; otherwise nothing is done here and the poller decides the
            // outcome.
            try {
                String objStr = GsonUtils.toJson(msg.obj);
                AlipayPayResultModel payResult = GsonUtils.fromJson(objStr, AlipayPayResultModel.class);
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    String result = payResult.getResult();
                    AlipayModel alipayModel = GsonUtils.fromJson(result, AlipayModel.class);
                    String code = alipayModel.getAlipay_trade_app_pay_response().getCode();
                    if (TextUtils.equals(code, "10000")) {
                        String msg1 = alipayModel.getAlipay_trade_app_pay_response().getMsg();
                        if (TextUtils.equals(msg1, "Success")) {
                            // 支付成功，结果由订单状态轮询确认
                        }
                    }
                } else {
                    DeviceUtil.showCustomToast(activity, "支付失败");
                    ProgressDialogUtils.hideProgressDialog();
                    cancelOrderStatusTimer();
                }
            } catch (Exception e) {
                DeviceUtil.showCustomToast(activity, "支付失败");
                ProgressDialogUtils.hideProgressDialog();
                cancelOrderStatusTimer();
            }
        }
    };

    public void doAlipay() {
        // Unlike the WeChat path, no installed-app check is made before the order request.
        ProgressDialogUtils.showProgressDialog(getContext(), "正在支付，请稍后...");
        new Thread(this::getAlipayOrderInfoForCredits).start();
    }

    private void getAlipayOrderInfoForCredits() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (TextUtils.isEmpty(mUserName)) {
                mUserName = MainActivity.userName;
            }
            String outTradeNo = String.format("%s_%s", mUserName, System.currentTimeMillis());

            try {
                jsonObject.put("orderInfo", outTradeNo);
                jsonObject.put("orderPrice", mPrice);
                jsonObject.put("userName", mUserName);
                jsonObject.put("payPlatform", "android");
                setOrderType(jsonObject);
            } catch (JSONException e) {
            }

            String path = "api/getAlipayOrderInfoForCredits";
            HttpUtils.getInstance().requestHttp(activity, path, jsonObject, (result) -> {
                try {
                    ResultResponseModel<String> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                    });
                    // Only code 1 passes the returned order string to doPay and starts polling.
                    if (responseModel.code == 1) {
                        doPay(responseModel.data);
                        pollGetOrderStatus();
                    }
                } catch (Exception e) {
                    ProgressDialogUtils.hideProgressDialog();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Maps package 0, 1 or 2 to its order type; any other vipSwitch leaves orderType out of the
     * request.
     */
    private void setOrderType(JSONObject jsonObject) {
        try {
            if (vipSwitch == 0) {
                jsonObject.put("orderType", "yituiwen_order_type_1");
            } else if (vipSwitch == 1) {
                jsonObject.put("orderType", "yituiwen_order_type_2");
            } else if (vipSwitch == 2) {
                jsonObject.put("orderType", "yituiwen_order_type_3");
            }
        } catch (Exception ignored) {
        }
    }

    private void doPay(String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread and its result map
        // goes back through mHandler.
        Runnable payRunnable = () -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            Message msg = new Message();
            msg.obj = result;
            mHandler.sendMessage(msg);
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Does nothing when no poller is running, so every failure path can call it.
     */
    private void cancelOrderStatusTimer() {
        if (mOrderStatusTimer != null) {
            mOrderStatusTimer.cancel();
            mOrderStatusTimer = null;
        }
    }

    /**
     * Resets all three cards, then highlights the chosen one and copies its price to mPrice.
     * vipSwitch takes selectCode even outside 0 to 2, in which case no card is highlighted and
     * mPrice keeps its old value.
     */
    public void changeVipBgView(int selectCode) {
        ll_vip_layout1.setBackgroundResource(R.drawable.shape_vip_normal_bg);
        ll_vip_layout2.setBackgroundResource(R.drawable.shape_vip_normal_bg);
        ll_vip_layout3.setBackgroundResource(R.drawable.shape_vip_normal_bg);
        if (selectCode == 0) {
            ll_vip_layout1.setBackgroundResource(R.drawable.shape_vip_select_bg);
            mPrice = String.valueOf(vipPrice1);
        } else if (selectCode == 1) {
            ll_vip_layout2.setBackgroundResource(R.drawable.shape_vip_select_bg);
            mPrice = String.valueOf(vipPrice2);
        } else if (selectCode == 2) {
            ll_vip_layout3.setBackgroundResource(R.drawable.shape_vip_select_bg);
            mPrice = String.valueOf(vipPrice3);
        }

        vipSwitch = selectCode;

        if (callBack != null)
            callBack.callBack(mPrice);
    }

    /**
     * Pushes the current price at once, so a listener set after construction still sees the
     * selection made during initVipView.
     */
    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
        if (this.callBack != null) {
            this.callBack.callBack(mPrice);
        }
    }

    /**
     * Returns false when the layout has no Alipay radio button.
     */
    public boolean isAlipay() {
        if (rbAlipay != null) {
            return rbAlipay.isChecked();
        }
        return false;
    }
}
