/*
 * Shows the user's membership status and starts a membership payment through VipView. initView
 * reads the status from MainActivity's static flags and the stored "vipDate", wires the price
 * label to VipView, and makes payment depend on the agreement checkbox. The first back press shows
 * a dialog to keep the user on the page, and any later back press leaves it. The static
 * isOpenVipActivity flag is true from onCreate until onDestroy, and a RefreshEvent whose
 * isFinishActivity is set closes the page.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.NolineUrlSpanUtils;
import com.lanmelia.autozhtoword.util.StatusBarController;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.VipView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * 开通VIP中心
 */
public class VipActivity extends BaseActivity {
    private VipView vip_view;
    /**
     * Set by the first back press, so the quit dialog appears at most once per page instance.
     */
    private boolean isAlreadyShowDialog;

    /**
     * Set in onCreate and cleared in onDestroy, so it is true while this page exists.
     */
    public static boolean isOpenVipActivity;

    @Override
    protected int getLayout() {
        return R.layout.activity_vip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpenVipActivity = true;
        bottom_line_view.setVisibility(View.GONE);
        StatusBarController.getInstance().setStatusBarMode(this, true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("开通会员");
        bottom_line_view.setVisibility(View.VISIBLE);

        TextView tv_user_name = findViewById(R.id.tv_user_name);
        TextView tv_user_time = findViewById(R.id.tv_user_time);
        TextView tv_is_expired = findViewById(R.id.tv_is_expired);
        TextView tv_count_down = findViewById(R.id.tv_count_down);
        TextView tv_price = findViewById(R.id.tv_price);
        ImageView iv_avatar = findViewById(R.id.iv_avatar);

        String wx_header_image = getStringNoPrefixWithKey("wx_header_image");
        if (!TextUtils.isEmpty(wx_header_image)) {
            Glide.with(this).load(wx_header_image).into(iv_avatar);
        }

        vip_view = findViewById(R.id.vip_view);
        vip_view.setTv_count_down(tv_count_down);
        // Each price that VipView reports is shown with a "￥" prefix; a price of 30 shows "￥30".
        vip_view.setCallBack(price -> tv_price.setText(String.format("￥%s", price)));

        tv_user_name.setText(String.format("ID：%s", MainActivity.userName));

        tv_is_expired.setVisibility(MainActivity.isExpired ? View.VISIBLE : View.GONE);
        long vipDate = sharedPreferences.getLong("vipDate", 0);
        // && binds tighter than ||, so this means vipDate >= 4119499725000L, or isVip with no
        // stored date (0). Either case counts as a permanent membership, forces MainActivity.isVip
        // to true and hides the expired notice.
        if (vipDate >= 4119499725000L || MainActivity.isVip && vipDate == 0) {
            tv_user_time.setText("已是永久会员");
            MainActivity.isVip = true;
            tv_is_expired.setVisibility(View.GONE);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date vipDate2 = new Date(vipDate);
            // An expired membership takes priority over isVip. A user who is neither gets no date
            // shown, so a vipDate of 0 is never formatted in this branch.
            if (MainActivity.isExpired) {
                tv_user_time.setText(String.format("会员已于 %s 到期", simpleDateFormat.format(vipDate2)));
            } else if (MainActivity.isVip) {
                tv_user_time.setText(String.format("会员到期时间：%s", simpleDateFormat.format(vipDate2)));
            } else {
                tv_user_time.setText("您尚未开通会员");
            }
        }

        tv_right.setOnClickListener(v -> {
            startActivity(new Intent(this, ActivateActivity.class));
        });

        UMEventHelper.INSTANCE.onEventObject(this, "click_mine_vip_center");

        HtmlTextView tv_user_agreement = findViewById(R.id.tv_user_agreement);
        CheckBox cb_user_agreement = findViewById(R.id.cb_user_agreement);
        tv_user_agreement.setHtml(LoginActivity.userVipAgreement);
        // Tapping the agreement text toggles the checkbox, just as tapping the box does.
        tv_user_agreement.setOnClickListener(v -> {
            cb_user_agreement.setChecked(!cb_user_agreement.isChecked());
        });

        // Links open in WebViewActivity with the 《 and 》 brackets stripped from the title, so
        // "《会员协议》" becomes "会员协议".
        NolineUrlSpanUtils.noUnderline(tv_user_agreement, (url, title) -> {
            Intent intentWeb = new Intent(VipActivity.this, WebViewActivity.class);
            intentWeb.putExtra("url", url);
            intentWeb.putExtra("title", title.replaceAll("《", "").replaceAll("》", ""));
            startActivity(intentWeb);
        });

        ImageView iv_vip_bottom = findViewById(R.id.iv_vip_bottom);
        iv_vip_bottom.setOnClickListener(v -> {
            // Payment starts only with consent. When the box is unchecked, confirming the dialog
            // checks it and then pays.
            if (cb_user_agreement.isChecked()) {
                doPay();
            } else {
                WordHelper.showVipSureDialog(this, is -> {
                    cb_user_agreement.setChecked(true);
                    doPay();
                });
            }
        });

        iv_back.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Chooses Alipay when VipView's isAlipay is set and WeChat Pay otherwise. Nothing happens when
     * vip_view is null.
     */
    private void doPay() {
        if (vip_view != null) {
            if (vip_view.isAlipay) {
                vip_view.doAlipay();
            } else {
                vip_view.doWechatPay();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is shut down before the static flag is cleared.
        if (vip_view != null) {
            vip_view.cancelTime();
            vip_view.onDestroy();
        }
        isOpenVipActivity = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        if (event.isFinishActivity) {
            finish();
        }
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!isAlreadyShowDialog) {
            isAlreadyShowDialog = true;
            // Confirming switches the VipView background and starts payment, or finishes the page
            // when there is no view. The other action only schedules the home dialog and does not
            // leave the page.
            DeviceUtil.showVipQuitDialog(this, o -> {
                if (vip_view != null) {
                    vip_view.changeVipBgView(0x02);
                    doPay();
                } else {
                    finish();
                }
            }, o -> checkNeedShowAddWechatDialog());
        } else {
            // The home dialog is scheduled before the default back handling runs.
            checkNeedShowAddWechatDialog();
            super.onBackPressed();
        }
    }

    private void checkNeedShowAddWechatDialog() {
        //非合规模式且非会员时，延迟在顶层页面弹出首页弹窗
        if (!MainActivity.isOpenHeGuiStyle
                && !MainActivity.isVip) {
            // The dialog appears 600 ms later on whatever activity is then on top, but only if
            // that activity is a BaseActivity and this page is not yet destroyed. Any exception is
            // ignored.
            new Handler().postDelayed(() -> {
                try {
                    if (isActivityDestroy()) {
                        return;
                    }
                    Activity topicActivity = DeviceUtil.getTopicActivity();
                    if (topicActivity instanceof BaseActivity) {
                        DeviceUtil.showHomeDialog((BaseActivity) topicActivity, true);
                    }
                } catch (Exception ignored) {
                }
            }, 600);
        }
    }
}
