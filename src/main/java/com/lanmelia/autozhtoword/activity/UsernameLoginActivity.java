/*
 * Runs a user-name login screen: it checks the typed name and the agreement checkbox, then posts a
 * login request and, on success, saves the returned profile to sharedPreferences and opens
 * MainActivity. Submitting goes through a length check, then an optional agreement dialog, then
 * wechatLoginRegister, which the isLoading flag keeps to one request at a time. The agreement text
 * is HTML whose link clicks open WebViewActivity, and a tap anywhere else on it toggles the
 * checkbox. The static block builds a join point that hideKeyboard uses to fetch the input method
 * service through getSystemServiceAdvice.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserModel;
import com.lanmelia.autozhtoword.util.AspectjUtil;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.NolineUrlSpanUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.dialog.UserAggrementDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * 用户名登录页面
 *
 */
public class UsernameLoginActivity extends BaseActivity {
    /**
     * Read when the form is submitted, and its window token tells hideKeyboard which keyboard to
     * close.
     */
    private EditText et_user_name;
    private CheckBox cb_user_agreement;
    /**
     * Set when a request starts and cleared in both callbacks, so repeated taps while a request is
     * pending send nothing.
     */
    private boolean isLoading;

    /**
     * The two anchor hrefs come from UserAggrementDialog constants, and HtmlTextView renders them
     * as links whose text becomes the WebViewActivity title.
     */
    public static final String userAgreement = "我已阅读并同意<a href="+ UserAggrementDialog.privacyPolicyUrl +">《隐私政策》</a>和<a href="+ UserAggrementDialog.userAgreementUrl +">《用户协议》</a>";

