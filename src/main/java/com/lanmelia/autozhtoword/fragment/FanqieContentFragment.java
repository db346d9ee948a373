/*
 * Shows a ranking web page inside an AgentWeb view, built from the shared token in
 * Constants.TOUTIAO_TOKEN. At start it loads the page with the current token, asks the server for
 * a new token, stores it globally and reloads with it. The isSearch argument chooses the layout
 * and, on the search layout, scrolls the page sideways after each load. The two buttons send
 * non-VIP users to VipActivity; for VIP users one opens a dialog and the other opens the page in
 * an external browser. Resume, pause and view destruction are forwarded to AgentWeb's lifecycle.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.model.ResultStringModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.view.dialog.CompanyWechatDialog;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

public class FanqieContentFragment extends BaseLazyFragment {
    public AgentWeb mAgentWeb;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the arguments in onCreateView; it chooses the layout and whether each finished
     * page load triggers toSearch.
     */
    private boolean isSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the arguments bundle that newInstance always sets. It is read before the base
        // onCreateView so getLayout's choice is already fixed.
        isSearch = getArguments().getBoolean("isSearch",false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        try {
            RelativeLayout rl_webview_layout = mRootView.findViewById(R.id.rl_webview_layout);
            refreshLayout = mRootView.findViewById(R.id.refreshLayout);
            // Swipe-to-refresh starts disabled. The refresh listener set below runs only if the
            // layout is enabled again.
            refreshLayout.setEnabled(false);
            // Stays visible until onPageFinished or onReceivedError hides it.
            progress_layout.setVisibility(View.VISIBLE);
            // The initial load uses this url, built from the token as it is at this point. The
            // refresh listener and download button rebuild it from the current token, and
            // getFanqieToken reloads the page with the fetched one.
            final String url = String.format("https://promoter.fanqieopen.com/page/share/rank?token=%s&key=6&genre=0", Constants.TOUTIAO_TOKEN);
            // A width and height of -1 (MATCH_PARENT) let the web view fill rl_webview_layout, and
            // go(url) starts the first load.
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(rl_webview_layout,-1, new LinearLayout.LayoutParams(-1, -1))
                    .useDefaultIndicator(-1,3)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开外部应⽤
                    .interceptUnkownUrl()
                    .createAgentWeb()
                    .ready()
                    .go(url);
            mAgentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);

            mAgentWeb.getWebCreator().getWebView().getSettings().setJavaScriptEnabled(true);  //设置支持Javascript
            // A cached copy is used whenever one exists, even if it is stale, before the network
            // is tried.
            mAgentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
            mAgentWeb.getWebCreator().getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mAgentWeb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(true); //支持自动加载图片
            mAgentWeb.getWebCreator().getWebView().getSettings().setNeedInitialFocus(true);
            mAgentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
            mAgentWeb.getWebCreator().getWebView().getSettings().setLoadWithOverviewMode(true);
            mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
            mAgentWeb.getWebCreator().getWebView().getSettings().setBuiltInZoomControls(true);//支持缩放
            mAgentWeb.getWebCreator().getWebView().getSettings().setSupportZoom(true);      //支持缩放
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccess(true);//设置可以访问文件
            // File access is allowed, but scripts in file URLs may not read other files or other
            // origins.
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
            mAgentWeb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);



            mAgentWeb.getWebCreator().getWebView().setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    refreshLayout.setRefreshing(false);
                    // The progress view is hidden 800 ms after every finished load; on the search
                    // layout toSearch also runs each time, including after the reload with the new
                    // token.
                    progress_layout.postDelayed(()->{
                        progress_layout.setVisibility(View.GONE);
                        if(isSearch) {
                            toSearch();
                        }
                    },800);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    refreshLayout.setRefreshing(false);
                    progress_layout.setVisibility(View.GONE);
                }
            });

            // Rebuilds the URL from the current global token, so a token fetched after initView is
            // used.
            refreshLayout.setOnRefreshListener(()->{
                progress_layout.setVisibility(View.VISIBLE);
                mAgentWeb.getWebCreator().getWebView().loadUrl(String.format("https://promoter.fanqieopen.com/page/share/rank?token=%s&key=6&genre=0", Constants.TOUTIAO_TOKEN));
            });

            // When the token response arrives, the page is reloaded with the new token.
            getFanqieToken();

            // The refresh gesture counts as available only while the web view is scrolled to the
            // top (scrollY of 0).
            refreshLayout.setOnChildScrollUpCallback((parent, child) -> mAgentWeb.getWebCreator().getWebView().getScrollY() > 0);
            mAgentWeb.getWebCreator().getWebView().loadUrl(url);

            TextView tv_tuiguang = mRootView.findViewById(R.id.tv_tuiguang);
            RelativeLayout rl_download_layout = mRootView.findViewById(R.id.rl_download_layout);
            // The VIP flag is checked at click time, so a status change takes effect without
            // rebuilding the view.
            tv_tuiguang.setOnClickListener(view -> {
                if (!MainActivity.isVip) {
                    startActivity(new Intent(getActivity(), VipActivity.class));
                } else {
                    new CompanyWechatDialog(getActivity()).show();
                }

            });
            rl_download_layout.setOnClickListener(view -> {
                if (!MainActivity.isVip) {
                    startActivity(new Intent(getActivity(), VipActivity.class));
                } else {
                    DeviceUtil.showCustomToast(getContext(),"即将跳转到浏览器下载素材");
                    //下载通用素材
                    rl_download_layout.postDelayed(() -> {
                        // The delayed launch checks that the activity is still alive, since it may
                        // have closed during the 800 ms wait.
                        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                            Uri uri = Uri.parse(String.format("https://promoter.fanqieopen.com/page/share/rank?token=%s&key=6&genre=0", Constants.TOUTIAO_TOKEN));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            getActivity().startActivity(intent);
                        }
                    }, 800);
                }
            });
        } catch (Exception e){}
    }

    /**
     * Scrolls the page to its full scroll width horizontally and to the top, which brings the
     * rightmost part into view. Exceptions, such as mAgentWeb not yet being set, are ignored.
     */
    public void toSearch() {
        try {
            if(mAgentWeb.getWebCreator().getWebView()!=null) {
                mAgentWeb.getWebCreator().getWebView().evaluateJavascript("window.scrollTo(document.body.scrollWidth, 0);", null);
            }
        } catch (Exception e){}
    }

    /**
     * The token is stored in the shared Constants field, so the refresh listener and download
     * button read it too. If the response has no data, the URL is formatted with "null" as the
     * token.
     */
    private void getFanqieToken() {
        HttpUtils.getInstance().requestHttp(getActivity(), "api/getFanqieToken",body -> {
            ResultStringModel resultStringModel = GsonUtils.fromJson(body,ResultStringModel.class);
            Constants.TOUTIAO_TOKEN = resultStringModel.getData();
            final String url = String.format("https://promoter.fanqieopen.com/page/share/rank?token=%s&key=6&genre=0", Constants.TOUTIAO_TOKEN);
            mAgentWeb.getWebCreator().getWebView().loadUrl(url);
        });
    }

    public static FanqieContentFragment newInstance(boolean isSearch) {
        Bundle args = new Bundle();
        FanqieContentFragment fragment = new FanqieContentFragment();
        args.putBoolean("isSearch",isSearch);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The AgentWeb lifecycle is forwarded before the base call; the null checks cover the case
     * where initView failed before mAgentWeb was set.
     */
    @Override
    public void onResume() {
        if (mAgentWeb != null && mAgentWeb.getWebLifeCycle() != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAgentWeb != null && mAgentWeb.getWebLifeCycle() != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mAgentWeb != null && mAgentWeb.getWebLifeCycle() != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayout() {
        // The search variant uses its own layout; both are expected to provide the views that
        // initView looks up.
        return isSearch?R.layout.fragment_fanqie_search:R.layout.fragment_fanqie_content;
    }
}
