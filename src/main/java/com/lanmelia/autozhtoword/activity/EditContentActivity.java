/*
 * Lets the user edit a block of text and hand it back. The text arrives in the "content" intent
 * extra. The confirm button posts the current text as a ContentEvent on EventBus and closes the
 * screen. Every change to the editor goes through MyTextWatcher, which updates the character
 * count, enables confirm only for non-empty text that does not start with "http", and schedules
 * mRunnable to re-highlight sensitive words 500 ms after typing stops. The toolbar actions all
 * rewrite the editor with setText, which re-enters the same watcher path, and mContent,
 * selectionStart and isReplaceWord are shared between those handlers and the watcher.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.AddPartTextEvent;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.ReplaceSensitiveEvent;
import com.lanmelia.autozhtoword.model.TextStyleModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.SensitiveWordHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.dialog.CommonSettingTextDialog;
import com.lanmelia.autozhtoword.view.dialog.ReplaceSensitiveDialog;
import com.lanmelia.autozhtoword.view.dialog.SubstringDialog;
import com.hankcs.hanlp.HanLP;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditContentActivity extends BaseActivity {
    private static final String EDIT_CONTENT = "EDIT_CONTENT";
    private EditText et_content;
    private EditText et_url;
    /**
     * Latest editor text: the watcher refreshes it on every change, and the replace, truncate and
     * blank-line handlers use it as their base text.
     */
    private String mContent;
    /**
     * Working copy used only by the pinyin conversion in the tv_sensitive handler.
     */
    private String mEditContent;
    private TextView tv_length;
    /**
     * Cursor position that mRunnable restores after the highlighted text is set back into the
     * editor.
     */
    private int selectionStart;
    /**
     * Set just before a programmatic setText so that the next afterTextChanged keeps the saved
     * selectionStart instead of reading the cursor again; the watcher resets it to false right
     * away.
     */
    private boolean isReplaceWord;
    private TextView tv_paiban;
    private TextView tv_clear_space;
    private TextView tv_part_text;
    private MyTextWatcher mMyTextWatcher;
    private TextView tv_wx_tip;

    /**
     * Words handed to the last highlight pass; tv_sensitive refuses to run while this list is
     * empty.
     */
    private final ArrayList<String> needReplaceWord = new ArrayList<>();
    private TextView tv_sensitive;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Debounced highlight pass: it colours sensitive words across the whole text, applies partial
     * styles, refreshes the trimmed character count and restores the cursor. It returns early if
     * the activity is already destroyed, since it can fire after the screen closes.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isActivityDestroy()) {
                    return;
                }

                // 移除监听，防止setText再次回调onTextChanged造成死循环
                et_content.removeTextChangedListener(mMyTextWatcher);
                // Cleared first so the list reflects only the text being highlighted now, not
                // words that were already replaced.
                needReplaceWord.clear();
                SpannableStringBuilder spanText = WordHelper.fillColorByStr(EditContentActivity.this, et_content.getText().toString(), ResourceManager.sensitiveWords, needReplaceWord);
                PartTextHelper.getInstance().setPartTextView(et_content, spanText);
                // 重新添加监听
                et_content.addTextChangedListener(mMyTextWatcher);

                tv_length.setText(String.format("%s字", et_content.getText().toString().trim().length()));

                // Restores the cursor that was recorded by the watcher or by a replace handler
                // before the text was rewritten.
                et_content.setSelection(selectionStart);
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_edit_content;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setData() {
        mContent = getIntent().getStringExtra("content");
        boolean wxHandle = getIntent().getBooleanExtra("isWxHandle", false);
        boolean isFromTextToVoice = getIntent().getBooleanExtra("isFromTextToVoice", false);
        boolean isFromMixtureVideo = getIntent().getBooleanExtra("isFromMixtureVideo", false);
        // Callers from text-to-voice and mixed video get neither the partial-style button nor the
        // pinyin button.
        if (isFromTextToVoice || isFromMixtureVideo) {
            tv_part_text.setVisibility(View.GONE);
            tv_sensitive.setVisibility(View.GONE);
        }
        // In isWxHandle mode a tip is shown, and the layout and blank-line buttons are hidden.
        tv_wx_tip.setVisibility(wxHandle ? View.VISIBLE : View.GONE);
        tv_paiban.setVisibility(wxHandle ? View.GONE : View.VISIBLE);
        tv_clear_space.setVisibility(wxHandle ? View.GONE : View.VISIBLE);

        // The watcher is attached before the initial setText, so the incoming content is counted,
        // gated and highlighted like any other edit.
        mMyTextWatcher = new MyTextWatcher();
        et_content.addTextChangedListener(mMyTextWatcher);

        et_content.setText(mContent);
    }

    /**
     * 为文字设置局部样式
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddPartTextEvent(AddPartTextEvent event) {
        try {
            // Setting the same text again fires the watcher, which schedules mRunnable and so
            // re-applies partial styles through PartTextHelper.
            et_content.setText(mContent);
        } catch (Exception e) {
        }
    }

    /**
     * 替换内容中的敏感词
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplaceSensitiveEvent(ReplaceSensitiveEvent event) {
        try {
            // Skips when the activity is gone or the editor is empty; otherwise the rewritten text
            // replaces both the editor content and mContent.
            if (isActivityDestroy()) {
                return;
            }
            String editText = et_content.getText().toString();
            if (TextUtils.isEmpty(editText)) {
                return;
            }
            editText = SensitiveWordHelper.replaceSensitiveWords(this, editText);
            et_content.setText(editText);
            mContent = editText;
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected void initView() {
        et_url = findViewById(R.id.et_url);
        tv_wx_tip = findViewById(R.id.tv_wx_tip);
        tv_paiban = findViewById(R.id.tv_paiban);
        tv_length = findViewById(R.id.tv_length);
        et_content = findViewById(R.id.et_content);
        tv_clear_space = findViewById(R.id.tv_clear_space);
        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_clear = findViewById(R.id.tv_clear);
        TextView tv_replace = findViewById(R.id.tv_replace);
        TextView tv_substring = findViewById(R.id.tv_substring);
        tv_sensitive = findViewById(R.id.tv_sensitive);
        TextView tv_get_content = findViewById(R.id.tv_get_content);
        TextView tv_sensitive_entrance = findViewById(R.id.tv_sensitive_entrance);
        tv_sensitive_entrance.setOnClickListener(v -> {
            startActivity(new Intent(this, SensitiveWordActivity.class));
        });
        tv_part_text = findViewById(R.id.tv_part_text);
        tv_title.setText("编辑内容");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("确定");
        // Posts the full, untrimmed text; the watcher keeps this button unclickable for empty text
        // or for text starting with "http".
        tv_right.setOnClickListener(v -> {
            EventBus.getDefault().post(new ContentEvent(et_content.getText().toString()));
            finish();
        });
        tv_clear_space.setOnClickListener(v -> {
            mContent = et_content.getText().toString();
            // A single non-overlapping pass: four newlines in a row become two, and three also
            // become two, so longer gaps shrink but are not collapsed to one.
            mContent = mContent.replaceAll("\n\n", "\n");
            et_content.setText(mContent);
        });

        tv_substring.setOnClickListener(v -> {
            // The dialog receives the cursor position and the text length. Its callback index is
            // clamped, so 25 on a 20-character text keeps all 20 characters, and everything after
            // the index is dropped.
            new SubstringDialog(this, et_content.getSelectionStart(), et_content.getText().toString().length(), object -> {
                int index = (int) object;
                mContent = et_content.getText().toString();
                if (index > mContent.length()) {
                    index = mContent.length();
                }
                mContent = mContent.substring(0, index);
                et_content.setText(mContent);
            });
        });

        tv_replace.setOnClickListener(v -> {
            new ReplaceSensitiveDialog(this, o -> {
                try {
                    //noinspection unchecked
                    Pair<String, String> pair = (Pair<String, String>) o;
                    try {
                        // The typed word is replaced literally, so a dot or other pattern
                        // character matches only itself.
                        mContent = mContent.replace(pair.getFirst(), pair.getSecond());
                    } catch (Exception e) {
                        try {
                            mContent = mContent.replaceAll(String.format("\\%s", pair.getFirst()), pair.getSecond());
                        } catch (Exception e1) {
                            mContent = mContent.replace(pair.getFirst(), pair.getSecond());
                        }
                    }
                    // Clamped because the replacement can shorten the text: a cursor at 10 on a
                    // text now 6 long gives 6. isReplaceWord then stops the watcher from
                    // overwriting this position during setText.
                    selectionStart = Math.min(et_content.getSelectionStart(), mContent.length());
                    isReplaceWord = true;
                    et_content.setText(mContent);
                    DeviceUtil.showCustomToast(this, "替换成功");
                    et_content.setSelection(selectionStart);
                } catch (Exception e) {
                }
            });
        });

        tv_get_content.setOnClickListener(v -> {
            // Shows the spinner and fetches text for the trimmed URL on the shared thread pool.
            // The callback hides the spinner and puts the result in the editor, unless the
            // activity was destroyed.
            progress_layout.setVisibility(View.VISIBLE);
            GetContentAsyncTask getContentAsyncTask = new GetContentAsyncTask(this, et_url.getText().toString().trim(), 0, 0, false, o -> {
                if (isActivityDestroy()) {
                    return;
                }
                progress_layout.setVisibility(View.GONE);
                et_content.setText(o);
            });
            getContentAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        tv_copy.setOnClickListener(v -> {
            // Replaces the whole editor content with the clipboard text.
            et_content.setText(DeviceUtil.getClipboardContent(this));
            mContent = et_content.getText().toString();
        });

        tv_clear.setOnClickListener(v -> {
            et_content.setText("");
            mContent = "";
        });

        tv_paiban.setOnClickListener(v -> {
            // The layout reformat runs only from the reward-ad callback.
            AdHelper.loadRewardAd(this, o -> {
                String s = WordHelper.paiban(et_content.getText().toString());
                et_content.setText(s);
            });
        });

        tv_sensitive.setOnClickListener(v -> {
            mEditContent = et_content.getText().toString();
            if (TextUtils.isEmpty(mEditContent)) {
                DeviceUtil.showCustomToast(EditContentActivity.this, "内容不能为空");
                return;
            }
            // needReplaceWord is only filled by mRunnable, so this button reports nothing to
            // replace until a highlight pass has run over the current text.
            if (needReplaceWord.isEmpty()) {
                DeviceUtil.showCustomToast(EditContentActivity.this, "没有需要替换的关键词");
                return;
            }

            AdHelper.loadRewardAd(this, o -> {
                try {
                    for (int i = 0; i < needReplaceWord.size(); i++) {
                        // Each collected word is matched literally and replaced by its pinyin, with
                        // syllables separated by spaces.
                        mEditContent = mEditContent.replace(needReplaceWord.get(i), HanLP.convertToPinyinString(needReplaceWord.get(i), " ", false));
                    }
                    isReplaceWord = true;
                    // The list is cleared after the rewrite. The watcher fired by setText
                    // schedules a fresh highlight pass that refills it from the converted text.
                    selectionStart = et_content.getSelectionStart();
                    et_content.setText(mEditContent);
                    et_content.setSelection(selectionStart);
                    needReplaceWord.clear();
                } catch (Exception e) {
                }
            });
        });

        tv_part_text.setOnClickListener(v -> {
            try {
                // The selected range becomes the keyword; any exception while reading it is shown
                // in a toast.
                int selectionStart = et_content.getSelectionStart();
                int selectionEnd = et_content.getSelectionEnd();
                String keyword = et_content.getText().toString().substring(selectionStart, selectionEnd);

                et_content.clearFocus();
                DeviceUtil.hideKeyboard(this, et_content);

                // Focus is cleared and the keyboard hidden first. The style dialog opens 350 ms
                // later, and only if the activity still exists.
                et_content.postDelayed(() -> {
                    if (isActivityDestroy()) {
                        return;
                    }
                    showKeyWordSettingDialog(keyword);
                }, 350);
            } catch (Exception e) {
                DeviceUtil.showCustomToast(this, "e=" + e);
            }
        });
    }

    /**
     * Stores the keyword in PartTextHelper's shared bean, then opens the style dialog with three
     * tab models tagged with EDIT_CONTENT and from 2. Tab 1 is pre-filled with the keyword, tab 2
     * offers text colour, background colour, style and blur with the transparency flags set, and
     * tab 3 keeps its defaults.
     */
    private void showKeyWordSettingDialog(String keyword) {

        PartTextHelper.getInstance().partTextBean.setContent(keyword);
        List<TextStyleModel> list = new ArrayList<>();

        TextStyleModel firstFragmentModel = new TextStyleModel();
        firstFragmentModel.setTabIndex(1);
        firstFragmentModel.setInputContent(keyword);
        firstFragmentModel.setShowPartTextView(true);
        firstFragmentModel.setHintContent("请输入局部样式的文字");
        firstFragmentModel.setPrefix(EDIT_CONTENT);
        firstFragmentModel.setFrom(2);

        TextStyleModel secondFragmentModel = new TextStyleModel();
        secondFragmentModel.setTabIndex(2);
        secondFragmentModel.setFrom(2);
        secondFragmentModel.setPrefix(EDIT_CONTENT);
        secondFragmentModel.setNeedTextColorTransparent(true);
        secondFragmentModel.setNeedTextBgColorTransparent(true);
        secondFragmentModel.setShowTextColor(true);
        secondFragmentModel.setShowTextBgColor(true);
        secondFragmentModel.setShowTextStyle(true);
        secondFragmentModel.setShowBlurMark(true);

        TextStyleModel thirdFragmentModel = new TextStyleModel();
        thirdFragmentModel.setTabIndex(3);
        thirdFragmentModel.setPrefix(EDIT_CONTENT);
        thirdFragmentModel.setFrom(2);

        list.add(firstFragmentModel);
        list.add(secondFragmentModel);
        list.add(thirdFragmentModel);

        CommonSettingTextDialog.newInstance(list).show(getSupportFragmentManager(), "CommonSettingTextDialog");
    }

    /**
     * Routes every edit, typed or programmatic, into the count, the confirm-button state and the
     * debounced highlight.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                mContent = et_content.getText().toString();
                String content = et_content.getText().toString().trim();
                tv_length.setText(String.format("%s字", content.length()));
                if (TextUtils.isEmpty(content) || content.startsWith("http")) {
                    tv_right.setClickable(false);
                    tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
                } else {
                    tv_right.setClickable(true);
                    tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
                }

                // 取消尚未执行的高亮任务，输入停止500毫秒后再重新高亮
                mHandler.removeCallbacksAndMessages(null);
                // A programmatic replacement keeps its saved cursor; the flag is consumed here so
                // that later typing records the cursor again.
                if (!isReplaceWord) {
                    selectionStart = et_content.getSelectionStart();
                }
                isReplaceWord = false;
                mHandler.postDelayed(mRunnable, 500);
            } catch (Exception e) {
            }
        }
    }
}
