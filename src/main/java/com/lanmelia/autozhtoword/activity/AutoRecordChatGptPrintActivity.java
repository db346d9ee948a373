/*
 * Replays a question-and-answer exchange as typed text for screen capture. It copies text styling,
 * spacing and padding from the static views of ChatGptPrintActivity, so that activity's static
 * fields must already be populated. In auto-record mode initView only calls startRecord, and
 * typing starts from the startScreenRecord override; otherwise typing starts at once. Typing runs
 * question then answer, with pauses between, and ends by running checkNeedMergeMusic in
 * auto-record mode or by finishing the activity. A separate runnable keeps scrolling the page for
 * as long as the activity lives.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.view.TypeEditView;

public class AutoRecordChatGptPrintActivity extends CommonScreenRecordActivity {

    /**
     * Returned by getPrefixStr as this screen's prefix.
     */
    public static final String CHAT_GPT_PRINT = "CHAT_GPT_PRINT";
    private TypeEditView tv_answer,tv_question;
    private ScrollView sv_chatGpt_layout;
    private LinearLayout ll_answer_layout;
    private ImageView cover_view;
    /**
     * Read from the intent extra in onCreate; isAutoRecord() below returns false whatever this
     * field holds, and this field drives the class's own flow.
     */
    private boolean isAutoRecord;
    private TextView tv_length;

    /**
     * Value handed to TypeEditView.start for both question and answer; derived in initData.
     */
    private int mPrintSpeed=0;
    /**
     * Trimmed length of the full answer, the starting count for the remaining-characters display.
     */
    private int mTotalTextLength=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure reading the extra is swallowed, leaving the flag false.
        try{
            isAutoRecord = getIntent().getBooleanExtra("isAutoRecord", false);
        }catch (Exception e){
        }

        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_chatgpt_print;
    }

    @Override
    public boolean isAutoRecord() {
        return false;
    }

    @Override
    protected String getPrefixStr() {
        return CHAT_GPT_PRINT;
    }

    @Override
    void startScreenRecord() {
        super.startScreenRecord();
        startAutoPrintContent(result -> {
            if(isAutoRecord){
                checkNeedMergeMusic();
            }
        });
    }

    @Override
    protected void initData() {
        // Squares the inverted speed setting: a setting of 10 gives (11-10)²=1, 5 gives 36 and 1
        // gives 100, so a higher setting yields a smaller value for TypeEditView.start.
        mPrintSpeed = (11-ChatGptPrintActivity.mPrintSpeed) * (11-ChatGptPrintActivity.mPrintSpeed);
        // Throws NullPointerException if ChatGptPrintActivity.et_answer has not been set.
        mTotalTextLength = ChatGptPrintActivity.et_answer.getText().toString().trim().length();
    }

    @Override
    protected void initView() {
        RelativeLayout rl_back_layout=findViewById(R.id.rl_back_layout);
        rl_back_layout.setVisibility(View.GONE);

        tv_length = findViewById(R.id.tv_length);


        ImageView iv_answer = findViewById(R.id.iv_answer);
        tv_answer = findViewById(R.id.tv_answer);
        cover_view = findViewById(R.id.cover_view);
        tv_question = findViewById(R.id.tv_question);
        ImageView iv_question = findViewById(R.id.iv_question);
        RelativeLayout content_layout = findViewById(R.id.content_layout);
        ll_answer_layout = findViewById(R.id.ll_answer_layout);
        LinearLayout ll_question_layout = findViewById(R.id.ll_question_layout);
        sv_chatGpt_layout = findViewById(R.id.sv_chatGpt_layout);

        // Starts auto-scrolling one second after this call, independent of typing.
        sv_chatGpt_layout.postDelayed(new MyAutoScrollRunnable(),1000);




        // Both avatar images take the question layout params from the editor screen.
        iv_answer.setLayoutParams(ChatGptPrintActivity.questionLayoutParams);
        iv_question.setLayoutParams(ChatGptPrintActivity.questionLayoutParams);
        tv_answer.setLetterSpacing(ChatGptPrintActivity.et_answer.getLetterSpacing());
        tv_answer.setLineSpacing(ChatGptPrintActivity.et_answer.getLineSpacingExtra(),ChatGptPrintActivity.et_answer.getLineSpacingMultiplier());
        // getTextSize is in pixels, so the size is applied with the pixel unit.
        tv_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatGptPrintActivity.et_answer.getTextSize());

        tv_question.setLetterSpacing(ChatGptPrintActivity.et_answer.getLetterSpacing());
        tv_question.setLineSpacing(ChatGptPrintActivity.et_answer.getLineSpacingExtra(),ChatGptPrintActivity.et_answer.getLineSpacingMultiplier());
        tv_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatGptPrintActivity.et_answer.getTextSize());

        // A failure copying text colours is ignored, leaving the layout's own colours.
        try{
            tv_question.setTextColor(ChatGptPrintActivity.et_answer.getTextColors());
            tv_answer.setTextColor(ChatGptPrintActivity.et_answer.getTextColors());
        }catch (Exception e){
        }

        // Both bubbles take the editor's answer-bubble padding, so question and answer match.
        ll_answer_layout.setPadding(ChatGptPrintActivity.ll_answer_layout.getPaddingLeft(),ChatGptPrintActivity.ll_answer_layout.getPaddingTop(),
                ChatGptPrintActivity.ll_answer_layout.getPaddingRight(),ChatGptPrintActivity.ll_answer_layout.getPaddingBottom());
        ll_question_layout.setPadding(ChatGptPrintActivity.ll_answer_layout.getPaddingLeft(),ChatGptPrintActivity.ll_answer_layout.getPaddingTop(),
                ChatGptPrintActivity.ll_answer_layout.getPaddingRight(),ChatGptPrintActivity.ll_answer_layout.getPaddingBottom());

        content_layout.setPadding(ChatGptPrintActivity.rl_chatGpt_layout. getPaddingStart(),ChatGptPrintActivity.rl_chatGpt_layout.getPaddingTop(),
                ChatGptPrintActivity.rl_chatGpt_layout. getPaddingEnd(),ChatGptPrintActivity.rl_chatGpt_layout.getPaddingBottom());

        tv_answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows characters still to type: with 200 in total and 50 typed, it displays 150.
                tv_length.setText(String.valueOf(mTotalTextLength - tv_answer.getText().toString().trim().length()));
            }
        });


        // In auto-record mode typing waits for the recording start; otherwise the null callback
        // makes the end of the answer finish the activity.
        if(isAutoRecord){
            this.startRecord();
        }else{
            startAutoPrintContent(null);
        }

    }

    /**
     * Types the trimmed question after 100 ms, and on its onTypeOver hands the same callback to
     * startAnswerPrint. The destroy check keeps the posted work from touching views after
     * teardown. The long-press on the cover view that finishes the activity is only set once
     * typing has begun.
     */
    private void startAutoPrintContent(ICallBack callBack) {
        tv_question.postDelayed(() -> {
            if(isActivityDestroy()){
                return;
            }
            tv_question.start(ChatGptPrintActivity.et_question.getText().toString().trim(), mPrintSpeed);
            tv_question.setOnTypeViewListener(new TypeEditView.OnTypeViewListener() {
                @Override
                public void onTypeStart() {

                }

                @Override
                public void onTypeOver() {
                    startAnswerPrint(callBack);
                }
            });
            cover_view.setOnLongClickListener(v -> {
                finish();
                return false;
            });
        },100);
    }

    private void startAnswerPrint(ICallBack callBack) {
        tv_question.postDelayed(() -> {
            if(isActivityDestroy()){
                return;
            }
            // Answer typing begins 300 ms after the question ends, at the same speed value.
            tv_answer.start(ChatGptPrintActivity.et_answer.getText().toString().trim(), mPrintSpeed);
            tv_answer.setOnTypeViewListener(new TypeEditView.OnTypeViewListener() {
                @Override
                public void onTypeStart() {
                    // The answer bubble is made visible only when its typing starts.
                    ll_answer_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTypeOver() {
                    // After a further 300 ms pause, control goes to the callback, or the screen
                    // closes when there is none.
                    tv_answer.postDelayed(() -> {
                        if(isActivityDestroy()){
                            return;
                        }
                        if(callBack!=null){
                            callBack.callBack(null);
                        }else{
                            finish();
                        }
                    },300);
                }
            });
        }, 300);
    }

    /**
     * Scrolls by 10 px every 10 ms however much content remains; only the destroy check ends the
     * loop.
     */
    class MyAutoScrollRunnable implements Runnable {
        @Override
        public void run() {
            if(isActivityDestroy()){
                return;
            }
            sv_chatGpt_layout.smoothScrollBy(0, 10);
            sv_chatGpt_layout.postDelayed(this, 10);
        }
    }


}
