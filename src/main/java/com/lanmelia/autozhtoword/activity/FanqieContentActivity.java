/*
 * Shows the Fanqie novel search screen. The title bar gets a tutorial button that opens
 * HelpActivity with the fetch-guide URL, and the body is a FanqieContentFragment placed into
 * fanqie_layout.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.view.View;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.FanqieContentFragment;
import com.lanmelia.autozhtoword.util.Constants;

public class FanqieContentActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_fanqie_content;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("番茄小说搜索");
        tv_history.setVisibility(View.VISIBLE);
        tv_history.setText("提取教程");
        tv_history.setOnClickListener(v -> {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("title", "番茄小说获取教程");
            intent.putExtra("url", Constants.TEACH_FANQIE_FETCH_CONTENT_URL);
            startActivity(intent);
        });
        FanqieContentFragment fragment = FanqieContentFragment.newInstance(true);
        // The fragment is flagged as prepared before the transaction is committed, so the flag is
        // already set when it is attached.
        fragment.isPrepared = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.fanqie_layout,fragment).commit();
    }
}
