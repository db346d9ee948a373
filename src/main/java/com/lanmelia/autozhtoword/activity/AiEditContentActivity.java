/*
 * Takes text, or a link or number, typed or pasted into a box capped at 3000 characters and sends
 * it to the server for AI rewriting once the reward ad callback runs; the result opens in
 * AiCreateResultActivity. Input that starts with "http" or is all digits is first turned into text
 * by GetContentAsyncTask, stripped of whitespace, cut to the cap and written back into the box;
 * other input is sent as typed. The "生成" button is made unclickable when a request starts and
 * clickable again in the request's success or failure callback, which also hide the keyboard. A
 * text watcher keeps the length filter and the count label in step with every edit.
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

/**
 * 文章改编
 */
public class AiEditContentActivity extends BaseActivity {

    /**
     * Shows the current length against the cap, for example "120/3000".
     */
    private TextView tv_number;
    /**
     * One cap shared by the input filter, the counter label and the truncation of fetched content.
     */
    private static final int MAX_LIMIT_SIZE = 3000;
    private EditText et_content;

    @Override
    protected void initView() {
        tv_title.setText("文章改编");
        tv_right.setText("生成");
        tv_right.setVisibility(View.VISIBLE);
        tv_number = findViewById(R.id.tv_number);
        et_content = findViewById(R.id.et_content);
        // Empty input stops here with a toast before any ad is loaded; the rest of the flow runs
        // inside the reward ad callback.
        tv_right.setOnClickListener(view -> {
            String inputContent = et_content.getText().toString();
            if (TextUtils.isEmpty(inputContent)) {
                DeviceUtil.showCustomToast(this, "请输入内容");
                return;
            }
            AdHelper.loadRewardAd(this, (onSuccess) -> {
                UMEventHelper.INSTANCE.onEventObject(this, "ai_content_edit_create");
                // Blocks repeat taps while a request is running; it is re-enabled in
                // getContentByAi's callbacks, or in the catch below when processing fetched
                // content throws.
                tv_right.setClickable(false);
                // matches() needs the whole string to be digits: "12345" takes the fetch path,
                // while "123a" and "a 123" go straight to the AI request.
                Pattern compile = Pattern.compile("\\d+");
                Matcher matcher = compile.matcher(inputContent);
                if (inputContent.startsWith("http") || matcher.matches()) { // 是url或纯数字
                    progress_layout.setVisibility(View.VISIBLE);
                    new GetContentAsyncTask(AiEditContentActivity.this, inputContent, 0, 0, false, 0, (content) -> {
                        try {
                            // The first pattern removes every whitespace run, so spaces between
                            // words go too: "a b\nc" becomes "abc". Full-width spaces are not
                            // matched by \s, so they are removed on the next line.
                            content = content.replaceAll("\\s*|\t|\r|\n", "");
                            content = content.replaceAll("　", "");
                            content = content.trim();
                            // 限制3000字符
                            if (content.length() > MAX_LIMIT_SIZE) {
                                // Fetched text of 3500 characters keeps only its first 3000.
                                content = content.substring(0, MAX_LIMIT_SIZE);
                            }
                            // The request goes out before the box is updated; the setText that
                            // follows fires the watcher and refreshes the counter.
                            getContentByAi(content);
                            et_content.setText(content);
                        } catch (Exception e1) {
                            tv_right.setClickable(true);
                        }
                        DeviceUtil.hideKeyboard(AiEditContentActivity.this, et_content);
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Typed text goes out unchanged, whitespace included; the filter has already
                    // kept it within 3000 characters.
                    getContentByAi(inputContent);
                }
            });
        });

        // Installs the filter and sets the counter once before the watcher is attached, so an
        // empty box reads "0/3000" from the start.
        handleContentCount();
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                handleContentCount();
            }
        });

        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_clear = findViewById(R.id.tv_clear);
        LinearLayout ll_report_layout = findViewById(R.id.ll_report_layout);
        ll_report_layout.setOnClickListener((view) -> {
            startActivity(new Intent(AiEditContentActivity.this, FeedBackActivity.class));
        });

        tv_copy.setOnClickListener((view) -> {
            // Clipboard text goes through setText, so the length filter trims it to whatever room
            // is left.
            et_content.setText(DeviceUtil.getClipboardContent(this));
        });

