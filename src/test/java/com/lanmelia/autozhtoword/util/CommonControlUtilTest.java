/*
 * Checks CommonControlUtil.doGetConfig against the test backend, which AppTestSupport starts once
 * for the class. A reachable backend must replace Constants.configModel, clear isOpenAd and call
 * back exactly once with the new model. An unreachable address must leave the old model in place
 * and still call back once. Both tests write static Constants fields, so each one sets the fields
 * it reads before the call.
 */
package com.lanmelia.autozhtoword.util;

import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.model.ConfigModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The config load: the backend's config replaces Constants.configModel and the flags it drives; one callback either way. */
@RunWith(RobolectricTestRunner.class)
public class CommonControlUtilTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void configFromTheBackendOverwritesTheFlagsAndCallsBackOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Constants.configModel = new ConfigModel();
        Constants.isOpenAd = true;
        List<Object> calls = new ArrayList<>();
        CommonControlUtil.doGetConfig(activity, null, calls::add);
        assertTrue(waitFor(() -> !calls.isEmpty(), 10000));
        // Waits another 300 ms on a condition that never holds, so a second, late callback would
        // show up in the size check below.
        waitFor(() -> false, 300);
        assertEquals(1, calls.size());
        assertSame(Constants.configModel, calls.get(0));
        assertTrue(Constants.configModel.getCreateCashUrl().endsWith("res/html/create_cash.html"));
        // isOpenAd was set to true just above, so false here can only come from the config the
        // backend returned.
        assertFalse(Constants.isOpenAd);
    }

    @Test
    public void backendDownKeepsTheConfigAndStillCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigModel before = new ConfigModel();
        Constants.configModel = before;
        String api = Constants.SERVICE_API_URL;
        // Port 1 on localhost is expected to refuse the connection, which drives the failure path;
        // the finally block restores the URL so later tests reach the backend again.
        Constants.SERVICE_API_URL = "http://localhost:1/";
        List<Object> calls = new ArrayList<>();
        try {
            CommonControlUtil.doGetConfig(activity, null, calls::add);
            assertTrue(waitFor(() -> !calls.isEmpty(), 10000));
        } finally {
            Constants.SERVICE_API_URL = api;
        }
        assertEquals(1, calls.size());
        assertSame(before, Constants.configModel);
    }
}
