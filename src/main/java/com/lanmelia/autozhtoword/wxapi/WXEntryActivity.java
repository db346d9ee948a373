/*
 * Receives WeChat SDK callbacks. The intent that starts or reaches this activity is handed to the
 * SDK, which calls back onReq or onResp. Only auth responses are forwarded, as a WxLoginEvent on
 * the default EventBus. Every path ends by finishing the activity, so it never stays on screen.
 */
package com.lanmelia.autozhtoword.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanmelia.autozhtoword.model.WxLoginEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页面：授权登录的结果以 WxLoginEvent 发给 LoginActivity，分享等其他结果直接关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the new one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // An intent the SDK does not recognise, or one that makes it throw, simply closes the
            // page.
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
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            WxLoginEvent wxLoginEvent = new WxLoginEvent();
            // Any error code other than ERR_OK, such as the user cancelling, posts a failed event.
            wxLoginEvent.isSuccess = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
            if (baseResp instanceof SendAuth.Resp) {
                // code stays unset when the response is not a SendAuth.Resp.
                wxLoginEvent.code = ((SendAuth.Resp) baseResp).code;
            }
            EventBus.getDefault().post(wxLoginEvent);
        }
        finish();
    }
}
