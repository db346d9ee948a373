/*
 * Hosts a WebViewTxgFragment in fl_txg_layout with back, close and refresh controls. The back
 * arrow and the system back key both go through onBackPressed, which leaves the activity only when
 * the fragment's canGoBack returns false. iv_right finishes the activity directly, and iv_refresh
 * asks the fragment to reload.
 */
package com.lanmelia.autozhtoword.activity;

import android.view.View;
import android.widget.ImageView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.WebViewTxgFragment;

/**
 * 推文短剧变现
 *
 */
public class TxgActivity extends BaseActivity {
    private WebViewTxgFragment txgFragment;

    @Override
    protected int getLayout() {
        return R.layout.activity_txg;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        ImageView iv_refresh = findViewById(R.id.iv_refresh);
        tv_title.setText("推文短剧变现");
        iv_right.setVisibility(View.VISIBLE);
        txgFragment = WebViewTxgFragment.newInstance();
        txgFragment.isPrepared = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_txg_layout, txgFragment).commit();

        iv_back.setOnClickListener(view -> onBackPressed());

        iv_right.setOnClickListener(view -> finish());

        iv_refresh.setOnClickListener(view -> {
            if (txgFragment != null) {
                txgFragment.reloadWebView();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // When canGoBack returns true the activity stays open; only a false result falls through
        // to the default back handling.
        if (txgFragment != null && txgFragment.canGoBack()) {
            return;
        }
        super.onBackPressed();
    }
}
