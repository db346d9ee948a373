/*
 * Receives WeChat SDK callbacks delivered to this screen. onCreate and onNewIntent both pass the
 * intent to the SDK, which calls back onReq or onResp on this activity, and every path ends in
 * finish(). Only a pay response produces anything: a WxPayEvent posted on EventBus's default bus
 * carrying success, the error code as text and the PayResp extData.
 */
package com.lanmelia.autozhtoword.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanmelia.autozhtoword.model.WxPayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调页面：支付结果以 WxPayEvent 发出，pageCode 是下单时放进 PayReq.extData 的页面标识
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent uses iwxapi, so it must be created here before the first intent is handled.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest callback rather than the one that
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // When the SDK does not accept the intent, no callback will come, so the screen closes
            // itself instead of staying open empty. A thrown exception closes it the same way.
            if (!iwxapi.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayEvent wxPayEvent = new WxPayEvent();
            // Only ERR_OK counts as success. A cancel and a failure both give false and are told
            // apart only by the code string.
            wxPayEvent.isSuccess = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
            wxPayEvent.code = String.valueOf(baseResp.errCode);
            // When the response is not a PayResp, pageCode keeps WxPayEvent's default.
            if (baseResp instanceof PayResp) {
                wxPayEvent.pageCode = ((PayResp) baseResp).extData;
            }
            EventBus.getDefault().post(wxPayEvent);
        }
        finish();
    }
}
