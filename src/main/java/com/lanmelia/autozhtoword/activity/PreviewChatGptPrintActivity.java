/*
 * Replays a question-and-answer pair as a typing animation. Its text, spacing, size, colour and
 * padding are copied from static fields of ChatGptPrintActivity, which must already be populated.
 * One second after setup the question types out; its onTypeOver schedules the answer half a second
 * later; the end of the answer schedules finish() five seconds after that. Meanwhile a
 * self-reposting runnable keeps scrolling the scroll view, and a counter shows how many answer
 * characters remain. The export button opens a merge dialog that launches the recording activity
 * with the chosen mode and closes the preview. Cached background music plays during the preview
 * and stops on pause.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.TypeEditView;
import com.lanmelia.autozhtoword.view.dialog.MergeVideoDialog;

public class PreviewChatGptPrintActivity extends ProgressBaseActivity {
    private LinearLayout ll_answer_layout, ll_question_layout;
    private ScrollView sv_chatGpt_layout;
    private RelativeLayout content_layout;
    private TypeEditView tv_question, tv_answer;
    private TextView tv_length;
    private ImageView iv_question, iv_answer;
    private ImageView cover_view;

    /**
     * The speed setting is inverted and squared before being passed to TypeEditView.start. For
     * example, setting 10 gives (11-10)²=1 and setting 1 gives 10²=100, so a higher setting yields
     * a smaller value.
     */
    private int mPrintSpeed = 0;
    /**
     * Trimmed answer length, which is the starting point of the remaining-characters counter.
     */
    private int mTotalTextLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        mPrintSpeed = (11 - ChatGptPrintActivity.mPrintSpeed) * (11 - ChatGptPrintActivity.mPrintSpeed);
        mTotalTextLength = ChatGptPrintActivity.et_answer.getText().toString().trim().length();
    }

    @Override
    protected void initView() {
        tv_length = findViewById(R.id.tv_length);
        iv_answer = findViewById(R.id.iv_answer);
        tv_answer = findViewById(R.id.tv_answer);
        cover_view = findViewById(R.id.cover_view);
        tv_question = findViewById(R.id.tv_question);
        iv_question = findViewById(R.id.iv_question);
        content_layout = findViewById(R.id.content_layout);
        ll_answer_layout = findViewById(R.id.ll_answer_layout);
        ll_question_layout = findViewById(R.id.ll_question_layout);
        sv_chatGpt_layout = findViewById(R.id.sv_chatGpt_layout);
        // Scrolling starts after one second and then continues through MyAutoScrollRunnable
        // reposting itself.
        sv_chatGpt_layout.postDelayed(new MyAutoScrollRunnable(), 1000);
        iv_answer.setLayoutParams(ChatGptPrintActivity.questionLayoutParams);
        iv_question.setLayoutParams(ChatGptPrintActivity.questionLayoutParams);
        tv_answer.setLetterSpacing(ChatGptPrintActivity.et_answer.getLetterSpacing());
        tv_answer.setLineSpacing(ChatGptPrintActivity.et_answer.getLineSpacingExtra(), ChatGptPrintActivity.et_answer.getLineSpacingMultiplier());
        // getTextSize returns pixels while setTextSize(float) takes scaled units, so the pixel
        // size is converted back through px2dip.
        tv_answer.setTextSize(DeviceUtil.px2dip(this, ChatGptPrintActivity.et_answer.getTextSize()));

        tv_question.setLetterSpacing(ChatGptPrintActivity.et_answer.getLetterSpacing());
        tv_question.setLineSpacing(ChatGptPrintActivity.et_answer.getLineSpacingExtra(), ChatGptPrintActivity.et_answer.getLineSpacingMultiplier());
        tv_question.setTextSize(DeviceUtil.px2dip(this, ChatGptPrintActivity.et_answer.getTextSize()));
        // If copying the colours throws, both views keep the colours from their layout.
        try {
            tv_answer.setTextColor(ChatGptPrintActivity.et_answer.getTextColors());
            tv_question.setTextColor(ChatGptPrintActivity.et_answer.getTextColors());
        } catch (Exception e) {
        }

        ll_answer_layout.setPadding(
                ChatGptPrintActivity.ll_answer_layout.getPaddingLeft(),
                ChatGptPrintActivity.ll_answer_layout.getPaddingTop(),
                ChatGptPrintActivity.ll_answer_layout.getPaddingRight(),
                ChatGptPrintActivity.ll_answer_layout.getPaddingBottom()
        );
        // The question bubble deliberately reuses the answer layout's padding, so both bubbles
        // match.
        ll_question_layout.setPadding(
                ChatGptPrintActivity.ll_answer_layout.getPaddingLeft(),
                ChatGptPrintActivity.ll_answer_layout.getPaddingTop(),
                ChatGptPrintActivity.ll_answer_layout.getPaddingRight(),
                ChatGptPrintActivity.ll_answer_layout.getPaddingBottom()
        );
        content_layout.setPadding(
                ChatGptPrintActivity.rl_chatGpt_layout.getPaddingStart(),
                ChatGptPrintActivity.rl_chatGpt_layout.getPaddingTop(),
                ChatGptPrintActivity.rl_chatGpt_layout.getPaddingEnd(),
                ChatGptPrintActivity.rl_chatGpt_layout.getPaddingBottom()
        );
        // The destroy check stops the question from starting if the activity was left during the
        // one-second delay.
        tv_question.postDelayed(() -> {
            if (isActivityDestroy()) {
                return;
            }
            tv_question.start(ChatGptPrintActivity.et_question.getText().toString().trim(), mPrintSpeed);
            tv_question.setOnTypeViewListener(new TypeEditView.OnTypeViewListener() {
                @Override
                public void onTypeStart() {

                }

                @Override
                public void onTypeOver() {
                    // Chains the answer animation so that it starts only after the question has
                    // finished typing.
                    startAnswerPrint();
                }
            });
            // Long-pressing the cover closes the preview. The listener is attached only after the
            // initial delay, so a long press before then has no effect.
            cover_view.setOnLongClickListener(v -> {
                this.finish();
                return false;
            });
        }, 1000);
        tv_answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Remaining count = total − typed, both trimmed. For example, 120 total with 30
                // typed shows 90, and the count reaches 0 when typing ends.
                tv_length.setText(String.valueOf(mTotalTextLength - tv_answer.getText().toString().trim().length()));
            }
        });
        UMEventHelper.INSTANCE.onEventObject(this, "tweet_chatgpt_video_preview");
        tv_right.setVisibility(View.VISIBLE);
        tv_title.setText("问答推文预览");
        tv_right.setText("导出视频");
        // The dialog's first callback selects self-recording and the second selects
        // auto-recording. Only Boolean results act; any other result leaves the preview open.
        tv_right.setOnClickListener(v -> {
            new MergeVideoDialog(this, true, "", o -> {
                if (o instanceof Boolean) {
                    Intent intent = new Intent(PreviewChatGptPrintActivity.this, AutoRecordChatGptPrintActivity.class);
                    intent.putExtra("isRecordByMySelf", true);
                    startActivity(intent);
                    finish();
                }
            }, o -> {
                if (o instanceof Boolean) {
                    Intent intent = new Intent(PreviewChatGptPrintActivity.this, AutoRecordChatGptPrintActivity.class);
                    intent.putExtra("isAutoRecord", true);
                    // In auto mode, the Boolean result itself becomes the HD-video flag.
                    intent.putExtra("recordHDVideo", (boolean) o);
                    startActivity(intent);
                    finish();
                }
            }).show();
        });
        CacheBackMusicModel cache_back_music = getCacheBackMusicModel("CHAT_GPT_PRINT");
        if (cache_back_music != null) {
            AudioPlayBackMusicInstance.getInstance().playAudio(cache_back_music);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause keeps the music from playing while the preview is not in the
        // foreground.
        AudioPlayBackMusicInstance.getInstance().stopAudio();
    }

    /**
     * Scrolls by 10 px and reposts itself every 10 ms. Nothing inside it ever stops the loop.
     */
    class MyAutoScrollRunnable implements Runnable {
        @Override
        public void run() {
            sv_chatGpt_layout.smoothScrollBy(0, 10);
            sv_chatGpt_layout.postDelayed(this, 10);
        }
    }

    private void startAnswerPrint() {
        // Adds a half-second gap between the end of the question and the start of the answer,
        // checking first that the activity still exists.
        tv_question.postDelayed(() -> {
            if (isActivityDestroy()) {
                return;
            }
            tv_answer.start(ChatGptPrintActivity.et_answer.getText().toString().trim(), mPrintSpeed);
            tv_answer.setOnTypeViewListener(new TypeEditView.OnTypeViewListener() {
                @Override
                public void onTypeStart() {
                    // The answer bubble becomes visible only once its typing actually begins.
                    ll_answer_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTypeOver() {
                    // The preview closes itself five seconds after the answer finishes.
                    tv_answer.postDelayed(PreviewChatGptPrintActivity.this::finish, 5 * 1000);
                }
            });
        }, 500);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_chatgpt_print;
    }
}
