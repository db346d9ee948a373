/*
 * Collects feedback text and contact details and checks that both are non-empty. After a 500 ms
 * pause with the spinner visible, it posts them with version and device information to
 * api/postMessage. Success shows a toast and closes the screen.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("投诉建议");
        tv_right.setText("提交");
        tv_right.setVisibility(View.VISIBLE);
        EditText et_content = findViewById(R.id.et_content);
        EditText et_concat = findViewById(R.id.et_concat);

        tv_right.setOnClickListener(v -> {
            String content = et_content.getText().toString().trim();
            String concat = et_concat.getText().toString().trim();

            if (TextUtils.isEmpty(content)) {
                DeviceUtil.showCustomToast(this, "请输入内容");
                return;
            }

            if (TextUtils.isEmpty(concat)) {
                DeviceUtil.showCustomToast(this, "请输入联系方式");
                return;
            }
            progress_layout.setVisibility(View.VISIBLE);
            // Runs doFeedBack only if the activity still exists when the delay ends.
            progress_layout.postDelayed(() -> {
                if (isActivityDestroy()) {
                    return;
                }
                doFeedBack(content, concat);
            }, 500);
        });
    }

    private void doFeedBack(String content, String concat) {
        // Failures while building the version and device fields are ignored, so the request still
        // goes out with whatever fields were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "feedback");
            jsonObject.put("stack", content);
            jsonObject.put("version_code", DeviceUtil.getVersionCode(this));
            jsonObject.put("error", DeviceUtil.getDeviceInfo() + " getVersionNameAndLoginType=" + DeviceUtil.getVersionNameAndLoginType(this));
        } catch (Exception ignored) {
        }
        try {
            Activity topicActivity = DeviceUtil.getTopicActivity();
            String name = MainActivity.userName;
            // The user name comes from MainActivity.userName, falling back to the saved "userName"
            // preference of the current top activity; the contact is appended to the same field.
            if (TextUtils.isEmpty(name) && topicActivity != null) {
                try {
                    name = ((BaseActivity) topicActivity).sharedPreferences.getString("userName", "");
                } catch (Exception e) {
                    name = MainActivity.userName;
                }
            }
            jsonObject.put("user_name", name + " concat=" + concat);
            HttpUtils.getInstance().requestHttp(topicActivity, progress_layout, "api/postMessage", jsonObject, o -> {
                DeviceUtil.showCustomToast(this, "反馈成功，我们会及时联系您！");
                finish();
            });
        } catch (Exception e) {
            progress_layout.setVisibility(View.GONE);
        }
    }
}