    static {
        // Runs once when the class loads, so hideKeyboardJoinPoint is ready before any instance
        // calls hideKeyboard.
        ajc$preClinit();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_username_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide-up entry is undone by slide_down_out in both onBackPressed and
        // jumpToHomeActivity.
        overridePendingTransition(R.anim.slide_up_in, R.anim.keep_still);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isNeedRegister() {
        return false;
    }

    @Override
    protected void initView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        et_user_name = findViewById(R.id.et_user_name);
        cb_user_agreement = findViewById(R.id.cb_user_agreement);
        HtmlTextView iv_user_agreement = findViewById(R.id.iv_user_agreement);
        LinearLayout ll_username_layout = findViewById(R.id.ll_username_layout);
        iv_user_agreement.setHtml(userAgreement);

        iv_back.setOnClickListener(view -> {
            onBackPressed();
        });
        // The keyboard is hidden before validation so a toast is not covered by it.
        ll_username_layout.setOnClickListener(view -> {
            hideKeyboard();
            String userName = et_user_name.getText().toString().trim();
            // The trimmed name must be 6 to 13 characters inclusive: "  abc12 " trims to 5 and is
            // rejected, while "abcdef" passes.
            if (userName.length()<6 || userName.length()>13){
                DeviceUtil.showCustomToast(this, "请输入正确的用户名");
                return;
            }
            if (!cb_user_agreement.isChecked()){
                // If the box is unticked, the dialog's confirm callback ticks it and goes on with
                // the same name that was already checked.
                WordHelper.showVipSureDialog(this, o -> {
                    cb_user_agreement.setChecked(true);
                    wechatLoginRegister(userName);
                });
            }else {
                wechatLoginRegister(userName);
            }
        });

        iv_user_agreement.setOnClickListener(view -> {
            // A tap on the text outside a link flips the checkbox.
            cb_user_agreement.setChecked(!cb_user_agreement.isChecked());
        });
        // The brackets are stripped from the link text, so "《隐私政策》" opens the page titled "隐私政策".
        NolineUrlSpanUtils.noUnderline(iv_user_agreement, (url, title) -> {
            Intent intent = new Intent(UsernameLoginActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            // 去掉书名号
            intent.putExtra("title", title
                    .replaceAll("《","")
                    .replaceAll("》",""));
            startActivity(intent);
        });

    }

    /**
     * Builds the JSON body, posts it, and handles the reply; a call made while another is pending
     * returns at once.
     */
    private void wechatLoginRegister(String userName){
        if (isLoading){
            return;
        }
        isLoading = true;
        JSONObject jsonObject = new JSONObject();
        try {
            String uniquePsuedoID = DeviceUtil.getUniquePsuedoID(this);
            // The user name travels in the wxCode field, with isUserNameLogin marking this kind of
            // login to the server.
            jsonObject.put("isUserNameLogin", true);
            jsonObject.put("loginType", LoginActivity.LOGIN_TYPE);
            jsonObject.put("uniCode",uniquePsuedoID);
            jsonObject.put("wxCode",userName);
            jsonObject.put("versionCode", DeviceUtil.getVersionCode(this));
            UMEventHelper.INSTANCE.onEventObject(this, "login_username");
        } catch (Exception e) {

        }
        // progress_layout goes to the request, and each callback hides it again when it finishes.
        HttpUtils.getInstance().requestHttp(this, progress_layout, "api/wechatLoginRegister", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String response) {
                // Cleared before parsing, so a reply that fails to parse still allows another try.
                isLoading = false;
                try {
                    ResultResponseModel<UserModel> resultResponseModel = JSON.parseObject(response, new TypeReference<ResultResponseModel<UserModel>>() {
                    });
                    // Only code 1 counts as success, and validTime records the local time of this
                    // login in milliseconds.
                    if ( resultResponseModel.code == 1){
                        sharedPreferences.putString("userName", resultResponseModel.data.userName);
                        sharedPreferences.putString("userId", resultResponseModel.data.userId);
                        sharedPreferences.putLong("vipDate", resultResponseModel.data.vipDate);
                        sharedPreferences.putInt("vipType", resultResponseModel.data.vipType);
                        sharedPreferences.putLong("validTime", System.currentTimeMillis());
                        jumpToHomeActivity(resultResponseModel.data.userName);

                    }else {
                        // The server's msg is shown if there is one, otherwise a generic failure
                        // text.
                        if (!TextUtils.isEmpty(resultResponseModel.msg)) {
                            DeviceUtil.showCustomToast(UsernameLoginActivity.this, resultResponseModel.msg);
                        }else {
                            DeviceUtil.showCustomToast(UsernameLoginActivity.this, "登录失败");
                        }
                    }
                }catch (Exception e){
                    DeviceUtil.showCustomToast(UsernameLoginActivity.this, "登录失败");
                }
                progress_layout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Exception e) {
                isLoading = false;
                DeviceUtil.showCustomToast(UsernameLoginActivity.this, "登录失败");
                progress_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes the name both to preferences and as an intent extra before opening MainActivity.
     */
    private void jumpToHomeActivity(String userName){
        sharedPreferences.putString("userName",userName);
        Intent intent = new Intent(UsernameLoginActivity.this, MainActivity.class);
        intent.putExtra("userName", userName);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // come back here.
        finish();
        overridePendingTransition(R.anim.keep_still, R.anim.slide_down_out);
    }


    /**
     * Builds the static description of a getSystemService(String) call on this class and stores it
     * in hideKeyboardJoinPoint for hideKeyboard.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("UsernameLoginActivity.java", UsernameLoginActivity.class);
        hideKeyboardJoinPoint = factory.makeSJP("method-call",factory.makeMethodSig("1", "getSystemService", "com.lanmelia.autozhtoword.activity.UsernameLoginActivity", "java.lang.String", "name", "", "java.lang.Object"), 155);
    }

    /**
     * Passes the activity, the service name and the join point on to getSystemServiceBody, which
     * returns the service.
     */
    private static final Object getSystemServiceAdvice(UsernameLoginActivity usernameLoginActivity, UsernameLoginActivity object, String str,JoinPoint joinPoint, AspectjUtil aspectjUtil, ProceedingJoinPoint proceedingJoinPoint) {
        return getSystemServiceBody(usernameLoginActivity,object, str,proceedingJoinPoint);
    }
    private static final Object getSystemServiceBody(UsernameLoginActivity usernameLoginActivity, UsernameLoginActivity object, String name, JoinPoint joinPoint) {
        return object.getSystemService(name);
    }

    private static JoinPoint.StaticPart hideKeyboardJoinPoint;

    /**
     * Makes a join point for this call, gets InputMethodManager through getSystemServiceAdvice,
     * and hides the keyboard tied to the user-name field's window if the manager is not null.
     */
    private void hideKeyboard() {
        JoinPoint joinPoint = Factory.makeJP(hideKeyboardJoinPoint, this, this, Context.INPUT_METHOD_SERVICE);
        InputMethodManager imm = (InputMethodManager) getSystemServiceAdvice(this, this, Context.INPUT_METHOD_SERVICE, joinPoint, AspectjUtil.aspectOf(), (ProceedingJoinPoint) joinPoint);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_user_name.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.keep_still, R.anim.slide_down_out);
    }
}
