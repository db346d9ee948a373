/*
 * Shows generated text passed in the "title" and "resultContent" extras and lets the user copy it
 * with the title-bar button. The screen content is prefixed with "(AI生成)", but the copied text is
 * the plain extra.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;

public class AiCreateResultActivity extends BaseActivity {


    @Override
    protected int getLayout() {
        return R.layout.activity_ai_create_result;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_right.setText("复制");
        tv_right.setVisibility(View.VISIBLE);

        String title = getIntent().getStringExtra("title");
        String resultContent = getIntent().getStringExtra("resultContent");

        tv_title.setText(title);
        TextView tv_content = findViewById(R.id.tv_content);
        // If the extra is missing, String.format writes "null" after the prefix.
        tv_content.setText(String.format("(AI生成)\n%s", resultContent));

        LinearLayout ll_report_layout = findViewById(R.id.ll_report_layout);
        ll_report_layout.setOnClickListener((view -> startActivity(new Intent(this, FeedBackActivity.class))));

        tv_right.setOnClickListener((view) -> {
            DeviceUtil.copyText(AiCreateResultActivity.this, resultContent, "内容已复制");
        });

        // Shown on every open, because callers start this screen only after a successful
        // generation.
        DeviceUtil.showCustomToast(this, "生成成功");
    }
}
