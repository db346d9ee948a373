/*
 * Exercises the screens that pull text or media from elsewhere: novel and book links, the book
 * search web page, video transcripts, title extraction and saving parsed media. Inputs are pages
 * and files served by the local backend, whose base URL comes from the autozhtoword.backend system
 * property, plus share pages built by sharePage. The tests then read the edit fields, clipboard,
 * started intents, recorded requests and the download database. Static flags in Constants are
 * changed inside try/finally so later tests see their defaults.
 */
package com.lanmelia.autozhtoword.jobs.text;

import static com.lanmelia.autozhtoword.AppTestSupport.requests;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.click;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.launch;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.text;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.type;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.waitFor;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.waitForToast;
import static com.lanmelia.autozhtoword.jobs.text.TextJobSupport.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AiCreateResultActivity;
import com.lanmelia.autozhtoword.activity.ClearWatermarkActivity;
import com.lanmelia.autozhtoword.activity.FetchTextActivity;
import com.lanmelia.autozhtoword.activity.FanqieContentActivity;
import com.lanmelia.autozhtoword.activity.FetchContentActivity;
import com.lanmelia.autozhtoword.activity.HelpActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.fragment.FanqieContentFragment;
import com.lanmelia.autozhtoword.host.DownloadServiceHost;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Novel extraction, Fanqie book search, caption extraction, watermark-free save. */
@RunWith(RobolectricTestRunner.class)
public class SourceJobsTest {

