/*
 * Collects novel text, either pasted or fetched from a link, cleans its punctuation and hands it
 * to the previous screen as an EventBus ContentEvent before closing. The importType extra picks
 * the mode, and in link mode the right button switches between fetching and confirming depending
 * on what the box holds. A text watcher keeps mContent in step with the box, updates the counter
 * and the button state, and schedules a debounced pass half a second later. That pass colours
 * sensitive words and collects them in needReplaceWord, which the pinyin button then consumes. A
 * non-empty url extra runs fetch and confirm in one go by clicking the right button from code.
 */
package com.lanmelia.autozhtoword.activity;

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
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.dialog.ReplaceSensitiveDialog;
import com.lanmelia.autozhtoword.view.dialog.SubstringDialog;
import com.hankcs.hanlp.HanLP;

import java.util.ArrayList;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

public class WechatChatContentActivity extends BaseActivity {

    /**
     * Values of the importType extra; any other value keeps the content-mode labels, since setData
     * only relabels the screen for IMPORT_CONTENT_URL.
     */
    public static final int IMPORT_CONTENT_TYPE = 1;
    public static final int IMPORT_CONTENT_URL = 2;

    private EditText et_url;
    private EditText et_content;
    private TextView tv_length;
    private String mContent;
    /**
     * Set when the screen opens with a url extra, so that a finished fetch clicks the right button
     * again and confirms straight away.
     */
    private boolean isOneKeyCreate;
    private int importType;
    /**
     * Sensitive words found in the current text by the debounced highlight pass; emptied when a
     * new pass starts and after the pinyin replacement.
     */
    private final ArrayList<String> needReplaceWord = new ArrayList<>();
    private MyTextWatcher mMyTextWatcher;

    @Override
    public void setData() {
        importType = getIntent().getIntExtra("importType", IMPORT_CONTENT_TYPE);

        mMyTextWatcher = new MyTextWatcher();
        // The watcher is attached before the first setText so that it runs for it and sets
        // mContent, the counter and the button state from the start.
        et_content.addTextChangedListener(mMyTextWatcher);
        et_content.setText(mContent);

        if(importType == IMPORT_CONTENT_URL) {
            tv_right.setText("获取内容");
            et_content.setHint("请输入小说链接");
            tv_title.setText("导入链接模式");
        }

        // With a url extra the link is placed in the box and the right button is clicked; the
        // click takes whichever branch the label just set by the watcher selects.
        String lonUrlStr = getIntent().getStringExtra("url");
        if(!TextUtils.isEmpty(lonUrlStr)) {
            isOneKeyCreate = true;
            et_content.setText(lonUrlStr);
            tv_right.performClick();
        }
    }

