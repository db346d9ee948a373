/*
 * Lets the user set up a chat-style screen with a question box and an answer box, tune its text,
 * spacing, avatar size and print speed through two bottom dialogs, and then open
 * PreviewChatGptPrintActivity. initView binds the views into static fields and wires the clicks.
 * onCreate then applies the static style values to those views, so they must already be bound when
 * super.onCreate returns. Each seek bar updates the views live, writes the new value to its static
 * field and saves it through saveSharedPreferences, and setData reloads every value from
 * preferences before a dialog opens. If the intent carries a ContentModel, the answer is fetched
 * from its url and the preview opens by itself; otherwise the saved texts come back, and onDestroy
 * saves them again.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.BackMusicFragment;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.StatusBarController;
import com.lanmelia.autozhtoword.util.UMEventHelper;

public class ChatGptPrintActivity extends ProgressBaseActivity {
    /**
     * Prefix passed to saveSharedPreferences along with each setting name; setData reads the same
     * settings under keys that start with CHAT_TEXT_.
     */
    private static final String CHAT_TEXT = "CHAT_TEXT";
    /**
     * Being public static, these views and params can be reached from outside this class; initView
     * reassigns them on each new instance, and until then they are null.
     */
    public static EditText et_answer;
    public static EditText et_question;
    public static LinearLayout ll_answer_layout;
    public static LinearLayout ll_question_layout;
    /**
     * Static style settings whose initial values match the defaults in setData. They outlive a
     * single activity instance and are overwritten by setData and by every seek bar move.
     */
    public static int mAvatarSize = 35;
    private static int mLeftRightSpace = 15;
    private static float mLetterSpace = 0.0f;
    private static int mLineSpace = 0;
    /**
     * Never applied to a view in this class; it is only shown on its seek bar, kept in the field
     * and saved.
     */
    public static int mPrintSpeed = 3;
    public static int mTextSize = 14;
    private static int mTopBottomSpace;
    public static LinearLayout.LayoutParams questionLayoutParams;
    public static LinearLayout rl_chatGpt_layout;
    /**
     * Params object of the answer avatar as first inflated. The avatar-size bar resizes it and
     * sets it back on iv_answer, while onCreate gives iv_answer the question's params instead.
     */
    private LinearLayout.LayoutParams answerLayoutParams;
    private ImageView iv_answer;
    private ImageView iv_question;
    private ScrollView sv_chatGpt_layout;

    @Override
    protected int getLayout() {
        return R.layout.activity_chatgpt_print;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected String getPrefixStr() {
        // Same tag that showMusicDialog passes to BackMusicFragment.newInstance.
        return "CHAT_GPT_PRINT";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // initView must have run inside this call so the static views and questionLayoutParams are
        // set; on a first instance they would otherwise be null here.
        super.onCreate(bundle);
        et_answer.setTextSize(mTextSize);
        et_question.setTextSize(mTextSize);
        et_answer.setLetterSpacing(mLetterSpace);
        et_question.setLetterSpacing(mLetterSpace);
        // The dp value is an extra amount added to each line, and the multiplier stays 1.0, so
        // only that amount changes spacing.
        et_answer.setLineSpacing(DeviceUtil.dip2px(this, mLineSpace), 1.0f);
        et_question.setLineSpacing(DeviceUtil.dip2px(this, mLineSpace), 1.0f);
        // Only top and bottom padding change; start and end keep their current values. Example:
        // mTopBottomSpace 20 gives 20 dp above and below.
        rl_chatGpt_layout.setPadding(rl_chatGpt_layout.getPaddingStart(), DeviceUtil.dip2px(this, mTopBottomSpace), rl_chatGpt_layout.getPaddingEnd(), DeviceUtil.dip2px(this, mTopBottomSpace));
        int padding = DeviceUtil.dip2px(this, 15.0f);
        // Left, top and bottom stay at a fixed 15 dp, and only the right padding follows
        // mLeftRightSpace, so with the default 15 all four sides match.
        ll_answer_layout.setPadding(padding, padding, DeviceUtil.dip2px(this, mLeftRightSpace), padding);
        ll_question_layout.setPadding(padding, padding, DeviceUtil.dip2px(this, mLeftRightSpace), padding);
        // Both avatars get this one params object, so both become a square of mAvatarSize dp.
        questionLayoutParams.width = DeviceUtil.dip2px(this, mAvatarSize);
        questionLayoutParams.height = DeviceUtil.dip2px(this, mAvatarSize);
        this.iv_answer.setLayoutParams(questionLayoutParams);
        this.iv_question.setLayoutParams(questionLayoutParams);
    }

    @Override
    public void setData() {
        // Fills every static setting from preferences, with defaults for missing keys (text size
        // 14, avatar 35, left/right space 15, the rest 0 or 3 for speed).
        mTextSize = this.sharedPreferences.getInt("CHAT_TEXT_text_size", 14);
        mLetterSpace = this.sharedPreferences.getFloat("CHAT_TEXT_letter_space", 0.0f);
        mLineSpace = this.sharedPreferences.getInt("CHAT_TEXT_line_space", 0);
        mPrintSpeed = this.sharedPreferences.getInt("CHAT_TEXT_print_speed", 3);
        mTopBottomSpace = this.sharedPreferences.getInt("CHAT_TEXT_top_bottom_space", 0);
        mLeftRightSpace = this.sharedPreferences.getInt("CHAT_TEXT_left_right_space", 15);
        mAvatarSize = this.sharedPreferences.getInt("CHAT_TEXT_avatar_size", 35);
    }

    @Override
    protected void initView() {
        StatusBarController.getInstance().setStatusBarMode(this, false);
        StatusBarController.getInstance().setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_272731));
        this.iv_answer = (ImageView) findViewById(R.id.iv_answer);
        this.iv_question = (ImageView) findViewById(R.id.iv_question);
        // Static assignment: each new instance replaces the views that an earlier one left in
        // these fields.
        et_answer = (EditText) findViewById(R.id.et_answer);
        et_question = (EditText) findViewById(R.id.et_question);
        ll_answer_layout = (LinearLayout) findViewById(R.id.ll_answer_layout);
        this.sv_chatGpt_layout = (ScrollView) findViewById(R.id.sv_chatGpt_layout);
        ll_question_layout = (LinearLayout) findViewById(R.id.ll_question_layout);
        LinearLayout textSettingLayout = (LinearLayout) findViewById(R.id.ll_text_setting);
        LinearLayout otherSettingLayout = (LinearLayout) findViewById(R.id.ll_other_setting);
        LinearLayout musicLayout = (LinearLayout) findViewById(R.id.ll_music_layout);
        rl_chatGpt_layout = (LinearLayout) findViewById(R.id.rl_chatGpt_layout);
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChatGptPrintActivity.this.onMusicLayoutClick(view);
            }
        });
        textSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChatGptPrintActivity.this.onTextSettingClick(view);
            }
        });
        otherSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChatGptPrintActivity.this.onOtherSettingClick(view);
            }
        });
        this.tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChatGptPrintActivity.this.onRightClick(view);
            }
        });
        // Both params objects are captured straight from the inflated layout, before onCreate
        // resizes anything.
        this.answerLayoutParams = (LinearLayout.LayoutParams) this.iv_answer.getLayoutParams();
        questionLayoutParams = (LinearLayout.LayoutParams) this.iv_question.getLayoutParams();
        this.tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChatGptPrintActivity.this.onTitleClick(view);
            }
        });
        // With a ContentModel extra the screen fills itself from the model's url and jumps to the
        // preview; without one it restores the text that onDestroy saved.
        ContentModel contentModel = (ContentModel) getIntent().getSerializableExtra("mContentModel");
        if (contentModel != null) {
            this.progress_layout.setVisibility(View.VISIBLE);
            // Loading starts 150 ms later, after the progress layout has been made visible.
            this.progress_layout.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ChatGptPrintActivity.this.loadContent(contentModel);
                }
            }, 150L);
        } else {
            // Empty string is the default, so a first visit shows empty boxes.
            et_answer.setText(this.sharedPreferences.getString("CHAT_TEXT_chat_answer", ""));
            et_question.setText(this.sharedPreferences.getString("CHAT_TEXT_chat_question", ""));
        }
        UMEventHelper.INSTANCE.onEventObject(this, "click_tweet_chatgpt_video");
    }

    private void onMusicLayoutClick(View view) {
        showMusicDialog();
    }

    private void onTextSettingClick(View view) {
        showTextSettingDialog();
    }

    private void onOtherSettingClick(View view) {
        showOtherSettingDialog();
    }

    private void onRightClick(View view) {
        // Only the question is checked: whitespace-only counts as empty after trim and shows a
        // toast, while an empty answer still opens the preview. The intent carries no extras.
        if (!TextUtils.isEmpty(et_question.getText().toString().trim())) {
            startActivity(new Intent(this, PreviewChatGptPrintActivity.class));
        } else {
            DeviceUtil.showCustomToast(this, "请输入问题！");
        }
    }

    private void onTitleClick(View view) {
        // Tapping the title scrolls the content back to the top.
        this.sv_chatGpt_layout.scrollTo(0, 0);
    }

    private void loadContent(ContentModel contentModel) {
        // The task runs on the shared thread pool instead of the serial default executor and
        // passes its string to onContentLoaded.
        new GetContentAsyncTask(this, contentModel.url, 0, 0, false, str -> onContentLoaded(str))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    // Fills the answer with the loaded content and opens the preview right away.
    private void onContentLoaded(String str) {
        this.progress_layout.setVisibility(View.GONE);
        et_answer.setText(str);
        // A fixed question is set so the check in onRightClick passes; performClick then runs
        // onRightClick and opens the preview without a tap.
        et_question.setText("你最难忘的事情是什么？");
        this.tv_right.performClick();
    }

    private void showMusicDialog() {
        // Shown with an empty fragment tag; the CHAT_GPT_PRINT argument matches getPrefixStr.
        BackMusicFragment.newInstance("CHAT_GPT_PRINT").show(getSupportFragmentManager(), "");
    }

    private void showOtherSettingDialog() {
        // Reloads saved values first so every bar starts from what preferences hold.
        setData();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_chatgpt_other_setting);
        dialog.setTitle("Custom Dialog");
        Window window = dialog.getWindow();
        // The dialog is shown before its window attributes are changed to full display width,
        // bottom gravity and a transparent background.
        dialog.show();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = defaultDisplay.getWidth();
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(attributes);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        final TextView printSpeedText = (TextView) dialog.findViewById(R.id.tv_print_speed);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.sb_print_speed);
        printSpeedText.setText(String.valueOf(mPrintSpeed));
        // Progress and label both use the raw speed value, with no scaling.
        seekBar.setProgress(mPrintSpeed);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                printSpeedText.setText(String.valueOf(progress));
                // Each move updates the static value and saves it at once, so there is no confirm
                // step and closing the dialog keeps the last position.
                ChatGptPrintActivity.mPrintSpeed = progress;
                ChatGptPrintActivity.this.saveSharedPreferences("print_speed", ChatGptPrintActivity.CHAT_TEXT, ChatGptPrintActivity.mPrintSpeed);
            }
        });
        final TextView avatarSizeText = (TextView) dialog.findViewById(R.id.tv_avatar_size);
        SeekBar seekBar2 = (SeekBar) dialog.findViewById(R.id.sb_avatar_size);
        avatarSizeText.setText(String.valueOf(mAvatarSize));
        seekBar2.setProgress(mAvatarSize);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                avatarSizeText.setText(String.valueOf(progress));
                // Progress is a size in dp; it goes through dip2px once, the result is put in both
                // params objects, and each is set back on its image so the layout updates.
                int avatarSize = DeviceUtil.dip2px(ChatGptPrintActivity.this, progress);
                ChatGptPrintActivity.this.answerLayoutParams.width = avatarSize;
                ChatGptPrintActivity.this.answerLayoutParams.height = avatarSize;
                ChatGptPrintActivity.this.iv_answer.setLayoutParams(ChatGptPrintActivity.this.answerLayoutParams);
                ChatGptPrintActivity.questionLayoutParams.width = avatarSize;
                ChatGptPrintActivity.questionLayoutParams.height = avatarSize;
                ChatGptPrintActivity.this.iv_question.setLayoutParams(ChatGptPrintActivity.questionLayoutParams);
                // The field and preferences keep the dp value, not pixels, which is what onCreate
                // and setData expect.
                ChatGptPrintActivity.mAvatarSize = progress;
                ChatGptPrintActivity.this.saveSharedPreferences("avatar_size", ChatGptPrintActivity.CHAT_TEXT, progress);
            }
        });
        // The seek bar moves in steps of 10 dp.
        final TextView topBottomSpaceText = (TextView) dialog.findViewById(R.id.tv_top_bottom_space);
        SeekBar seekBar3 = (SeekBar) dialog.findViewById(R.id.sb_top_bottom_space);
        topBottomSpaceText.setText(String.valueOf(mTopBottomSpace));
        // Example: a stored 30 gives progress 3; a value not divisible by 10 is rounded down by
        // integer division.
        seekBar3.setProgress(mTopBottomSpace / 10);
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 4 gives 40 dp of top and bottom padding and saves 40.
                int space = progress * 10;
                ChatGptPrintActivity.rl_chatGpt_layout.setPadding(ChatGptPrintActivity.rl_chatGpt_layout.getPaddingStart(), DeviceUtil.dip2px(ChatGptPrintActivity.this, space), ChatGptPrintActivity.rl_chatGpt_layout.getPaddingEnd(), DeviceUtil.dip2px(ChatGptPrintActivity.this, space));
                topBottomSpaceText.setText(String.valueOf(space));
                ChatGptPrintActivity.mTopBottomSpace = space;
                ChatGptPrintActivity.this.saveSharedPreferences("top_bottom_space", ChatGptPrintActivity.CHAT_TEXT, space);
            }
        });
        // The seek bar moves in steps of 15 dp.
        final TextView leftRightSpaceText = (TextView) dialog.findViewById(R.id.tv_left_right_space);
        SeekBar seekBar4 = (SeekBar) dialog.findViewById(R.id.sb_left_right_space);
        leftRightSpaceText.setText(String.valueOf(mLeftRightSpace));
        // Example: the default 15 gives progress 1, and moving to 2 then means 30.
        seekBar4.setProgress(mLeftRightSpace / 15);
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int space = progress * 15;
                // As in onCreate, left, top and bottom stay at 15 dp and only the right side takes
                // the new space.
                int padding = DeviceUtil.dip2px(ChatGptPrintActivity.this, 15.0f);
                ChatGptPrintActivity.ll_answer_layout.setPadding(padding, padding, DeviceUtil.dip2px(ChatGptPrintActivity.this, space), padding);
                ChatGptPrintActivity.ll_question_layout.setPadding(padding, padding, DeviceUtil.dip2px(ChatGptPrintActivity.this, space), padding);
                leftRightSpaceText.setText(String.valueOf(space));
                ChatGptPrintActivity.this.saveSharedPreferences("left_right_space", ChatGptPrintActivity.CHAT_TEXT, space);
                ChatGptPrintActivity.mLeftRightSpace = space;
            }
        });
    }

    private void showTextSettingDialog() {
        // Reloads saved values first so every bar starts from what preferences hold.
        setData();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_chagpt_text_setting);
        dialog.setTitle("Custom Dialog");
        Window window = dialog.getWindow();
        dialog.show();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = defaultDisplay.getWidth();
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(attributes);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        final TextView textSizeText = (TextView) dialog.findViewById(R.id.tv_text_size);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.sb_text_size);
        textSizeText.setText(String.valueOf(mTextSize));
        // Text size is the raw progress, passed to setTextSize(float), which reads it as scaled
        // pixels (sp).
        seekBar.setProgress(mTextSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ChatGptPrintActivity.et_answer.setTextSize(progress);
                ChatGptPrintActivity.et_question.setTextSize(progress);
                textSizeText.setText(String.valueOf(progress));
                ChatGptPrintActivity.this.saveSharedPreferences("text_size", ChatGptPrintActivity.CHAT_TEXT, progress);
                ChatGptPrintActivity.mTextSize = progress;
            }
        });
        // The seek bar shows letter spacing in tenths.
        final TextView letterSpacingText = (TextView) dialog.findViewById(R.id.tv_letter_spacing);
        SeekBar seekBar2 = (SeekBar) dialog.findViewById(R.id.sb_letter_spacing);
        // Example: a stored 0.5 shows 5 and sets progress 5; the int cast drops anything past the
        // first decimal.
        letterSpacingText.setText(String.valueOf((int) (mLetterSpace * 10.0f)));
        seekBar2.setProgress((int) (mLetterSpace * 10.0f));
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 3 gives 0.3; the label shows 3 while the views, the field and
                // preferences get the float.
                float letterSpace = progress / 10.0f;
                ChatGptPrintActivity.et_answer.setLetterSpacing(letterSpace);
                ChatGptPrintActivity.et_question.setLetterSpacing(letterSpace);
                letterSpacingText.setText(String.valueOf(progress));
                ChatGptPrintActivity.this.saveSharedPreferences("letter_space", ChatGptPrintActivity.CHAT_TEXT, letterSpace);
                ChatGptPrintActivity.mLetterSpace = letterSpace;
            }
        });
        final TextView lineSpacingText = (TextView) dialog.findViewById(R.id.tv_line_spacing);
        SeekBar seekBar3 = (SeekBar) dialog.findViewById(R.id.sb_line_spacing);
        lineSpacingText.setText(String.valueOf(mLineSpace));
        // Line spacing uses raw dp with no step scaling: progress 8 adds 8 dp between lines.
        seekBar3.setProgress(mLineSpace);
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ChatGptPrintActivity.et_answer.setLineSpacing(DeviceUtil.dip2px(ChatGptPrintActivity.this, progress), 1.0f);
                ChatGptPrintActivity.et_question.setLineSpacing(DeviceUtil.dip2px(ChatGptPrintActivity.this, progress), 1.0f);
                lineSpacingText.setText(String.valueOf(progress));
                ChatGptPrintActivity.this.saveSharedPreferences("line_space", ChatGptPrintActivity.CHAT_TEXT, progress);
                ChatGptPrintActivity.mLineSpace = progress;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Text is trimmed and saved after super.onDestroy under chat_answer and chat_question,
        // which initView restores when no ContentModel is passed. Any exception here is swallowed
        // so teardown still finishes.
        super.onDestroy();
        try {
            saveSharedPreferences("chat_answer", CHAT_TEXT, et_answer.getText().toString().trim());
            saveSharedPreferences("chat_question", CHAT_TEXT, et_question.getText().toString().trim());
        } catch (Exception ignored) {
        }
    }
}
