/*
 * The test registers itself on the default EventBus before each test and unregisters after it, so
 * only the WxLoginEvents posted by that test are collected. WXEntryActivity.onResp gets one
 * successful SendAuth response with a code and one denied response. Each must post exactly one
 * event, success with the code first, then failure. The activity must be finishing afterwards.
 */
package com.lanmelia.autozhtoword.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmelia.autozhtoword.model.WxLoginEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** WeChat's sign-in answer reaches LoginActivity as a WxLoginEvent carrying the auth code. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final List<WxLoginEvent> events = new ArrayList<>();

    /**
     * With no thread mode given, EventBus delivers on the posting thread, so events arrive during
     * onResp and can be counted right away.
     */
    @Subscribe
    public void onWxLoginEvent(WxLoginEvent event) {
        events.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistering keeps this instance from staying subscribed on the process-wide default
        // bus during later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void sendAuthRespPostsLoginEventWithCode() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "wx-code-42";
        activity.onResp(ok);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        activity.onResp(denied);

        assertEquals(2, events.size());
        assertTrue(events.get(0).isSuccess);
        assertEquals("wx-code-42", events.get(0).code);
        assertFalse(events.get(1).isSuccess);
        assertTrue(activity.isFinishing());
    }
}