        tv_clear.setOnClickListener((view) -> {
            et_content.setText("");
        });
        // Records one analytics event each time the screen is built.
        UMEventHelper.INSTANCE.onEventObject(this, "click_ai_content_edit");
    }

    /**
     * Rebuilds the filter after every change with the total limit. Example: with 2990 chars in the
     * box the filter allows 10 more, so a 25-char paste keeps only its first 10.
     */
    private void handleContentCount() {
        int number = MAX_LIMIT_SIZE;
        et_content.setFilters(new InputFilter[]{new MaxTextLengthFilter(number)});
        tv_number.setText(String.format("%s/%s", et_content.getText().toString().length(), MAX_LIMIT_SIZE));
    }

    private void getContentByAi(String inputContent) {
        try {
            // The server receives the text under "question" with type 1; if building the JSON
            // throws, the error is ignored and the request is still sent.
            JSONObject param = new JSONObject();
            try {
                param.put("question", inputContent);
                param.put("type", 1);
            } catch (Exception e) {
            }
            HttpUtils.getInstance().requestHttp(this, progress_layout, "api/getAiContentByType", param, true, new HttpUtils.IHttpResult() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The response is read in two stages: fastjson unwraps the envelope, whose
                        // data field is itself a JSON string that Gson then turns into the content
                        // model.
                        ResultResponseModel<String> model = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                        });
                        AiTongYiQianWenContentModel contentModel = GsonUtils.fromJson(model.data, AiTongYiQianWenContentModel.class);
                        if (contentModel != null) {
                            // The result page opens only when the first choice has non-empty
                            // message content; otherwise the callback just hides the keyboard and
                            // re-enables the button, without a toast.
                            if (contentModel.getOutput() != null && contentModel.getOutput().getChoices() != null
                                    && !contentModel.getOutput().getChoices().isEmpty()
                                    && contentModel.getOutput().getChoices().get(0).getMessage() != null
                                    && !TextUtils.isEmpty(contentModel.getOutput().getChoices().get(0).getMessage().getContent())) {
                                StringBuilder stringBuilder = new StringBuilder();
                                // All choices are joined, each followed by a newline. If a later
                                // choice has no message, only the first choice's content is kept.
                                try {
                                    for (int i = 0; i < contentModel.getOutput().getChoices().size(); i++) {
                                        stringBuilder.append(contentModel.getOutput().getChoices().get(i).getMessage().getContent());
                                        stringBuilder.append("\n");
                                    }
                                } catch (Exception e) {
                                    stringBuilder.setLength(0);
                                    stringBuilder.append(contentModel.getOutput().getChoices().get(0).getMessage().getContent());
                                }

                                // The result screen gets a fixed title and the joined text under
                                // "resultContent".
                                Intent intent = new Intent(AiEditContentActivity.this, AiCreateResultActivity.class);
                                intent.putExtra("title", "生成结果");
                                intent.putExtra("resultContent", stringBuilder.toString());
                                startActivity(intent);

                            }
                        }
                    } catch (Exception e1) {
                        // Any parse or navigation error shows a retry toast; the button is still
                        // re-enabled below.
                        DeviceUtil.showCustomToast(AiEditContentActivity.this, "生成失败，请重试");
                    }
                    DeviceUtil.hideKeyboard(AiEditContentActivity.this, et_content);
                    tv_right.setClickable(true);
                }

                @Override
                public void onFailure(Exception e) {
                    DeviceUtil.hideKeyboard(AiEditContentActivity.this, et_content);
                    tv_right.setClickable(true);
                }
            });
        } catch (Exception e) {
            // Reached only if building or sending the request throws inside this method; it hides
            // the progress layout.
            progress_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_ai_edit_content;
    }

    @Override
    protected void initData() {
    }

    /**
     * Caps inserted text at the room left besides the replaced range. Returning null keeps the
     * input unchanged, per the InputFilter contract.
     */
    private static class MaxTextLengthFilter implements InputFilter {
        /**
         * Total character limit for the box, fixed when the filter is built.
         */
        private final int mMaxLength;

        private MaxTextLengthFilter(int maxLength) {
            mMaxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // 本次输入的字符长度
                int dindex = source.toString().length();
                // Room left once the replaced span is freed. Example: a full box of 3000 with 5
                // selected characters being replaced gives 3000 - (3000 - 5) = 5.
                int room = mMaxLength - (dest.length() - (dend - dstart));
                int num = room - dindex;

                // 已无剩余可输入长度，不能进行输入
                if (room <= 0) {
                    // An empty string rejects the insertion; typing into a box that already holds
                    // 3000 characters with nothing selected gives room 0 and lands here.
                    return "";
                }
                // 输入超出剩余长度时，截取可容纳的部分
                if (num < 0) {
                    // Keeps room characters counted from start, clamped so the end never passes
                    // the source's length.
                    int endIndex = room + start;// 尾角标超过字符总长时取字符总长
                    endIndex = endIndex >= source.length() ? source.length() :
                            endIndex;
                    return source.subSequence(start, endIndex);
                }
            } catch (Exception e) {

            }
            return null;
        }
    }


}
