/*
 * Screen for buying credits. It shows the user's credit balance fetched from the server, the price
 * chosen in VipCreditsView, and an agreement checkbox that gates payment. initView sizes a
 * status-bar spacer, wires the price callback, the agreement links and the pay button, then starts
 * the balance request. Paying goes through doPay, which hands off to Alipay or WeChat Pay inside
 * VipCreditsView. A RefreshEvent with isFinishActivity closes the screen, and onDestroy passes
 * teardown on to the view.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserModel;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.NolineUrlSpanUtils;
import com.lanmelia.autozhtoword.util.StatusBarUtil;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.VipCreditsView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class VipCreditsActivity extends BaseActivity {

    /**
     * Holds the payment method choice and the payment flows; doPay and onDestroy both reach it
     * through this field.
     */
    private VipCreditsView vip_view;
    private TextView tv_credits;

    @Override
    protected int getLayout() {
        return R.layout.activity_vip_credits;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected void initView() {
        StatusBarUtil.fullScreen(this);
        // fullScreen lets content draw under the status bar, so this spacer is given the status
        // bar's height to push the title bar below it.
        View viewTitleBar = findViewById(R.id.view_title_bar);
        ViewGroup.LayoutParams params = viewTitleBar.getLayoutParams();
        params.height = StatusBarUtil.getStatusBarHeight(this);
        viewTitleBar.setLayoutParams(params);

        tv_title.setText("获取积分");
        tv_credits = findViewById(R.id.tv_credits);
        TextView tv_price = findViewById(R.id.tv_price);
        vip_view = findViewById(R.id.vip_view);
        // Each price change from the view rewrites the pay button, e.g. price 30 gives "立即支付 30元".
        vip_view.setCallBack(price -> tv_price.setText(String.format("立即支付 %s元", price)));

        HtmlTextView tv_user_agreement = findViewById(R.id.tv_user_agreement);
        CheckBox cb_user_agreement = findViewById(R.id.cb_user_agreement);
        tv_user_agreement.setHtml(LoginActivity.userVipAgreement);
        // Tapping the agreement text toggles the checkbox, just as tapping the box itself would.
        tv_user_agreement.setOnClickListener(v -> {
            cb_user_agreement.setChecked(!cb_user_agreement.isChecked());
        });
        // Links in the agreement open in WebViewActivity; the title loses its book-title brackets,
        // so "《会员协议》" becomes "会员协议".
        NolineUrlSpanUtils.noUnderline(tv_user_agreement, (url, title) -> {
            Intent webViewIntent = new Intent(this, WebViewActivity.class);
            webViewIntent.putExtra("url", url);
            webViewIntent.putExtra("title", title.replaceAll("《", "").replaceAll("》", ""));
            startActivity(webViewIntent);
        });
        // Payment needs the agreement checked. Otherwise a confirm dialog is shown, and accepting
        // it ticks the box before paying.
        tv_price.setOnClickListener(v -> {
            if (cb_user_agreement.isChecked()) {
                doPay();
            } else {
                WordHelper.showVipSureDialog(this, p1 -> {
                    cb_user_agreement.setChecked(true);
                    doPay();
                });
            }
        });

        iv_back.setOnClickListener(v -> onBackPressed());

        getUserCredits();
    }

    private void getUserCredits() {
        // Any failure while parsing or reading data.credits, such as a null data field, is
        // swallowed, and the credits text keeps its previous value.
        HttpUtils.getInstance().requestHttp(this, "api/getUserCredits", response -> {
            try {
                ResultResponseModel<UserModel> resultModel = JSON.parseObject(response, new TypeReference<ResultResponseModel<UserModel>>() {
                });
                tv_credits.setText(String.format("%s积分", resultModel.data.credits));
            } catch (Exception ignored) {
            }
        });
    }

    private void doPay() {
        // Which flow runs depends on vip_view.isAlipay(). Anything other than Alipay falls through
        // to WeChat Pay.
        if (vip_view != null) {
            if (vip_view.isAlipay()) {
                vip_view.doAlipay();
            } else {
                vip_view.doWechatPay();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the payment view a chance to release what it holds when the activity goes away.
        if (vip_view != null) {
            vip_view.onDestroy();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Delivered on the main thread, so finish() runs there. Events without isFinishActivity are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        if (refreshEvent.isFinishActivity) {
            finish();
        }
    }
}
