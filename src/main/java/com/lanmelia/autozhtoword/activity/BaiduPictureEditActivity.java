/*
 * Shows a remote web page in a full-screen WebView. It starts from the "url" and "title" intent
 * extras and keeps the latest navigated address in mCurrentWebViewUrl, which the retry tap and the
 * back key reuse. Navigation is intercepted: addresses matching the configured download patterns
 * are either downloaded or sent to the VIP screen, and non-http schemes go to the system. File
 * inputs on the page are answered through a permission dialog and a single-image gallery picker.
 * Each finished page gets the JavaScript strings from Constants.configModel, and a progress
 * overlay is hidden after a short delay.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.StatusBarUtil;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.Arrays;

public class BaiduPictureEditActivity extends BaseActivity {
    /**
     * Overlay that opens VipActivity when tapped; onResume shows it only when the config requires
     * VIP and the user is not VIP.
     */
    private View view_vip_mark;

    private WebView web;
    /**
     * Starts empty, is replaced by the "url" extra, and is updated on every intercepted
     * navigation.
     */
    private String mCurrentWebViewUrl = "";

    String hideJs = "javascript:(function() {" +
            "var accountLogin = document.createElement('style');" +
            "accountLogin.innerHTML = '.na-reg-agreement { visibility: hidden !important; height: 0 !important; overflow: hidden !important; }';" +
            "document.head.appendChild(accountLogin); " +
            " var button = document.querySelector('button.aggreement-button[role=\"checkbox\"][aria-checked=\"false\"]'); " +
            " if (button) button.click(); " +
            " var footer = document.getElementById('passFooter'); " +
            " if (footer) footer.style.display = 'none';" +

            "var forgetPassword = document.createElement('style');" +
            "forgetPassword.innerHTML = '.na-switch-login-type { visibility: hidden !important; height: 0 !important; overflow: hidden !important; }';" +
            "document.head.appendChild(forgetPassword);" +

            "var baiduAppDownload = document.createElement('style');" +
            "baiduAppDownload.innerHTML = '[class*=\"page-header-container\"] { visibility: hidden !important; height: 0 !important; overflow: hidden !important; }';" +
            "document.head.appendChild(baiduAppDownload);" +

            "    var input = document.querySelector('input.na-input-text');" +
            "    if (input) {" +
            "      input.setAttribute('aria-label', '请输入手机号码');" +
            "      input.setAttribute('placeholder', '请输入手机号码');" +
            "    }" +

            "var style = document.createElement('style');" +
            "style.innerHTML = '[class*=\"more-new\"] { visibility: hidden !important; height: 0 !important; overflow: hidden !important; }';" +
            "document.head.appendChild(style);" +

            "var shareCollect = document.createElement('style');" +
            "shareCollect.innerHTML = '[class*=\"top-tool\"] { visibility: hidden !important; height: 0 !important; overflow: hidden !important; }';" +
            "document.head.appendChild(shareCollect);" +

            "  var headers = document.getElementsByClassName('pass-header-new'); " +
            " for (var i = 0; i < headers.length; i++) { " +
            "   headers[i].style.display = 'none'; " +
            " }" +
            "})()";

    String hideBaiduDownload = "javascript:(function() {var style = document.createElement('style');style.innerHTML = 'header { visibility: hidden !important; height: 0 !important; overflow: hidden !important; }';document.head.appendChild(style);})()";

    @Override
    protected void initView() {
        // All setup sits in one try block, so an exception ends setup at that point and is
        // swallowed; later steps, such as the WebView settings and clients, would then not run.
        try {
            StatusBarUtil.fullScreen(this);
            View viewById = findViewById(R.id.view_title_bar);
            ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
            // The spacer is as tall as the status bar so that the content starts below it on a
            // full-screen window.
            layoutParams.height = StatusBarUtil.getStatusBarHeight(this);
            viewById.setLayoutParams(layoutParams);



        mCurrentWebViewUrl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        TextView tv_history = findViewById(R.id.tv_history);
        ImageView iv_close = findViewById(R.id.iv_close);

        RelativeLayout error_layout = findViewById(R.id.error_layout);
        // Offline at start shows the error layout; tapping it shows the progress overlay and
        // reloads the page.
        if (!NetworkUtils.isConnected()) {
            error_layout.setVisibility(View.VISIBLE);
        }

        error_layout.setOnClickListener(view -> {
            progress_layout.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            // This reloads the last navigated address, which may differ from the intent's starting
            // URL.
            error_layout.postDelayed(() -> web.loadUrl(mCurrentWebViewUrl), 200);
        });

        iv_close.setOnClickListener(v -> {
            finish();
        });

        tv_history.setOnClickListener(v -> {
            startActivity(new Intent(this, DownloadTaskActivity.class));
        });

        tv_title.setText(title);
        web = findViewById(R.id.webView);
        view_vip_mark = findViewById(R.id.view_vip_mark);

        view_vip_mark.setOnClickListener(v -> startActivity(new Intent(this, VipActivity.class)));

        // The load is skipped when the extra is missing or empty.
        if (mCurrentWebViewUrl != null && !TextUtils.isEmpty(mCurrentWebViewUrl)) {
            web.loadUrl(mCurrentWebViewUrl);
        }
        WebSettings ws = web.getSettings();
        ws.setLoadsImagesAutomatically(true);
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setSupportMultipleWindows(true);
        ws.setBlockNetworkImage(false);
        ws.setDomStorageEnabled(true);

        web.setWebChromeClient(new WebChromeClient() {

            // Android 5.0+
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                WordHelper.showPermissionDialog(BaiduPictureEditActivity.this, "用于获取相册图片", aVoid -> {
                    PictureSelector.create(BaiduPictureEditActivity.this)
                            .openGallery(SelectMimeType.ofImage())//全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .setSelectionMode(SelectModeConfig.SINGLE)//单选或多选
                            .isDisplayCamera(true)//是否显示拍照按钮
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    try {
                                        if (!result.isEmpty()) {
                                            // Only the first selected item is used, and its path
                                            // is parsed as a Uri.
                                            Uri[] arr = {Uri.parse(result.get(0).getPath())};
                                            filePathCallback.onReceiveValue(arr);
                                        } else {
                                            filePathCallback.onReceiveValue(null);
                                        }
                                    } catch (Exception e) {
                                        filePathCallback.onReceiveValue(null);
                                        DeviceUtil.showCustomToast(BaiduPictureEditActivity.this, "出错了，请联系管理员");
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    filePathCallback.onReceiveValue(null);
                                }
                            });
                }, null, ignored -> {
                    filePathCallback.onReceiveValue(null);
                });


                return true;
            }
        });



        web.setWebViewClient(new WebViewClient() {
            // Steps run in this order: record the URL, show progress for login pages, check the
            // download patterns, hand non-http schemes to the system, and otherwise return false
            // so the WebView loads the page itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    mCurrentWebViewUrl = url;

                    if (url.startsWith(Constants.configModel.getBaiduLoginUrl())) {
                        progress_layout.setVisibility(View.VISIBLE);

                    }
                    // The config value is a comma-separated list, and a match means any entry
                    // occurs anywhere in the URL. For example, with "a/dl,b/x" as the config, a
                    // URL containing "b/x" matches.
                    boolean match = Arrays.stream(Constants.configModel.getBaiduPictureDownUrl().split(",")).anyMatch(item -> url.contains(item));
                    if (match) {
                        // Non-VIP users go to the VIP screen when either config flag is set. Both
                        // branches return true, so the WebView never navigates to the download
                        // URL.
                        if (!MainActivity.isVip && (Constants.configModel.isBaiduPictureNeedVip() || Constants.configModel.isBaiduPictureDownloadNeedVip())) {
                            startActivity(new Intent(BaiduPictureEditActivity.this, VipActivity.class));
                        } else {
                            // The name includes the current time in milliseconds so that repeated
                            // downloads get distinct names.
                            DownloadUtils.download(BaiduPictureEditActivity.this,"图片","图片生成" +System.currentTimeMillis(),url,url,"jpeg");
                            UMEventHelper.INSTANCE.onEventObject(BaiduPictureEditActivity.this,"click_picture_download");
                        }
                        return true;
                    }

                    // Non-http links, such as app deep links, open through ACTION_VIEW; if no app
                    // can handle them, startActivity throws, and the catch below shows a toast.
                    if (!url.startsWith("http")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                    return false;
                } catch (Exception ignored) {
                    DeviceUtil.showCustomToast(BaiduPictureEditActivity.this, "请检查手机是否安装app");
                }

                // Reached only after an exception; returning true keeps the WebView from loading
                // the URL.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                    // The login-hide script runs on every finished page, while the create-hide
                    // script runs only under the configured create prefix.
                    web.evaluateJavascript(Constants.configModel.getBaiduPictureLoginHideJs(), null);


                if (url.startsWith(Constants.configModel.getBaiduPictureCreateUrl())) {
                    web.evaluateJavascript(Constants.configModel.getBaiduPictureCreateHideJs(), null);
                }




                // Progress is hidden after 1500 ms for login pages and after 300 ms otherwise. The
                // delayed task checks isActivityDestroy first, so it never touches a closing
                // activity.
                if (progress_layout.getVisibility() == View.VISIBLE) {
                    new Handler().postDelayed(() -> {
                        if (isActivityDestroy()) {
                            return;
                        }
                        progress_layout.setVisibility(View.GONE);
                    }, url.startsWith(Constants.configModel.getBaiduLoginUrl()) ? 1500 : 300);
                }

                // The connection is checked again on each finished page, so a drop shows the retry
                // layout.
                if (!NetworkUtils.isConnected()) {
                    error_layout.setVisibility(View.VISIBLE);
                }


            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This can also fire for sub-resources. It only hides the progress overlay and
                // does not show the error layout.
                progress_layout.setVisibility(View.GONE);
            }
        });

        // The analytics event depends on which configured prefix the starting URL has; if neither
        // matches, no event is sent.
        if (mCurrentWebViewUrl.startsWith(Constants.configModel.getBaiduPictureCreateUrl())) {
            UMEventHelper.INSTANCE.onEventObject(this, "click_picture_create");
        } else if (mCurrentWebViewUrl.startsWith(Constants.configModel.getBaiduPictureEditUrl())) {
            UMEventHelper.INSTANCE.onEventObject(this, "click_picture_edit");
        }

        } catch (Exception ignored) {}
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers an initView that threw before assigning the view. Re-evaluating on
        // each resume means that returning from VipActivity reflects the current
        // MainActivity.isVip.
        if (view_vip_mark != null) {
            if (Constants.configModel.isBaiduPictureNeedVip() && !MainActivity.isVip) {
                view_vip_mark.setVisibility(View.VISIBLE);
            } else {
                view_vip_mark.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Under the create prefix, back closes the screen. Otherwise it steps back through the
        // WebView history, and with no history it falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mCurrentWebViewUrl.startsWith(Constants.configModel.getBaiduPictureCreateUrl()) ) {
                finish();
                return true;
            } else {
                if (web.canGoBack()) {
                    web.goBack();
                    return false;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the reference is cleared so that later null checks see it
        // as gone.
        if (web != null) {
            web.destroy();
            web = null;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_baidu_picture_edit;
    }

    @Override
    protected void initData() {

    }

}
