/*
 * Drives the app's login screen: it offers WeChat app login, plus QQ login, WeChat QR-scan login
 * and username login from a bottom dialog, and sends the resulting code or id to the server. The
 * agreement checkbox gates every route except username login; if it is unchecked, a confirm dialog
 * checks it and then continues. Every route that reaches wechatLoginRegister ends in one request
 * to api/wechatLoginRegister. On success that request stores user fields in sharedPreferences and
 * opens MainActivity. The isLoading flag and the currentScanDialog field are shared by the
 * asynchronous callbacks, so only one register request runs at a time and the scan dialog can be
 * updated or closed from the QR callbacks.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.OtherLoginBottomDialogFragment;
import com.lanmelia.autozhtoword.fragment.WechatScanLoginDialogFragment;
import com.lanmelia.autozhtoword.model.QQLoginModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserModel;
import com.lanmelia.autozhtoword.model.WxLoginEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.NolineUrlSpanUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.util.WxQUtils;
import com.lanmelia.autozhtoword.view.dialog.UserAggrementDialog;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    /**
     * WeChat API handle used by doWxLogin; it is assigned in initView, so initView must run before
     * any WeChat login.
     */
    private IWXAPI iwxapi;
    /**
     * LOGIN_TYPE is sent to the server as loginType in every register request. Both fields are
     * public, static and mutable, so any class can change the value for later logins.
     */
    public static int LOGIN_TYPE = 50000, LOGIN_CHANNEL = 50000;
    /**
     * Set while a register request is in flight. wechatLoginRegister returns early while it is
     * true, so a second code arriving from a repeated callback cannot start a second request.
     */
    private boolean isLoading;


    /**
     * QQ SDK instance. doQQLogin, initOpenidAndToken and getQQUserInfo all read its token and
     * openid, so the token must be set on it before the user-info calls.
     */
    private Tencent mTencent;
    /**
     * HTML shown next to the checkbox, with one link per document. The link text inside 《》 becomes
     * the WebViewActivity title after the brackets are stripped in initView.
     */
    public static final String userAgreement = "我已阅读并同意<a href=" + UserAggrementDialog.privacyPolicyUrl + ">《隐私政策》</a>和<a href=" + UserAggrementDialog.userAgreementUrl + ">《用户协议》</a>";
    public static final String userVipAgreement = "我已阅读并同意<a href=" + UserAggrementDialog.privacyPolicyUrl + ">《隐私政策》</a>和<a href=" + UserAggrementDialog.userVipAgreementUrl + ">《会员服务协议》</a>";
    /**
     * The scan dialog that is open now, or null. The QR callbacks and the dialog's own listener
     * both null it after dismissing, so late callbacks from WxQUtils see null and do nothing.
     */
    private WechatScanLoginDialogFragment currentScanDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean isNeedRegister() {
        // onWxLoginEvent is an EventBus subscriber, so the WeChat app-login result only arrives
        // while this activity is registered on EventBus.
        return true;
    }

    @Override
    protected void initView() {
        // The OAID comes back asynchronously and is stored under "user_oaid"; the login flow below
        // does not wait for it.
        UMConfigure.getOaid(LoginActivity.this, oaid -> sharedPreferences.putString("user_oaid", oaid));
        LinearLayout ll_wechat_content_layout = findViewById(R.id.ll_wechat_content_layout);
        HtmlTextView iv_user_agreement = findViewById(R.id.iv_user_agreement);
        CheckBox cb_user_agreement = findViewById(R.id.cb_user_agreement);
        TextView tv_other_login_bottom = findViewById(R.id.tv_other_login_bottom);
        iv_user_agreement.setHtml(userAgreement);
        DeviceUtil.setTextFont(LoginActivity.this, (TextView) findViewById(R.id.tv_tip), 2);
        // Tapping the agreement text toggles the box, so the text works as the checkbox label.
        // Link taps are handled separately by the span callback below.
        iv_user_agreement.setOnClickListener(v -> cb_user_agreement.setChecked(!cb_user_agreement.isChecked()));
        NolineUrlSpanUtils.noUnderline(iv_user_agreement, (url, title) -> {
            Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            // Removes the book-title brackets, so the link text 《隐私政策》 opens WebViewActivity
            // titled 隐私政策.
            intent.putExtra("title", title.replaceAll("《", "").replaceAll("》", ""));
            startActivity(intent);
        });
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.lanmelia.autozhtoword.fileprovider");
        // If the agreement is unchecked, the confirm dialog's callback ticks the box first and
        // then logs in. A later tap then skips the dialog.
        ll_wechat_content_layout.setOnClickListener(v -> {
            if (!cb_user_agreement.isChecked()) {
                WordHelper.showVipSureDialog(LoginActivity.this, unused -> {
                    cb_user_agreement.setChecked(true);
                    doWxLogin();
                });
            } else {
                doWxLogin();
            }
        });
        
        // QQ, QR-scan and username login are only reachable through this bottom dialog.
        tv_other_login_bottom.setOnClickListener(v -> {
            showOtherLoginBottomDialog();
        });

        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    }

    /**
     * @description 登录微信
     */
    private void doWxLogin() {
        // The WeChat result does not come back here. It arrives later as a WxLoginEvent handled by
        // onWxLoginEvent, which then calls wechatLoginRegister.
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wx_login_status";
            iwxapi.sendReq(req);
        } else {
            DeviceUtil.showCustomToast(this, "请检查手机是否有安装微信！");
        }
    }

    /**
     * @description 登录QQ
     */
    private void doQQLogin() {
        // The progress view shown here is hidden on every QQ error or cancel path. On success it
        // stays up until the register request started later finishes.
        if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
            progress_layout.setVisibility(View.VISIBLE);
            mTencent.loginWithOEM(this, "all", loginListener, false, "10000144", "10000144", "xxxx");
        } else {
            DeviceUtil.showCustomToast(this, "请检查手机是否有安装QQ！");
        }
    }

    /**
     * Receives the QQ authorization result, both directly from the SDK and through
     * onActivityResult. onComplete hands the JSON to initOpenidAndToken; error and cancel hide the
     * progress view.
     */
    IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            initOpenidAndToken((JSONObject) o);
        }

        @Override
        public void onError(UiError uiError) {
            DeviceUtil.showCustomToast(LoginActivity.this, "QQ登录失败");
            progress_layout.setVisibility(View.GONE);
        }

        @Override
        public void onCancel() {
            DeviceUtil.showCustomToast(LoginActivity.this, "QQ登录取消");
            progress_layout.setVisibility(View.GONE);
        }

        @Override
        public void onWarning(int i) {

        }
    };


    /**
     * @description 获取用户openid和token
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws when a key is missing, which lands in the catch and hides the progress
        // view; the same happens when any of the three values is empty.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                // Token and openid must be stored on mTencent before getQQUserInfo, because
                // UserInfo and UnionInfo are built from mTencent.getQQToken().
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                getQQUserInfo();
            } else {
                progress_layout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            progress_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Two chained requests: the QQ profile first, whose nickname and avatar are saved, then the
     * union id, which becomes the server login key.
     */
    private void getQQUserInfo() {
        DefaultUiListener listener = new DefaultUiListener() {
            @Override
            public void onError(UiError uiError) {
                DeviceUtil.showCustomToast(LoginActivity.this, "QQ登录失败");
                progress_layout.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(final Object arg0) {
                try {
                    QQLoginModel qqLoginModel = GsonUtils.fromJson(arg0.toString(), QQLoginModel.class);
                    qqLoginModel.setOpenId(mTencent.getOpenId());
                    // The profile is saved here because the register call passes true for
                    // isUserNameLogin, and that makes its success handler skip writing
                    // wx_user_name and wx_header_image.
                    saveSharedPreferences("wx_user_name", "", qqLoginModel.getNickname());
                    saveSharedPreferences("wx_header_image", "", qqLoginModel.getFigureurl_qq());
                    UnionInfo unionInfo = new UnionInfo(LoginActivity.this, mTencent.getQQToken());
                    unionInfo.getUnionId(new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            QQLoginModel qqLoginModel = GsonUtils.fromJson(o.toString(), QQLoginModel.class);
                            // On success the unionid is the identifier sent to the server; on
                            // error the openid is sent instead, so the server may get either kind
                            // of id for the same account.
                            wechatLoginRegister(qqLoginModel.getUnionid(), true);
                            UMEventHelper.INSTANCE.onEventObject(LoginActivity.this, "login_qq");
                        }

                        @Override
                        public void onError(UiError uiError) {
                            wechatLoginRegister(mTencent.getOpenId(), true);
                            UMEventHelper.INSTANCE.onEventObject(LoginActivity.this, "login_qq");
                        }

                        @Override
                        public void onCancel() {
                            DeviceUtil.showCustomToast(LoginActivity.this, "QQ登录取消");
                            progress_layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onWarning(int i) {

                        }
                    });
                } catch (Exception e) {
                    DeviceUtil.showCustomToast(LoginActivity.this, "QQ登录失败");
                    progress_layout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancel() {
                DeviceUtil.showCustomToast(LoginActivity.this, "QQ登录取消");
                progress_layout.setVisibility(View.GONE);
            }
        };
        // Starts the first request; everything after it runs in the listener callbacks defined
        // above.
        UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
        mInfo.getUserInfo(listener);
    }

    /**
     * @description 获取微信二维码
     */
    private void doWxQrScanLogin() {
        // Every callback returns early once the activity is destroyed, and checks
        // currentScanDialog for null, because WxQUtils may call back after the dialog was closed.
        new WxQUtils().create(LoginActivity.this, new WxQUtils.OnMListener() {
            @Override
            public void onQSuccess(Bitmap bitmap) {
                if (isDestroyed()) {
                    return;
                }
                if (currentScanDialog != null) {
                    currentScanDialog.updateQRCode(bitmap);
                }
            }
            
            @Override
            public void onQrcodeScanned() {
                if (isDestroyed()) {
                    return;
                }
                if (currentScanDialog != null) {
                    currentScanDialog.onQrcodeScanned();
                }
            }
            
            @Override
            public void onWxCodeSuccess(String wxCode) {
                if (isDestroyed()) {
                    return;
                }
                // An empty code is treated as the user cancelling the scan: the dialog is closed
                // and a cancel toast is shown instead of registering.
                if (TextUtils.isEmpty(wxCode)) {
                    try {
                        if (currentScanDialog != null) {
                            // dismiss() fails once the fragment state is saved, for example when
                            // the activity is in the background. The code then falls back to
                            // dismissAllowingStateLoss; the same check repeats in onError and in
                            // the dialog listener.
                            if (currentScanDialog.isAdded() && !currentScanDialog.isStateSaved()) {
                                currentScanDialog.dismiss();
                            } else {
                                currentScanDialog.dismissAllowingStateLoss();
                            }
                            currentScanDialog = null;
                        }
                    } catch (Exception ignored) {
                    }
                    DeviceUtil.showCustomToast(LoginActivity.this, "微信扫码登录取消");
                } else {
                    // A QR-scan code goes through the same register path as app login, with
                    // isUserNameLogin false, so the server's WeChat nickname and avatar are saved.
                    wechatLoginRegister(wxCode, false);
                    UMEventHelper.INSTANCE.onEventObject(LoginActivity.this, "login_wechat");
                }
            }

            @Override
            public void onError(String msg) {
                if (isDestroyed()) {
                    return;
                }
                try {
                    if (currentScanDialog != null) {
                        if (currentScanDialog.isAdded() && !currentScanDialog.isStateSaved()) {
                            currentScanDialog.dismiss();
                        } else {
                            currentScanDialog.dismissAllowingStateLoss();
                        }
                        currentScanDialog = null;
                    }
                } catch (Exception ignored) {
                }
                DeviceUtil.showCustomToast(LoginActivity.this, "微信扫码登录失败");
            }
        });
    }

    /**
     * @description 向服务器登录注册
     */
    private void wechatLoginRegister(String wxCode, boolean isUserNameLogin) {
        // Guard for the isLoading flag. It is cleared in both onSuccess and onFailure, so after
        // any response a new attempt can run.
        if (isLoading) return;
        isLoading = true;
        // Fields the put calls could not set are just left out, because the exception is swallowed
        // and the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            String uniCode = DeviceUtil.getUniquePsuedoID(LoginActivity.this);
            jsonObject.put("isUserNameLogin", isUserNameLogin);
            jsonObject.put("loginType", LOGIN_TYPE);
            jsonObject.put("uniCode", uniCode);
            jsonObject.put("wxCode", wxCode);
            jsonObject.put("versionCode", DeviceUtil.getVersionCode(LoginActivity.this));
        } catch (Exception ignored) {
        }
        // progress_layout is passed to HttpUtils, and onSuccess hides it after handling the
        // response.
        HttpUtils.getInstance().requestHttp(this, progress_layout, "api/wechatLoginRegister", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String string) {
                isLoading = false;
                try {
                    // The TypeReference keeps the generic type, so data is parsed as a UserModel
                    // instead of a plain JSON map.
                    ResultResponseModel<UserModel> resultResponseModel = JSON.parseObject(string,new TypeReference<ResultResponseModel<UserModel>>() {});
                    if (resultResponseModel.code == 1) {
                        // 登录成功
                        sharedPreferences.putString("userName", resultResponseModel.data.userName);
                        sharedPreferences.putString("userId", resultResponseModel.data.userId);
                        sharedPreferences.putLong("vipDate", resultResponseModel.data.vipDate);
                        sharedPreferences.putInt("vipType", resultResponseModel.data.vipType);
                        // validTime records when this login succeeded, in milliseconds since the
                        // epoch.
                        sharedPreferences.putLong("validTime", System.currentTimeMillis());
                        // jumpToHomeActivity finishes this activity, but the WeChat profile writes
                        // below still run in the same call.
                        jumpToHomeActivity(resultResponseModel.data.userName);
                        // Only WeChat logins (isUserNameLogin false) take the nickname and avatar
                        // from the server. QQ logins already saved theirs from the QQ profile.
                        if (!isUserNameLogin) {
                            saveSharedPreferences("wx_user_name", "", resultResponseModel.data.wx_nickname);
                            saveSharedPreferences("wx_header_image", "", resultResponseModel.data.wx_avatar);
                        }
                    } else {
                        if (!TextUtils.isEmpty(resultResponseModel.msg)) {
                            DeviceUtil.showCustomToast(LoginActivity.this, resultResponseModel.msg);
                            if (resultResponseModel.msg.contains("登录设备超上限")) {
                                DeviceUtil.showCustomToast(LoginActivity.this, resultResponseModel.msg);
                            }
                        } else {
                            DeviceUtil.showCustomToast(LoginActivity.this, "LoginActivity 非云登录2");
                        }
                    }
                } catch (Exception e) {
                }
                // Runs after both outcomes and after a parse exception, so the progress view is
                // always hidden once a response arrives.
                progress_layout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Exception e) {
                isLoading = false;
                jumpToHomeActivity(String.valueOf(System.currentTimeMillis()));
            }
        });
    }

    /**
     * @description 跳转主页面
     */
    private void jumpToHomeActivity(String userName) {
        // Writes userName again and passes it as an intent extra, so MainActivity can read it from
        // either place.
        sharedPreferences.putString("userName", userName);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("userName", userName);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WxLoginEvent wxLoginEvent) {
        // A result counts as success only when isSuccess is set and the code is non-empty.
        // Anything else, including a null event, shows the failure toast.
        if (wxLoginEvent != null && wxLoginEvent.isSuccess && !TextUtils.isEmpty(wxLoginEvent.code)) {
            wechatLoginRegister(wxLoginEvent.code, false);
            UMEventHelper.INSTANCE.onEventObject(LoginActivity.this, "login_wechat");
        } else {
            progress_layout.setVisibility(View.GONE);
            DeviceUtil.showCustomToast(LoginActivity.this, "微信登录失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for these two request codes go to the QQ SDK, which then calls
        // loginListener. All codes still reach super.
        if (requestCode == 10102 || requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole process is ended 50 ms later instead of only
        // closing the activity.
        new Handler().postDelayed(() -> System.exit(0), 50);
    }

    /**
     * 显示微信扫码登录弹窗
     */
    private void showWechatScanLoginDialog() {
        // The dialog is created and stored before doWxQrScanLogin starts, so the first QR bitmap
        // callback finds currentScanDialog set.
        currentScanDialog = WechatScanLoginDialogFragment.newInstance();
        currentScanDialog.setOnScanLoginListener(new WechatScanLoginDialogFragment.OnScanLoginListener() {
            @Override
            public void onScanLoginSuccess() {
                try {
                    if (currentScanDialog != null) {
                        if (currentScanDialog.isAdded() && !currentScanDialog.isStateSaved()) {
                            currentScanDialog.dismiss();
                        } else {
                            currentScanDialog.dismissAllowingStateLoss();
                        }
                        currentScanDialog = null;
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onScanLoginCancel() {
                try {
                    if (currentScanDialog != null) {
                        if (currentScanDialog.isAdded() && !currentScanDialog.isStateSaved()) {
                            currentScanDialog.dismiss();
                        } else {
                            currentScanDialog.dismissAllowingStateLoss();
                        }
                        currentScanDialog = null;
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Shown before the QR request starts; the QR bitmap is pushed into it later through
        // updateQRCode.
        currentScanDialog.show(getSupportFragmentManager(), "WechatScanLoginDialog");
        doWxQrScanLogin();
    }
    
    /**
     * 显示其他登录方式底部弹窗
     */
    private void showOtherLoginBottomDialog() {
        // A new dialog is made on every tap. Its listener finds the checkbox by id again, so the
        // same agreement gate applies to QQ and QR-scan login.
        OtherLoginBottomDialogFragment dialog = OtherLoginBottomDialogFragment.newInstance();
        
        // 设置点击监听器
        dialog.setOnLoginMethodSelectedListener(new OtherLoginBottomDialogFragment.OnLoginMethodSelectedListener() {
            @Override
            public void onQQLoginSelected() {
                CheckBox cb_user_agreement = findViewById(R.id.cb_user_agreement);
                if (!cb_user_agreement.isChecked()) {
                    WordHelper.showVipSureDialog(LoginActivity.this, unused -> {
                        cb_user_agreement.setChecked(true);
                        doQQLogin();
                    });
                } else {
                    doQQLogin();
                }
            }
            
            @Override
            public void onWechatScanLoginSelected() {
                CheckBox cb_user_agreement = findViewById(R.id.cb_user_agreement);
                if (!cb_user_agreement.isChecked()) {
                    WordHelper.showVipSureDialog(LoginActivity.this, unused -> {
                        cb_user_agreement.setChecked(true);
                        showWechatScanLoginDialog();
                    });
                } else {
                    showWechatScanLoginDialog();
                }
            }
            
            @Override
            public void onUsernameLoginSelected() {
                // 跳转到用户名密码登录页面
                Intent intent = new Intent(LoginActivity.this, UsernameLoginActivity.class);
                // Username login skips the agreement check and does not finish this activity, so
                // Back from that screen returns here.
                startActivity(intent);
            }
        });
        
        // 显示弹窗
        dialog.show(getSupportFragmentManager(), "OtherLoginBottomDialog");
    }
}
