/*
 * Displays a URL from the intent in a WebView, with the header title, a tip banner and an optional
 * right-hand link all driven by intent extras. In the isTuXiaoChao mode, the page is opened with a
 * form-encoded POST that carries stored profile values, and the back key walks the WebView history
 * instead of closing the activity. Links with non-http schemes are passed to other apps through an
 * ACTION_VIEW intent. The loading overlay is hidden when a page finishes or an error is reported.
 * onDestroy releases the WebView.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;

public class WebViewActivity extends BaseActivity {

    private WebView web;
    /**
     * Read once in initView. It selects the POST-based first load and also changes the back-key
     * behaviour in onKeyDown.
     */
    private boolean isTuXiaoChao;

    @Override
    protected int getLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        try {
            String url = getIntent().getStringExtra("url");
            String title = getIntent().getStringExtra("title");
            boolean isTip = getIntent().getBooleanExtra("isTip", false);
            isTuXiaoChao = getIntent().getBooleanExtra("isTuXiaoChao", false);
            boolean showRightText = getIntent().getBooleanExtra("showRightText", false);
            tv_title.setText(title);
            // The right-hand header text is opt-in, and tapping it delegates to
            // DeviceUtil.jumpToMiniWechatQr.
            if (showRightText) {
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText("官方授权群");
                tv_right.setOnClickListener(v -> DeviceUtil.jumpToMiniWechatQr(this, false));
            }

            web = findViewById(R.id.webView);
            // The tip view is shown only when the isTip extra is true, which defaults to false.
            findViewById(R.id.tv_tip).setVisibility(isTip ? View.VISIBLE : View.GONE);
            // With a missing or empty url nothing is loaded, but the settings and clients below
            // are still applied.
            if (url != null && !TextUtils.isEmpty(url)) {
                if (isTuXiaoChao) {
                    // Posts the stored WeChat profile as form data
                    String openId = MainActivity.userName;
                    // Nickname and avatar are URI-encoded before being joined with & into the form
                    // body, while openid is appended as read from MainActivity.userName.
                    String requestStr = "nickname=" + Uri.encode(getStringNoPrefixWithKey("wx_user_name"));
                    requestStr += "&avatar=" + Uri.encode(getStringNoPrefixWithKey("wx_header_image"));
                    requestStr += "&openid=" + openId;
                    // postUrl sends these bytes as the request body. String.getBytes uses the
                    // platform default charset, which is UTF-8 on Android.
                    web.postUrl(url, requestStr.getBytes());
                } else {
                    web.loadUrl(url);
                }
            }
            WebSettings webSettings = web.getSettings();
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setDomStorageEnabled(true);

            // The page title callback is left empty, so the header keeps the title from the intent
            // extra.
            web.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String title) {

                }
            });

            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // Non-http schemes are handed to an external app
                        if (!url.startsWith("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        DeviceUtil.showCustomToast(WebViewActivity.this, "请检查手机是否安装app");
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progress_layout.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This overload is also called for errors on sub-resources, so one failing
                    // resource hides the overlay as well.
                    super.onReceivedError(view, request, error);
                    progress_layout.setVisibility(View.GONE);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only in the isTuXiaoChao mode, and only when the WebView has history, does back navigate
        // within the page. Every other case falls through to the normal activity behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && isTuXiaoChao && web.canGoBack()) {
            web.goBack();
            // The WebView has already gone back, and super.onKeyDown is skipped, so the activity
            // stays open.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // web can be null if initView failed before findViewById, which is why it is checked. It
        // is destroyed after the activity's own teardown and then dropped.
        if (web != null) {
            web.destroy();
            web = null;
        }
    }
}
