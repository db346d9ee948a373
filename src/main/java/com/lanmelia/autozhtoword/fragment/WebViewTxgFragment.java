/*
 * Hosts a WebView whose address comes from a server call rather than being fixed in the code.
 * initData posts the user name and avatar to "api/getTxgUrl", keeps the returned address in `url`
 * and loads it if `web` already exists. initView sizes the cover image, sets up the WebView,
 * bridges page file inputs to an image picker and routes non-http links to other apps. After each
 * page finishes, it shows view_mark when config requires VIP and the user is not VIP.
 * reloadWebView and canGoBack let the host screen refresh or step back, and onDestroy releases the
 * WebView and nulls `web`, which the other methods check before use.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.model.ResultStringModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewTxgFragment extends BaseLazyFragment {

    /**
     * Null until initView finds it, and null again after onDestroy.
     */
    public WebView web;
    /**
     * Set only by a successful initData response. Until then it is empty, which makes
     * reloadWebView do nothing.
     */
    private String url;
    private View view_mark;

    public static WebViewTxgFragment newInstance() {
        Bundle args = new Bundle();
        WebViewTxgFragment fragment = new WebViewTxgFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initData() {
        String mUserId = sharedPreferences.getString("userName", "");
        String avatarUrl = getStringNoPrefixWithKey("wx_header_image");
        JSONObject params = new JSONObject();
        try {
            params.put("user_name", mUserId);
            params.put("avatar", avatarUrl);
        } catch (JSONException e) {
        }
        // The response and initView can finish in either order. If the response arrives while web
        // is still null, the address is only stored and loads later through reloadWebView.
        HttpUtils.getInstance().requestHttp(getActivity(), "api/getTxgUrl", params, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String response) {
                ResultStringModel resultStringModel = GsonUtils.fromJson(response, ResultStringModel.class);
                url = resultStringModel.getData();
                if (web != null) {
                    web.loadUrl(url);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Returns early if the activity is gone, so no view or toast is touched after
                // teardown.
                if (isActivityDestroy()) return;
                if (progress_layout != null) {
                    progress_layout.setVisibility(View.GONE);
                }
                DeviceUtil.showCustomToast(getContext(), "出错了，请联系管理员");
            }
        });
    }


    public void reloadWebView() {
        // All three must hold: an address from the server, a progress view to show and a live
        // WebView. The spinner is shown again because onPageFinished and onReceivedError are what
        // hide it.
        if (!TextUtils.isEmpty(url) && progress_layout != null && web != null) {
            progress_layout.setVisibility(View.VISIBLE);
            web.loadUrl(url);
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void initView() {
        try {
            ImageView iv_mark = mRootView.findViewById(R.id.iv_mark);
            view_mark = mRootView.findViewById(R.id.view_mark);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_mark.getLayoutParams();
            // Keeps a 1216:1015 width-to-height ratio with integer math. On a 1080-pixel screen,
            // the width is 810 and the height is 810*1015/1216 = 676.
            params.width = DeviceUtil.getScreenWidth(getContext()) * 3 / 4;
            params.height = params.width * 1015 / 1216;
            iv_mark.setLayoutParams(params);

            web = mRootView.findViewById(R.id.webView);
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true); //设置适应Html5的一些方法
            // With LOAD_NO_CACHE, every load, including reloadWebView, goes to the network.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            iv_mark.setOnClickListener(v -> {
                startActivity(new Intent(getContext(), VipActivity.class));
            });

            web.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    WordHelper.showPermissionDialog(getActivity(), "用于获取相册图片", o -> PictureSelector.create(getActivity())
                            .openGallery(SelectMimeType.ofImage())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .isDisplayCamera(true)
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    try {
                                        if (!result.isEmpty()) {
                                            Uri[] resultUris = new Uri[1];
                                            // Only the first item is read, since the picker is in
                                            // single-selection mode. Its path is parsed into a Uri
                                            // as it stands.
                                            Uri resultUri = Uri.parse(result.get(0).getPath());
                                            resultUris[0] = resultUri;
                                            filePathCallback.onReceiveValue(resultUris);
                                        } else {
                                            filePathCallback.onReceiveValue(null);
                                        }
                                    } catch (Exception e) {
                                        filePathCallback.onReceiveValue(null);
                                        DeviceUtil.showCustomToast(getContext(), "出错了，请联系管理员");
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    filePathCallback.onReceiveValue(null);
                                }
                            }), null, o -> filePathCallback.onReceiveValue(null));
                    return true;
                }
            });

            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // Any address not starting with "http", which still lets https through,
                        // goes to the system through ACTION_VIEW. http and https addresses return
                        // false, so the WebView loads them itself.
                        if (!url.startsWith("http")) {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                            return true;
                        }
                        return false;
                    } catch (Exception e) {
                        // startActivity throws when no app can open the link. Returning true still
                        // stops the WebView from trying to load that address.
                        DeviceUtil.showCustomToast(getContext(), "请检查手机是否安装app");
                        return true;
                    }

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Waits 800 ms before hiding the spinner and choosing whether to show the
                    // cover. It rechecks the activity because it may be gone by then. The VIP
                    // check runs on every finished page, so the cover follows the current state.
                    progress_layout.postDelayed(() -> {
                        if (isActivityDestroy()) return;
                        progress_layout.setVisibility(View.GONE);
                        if (Constants.configModel.isWeltEntranceNeedVip() && !MainActivity.isVip) {
                            view_mark.setVisibility(View.VISIBLE);
                        } else {
                            view_mark.setVisibility(View.GONE);
                        }
                    }, 800);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // This callback also fires for failed sub-resources, not only the main page,
                    // so a single failed request hides the spinner.
                    progress_layout.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (web != null) {
            // Nulling after destroy turns later reloadWebView and canGoBack calls into no-ops.
            web.destroy();
            web = null;
        }
    }


    /**
     * Returns true only when it actually moved back a page; false means nothing was done.
     */
    public boolean canGoBack() {
        if (web != null && web.canGoBack()) {
            web.goBack();
            return true;
        }
        return false;
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_txg_webview;
    }
}
