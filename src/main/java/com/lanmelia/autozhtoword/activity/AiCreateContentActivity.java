/*
 * Turns a short prompt into generated text. The editor is limited to 200 characters by a filter
 * that trims pasted text to the room left, and a counter shows the current length. Pressing the
 * title bar's right button with non-blank text first goes through a reward ad, and its callback
 * posts the prompt with type 3 to api/getAiContentByType. The response's data string is parsed
 * again as a model, and the contents of its choices are joined and shown in
 * AiCreateResultActivity.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.AiTongYiQianWenContentModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;

import org.json.JSONObject;

public class AiCreateContentActivity extends BaseActivity {
    private EditText et_content;
    private TextView tv_number;

    /**
     * Counted in Java string length, so each Chinese character counts as one and a surrogate pair
     * counts as two.
     */
    private static final int MAX_LIMIT_SIZE = 200;

    @Override
    protected void initView() {
        tv_title.setText("文章生成");
        tv_right.setText("生成");
        tv_right.setVisibility(View.VISIBLE);

        tv_number = findViewById(R.id.tv_number);
        et_content = findViewById(R.id.et_content);

        tv_right.setOnClickListener(v -> {
            // Trimmed, so whitespace-only content fails the empty check.
            String contentStr = et_content.getText().toString();

            if (TextUtils.isEmpty(contentStr.trim())) {
                DeviceUtil.showCustomToast(AiCreateContentActivity.this, "请输入内容");
                return;
            }

            UMEventHelper.INSTANCE.onEventObject(this, "ai_content_create_create");

            // The untrimmed text captured at click time is what is sent as the prompt, once
            // AdHelper invokes the callback.
            AdHelper.loadRewardAd(this, o -> getContentByAi(contentStr));
        });

        handleContentCount();

        // handleContentCount runs once at setup and after every edit, replacing the filter and
        // refreshing the counter.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handleContentCount();
            }
        });

        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_clear = findViewById(R.id.tv_clear);
        LinearLayout ll_report_layout = findViewById(R.id.ll_report_layout);
        ll_report_layout.setOnClickListener(v -> startActivity(new Intent(this, FeedBackActivity.class)));

        // The clipboard text replaces the whole content, and the filter then keeps only its first
        // 200 characters.
        tv_copy.setOnClickListener(v -> et_content.setText(DeviceUtil.getClipboardContent(this)));

        // Clearing sets empty text, which also resets the counter to 0/200 through the text
        // watcher.
        tv_clear.setOnClickListener(v -> et_content.setText(""));
        UMEventHelper.INSTANCE.onEventObject(this, "click_ai_content_create");
    }

    /**
     * 文本内容限制
     * MaxTextLengthFilter的作用是可以使单个汉字的字数为1，
     * 并且当文字超出限制时，不能再输入第201个字符。
     */
    private void handleContentCount() {
        // The filter is rebuilt on every text change with the total limit; it works out the room
        // left from the text that each change keeps.
        int limitContentLength = MAX_LIMIT_SIZE;
        et_content.setFilters(new InputFilter[]{new MaxTextLengthFilter(limitContentLength)});
        // For example, 37 characters show as "37/200".
        tv_number.setText(String.format("%s/%s", et_content.getText().toString().length(), MAX_LIMIT_SIZE));
    }

    @Override
    protected void initData() {
    }


    /**
     * mMaxLength is the total limit; the room left excludes the replaced range. The filter returns "" to reject the
     * input, a cut-down source to accept part of it, or null to accept it unchanged.
     */
    private static class MaxTextLengthFilter implements InputFilter {
        private final int mMaxLength;

        private MaxTextLengthFilter(int maxLength) {
            mMaxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The room left ignores the span being replaced. For example, a limit of 200 with
                // 195 characters present and 3 of them selected gives 200 - (195 - 3) = 8. A
                // 10-character source then gives keep = -2, so it is cut to 8.
                int room = mMaxLength - (dest.length() - (dend - dstart));
                int keep = room - source.toString().length();
                // With no room left every insertion is rejected. Deletions still work because
                // their source is already empty.
                if (room <= 0) {
                    return "";
                } else if (keep < 0) {
                    // Keeps the first room characters starting at start. For example, with 5
                    // left and an 8-character paste at start 0, only source[0..5) is inserted.
                    int keep1 = room + start;
                    source = source.subSequence(start, keep1 >= source.length() ? source.length() : keep1);//按照变长后的实际长度进行拦截
                    return source;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // A failure inside the filter never blocks typing; the change goes through with no
                // limit applied.
                return null;
            }

        }
    }

    /**
     * prompt is sent as question. A failure while filling the JSON is ignored, and the request
     * still goes out.
     */
    private void getContentByAi(String prompt) {
        try {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("question", prompt);
                jsonObject.put("type", 3);
            } catch (Exception e) {
            }

            HttpUtils.getInstance().requestHttp(this, progress_layout, "api/getAiContentByType", jsonObject, true, new HttpUtils.IHttpResult() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ResultResponseModel<String> resultResponseModel = JSON.parseObject(response, new TypeReference<ResultResponseModel<String>>() {
                        });

                        // data arrives as a JSON string, so it is decoded a second time with Gson
                        // into the content model.
                        AiTongYiQianWenContentModel contentModel = GsonUtils.fromJson(resultResponseModel.data, AiTongYiQianWenContentModel.class);

                        // The result screen opens only when the first choice has non-empty
                        // content. Otherwise an error message is shown to the user.
                        if (contentModel != null && contentModel.getOutput() != null &&
                                contentModel.getOutput().getChoices() != null &&
                                !contentModel.getOutput().getChoices().isEmpty() &&
                                contentModel.getOutput().getChoices().get(0).getMessage() != null &&
                                !TextUtils.isEmpty(contentModel.getOutput().getChoices().get(0).getMessage().getContent())) {
                            StringBuilder stringBuilder = new StringBuilder();

                            try {
                                // Each choice's content is followed by a newline; two choices "A"
                                // and "B" give "A\nB\n".
                                for (int i = 0; i < contentModel.getOutput().getChoices().size(); i++) {
                                    stringBuilder.append(contentModel.getOutput().getChoices().get(i).getMessage().getContent());
                                    stringBuilder.append("\n");
                                }
                            } catch (Exception e) {
                                // If a later choice has no message, the text built so far is
                                // dropped and only the first choice's content, already checked
                                // above, is used.
                                stringBuilder.setLength(0);
                                stringBuilder.append(contentModel.getOutput().getChoices().get(0).getMessage().getContent());
                            }

                            // The result screen gets a fixed title and the joined text as extras.
                            Intent intent = new Intent(AiCreateContentActivity.this, AiCreateResultActivity.class);

                            intent.putExtra("title", "文章生成");
                            intent.putExtra("resultContent", stringBuilder.toString());
                            startActivity(intent);
                        } else {
                            DeviceUtil.showCustomToast(AiCreateContentActivity.this, "生成失败，请重试");
                        }
                    } catch (Exception e) {
                        // Parsing errors show the same retry toast as an empty result.
                        DeviceUtil.showCustomToast(AiCreateContentActivity.this, "生成失败，请重试");
                    }
                    // Both the success and failure paths hide the keyboard and make the right
                    // button clickable again.
                    DeviceUtil.hideKeyboard(AiCreateContentActivity.this, et_content);
                    tv_right.setClickable(true);
                }

                @Override
                public void onFailure(Exception e) {
                    DeviceUtil.hideKeyboard(AiCreateContentActivity.this, et_content);
                    tv_right.setClickable(true);
                }
            });
        } catch (Exception e) {
            // Errors while sending only hide the progress layout; the button's clickable state is
            // left as it is.
            progress_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_ai_create_content;
    }
}