    /**
     * Base URL of the backend. Paths such as res/article/2 are appended to it directly.
     */
    private static final String BASE = System.getProperty("autozhtoword.backend");

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TextJobSupport.reset();
    }

    /**
     * Returns the text of the clipboard's first item, and throws if nothing has been copied.
     */
    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Serves a share page whose meta tags give a title with a hashtag, a video and a cover image
     * on the backend. The returned URL is what the tests type in.
     */
    private static String sharePage() throws Exception {
        return TextJobSupport.sharePage("<html><head><title>分享</title>"
                + "<meta property=\"og:title\" content=\"海边的第一场日落 #旅行\">"
                + "<meta property=\"og:video\" content=\"" + BASE + "media/v1.mp4\">"
                + "<meta property=\"og:image\" content=\"" + BASE + "media/drama_cover_1.png\">"
                + "</head><body><video src=\"" + BASE + "media/v1.mp4\"></video></body></html>");
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void novelLinkGivesItsTextAndFanqieChaptersTwoAndThreeNeedVip() throws Exception {
        FetchContentActivity activity = TextJobSupport.fromMain("fetch_user1", R.id.ll_home, FetchContentActivity.class, false, "小说提取");
        type(activity, R.id.et_content, BASE + "res/article/2");
        click(activity, R.id.tv_fetch);
        assertTrue(waitFor(() -> text(activity, R.id.et_content).startsWith("再睁开眼时"), 10000));
        // A plain article fills et_content and keeps the chapter-button layout hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_content_layout).getVisibility());

        // a Fanqie book (the stand-in's book data) comes with its first chapters' buttons
        type(activity, R.id.et_content, BASE + "res/book/7000000000000000004");
        // A book link fills the first chapter's text and shows buttons for the following chapters.
        click(activity, R.id.tv_fetch);
        assertTrue(waitFor(() -> text(activity, R.id.et_content).startsWith("那天夜里下着很大的雨"), 10000));
        assertFalse(text(activity, R.id.et_content).contains("isShowFanqieChapter"));
        assertEquals("第二章 小镇", text(activity, R.id.tv_second_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_third_content).getVisibility());

        // Without membership the second-chapter button opens VipActivity. After user(true) the
        // same tap loads that chapter's text.
        click(activity, R.id.tv_second_content);
        assertNotNull(waitStarted(activity, VipActivity.class, 1000));
        TextJobSupport.user(true);
        click(activity, R.id.tv_second_content);
        assertTrue(waitFor(() -> text(activity, R.id.et_content).startsWith("小镇比我想象的还要安静"), 10000));

        // The right button copies the text, toasts and finishes the screen.
        click(activity, R.id.tv_right);
        assertTrue(waitForToast("文章内容已经复制，可以去编辑啦", 1000));
        assertTrue(clipboard().startsWith("小镇比我想象的还要安静"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookIdIsCopiedAndOpensFanqieSearchAndBadLinksAreRefused() {
        FetchContentActivity activity = launch(FetchContentActivity.class);
        // Links containing Chinese characters are refused with a toast.
        type(activity, R.id.et_content, "https://网址.com/book");
        click(activity, R.id.tv_fetch);
        assertTrue(waitForToast("链接不能包含中文字符", 1000));

        // A bare numeric id is copied as a BookId and opens FanqieContentActivity.
        type(activity, R.id.et_content, "7000000000000000004");
        click(activity, R.id.tv_fetch);
        assertTrue(waitForToast("生成的BookId已复制到剪切板，请到达人中心获取", 1000));
        assertEquals("7000000000000000004", clipboard());
        assertNotNull(waitStarted(activity, FanqieContentActivity.class, 1000));
    }

    @Test
    public void fetchIsRefusedAfterTheTrialAndForLinksWithoutText() {
        TextJobSupport.user(false);
        FetchContentActivity activity = launch(FetchContentActivity.class);
        type(activity, R.id.et_content, "http://localhost:9/book/404");
        // isNeedVipOldUser is a static flag. Set to true it turns the fetch into the trial-over
        // toast plus VipActivity, and finally resets it so the second tap goes on to fetch the
        // link.
        Constants.isNeedVipOldUser = true;
        try {
            click(activity, R.id.tv_fetch);
            assertTrue(waitForToast("亲，体验时间已结束，请开通会员提取内容哦", 1000));
            assertNotNull(waitStarted(activity, VipActivity.class, 1000));
        } finally {
            Constants.isNeedVipOldUser = false;
        }
        click(activity, R.id.tv_fetch);
        // With the flag reset, the link is fetched and its failure ends in the
        // unsupported-or-removed toast, allowed up to 15 seconds.
        assertTrue(waitForToast("该平台小说链接不支持或者内容已下架", 15000));
    }

    @Test
    public void fanqieSearchLoadsThePromoterPageWithTheFetchedToken() throws Exception {
        TextJobSupport.login("fanqie0122");
        TextJobSupport.user(false);
        FanqieContentActivity activity = launch(FanqieContentActivity.class);
        FanqieContentFragment fragment = (FanqieContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fanqie_layout);
        // The token is requested from getFanqieToken. The web view must then load the rank page
        // carrying the token held in Constants.TOUTIAO_TOKEN, so both are polled together.
        assertTrue(waitFor(() -> !requests("api/getFanqieToken").isEmpty(), 10000));
        WebView webView = fragment.mAgentWeb.getWebCreator().getWebView();
        assertTrue(waitFor(() -> {
            String url = shadowOf(webView).getLastLoadedUrl();
            return url != null && Constants.TOUTIAO_TOKEN != null && !Constants.TOUTIAO_TOKEN.isEmpty()
                    && url.equals("https://promoter.fanqieopen.com/page/share/rank?token=" + Constants.TOUTIAO_TOKEN + "&key=6&genre=0");
        }, 10000));

        // The promote button is gated for the free user, and the history button opens HelpActivity
        // with the teaching URL.
        click(activity, R.id.tv_tuiguang);
        assertNotNull(waitStarted(activity, VipActivity.class, 1000));
        click(activity, R.id.tv_history);
        Intent help = waitStarted(activity, HelpActivity.class, 1000);
        assertEquals(Constants.TEACH_FANQIE_FETCH_CONTENT_URL, help.getStringExtra("url"));
    }

    @Test
    public void transcriptOfASharedVideoOpensAsResultText() throws Exception {
        TextJobSupport.user(true);
        // Media permission and the download service host are set up before the screen is launched.
        TextJobSupport.grantMedia();
        DownloadServiceHost.install();
        FetchTextActivity activity = launch(FetchTextActivity.class);
        // Empty input toasts. After tv_fetch_video, fetching without a chosen video toasts
        // differently, and tv_fetch_url then returns to link input.
        click(activity, R.id.tv_fetch);
        assertTrue(waitForToast("内容不能为空", 1000));
        click(activity, R.id.tv_fetch_video);
        click(activity, R.id.tv_fetch);
        assertTrue(waitForToast("请选择视频", 1000));
        click(activity, R.id.tv_fetch_url);

        // The link is placed after other words, so the screen has to pull the URL out of the
        // shared message.
        type(activity, R.id.et_content, "复制打开看看 " + sharePage());
        click(activity, R.id.tv_fetch);
        // Allows up to 60 seconds for the video to be processed and the transcript to open as
        // result text.
        Intent result = waitStarted(activity, AiCreateResultActivity.class, 60000);
        assertNotNull(result);
        assertEquals("文案内容", result.getStringExtra("title"));
        assertTrue(result.getStringExtra("resultContent"), result.getStringExtra("resultContent").startsWith("第1句"));
        // Exactly one transcription request is made.
        assertEquals(1, requests("api/voiceToSrt").size());
    }

    @Test
    public void captionExtractionShowsAndCopiesTheTitle() throws Exception {
        // isFromFetchText opens the watermark screen for title extraction.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearWatermarkActivity.class).putExtra("isFromFetchText", true);
        ClearWatermarkActivity activity = launch(ClearWatermarkActivity.class, intent);
        click(activity, R.id.tv_parse);
        assertTrue(waitForToast("内容不能为空", 1000));
        type(activity, R.id.et_content, "看看这个视频，没有链接");
        click(activity, R.id.tv_parse);
        assertTrue(waitForToast("内容获取不到任何链接", 1000));

        String page = sharePage();
        // The URL sits between a leading number and trailing words, and only the URL is posted to
        // getClearWatermarkContent.
        type(activity, R.id.et_content, "7.9 复制打开 " + page + " 看看");
        click(activity, R.id.tv_parse);
        assertTrue(waitFor(() -> text(activity, R.id.tv_content).equals("海边的第一场日落 #旅行"), 10000));
        assertEquals(page, requests("api/getClearWatermarkContent").get(requests("api/getClearWatermarkContent").size() - 1).getString("url"));
        // Tapping the shown title copies it to the clipboard.
        click(activity, R.id.tv_content);
        assertEquals("海边的第一场日落 #旅行", clipboard());
    }

    @Test
    public void watermarkFreeSaveDownloadsTheChosenFiles() throws Exception {
        TextJobSupport.user(true);
        TextJobSupport.grantMedia();
        DownloadServiceHost.install();
        ClearWatermarkActivity activity = launch(ClearWatermarkActivity.class);
        type(activity, R.id.et_content, sharePage());
        click(activity, R.id.tv_parse);
        RecyclerView grid = activity.findViewById(R.id.rv_clear_watermark);
        // Parsing the share page yields two items in the grid.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 2, 10000));
        click(activity, R.id.tv_save_album);
        // Saving with nothing selected only toasts.
        assertTrue(waitForToast("请选择需要下载的内容", 1000));

        click(activity, R.id.tv_select_all);
        click(activity, R.id.tv_save_album);
        assertTrue(waitForToast("所有内容已下载完成", 30000));
        // Opens the app's download-db Room database directly, with main-thread queries allowed, to
        // find one row per downloaded file.
        com.lanmelia.autozhtoword.db.DownloadDB db = Room.databaseBuilder(activity, com.lanmelia.autozhtoword.db.DownloadDB.class, "download-db").allowMainThreadQueries().build();
        assertEquals(2, db.downloadDao().queryDownloads().size());
    }
}
