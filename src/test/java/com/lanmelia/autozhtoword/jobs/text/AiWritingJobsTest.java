/*
 * Checks that each AI writing screen posts its input to the backend with its own type number and
 * opens AiCreateResultActivity with the generated text. The shared generate helper types into
 * et_content, taps the given button and waits up to ten seconds for the result intent. The last
 * recorded request body then shows what was sent. TextJobSupport.user sets paid or free status
 * before launch, and TextJobSupport.reset is called after every test.
 */
package com.lanmelia.autozhtoword.jobs.text;

import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.waitFor;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.waitForToast;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.click;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.launch;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.type;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AiCreateContentActivity;
import com.lanmelia.autozhtoword.activity.AiCreateImageActivity;
import com.lanmelia.autozhtoword.activity.AiCreateKeywordActivity;
import com.lanmelia.autozhtoword.activity.AiCreateResultActivity;
import com.lanmelia.autozhtoword.activity.AiCreateTextActivity;
import com.lanmelia.autozhtoword.activity.AiEditContentActivity;
import com.lanmelia.autozhtoword.activity.PreviewPictureActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The AI writing screens send their request and open the result. */
@RunWith(RobolectricTestRunner.class)
public class AiWritingJobsTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TextJobSupport.reset();
    }

    /**
     * Gives the newest body recorded for the path, or null when none was sent. A missing request
     * therefore surfaces as a NullPointerException in the caller's next call.
     */
    private static JSONObject lastAiRequest(String path) {
        List<JSONObject> seen = requests(path);
        return seen.isEmpty() ? null : seen.get(seen.size() - 1);
    }

    private static Intent generate(Activity activity, int button, String input) {
        type(activity, R.id.et_content, input);
        click(activity, button);
        // Callers assert the returned intent is non-null before reading its extras.
        return waitStarted(activity, AiCreateResultActivity.class, 10000);
    }

    @Test
    public void rewriteSendsTypeOneAndShowsTheRewrittenText() {
        // The user is marked as paid so generation proceeds, unlike the free-user case at the end,
        // which is sent to VipActivity.
        TextJobSupport.user(true);
        AiEditContentActivity activity = launch(AiEditContentActivity.class);
        Intent result = generate(activity, R.id.tv_right, "我非常喜欢下雨天。因为雨声让人安静。");
        assertNotNull(result);
        // Rewrite is type 1; keywords, article and platform copy follow as 2, 3 and 4.
        assertEquals(1, lastAiRequest("api/getAiContentByType").getIntValue("type"));
        String content = result.getStringExtra("resultContent");
        // The content is passed as the assertion message, so a failure prints what the backend
        // returned.
        assertTrue(content, content.contains("十分钟爱下雨天") && content.contains("由于雨声"));

        AiCreateResultActivity shown = launch(AiCreateResultActivity.class, result);
        // The result screen shows the content under a fixed label line, joined by a newline.
        assertEquals("(AI生成)\n" + content, TextJobSupport.text(shown, R.id.tv_content));
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void rewriteOfALinkFetchesThePageFirst() throws Exception {
        AiEditContentActivity activity = TextJobSupport.fromMain("rewrite_user1", R.id.ll_home, AiEditContentActivity.class, true, "更多工具", "文章润色");
        // The backend serves an article page at res/article/1. The app must fetch it through
        // getBodyTxt before asking for the rewrite.
        String link = System.getProperty("autozhtoword.backend") + "res/article/1";
        Intent result = generate(activity, R.id.tv_right, link);
        assertNotNull(result);
        assertTrue(requests("api/getBodyTxt").stream().anyMatch(r -> link.equals(r.getString("url"))));
        String question = lastAiRequest("api/getAiContentByType").getString("question");
        // The question is the page's text flattened to one line, without line breaks or the
        // isShowFanqieChapter marker.
        assertTrue(question, question.startsWith("那天夜里下着很大的雨") && !question.contains("\n") && !question.contains("isShowFanqieChapter"));
    }

    @Test
    public void keywordsSendTypeTwo() {
        TextJobSupport.user(true);
        AiCreateKeywordActivity activity = launch(AiCreateKeywordActivity.class);
        Intent result = generate(activity, R.id.tv_right, "春天，风筝");
        assertNotNull(result);
        assertEquals(2, lastAiRequest("api/getAiContentByType").getIntValue("type"));
        assertTrue(result.getStringExtra("resultContent").contains("说起风筝"));
    }

    @Test
    public void articleSendsTypeThree() {
        TextJobSupport.user(true);
        AiCreateContentActivity activity = launch(AiCreateContentActivity.class);
        Intent result = generate(activity, R.id.tv_right, "写一篇关于灯塔的故事");
        assertNotNull(result);
        assertEquals(3, lastAiRequest("api/getAiContentByType").getIntValue("type"));
        assertTrue(result.getStringExtra("resultContent").startsWith("灯塔"));
    }

    @Test
    public void platformCopySendsStyleAndLength() {
        TextJobSupport.user(true);
        AiCreateTextActivity activity = launch(AiCreateTextActivity.class);
        ((RadioButton) activity.findViewById(R.id.rb_redbook)).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.sb_text_length)).setProgress(120);
        Intent result = generate(activity, R.id.tv_create, "新开的咖啡店很安静。");
        assertNotNull(result);
        JSONObject request = lastAiRequest("api/getAiContentByType");
        assertEquals(4, request.getIntValue("type"));
        assertEquals("小红书", request.getString("textStyle"));
        assertEquals(120, request.getIntValue("maxLength"));
        assertTrue(result.getStringExtra("resultContent").startsWith("【小红书】"));
    }

    @Test
    public void textToImageOpensThePreviewOfTheMadePicture() {
        TextJobSupport.user(true);
        AiCreateImageActivity activity = launch(AiCreateImageActivity.class);
        type(activity, R.id.et_content, "海边的日落");
        click(activity, R.id.ll_create_image);
        // Text-to-image opens PreviewPictureActivity instead of the result screen, passing an
        // image URL under /media/ai/.
        Intent preview = waitStarted(activity, PreviewPictureActivity.class, 10000);
        assertNotNull(preview);
        assertEquals("海边的日落", lastAiRequest("api/getImageByAi").getString("question"));
        assertTrue(preview.getStringExtra("url").contains("/media/ai/"));
    }

    @Test
    public void pasteReplacesANearlyFullPromptWhole() {
        TextJobSupport.user(true);
        AiCreateImageActivity activity = launch(AiCreateImageActivity.class);
        // With 190 characters already typed, pasting a 50-character clip leaves exactly the clip
        // rather than the 240-character concatenation.
        type(activity, R.id.et_content, "海".repeat(190));
        String clip = "山".repeat(50);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", clip));
        click(activity, R.id.tv_copy);
        assertEquals(clip, TextJobSupport.text(activity, R.id.et_content));
    }

    @Test
    public void emptyInputAndFreeUserAreStopped() {
        TextJobSupport.user(false);
        AiCreateContentActivity activity = launch(AiCreateContentActivity.class);
        // Empty input is refused with a toast before the membership check is reached.
        click(activity, R.id.tv_right);
        assertTrue(waitForToast("请输入内容", 1000));
        // The count is taken after the empty attempt, so any request from the free user's tap
        // would raise it.
        int before = requests("api/getAiContentByType").size();
        type(activity, R.id.et_content, "灯塔");
        click(activity, R.id.tv_right);
        assertNotNull(waitStarted(activity, VipActivity.class, 1000));
        // waitFor with a condition that is never true is a plain 300 ms pause. It gives a late
        // request time to appear before the counts are compared.
        waitFor(() -> false, 300);
        assertEquals(before, requests("api/getAiContentByType").size());
    }
}
