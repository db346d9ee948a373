/*
 * Turns pasted text, a link or a numeric id into a generated article through
 * "api/getAiContentByType" with type 2, and opens AiCreateResultActivity with the joined reply.
 * The "生成" button in the title bar checks for input, shows a reward ad, and in the ad callback
 * disables itself. Input that starts with "http", or is made only of digits, is first fetched by
 * GetContentAsyncTask, stripped of whitespace, cut to 500 characters and then sent. Any other text
 * is sent as typed. The request callbacks re-enable the button, so it stays disabled while a
 * request is in flight.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.AsyncTask;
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
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AiCreateKeywordActivity extends BaseActivity {

    private TextView tv_number;
    private EditText et_content;

    /**
     * Caps the input field, the counter denominator and the length of fetched content before it is
     * sent.
     */
    private static final int MAX_LIMIT_SIZE = 500;


    @Override
    protected int getLayout() {
        return R.layout.activity_ai_create_keyword;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("关键词生成");
        tv_right.setText("生成");
        tv_right.setVisibility(View.VISIBLE);

        tv_number = findViewById(R.id.tv_number);
        et_content = findViewById(R.id.et_content);

        handleContentCount();
        // The trigger is the title-bar button made visible above, not a button in the layout body.
        tv_right.setOnClickListener((view) -> {

            String content = et_content.getText().toString();
            if (TextUtils.isEmpty(content)) {
                DeviceUtil.showCustomToast(this, "请输入内容");
                return;
            }

            AdHelper.loadRewardAd(this, (o -> {
                UMEventHelper.INSTANCE.onEventObject(this, "ai_key_word_create");
                // Blocks repeat taps. Re-enabled in the request callbacks, or in the catch below
                // if handling the fetched content throws.
                tv_right.setClickable(false);
                //判断是否是网址或者文字
                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(content);
                //识别是否是文件或者文章
                if (content.startsWith("http") || matcher.matches()) {
                    progress_layout.setVisibility(View.VISIBLE);
                    // The fetch runs on the shared thread-pool executor, so several fetches may
                    // run in parallel, and the lambda receives the fetched text as data.
                    new GetContentAsyncTask(AiCreateKeywordActivity.this, content, 0, 0,
                            false, 0, (data) -> {
                        try {
                            // Removes every whitespace run, so "a b\nc" becomes "abc". Java's \s
                            // does not match the ideographic space U+3000, so the second replace
                            // removes that space separately.
                            String replace = data.replaceAll("\\s*|\t|\r|\n", "")
                                    .replaceAll("　","").trim();
                            // Example: fetched text of 620 characters becomes its first 500, which
                            // also fits the input filter when shown.
                            if (replace.length() > MAX_LIMIT_SIZE){
                                replace = replace.substring(0, MAX_LIMIT_SIZE);
                            }
                            // The request is sent before the field is updated, so the field shows
                            // exactly what was sent; setText then refreshes the counter through
                            // the watcher.
                            getContentByAi(replace);
                            et_content.setText(replace);
                        }catch (Exception ignored){
                            tv_right.setClickable(true);

                        }
                        DeviceUtil.hideKeyboard(AiCreateKeywordActivity.this, et_content);
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    getContentByAi(content);
                }

            }));
        });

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
        ll_report_layout.setOnClickListener((view -> startActivity(new Intent(this, FeedBackActivity.class))));
        tv_copy.setOnClickListener((view) -> {
            String content = DeviceUtil.getClipboardContent(AiCreateKeywordActivity.this);
            // Pasted text is stripped the same way as fetched text, so a pasted paragraph becomes
            // one unbroken line.
            content = content.replaceAll("\\s*|\t|\r|\n", "").replaceAll("　","").trim();
            et_content.setText(content);
        });
        tv_clear.setOnClickListener((view) -> et_content.setText(""));


        // Logged once each time the screen is set up.
        UMEventHelper.INSTANCE.onEventObject(this, "click_ai_key_word");
    }

    private void handleContentCount() {
        int maxCount = MAX_LIMIT_SIZE;
        et_content.setFilters(new InputFilter[]{new MaxTextLengthFilter(maxCount)});
        tv_number.setText(String.format("%s/%s", et_content.getText().toString().length(), MAX_LIMIT_SIZE));
    }


    private void getContentByAi(String content) {
        try {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("question", content);
                // Type 2 selects the kind of generation on the shared "api/getAiContentByType"
                // endpoint.
                jobj.put("type", 2);
            } catch (Exception e) {
            }

            HttpUtils.getInstance().requestHttp(this, progress_layout, "api/getAiContentByType", jobj, true, new HttpUtils.IHttpResult() {
                @Override
                public void onSuccess(String result) {
                    try {
                        ResultResponseModel<String> resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                        });

                        // data is itself a JSON string, so it is parsed a second time with Gson
                        // into the choices model.
                        AiTongYiQianWenContentModel aiTongYiQianWenContentModel = GsonUtils.fromJson(resultResponseModel.data, AiTongYiQianWenContentModel.class);
                        // Only the first choice is checked for text; later choices are handled by
                        // the fallback below.
                        if (aiTongYiQianWenContentModel != null && aiTongYiQianWenContentModel.getOutput() != null && aiTongYiQianWenContentModel.getOutput().getChoices() != null && !aiTongYiQianWenContentModel.getOutput().getChoices().isEmpty()
                                && aiTongYiQianWenContentModel.getOutput().getChoices().get(0).getMessage() != null && !TextUtils.isEmpty(aiTongYiQianWenContentModel.getOutput().getChoices().get(0).getMessage().getContent())) {

                            StringBuilder resultContent = new StringBuilder();
                            try {
                                // Each choice ends with a newline. If a later choice lacks a
                                // message, the loop stops, and only the first choice's text is
                                // kept.
                                for (int i = 0; i < aiTongYiQianWenContentModel.getOutput().getChoices().size(); i++) {
                                    resultContent.append(aiTongYiQianWenContentModel.getOutput().getChoices().get(i).getMessage().getContent()).append("\n");
                                }
                            } catch (Exception e1) {
                                // Drops any partly appended choices before the fallback writes the
                                // first one alone.
                                resultContent.setLength(0);
                                resultContent.append(aiTongYiQianWenContentModel.getOutput().getChoices().get(0).getMessage().getContent());
                            }

                            Intent intent = new Intent(AiCreateKeywordActivity.this, AiCreateResultActivity.class);
                            intent.putExtra("title", "文章生成");
                            // The joined text, with a trailing newline after each choice, is shown
                            // and copied by the result screen.
                            intent.putExtra("resultContent", resultContent.toString());
                            startActivity(intent);
                        } else {
                            DeviceUtil.showCustomToast(AiCreateKeywordActivity.this, "生成失败，请稍后重试");
                        }
                    } catch (Exception e) {
                        // A null envelope or an unparsable data string ends here with the same
                        // toast as an empty reply.
                        DeviceUtil.showCustomToast(AiCreateKeywordActivity.this, "生成失败，请稍后重试");
                    }
                    DeviceUtil.hideKeyboard(AiCreateKeywordActivity.this, et_content);
                    tv_right.setClickable(true);
                }

                @Override
                public void onFailure(Exception e) {
                    DeviceUtil.hideKeyboard(AiCreateKeywordActivity.this, et_content);
                    tv_right.setClickable(true);
                }
            });
        } catch (Exception e) {
            progress_layout.setVisibility(View.GONE);
        }
    }

    private static class MaxTextLengthFilter implements InputFilter {
        private final int mMaxLength;

        private MaxTextLengthFilter(int maxLength) {
            mMaxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Example: 498 characters present and a 5-character insertion give avail = 2 and
                // keep = -3, so only the first 2 characters are inserted.
                int avail = mMaxLength - (dest.length() - (dend - dstart));
                int keep = avail - (end - start);
                if (avail <= 0) {
                    return "";
                } else if (keep < 0) {
                    return source.subSequence(start, start + avail);
                } else {
                    return null;
                }
            } catch (Exception e) {
            }
            // Any exception in the calculation lets the insertion through unchanged.
            return null;
        }


    }
}
