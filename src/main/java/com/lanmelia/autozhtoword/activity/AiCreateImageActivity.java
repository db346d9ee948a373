/*
 * Runs the text-to-image screen: the user enters a prompt of up to 200 characters, and the create
 * button posts it to "api/getImageByAi". If the response holds an image URL,
 * PreviewPictureActivity opens with that URL and the prompt. Before the request, the click handler
 * logs an analytics event and passes a callback to AdHelper.loadRewardAd, and that callback starts
 * the request. A text watcher rebuilds the length filter and the "n/200" counter after every edit,
 * so typing, pasting from the clipboard and clearing all update the count. textToImage builds a
 * second request shape, for "api/textToImage" with a size taken from the ratio view.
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
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.AiTextToImageModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.RatioView;

import org.json.JSONObject;

public class AiCreateImageActivity extends BaseActivity {

    private TextView tv_number;
    private EditText et_content;
    private RatioView view_ratio;

    /**
     * Used both as the cap in the input filter and as the denominator of the counter, so changing
     * it moves both together.
     */
    private static final int MAX_LIMIT_SIZE = 200;


    @Override
    protected int getLayout() {
        return R.layout.activity_ai_create_image;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("文生图");
        tv_number = findViewById(R.id.tv_number);
        et_content = findViewById(R.id.et_content);
        view_ratio = findViewById(R.id.view_ratio);

        LinearLayout ll_create_image = findViewById(R.id.ll_create_image);
        ll_create_image.setOnClickListener((view) -> {

            // The prompt is not trimmed, so text made only of spaces passes the empty check and is
            // sent as it is.
            String content = et_content.getText().toString();
            if (TextUtils.isEmpty(content)) {
                DeviceUtil.showCustomToast(this, "请输入内容");
                return;
            }
            UMEventHelper.INSTANCE.onEventObject(this, "ai_content_create_create");

            // The callback ignores its argument and uses the content read at click time, so edits
            // made while the ad is showing do not change the prompt that is sent.
            AdHelper.loadRewardAd(this, (o -> getImageByAi(content)));
        });

        // Called once before the watcher is attached, so the counter shows the starting length,
        // for example "0/200" for an empty field, before any edit.
        handleContentCount();
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for the setText calls made by the copy and clear buttons, so the
                // counter follows those changes too.
                handleContentCount();
            }
        });

        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_clear = findViewById(R.id.tv_clear);
        LinearLayout ll_report_layout = findViewById(R.id.ll_report_layout);
        ll_report_layout.setOnClickListener((view -> startActivity(new Intent(this, FeedBackActivity.class))));
        tv_copy.setOnClickListener((view) -> {
            // setText runs through the length filter, so clipboard text longer than 200 characters
            // is cut to its first 200.
            String content = DeviceUtil.getClipboardContent(AiCreateImageActivity.this);
            et_content.setText(content);
        });
        tv_clear.setOnClickListener((view) -> et_content.setText(""));
    }

    /**
     * The filter gets the total cap and is rebuilt after every change. With 190 characters typed,
     * a 25-character paste keeps only its first 10.
     */
    private void handleContentCount() {
        int maxCount = MAX_LIMIT_SIZE;
        et_content.setFilters(new InputFilter[]{new MaxTextLengthFilter(maxCount)});
        // The count is String.length(), which counts UTF-16 units, so a character outside the
        // Basic Multilingual Plane counts as 2.
        tv_number.setText(String.format("%s/%s", et_content.getText().toString().length(), MAX_LIMIT_SIZE));
    }


    /**
     * 文生图
     */
    private void textToImage(String content) {
        try {
            // Sends one image ("n" = 1) with the prompt and the size string currently selected in
            // the ratio view.
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("n", 1);
                jobj.put("model", "flux");
                jobj.put("prompt", content);
                jobj.put("size", view_ratio.getCurrentRatioStr());
            } catch (Exception e) {
            }

            HttpUtils.getInstance().requestHttp(this, progress_layout, "api/textToImage", jobj, true, new HttpUtils.IHttpResult() {
                @Override
                public void onSuccess(String result) {
                    try {
                        ResultResponseModel<String> resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                        });
                        if (resultResponseModel.code == 1) {
                            // On code 1, data is a comma-separated list and only its first entry
                            // is used as the URL, so "u1,u2" opens "u1".
                            String[] split = resultResponseModel.data.split(",");

                            Intent intent = new Intent(AiCreateImageActivity.this, PreviewPictureActivity.class);
                            intent.putExtra("title", "图片生成");
                            intent.putExtra("url", split[0]);
                            intent.putExtra("content", content);
                            startActivity(intent);
                        } else {
                            // On any other code, data holds the text shown to the user as a toast.
                            DeviceUtil.showCustomToast(AiCreateImageActivity.this, resultResponseModel.data);
                        }
                    } catch (Exception e) {
                    }
                    DeviceUtil.hideKeyboard(AiCreateImageActivity.this, et_content);
                    tv_right.setClickable(true);
                }

                @Override
                public void onFailure(Exception e) {
                    DeviceUtil.hideKeyboard(AiCreateImageActivity.this, et_content);
                    tv_right.setClickable(true);
                }
            });
        } catch (Exception e) {
            // Only reached if building or sending the request throws, so the progress overlay
            // passed to requestHttp is hidden here.
            progress_layout.setVisibility(View.GONE);
        }
    }


    private void getImageByAi(String content) {
        try {
            JSONObject jobj = new JSONObject();
            try {
                // The body carries only the prompt, under the key "question"; this endpoint
                // receives no size or model.
                jobj.put("question", content);
            } catch (Exception e) {
            }

            HttpUtils.getInstance().requestHttp(this, progress_layout, "api/getImageByAi", jobj, true, new HttpUtils.IHttpResult() {
                @Override
                public void onSuccess(String result) {
                    try {
                        AiTextToImageModel aiTextToImageModel = JSON.parseObject(result, new TypeReference<AiTextToImageModel>() {
                        });
                        // Every level is checked, so a partial response opens nothing and shows a
                        // message instead.
                        if (aiTextToImageModel != null && aiTextToImageModel.getOutput() != null && aiTextToImageModel.getOutput().getResults() != null && !aiTextToImageModel.getOutput().getResults().isEmpty()
                                && !TextUtils.isEmpty(aiTextToImageModel.getOutput().getResults().get(0).getUrl())) {
                            Intent intent = new Intent(AiCreateImageActivity.this, PreviewPictureActivity.class);
                            intent.putExtra("title", "图片生成");
                            intent.putExtra("url", aiTextToImageModel.getOutput().getResults().get(0).getUrl());
                            intent.putExtra("content", content);
                            startActivity(intent);
                        } else {
                            DeviceUtil.showCustomToast(AiCreateImageActivity.this, "图片生成失败，请重试");
                        }
                    } catch (Exception e) {
                        // Parse errors show the same toast as an incomplete response, so both
                        // failures look the same to the user.
                        DeviceUtil.showCustomToast(AiCreateImageActivity.this, "图片生成失败，请重试");
                    }
                    // Runs after success and after a failed parse alike, so the keyboard is hidden
                    // and tv_right is clickable again whichever branch ran.
                    DeviceUtil.hideKeyboard(AiCreateImageActivity.this, et_content);
                    tv_right.setClickable(true);
                }

                @Override
                public void onFailure(Exception e) {
                    DeviceUtil.hideKeyboard(AiCreateImageActivity.this, et_content);
                    tv_right.setClickable(true);
                }
            });
        } catch (Exception e) {
            progress_layout.setVisibility(View.GONE);
        }
    }


    /**
     * mMaxLength is the total cap; the room left excludes the replaced range. filter returns null
     * to accept the insertion, "" to reject it, or a shortened prefix.
     */
    private static class MaxTextLengthFilter implements InputFilter {
        private final int mMaxLength;

        private MaxTextLengthFilter(int maxLength) {
            mMaxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Example: 200 characters present with 5 selected, typing 3 gives room = 200 -
                // (200 - 5) = 5 and keep = 2, so the input is accepted unchanged.
                int room = mMaxLength - (dest.length() - (dend - dstart));
                int keep = room - (end - start);
                // A full field (room 0) rejects every insertion, while deletions never reach this
                // branch because their source is empty.
                if (room <= 0) {
                    return "";
                } else if (keep < 0) {
                    return source.subSequence(start, (room + start >= end) ? end : room + start);
                } else {
                    return null;
                }
            } catch (Exception e) {
            }
            // Also returned when the calculation throws, so an error lets the insertion through
            // without a length check.
            return null;
        }


    }
}
