/*
 * Turns a pasted link or content ID into editable text in et_content. fetchContent picks one of
 * three routes: a background parser thread for links containing the checked story substrings, a
 * GetContentAsyncTask, or the off-screen WebView whose page HTML is reduced to body text. Every
 * edit to et_content passes through MyTextWatcher, which updates the counter and the copy button
 * and debounces mRunnable. mRunnable recolours words from ResourceManager.sensitiveWords and
 * refills needReplaceWord, which the pinyin button then uses. originUrl is assigned only by the
 * fetch button and is reused by the chapter buttons and by retries.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.PraseZhihuNovalNew;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.Utils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.hankcs.hanlp.HanLP;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class FetchContentActivity extends BaseActivity {
    /**
     * Preference name passed to saveSharedPreferences, under the key "FETCH_CONTENT", once a
     * replacement list has applied at least one pair.
     */
    private final static String SAVE_KEY = "sensitive_keyword";
    private LinearLayout tv_content_layout;
    private RelativeLayout ll_sensitive;
    private TextView tv_first_content, tv_second_content, tv_third_content, tv_length;
    private EditText et_sensitive, et_content;
    /**
     * Words found in the current text by the last recolouring pass. It is cleared at the start of
     * each pass and after the pinyin replacement, and it is read by the pinyin button.
     */
    private final ArrayList<String> needReplaceWord = new ArrayList<>();
    private MyTextWatcher mMyTextWatcher;
    /**
     * Bound to the main looper so mRunnable can touch views; afterTextChanged empties its queue
     * before every post.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Debounced recolouring pass, posted 500 ms after the latest edit.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityDestroy()) return;
            // Detached while setText runs; otherwise setText would fire afterTextChanged, which
            // would post this runnable again and repeat the pass every 500 ms.
            et_content.removeTextChangedListener(mMyTextWatcher);
            // setText moves the caret, so the caret position is saved here and restored after the
            // coloured text is set.
            int currentInputCursor = et_content.getSelectionStart();
            needReplaceWord.clear();
            SpannableStringBuilder stringBuilder = WordHelper.fillColorByStr(FetchContentActivity.this, et_content.getText().toString(), ResourceManager.sensitiveWords, needReplaceWord);
            et_content.setText(stringBuilder);
            et_content.setSelection(currentInputCursor);
            et_content.addTextChangedListener(mMyTextWatcher);
            // Counts the untrimmed text, whereas afterTextChanged counts trimmed text; "  ab "
            // shows 5 here but 2 there.
            tv_length.setText(String.format("%s字", et_content.getText().toString().length()));
        }
    };
    /**
     * Off-screen page loader used for the story-link fallback; its content is read in
     * onPageFinished.
     */
    private WebView webView;
    /**
     * Trimmed input from the fetch button, either a link or a bare ID.
     */
    private String originUrl;

    @Override
    protected int getLayout() {
        return R.layout.activity_fetch_content;
    }

    @Override
    protected void initData() {
        
    }

    /**
     * Wires every button. The fetch and chapter buttons funnel into fetchContent, and the text
     * tools rewrite et_content, which retriggers the watcher.
     */
    @Override
    protected void initView() {
        tv_length = findViewById(R.id.tv_length);
        et_content = findViewById(R.id.et_content);
        tv_first_content = findViewById(R.id.tv_first_content);
        tv_second_content = findViewById(R.id.tv_second_content);
        tv_third_content = findViewById(R.id.tv_third_content);
        tv_content_layout = findViewById(R.id.tv_content_layout);
        TextView tv_paste = findViewById(R.id.tv_paste);
        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_fetch = findViewById(R.id.tv_fetch);
        tv_title.setText("提取内容");
        tv_right.setText("复制内容");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
        tv_fetch.setOnClickListener(view -> {
            originUrl = et_content.getText().toString().trim();
            fetchContent(0,false);
        });
        // Chapter buttons refetch the same originUrl with chapter index 0, 1 or 2; indexes 1 and 2
        // require MainActivity.isVip and open VipActivity otherwise.
        tv_first_content.setOnClickListener(view -> fetchContent(0,false));
        tv_second_content.setOnClickListener(view -> {
            if (MainActivity.isVip) {
                fetchContent(1,false);
            } else {
                startActivity(new Intent(this, VipActivity.class));
            }
        });
        tv_third_content.setOnClickListener(view -> {
            if (MainActivity.isVip) {
                fetchContent(2,false);
            } else {
                startActivity(new Intent(this, VipActivity.class));
            }
        });
        // Acts only on non-empty text that does not start with "http": it copies the text and
        // closes the screen. A link or empty box does nothing, matching the button state set in
        // afterTextChanged.
        tv_right.setOnClickListener(view -> {
            String value = et_content.getText().toString().trim();
            if (!TextUtils.isEmpty(value)) {
                boolean start = value.startsWith("http");
                if (!start) {
                    DeviceUtil.copyText(this, et_content.getText().toString().trim(), "文章内容已经复制，可以去编辑啦");
                    finish();
                }
            }
        });
        tv_copy.setOnClickListener(view -> et_content.setText(DeviceUtil.getClipboardContent(this)));
        tv_paste.setOnClickListener(view -> et_content.setText(DeviceUtil.getClipboardContent(this)));
        mMyTextWatcher = new MyTextWatcher();
        et_content.addTextChangedListener(mMyTextWatcher);
        ll_sensitive = findViewById(R.id.ll_sensitive);
        et_sensitive = findViewById(R.id.et_sensitive);
        TextView tv_sensitive = findViewById(R.id.tv_sensitive);
        TextView tv_replace = findViewById(R.id.tv_replace);
        TextView tv_close = findViewById(R.id.tv_close);
        TextView tv_clear = findViewById(R.id.tv_clear);
        TextView tv_clear_space = findViewById(R.id.tv_clear_space);
        TextView tv_paiban = findViewById(R.id.tv_paiban);
        tv_paiban.setOnClickListener(view -> {
            String value = WordHelper.paiban(et_content.getText().toString());
            et_content.setText(value);
        });
        tv_clear_space.setOnClickListener(view -> {
            // replaceAll makes one pass, so four newlines become two and three newlines become
            // two, not one.
            String value = et_content.getText().toString().replaceAll("\n\n", "\n");
            et_content.setText(value);
        });
        tv_clear.setOnClickListener(view -> {
            et_content.setText("");
        });
        tv_close.setOnClickListener(v -> ll_sensitive.setVisibility(View.GONE));
        // Checks run in order: empty text, then an empty needReplaceWord, and only then the reward
        // ad, whose callback does the replacement.
        tv_sensitive.setOnClickListener(view -> {
            if (TextUtils.isEmpty(et_content.getText().toString())) {
                DeviceUtil.showCustomToast(this, "内容不能为空");
            } else if (needReplaceWord.isEmpty()) {
                DeviceUtil.showCustomToast(this, "没有需要替换的关键词");
            } else {
                AdHelper.loadRewardAd(this, success -> {
                    String value = et_content.getText().toString();
                    for (int i = 0; i < needReplaceWord.size(); i++) {
                        // String.replace swaps every occurrence of the word with its pinyin,
                        // syllables separated by a space.
                        value = value.replace(needReplaceWord.get(i), HanLP.convertToPinyinString(needReplaceWord.get(i), " ", false));
                    }
                    et_content.setText(value);
                    // The setText above fires the watcher, so needReplaceWord is refilled from the
                    // new text about 500 ms later.
                    needReplaceWord.clear();
                });
            }
        });
        tv_replace.setOnClickListener(view -> {
            String value = et_sensitive.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                replaceSensitiveWord(value);
            } else {
                DeviceUtil.showCustomToast(this, "内容不能为空");
            }
        });
        // Three hint sources apply in order, and the later one wins: the built-in text,
        // Constants.praseTip when non-empty, then the plain hint when isOpenHeGuiStyle is set.
        et_content.setHint(Html.fromHtml("<font color = '#FB000C'>全网最全小说解析平台，你要的我都有</font><br><br>请复制链接到此文本框，再点击底部<font color = '#FF4D88'>提取文章内容</font>（目前支持解析知乎、盐言、老福特、UC故事会、头条小说，抖音故事、番茄小说、网易小说、掌阅小说、QQ阅读、最右、七猫、潇湘书院、起点读书）<br><br><font color = '#FF4D88'>注意：头条小说、抖音故事、番茄小说、掌阅小说、七猫小说支持直接输入链接或者内容ID(BookID)获取内容</font>"));
        if (!TextUtils.isEmpty(Constants.praseTip)) {
            et_content.setHint(Html.fromHtml(Constants.praseTip));
        }
        if (MainActivity.isOpenHeGuiStyle) {
            et_content.setHint("请输入平台小说链接或者小说内容ID（目前支持盐言故事小说链接、Lofter小说链接）");
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each fallback load go to the network instead of reusing an earlier
        // copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The script returns the page's outerHTML to a callback on the UI thread. Parsing
                // and cleanup move to a new thread, and the result is posted back with
                // runOnUiThread.
                view.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();", html -> new Thread(() -> {
                    String bodyContent = Jsoup.parse(WordHelper.unicodeToCN(html)).body().text();
                    String content1 = WordHelper.paiban(Utils.getFilterSpace(bodyContent));
                    content1 = WordHelper.deleteFirstSpace(content1);
                    String content;
                    // The Java literal is the text {\"ua; everything from its first occurrence
                    // onward is dropped, so "story…{\"ua…" keeps only "story…".
                    int cIndex = content1.indexOf("{\\\"ua");
                    if (cIndex != -1) {
                        content = content1.substring(0, cIndex);
                    } else {
                        content = content1;
                    }
                    runOnUiThread(() -> {
                        // Text under 200 characters, or text that is itself a link, counts as a
                        // failed page. The retry passes isJumpWebView true, which sends it to
                        // GetContentAsyncTask instead of back here.
                        if (content.length() >= 200 && !content.startsWith("http")) {
                            progress_layout.setVisibility(View.GONE);
                            et_content.setText(content);
                        } else {
                            fetchContent(0, true);
                        }
                    });

                }).start());
            }
        });
    }
    /**
     * chapter selects which part GetContentAsyncTask returns; isJumpWebView true bypasses the
     * story-link branch so the WebView fallback cannot loop.
     */
    private void fetchContent(int chapter,boolean isJumpWebView) {
        DeviceUtil.hideKeyboard(this, et_content);
        if (DeviceUtil.containsChinese(originUrl)) {
            DeviceUtil.showCustomToast(this, "链接不能包含中文字符");
        } else if (Constants.isNeedVipOldUser && !MainActivity.isVip && !MainActivity.isOpenHeGuiStyle) {
            DeviceUtil.showCustomToast(this, "亲，体验时间已结束，请开通会员提取内容哦");
            startActivity(new Intent(this, VipActivity.class));
        } else {
            // Hides the chapter buttons from an earlier result; they reappear only if this result
            // carries the chapter marker.
            tv_content_layout.setVisibility(View.GONE);
            // A book_id parameter survives only at length 19. Otherwise the whole input is used
            // when it is 19 characters, and bookId is empty in every other case.
            String bookId = Utils.getParmas(originUrl, "book_id");
            // A 19-character input is taken as a book ID
            if (TextUtils.isEmpty(bookId) || bookId.length() != 19) {
                if (originUrl.length() == 19) {
                    bookId = originUrl;
                } else {
                    bookId = "";
                }
            }
            // Only an all-digit bookId takes this path: it copies the ID and opens the other
            // content screen without fetching. A 19-character non-digit input falls through to a
            // normal fetch.
            if (!TextUtils.isEmpty(bookId) && Pattern.compile("\\d+").matcher(bookId).matches()) {
                DeviceUtil.copyText(this, bookId, "生成的BookId已复制到剪切板，请到达人中心获取");
                startActivity(new Intent(this, FanqieContentActivity.class));
            } else {
                progress_layout.setVisibility(View.VISIBLE);
                if (!isJumpWebView && (originUrl.contains("soia.zhihu") || originUrl.contains("story.zhihu"))) {
                    new Thread(() -> {
                        // Network work runs on a plain thread; both outcomes return to the UI
                        // thread before touching views.
                        String proxyKey = PraseZhihuNovalNew.getZhihuNewContent(originUrl);
                        runOnUiThread(() -> {
                            // Uses the same 200-character, not-a-link rule as the WebView path.
                            if (proxyKey.length() >= 200 && !proxyKey.startsWith("http")) {
                                progress_layout.setVisibility(View.GONE);
                                et_content.setText(proxyKey);
                            } else {
                                try {
                                    // The link is URL-decoded first. Paid-column links load as
                                    // decoded, other links go through Utils.parseUrl, and a decode
                                    // or parse exception retries through GetContentAsyncTask.
                                    String loadUrl = URLDecoder.decode(originUrl, "utf-8");
                                    String goUrl = loadUrl;
                                    if (!goUrl.startsWith("https://story.zhihu.com/blogger/next-manuscript/paid_column")) {
                                        goUrl = Utils.parseUrl(loadUrl);
                                    }
                                    webView.loadUrl(goUrl);
                                } catch (Exception e) {
                                    fetchContent(0,true);
                                }
                            }
                        });

                    }).start();
                } else {
                    // Runs on THREAD_POOL_EXECUTOR so it can overlap other AsyncTasks instead of
                    // waiting in the default serial queue.
                    new GetContentAsyncTask(FetchContentActivity.this, originUrl, 0, 0, false, chapter, result -> {
                        progress_layout.setVisibility(View.GONE);
                        try {
                            // Failure means an empty result, the input echoed back, or a link
                            // instead of text.
                            if (TextUtils.isEmpty(result) || TextUtils.equals(result, originUrl) || result.startsWith("http")) {
                                // A failed fetch of a bare 19-digit ID falls back to the other
                                // content screen.
                                if (originUrl.length() == 19 && Pattern.compile("\\d+").matcher(originUrl).matches()) {
                                    startActivity(new Intent(FetchContentActivity.this, FanqieContentActivity.class));
                                    return;
                                } else {
                                    // For links containing the checked domain, a short result or a
                                    // link result is replaced by a help message in et_content; the
                                    // toast below is shown for every failure.
                                    if (originUrl.contains("zhihu.com") && (result.length() < 50 || result.startsWith("http"))) {
                                        result = "知乎(盐言故事)获取内容失败请尝试使用以下方法：\n1、请尝试切换手机数据流量再次获取\n2、如果第1步获取失败，请到平台重新复制小说链接，再来尝试解析内容\n3、切记在晚上凌晨获取数据，知乎不让凌晨获取数据";
                                        et_content.setText(result);
                                    }
                                    DeviceUtil.showCustomToast(FetchContentActivity.this, "该平台小说链接不支持或者内容已下架");
                                    return;
                                }
                            } else if (result.contains("isShowFanqieChapter")) {
                                String fanqie = "isShowFanqieChapter";
                                int fIndex = result.indexOf(fanqie);
                                String chapterContent = result.substring(fIndex + fanqie.length() + 1);
                                String[] allContents = chapterContent.split(",");
                                if (allContents.length > 1) {
                                    tv_content_layout.setVisibility(View.VISIBLE);
                                    tv_first_content.setVisibility(View.VISIBLE);
                                    tv_first_content.setText(allContents[0]);
                                    tv_second_content.setVisibility(View.VISIBLE);
                                    tv_second_content.setText(allContents[1]);
                                    if (allContents.length > 2) {
                                        tv_third_content.setVisibility(View.VISIBLE);
                                        tv_third_content.setText(allContents[2]);
                                    }
                                }
                                result = result.substring(0, fIndex);
                            }
                        } catch (Exception e) {
                        }

                        // Reached on success and after the marker is stripped; the failure
                        // branches return before this line.
                        et_content.setText(result);

                        DeviceUtil.hideKeyboard(FetchContentActivity.this, et_content);

                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        }
    }

    /**
     * Each line must be "old，new" with a full-width comma, and any line that does not split into
     * exactly two parts is skipped. Valid pairs apply in sequence, so "a，b\nb，c" first turns every
     * a into b and then every b, including the new ones, into c.
     */
    private void replaceSensitiveWord(String sensitive) {
        try {
            hideKeyboard();
            String content = et_content.getText().toString();
            String[] split = sensitive.split("\n");
            // split drops trailing empty strings, so input made only of newlines gives zero parts
            // and reaches the format error.
            if (split.length > 0) {
                boolean isCorrect = false;
                for (String s : split) {
                    String[] split2 = s.split("，");
                    if (split2.length == 2) {
                        isCorrect = true;
                        content = content.replace(split2[0], split2[1]);
                    }
                }
                // One valid line is enough to apply the changes, close the panel and save the raw
                // input.
                if (isCorrect) {
                    et_content.setText(content);
                    ll_sensitive.setVisibility(View.GONE);
                    saveSharedPreferences(SAVE_KEY, "FETCH_CONTENT", sensitive);
                    DeviceUtil.showCustomToast(this, "敏感词替换成功");
                } else {
                    DeviceUtil.showCustomToast(this, "出错了，格式不对");
                }
            } else {
                DeviceUtil.showCustomToast(this, "出错了，格式不对");
            }
        } catch (Exception ep) {
            DeviceUtil.showCustomToast(this, "出错了，格式不对");
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses et_sensitive's window token because this is called from the replacement panel.
        if (imm != null)
            imm.hideSoftInputFromWindow(et_sensitive.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is released with the screen. Any exception is swallowed so onDestroy
            // completes.
            webView.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the counter and copy button in step with the text and schedules the debounced
     * recolouring.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String value = et_content.getText().toString().trim();
            tv_length.setText(String.format("%s字", value.length()));
            // The copy button is enabled only for non-empty text that is not a link, which is the
            // same rule its click handler uses.
            if (!TextUtils.isEmpty(value) && !value.startsWith("http")) {
                tv_right.setClickable(true);
                tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
            } else {
                tv_right.setClickable(false);
                tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
            }
            // Dropping pending posts means only the last edit in a burst triggers a pass: edits at
            // 0, 200 and 400 ms give one run at 900 ms.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mRunnable, 500);
        }
    }
}
