/*
 * Generates promotional copy from the user's input in a chosen style and length through
 * "api/getAiContentByType" with type 4. A radio group sets the style and a seek bar sets the
 * length, both stored in fields that doPost reads when the request is built. The create button
 * checks the input, shows a reward ad, and from its callback posts the request. A usable reply has
 * its choices joined and opens AiCreateResultActivity.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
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

import org.json.JSONObject;

public class AiCreateTextActivity extends BaseActivity {

    private EditText et_content;

    /**
     * Sent as maxLength; stays 300 until the seek bar reports a change, then takes the raw
     * progress value.
     */
    private int textLength = 300;

    /**
     * Sent as textStyle; stays "朋友圈" until the radio group reports a different checked button.
     */
    private String textStyle = "朋友圈";

    @Override
    protected int getLayout() {
        return R.layout.activity_ai_create_text;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("文案生成");
        tv_right.setVisibility(View.GONE);

        et_content = findViewById(R.id.et_content);
        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_clear = findViewById(R.id.tv_clear);
        TextView tv_create = findViewById(R.id.tv_create);
        TextView tv_text_length = findViewById(R.id.tv_text_length);
        SeekBar sb_text_length = findViewById(R.id.sb_text_length);

        tv_clear.setOnClickListener((view -> et_content.setText("")));
        tv_create.setOnClickListener((view -> doAiCreateText()));
        tv_copy.setOnClickListener((view) -> {
            String content = DeviceUtil.getClipboardContent(AiCreateTextActivity.this);
            et_content.setText(content);
        });

        RadioGroup rg_text_style = findViewById(R.id.rg_text_style);
        RadioButton rb_friend = findViewById(R.id.rb_friend);
        RadioButton rb_redbook = findViewById(R.id.rb_redbook);
        RadioButton rb_douyin = findViewById(R.id.rb_douyin);


        // Any checked id other than the three buttons leaves textStyle unchanged.
        rg_text_style.setOnCheckedChangeListener((radioGroup, checkedID) -> {
            if (checkedID == rb_friend.getId()) {
                textStyle = "朋友圈";
            } else if (checkedID == rb_redbook.getId()) {
                textStyle = "小红书";
            } else if (checkedID == rb_douyin.getId()) {
                textStyle = "抖音";
            }
        });


        sb_text_length.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The fromUser flag is ignored, so programmatic progress changes also update the
                // stored length and the label.
                textLength = i;
                tv_text_length.setText(String.valueOf(textLength));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    private void doAiCreateText() {
        // Stops a tap from starting the ad and the request once the activity is already destroyed.
        if (this.isDestroyed()) {
            return;
        }
        // The keyboard is hidden before the empty check, so it also closes when the toast is
        // shown.
        DeviceUtil.hideKeyboard(this, et_content);
        String content = et_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            DeviceUtil.showCustomToast(this, "请输入内容");
            return;
        }


        // The content read here is captured, so edits made during the ad do not change what is
        // sent.
        AdHelper.loadRewardAd(this, (o -> doPost(content)));
    }

    private void doPost(String content) {
        try {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("question", content);
                jobj.put("type", 4);
                // Both values are read when the request is built, so they reflect the controls'
                // state after the ad, not at tap time.
                jobj.put("maxLength", textLength);
                jobj.put("textStyle", textStyle);
            } catch (Exception e) {
            }

            HttpUtils.getInstance().requestHttp(this, progress_layout, "api/getAiContentByType", jobj, true, new HttpUtils.IHttpResult() {
                @Override
                public void onSuccess(String result) {
                    try {
                        ResultResponseModel<String> resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                        });

                        // The envelope's data is a JSON string that Gson parses into the choices
                        // model.
                        AiTongYiQianWenContentModel aiTongYiQianWenContentModel = GsonUtils.fromJson(resultResponseModel.data, AiTongYiQianWenContentModel.class);
                        if (aiTongYiQianWenContentModel != null && aiTongYiQianWenContentModel.getOutput() != null && aiTongYiQianWenContentModel.getOutput().getChoices() != null && !aiTongYiQianWenContentModel.getOutput().getChoices().isEmpty()
                                && aiTongYiQianWenContentModel.getOutput().getChoices().get(0).getMessage() != null && !TextUtils.isEmpty(aiTongYiQianWenContentModel.getOutput().getChoices().get(0).getMessage().getContent())) {

                            StringBuilder resultContent = new StringBuilder();
                            try {
                                for (int i = 0; i < aiTongYiQianWenContentModel.getOutput().getChoices().size(); i++) {
                                    // Each choice ends with a newline; if a later choice has no
                                    // message, the catch keeps only the first choice's text.
                                    resultContent.append(aiTongYiQianWenContentModel.getOutput().getChoices().get(i).getMessage().getContent()).append("\n");
                                }
                            } catch (Exception e1) {
                                resultContent.setLength(0);
                                resultContent.append(aiTongYiQianWenContentModel.getOutput().getChoices().get(0).getMessage().getContent());
                            }

                            Intent intent = new Intent(AiCreateTextActivity.this, AiCreateResultActivity.class);
                            intent.putExtra("title", "生成结果");
                            intent.putExtra("resultContent", resultContent.toString());
                            startActivity(intent);
                        } else {
                            // Reached when the reply has no choices or the first choice has empty
                            // text.
                            DeviceUtil.showCustomToast(AiCreateTextActivity.this, "生成失败，请重试");
                        }
                    } catch (Exception e) {
                        DeviceUtil.showCustomToast(AiCreateTextActivity.this, "生成失败，请重试");
                    }
                    DeviceUtil.hideKeyboard(AiCreateTextActivity.this, et_content);
                    tv_right.setClickable(true);
                }

                @Override
                public void onFailure(Exception e) {
                    DeviceUtil.hideKeyboard(AiCreateTextActivity.this, et_content);
                    tv_right.setClickable(true);
                }
            });
        } catch (Exception e) {
            progress_layout.setVisibility(View.GONE);
        }
    }
}