    @Override
    protected void initView() {
        et_url = findViewById(R.id.et_url);
        tv_length = findViewById(R.id.tv_length);
        et_content = findViewById(R.id.et_content);

        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_clear = findViewById(R.id.tv_clear);
        TextView tv_replace = findViewById(R.id.tv_replace);
        TextView tv_substring = findViewById(R.id.tv_substring);
        TextView tv_sensitive = findViewById(R.id.tv_sensitive);
        TextView tv_get_content = findViewById(R.id.tv_get_content);

        tv_title.setText("导入内容模式");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("确定");
        tv_right.setOnClickListener(v -> {
            String content = et_content.getText().toString();
            // The button label, kept by the watcher, chooses the branch: the fetch label downloads
            // content into the box, and any other label confirms.
            if(TextUtils.equals(tv_right.getText().toString(), "获取内容")) {
                progress_layout.setVisibility(View.VISIBLE);
                GetContentAsyncTask asyncTask = new GetContentAsyncTask(this, content, 0,
                        0, true, 0,content1 -> {
                    progress_layout.setVisibility(View.GONE);
                    et_content.setText(content1);
                    DeviceUtil.hideKeyboard(this, et_content);

                    // Setting the fetched text has run the watcher, which in link mode relabels
                    // the button to confirm unless the result starts with http or is all digits,
                    // so this second click posts the content.
                    if(isOneKeyCreate) {
                        tv_right.performClick();
                    }
                });
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }

            // Punctuation is normalised before the three WordHelper filters. A full stop is added
            // after a closing quote that ends in an exclamation mark, comma or question mark, and
            // a full stop inside a closing quote is moved outside it. Every newline becomes a full
            // stop. For example 「走！」他 becomes 「走！」。他, and 好。” becomes 好”。.
            String lontContent = WordHelper.filterContent3(WordHelper.filterContent2(WordHelper.filterContent(et_content.getText().toString()
                    .replaceAll("！」", "！」。")
                    .replaceAll("，」", "，」。")
                    .replaceAll("？」", "？」。")
                    .replaceAll("，」(?!。)", "，」。")
                    .replaceAll("。」", "」。")
                            .replaceAll("！”", "！”。")
                            .replaceAll("，”", "，”。")
                            .replaceAll("？”", "？”。")
                            .replaceAll("，”(?!。)", "，”。")
                            .replaceAll("。”", "”。")
                    .replaceAll("\n", "。")
            )));
            // The cleaned text reaches its subscriber only through this ContentEvent, and the
            // screen closes right after posting it.
            EventBus.getDefault().post(new ContentEvent(lontContent));
            finish();
        });

        tv_substring.setOnClickListener(v ->
                new SubstringDialog(this, et_content.getSelectionStart(),
                        et_content.getText().toString().length(), substringIndex -> {
            // The dialog's index is clamped to the text length and the text is cut to the
            // characters before it, so asking for 25 characters of a 10-character text keeps all
            // 10.
            int substringIndexNumber = (Integer) substringIndex;
            mContent = et_content.getText().toString();
            if(substringIndexNumber > mContent.length()) {
                substringIndexNumber = mContent.length();
            }
            String subContent = mContent.substring(0, substringIndexNumber);
            mContent = subContent;
            et_content.setText(subContent);
        }));

        tv_replace.setOnClickListener(v -> new ReplaceSensitiveDialog(this, substringIndex -> {
            Pair<String, String> pairModel = (Pair<String, String>) substringIndex;
            // The typed word is replaced literally, so a dot or other pattern character matches
            // only itself.
            try {
                mContent = mContent.replace(pairModel.getFirst(), pairModel.getSecond());
            } catch (Exception ignored) {
                try {
                    mContent = mContent.replaceAll(String.format("\\%s", pairModel.getFirst()), pairModel.getSecond());
                } catch (Exception e) {
                    mContent = mContent.replace(pairModel.getFirst(), pairModel.getSecond());
                }
            }
            // Writing the new text runs the watcher, which refreshes the counter and reschedules
            // highlighting for the replaced text.
            et_content.setText(mContent);
            DeviceUtil.showCustomToast(this, "替换成功");
        }));

        tv_get_content.setOnClickListener(v -> {
            progress_layout.setVisibility(View.VISIBLE);
            // Fetches from the separate link field straight into the content box, without the
            // confirm step that the right button's fetch can chain.
            GetContentAsyncTask asyncTask = new GetContentAsyncTask(this, et_url.getText().toString().trim(),
                    0,0, false, content1 -> {
                progress_layout.setVisibility(View.GONE);
                et_content.setText(content1);
            });
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        tv_copy.setOnClickListener(v -> {
            // Replaces the whole text with the clipboard; the watcher has already copied it into
            // mContent, so the assignment below repeats that.
            et_content.setText(DeviceUtil.getClipboardContent(this));
            mContent = et_content.getText().toString();
        });

        tv_clear.setOnClickListener(v -> {
            et_content.setText("");
            mContent = "";
        });

        tv_sensitive.setOnClickListener(v -> {

            // The pinyin pass needs text and at least one word collected by the last highlight
            // pass.
            if(TextUtils.isEmpty(et_content.getText().toString())) {
                DeviceUtil.showCustomToast(this, "内容不能为空");
                return;
            }

            if(needReplaceWord.isEmpty()) {
                DeviceUtil.showCustomToast(this, "没有需要替换的关键词");
                return;
            }

            AdHelper.loadRewardAd(this, isEarnedReward -> {

                String firstContent = et_content.getText().toString();
                // Each listed word is matched literally and replaced by its pinyin, syllables
                // separated by spaces.
                for(int i = 0; i < needReplaceWord.size(); i++) {
                    firstContent = firstContent
                            .replace(needReplaceWord.get(i),
                                    HanLP.convertToPinyinString(needReplaceWord.get(i), " ", false));
                }

                // This setText runs the watcher, so half a second later a new highlight pass
                // refills needReplaceWord from the converted text, after the clear below.
                et_content.setText(firstContent);

                needReplaceWord.clear();

            });

        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_wechat_content;
    }

    /**
     * Main-thread handler used in this class only to debounce mRunnable.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            // The pass is posted with a delay, so it can fire after the screen is gone, and then
            // it does nothing.
            if(isActivityDestroy()) {
                return;
            }

            // The watcher is detached while the coloured text is written back; otherwise this
            // setText would run it and schedule another pass, repeating every half second.
            et_content.removeTextChangedListener(mMyTextWatcher);
            // The cursor position is saved because setText resets it.
            int selectionIndex = et_content.getSelectionStart();
            needReplaceWord.clear();
            // fillColorByStr gets the current text, the ResourceManager sensitive-word list and
            // the emptied needReplaceWord, and its returned spans replace the box content; this is
            // the only call here that can add entries to needReplaceWord.
            SpannableStringBuilder stringBuilder = WordHelper.fillColorByStr(
                    WechatChatContentActivity.this,
                    et_content.getText().toString(),
                    ResourceManager.sensitiveWords,
                    needReplaceWord);
            et_content.setText(stringBuilder);
            et_content.setSelection(selectionIndex);
            et_content.addTextChangedListener(mMyTextWatcher);

            // Unlike the watcher, this count uses the untrimmed text, so leading and trailing
            // spaces and newlines are counted here.
            tv_length.setText(String.format("%s字", et_content.getText().toString().length()));

        }
    };

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // mContent mirrors the raw box text after every edit, and the replace dialog works on
            // this copy.
            mContent = et_content.getText().toString();

            String content = et_content.getText().toString().trim();
            tv_length.setText(String.format("%s字", content.length()));

            // The button is disabled and greyed for empty text, and also in content mode for text
            // starting with http, so a link pasted in content mode cannot be confirmed.
            if(TextUtils.isEmpty(content) || (content.startsWith("http") && importType != IMPORT_CONTENT_URL)) {
                tv_right.setClickable(false);
                tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
            } else {
                tv_right.setClickable(true);
                tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
            }

            if(importType == IMPORT_CONTENT_URL) {

                boolean startNumber = false;

                try {
                    // In link mode all-digit input such as 12345 is treated like a link and keeps
                    // the fetch label, while abc switches the button to confirm.
                    startNumber = mContent.matches("\\d+");
                } catch (Exception ignored) {

                }

                if(TextUtils.isEmpty(content) || (content.startsWith("http") || startNumber)) {
                    tv_right.setText("获取内容");
                } else {
                    tv_right.setText("确定");
                }

            }

            // Debounce the sensitive-word highlighting
            mHandler.removeCallbacksAndMessages(null);
            // Each edit cancels the pending pass and posts a new one, so typing three characters
            // 200 ms apart runs highlighting once, 500 ms after the last.
            mHandler.postDelayed(mRunnable, 500);
        }
    }
}
