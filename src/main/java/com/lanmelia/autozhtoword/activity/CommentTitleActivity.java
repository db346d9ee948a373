/*
 * Lets the user edit the search title and the comment count shown by CommentListActivity,
 * pre-filled from intent extras. On confirm it rejects either field when empty, with a toast, and
 * otherwise writes both into CommentListActivity's static fields and finishes, so that activity's
 * onResume redisplays them.
 */
package com.lanmelia.autozhtoword.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;

public class CommentTitleActivity extends BaseActivity {
    
    @Override
    protected int getLayout() {
        return R.layout.activity_comment_title;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("编辑标题");

        // Either extra can be null when the caller's field is unset, and the field then starts
        // empty.
        String commentNumber = getIntent().getStringExtra("commentNumber");
        String titleContent = getIntent().getStringExtra("titleContent");
        bottom_line_view.setVisibility(View.VISIBLE);

        EditText et_title = findViewById(R.id.et_title);
        EditText et_comment = findViewById(R.id.et_comment);
        TextView tv_sure = findViewById(R.id.tv_sure);

        et_title.setText(titleContent);
        et_comment.setText(commentNumber);

        // The title is checked before the count, so only the first missing field is reported.
        tv_sure.setOnClickListener(v -> {
            String title = et_title.getText().toString();
            String comment = et_comment.getText().toString();
            if (TextUtils.isEmpty(title)) {
                DeviceUtil.showCustomToast(CommentTitleActivity.this, "请输入大家都在搜的内容");
                return;
            }
            if (TextUtils.isEmpty(comment)) {
                DeviceUtil.showCustomToast(CommentTitleActivity.this, "请输入总评论数量");
                return;
            }

            // Assigned only after both checks pass, so the caller never receives an empty value
            // from here.
            CommentListActivity.commentNumber = comment;
            CommentListActivity.titleContent = title;
            finish();
        });
    }
}
