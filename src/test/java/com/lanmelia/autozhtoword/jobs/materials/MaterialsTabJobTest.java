/*
 * Robolectric tests for the materials tab of MainActivity, using a backend started once per class.
 * Each test logs in a fresh user and sets the VIP state with MaterialsSupport.vip and
 * Constants.isTiYanVip. It then clicks an entry and checks the outcome: non-VIP users land on
 * VipActivity, while VIP users reach the next screen. The intent from that click is passed to
 * Robolectric.buildActivity to bring up the target screen, where the download or save button is
 * pressed. Results are checked by comparing download counts or album files before and after.
 * clickFirstClickable and hasClickable find the view to press inside a recycler row.
 */
package com.lanmelia.autozhtoword.jobs.materials;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.clearStarted;
import static com.lanmelia.autozhtoword.AppTestSupport.clickText;
import static com.lanmelia.autozhtoword.AppTestSupport.findText;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.shown;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.MaterialVideoListActivity;
import com.lanmelia.autozhtoword.activity.PreviewEmojiCreateActivity;
import com.lanmelia.autozhtoword.activity.PreviewPictureActivity;
import com.lanmelia.autozhtoword.activity.PreviewVideoActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.host.DownloadServiceHost;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/** The 素材 tab's music, filler videos, opening clips, emoji/case material and emoji synthesis, from Main. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MaterialsTabJobTest {

    /**
     * Runs once before all tests in the class; each test then logs in against this backend under
     * its own user name, so users never collide between tests.
     */
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * The VIP and trial flags are static, so without this reset a test that grants VIP would
     * change the outcome of every test run after it.
     */
    @After
    public void reset() {
        MaterialsSupport.vip(false);
        Constants.isTiYanVip = false;
    }

    /**
     * Logs in, sets the VIP state after login and before the tab click, then presses the ll_tool
     * bottom-bar entry; the returned activity is left on the materials tab.
     */
    private static MainActivity materials(String user, boolean vip) {
        MainActivity main = AppTestSupport.loginToMain(user);
        MaterialsSupport.vip(vip);
        main.findViewById(R.id.ll_tool).performClick();
        return main;
    }

    @Test
    public void hotMusicIsMaskedForNonVipAndOpensTheDouyinMusicPageForVip() {
        MainActivity plain = materials("music_user1", false);
        clickText(plain, "爆款音乐");
        // Clearing the recorded start right before the click means startedClass reflects only this
        // click, not the navigation that led here.
        clearStarted(plain);
        clickText(plain, "《XXXXXXXX》");
        assertEquals(VipActivity.class.getName(), startedClass(plain));

        MainActivity main = materials("music_user2", true);
        clickText(main, "爆款音乐");
        clearStarted(main);
        clickText(main, "《月光》");
        // The VIP path starts its view intent later, so the test waits up to 10 seconds; the
        // intent must use the snssdk1128 music scheme with the music's id.
        assertTrue(waitFor(() -> startedBy(main) != null, 10000));
        Intent douyin = startedBy(main);
        assertEquals(Intent.ACTION_VIEW, douyin.getAction());
        assertEquals("snssdk1128://music/detail/7001", douyin.getDataString());
    }

    @Test
    public void fillerVideoNeedsFullVipThenListsAndDownloadsTheCategorysVideos() {
        // Media permission and the download service host are set up first because the last step
        // presses the preview's download button.
        MaterialsSupport.grantMedia();
        DownloadServiceHost.install();
        MainActivity main = materials("filler_user1", false);
        clickText(main, "解压视频");
        clearStarted(main);
        clickText(main, "切肥皂");
        assertEquals(VipActivity.class.getName(), startedClass(main));
        clearStarted(main);

        // Full VIP with the trial flag still set gets only a toast; the list opens only after
        // isTiYanVip is cleared again.
        MaterialsSupport.vip(true);
        Constants.isTiYanVip = true;
        clickText(main, "切肥皂");
        assertEquals("亲，体验会员不能获取视频，请开通会员获取哦", lastToast());
        clearStarted(main);
        Constants.isTiYanVip = false;
        clickText(main, "切肥皂");
        Intent toList = startedBy(main);
        assertEquals(MaterialVideoListActivity.class.getName(), toList.getComponent().getClassName());

        // The list is built from the very intent Main started, so it carries the category picked
        // above; the backend serves two videos for it.
        MaterialVideoListActivity list = Robolectric.buildActivity(MaterialVideoListActivity.class, toList).setup().get();
        RecyclerView videos = list.findViewById(R.id.rv_material_video_list);
        assertEquals(2, videos.getAdapter().getItemCount());
        // The adapter already reports 2 items, but getChildCount counts only laid-out rows, so the
        // test waits until both rows exist before clicking the first.
        waitFor(() -> videos.getChildCount() == 2, 3000);
        clickFirstClickable(videos.getChildAt(0));
        Intent play = startedBy(list);
        assertEquals(PreviewVideoActivity.class.getName(), play.getComponent().getClassName());
        // Either video may sit in the first row, so the url accepts v1 or v2; content joins the
        // tab's group and the category, as in 解压-切肥皂.
        assertTrue(play.getStringExtra("url").matches(".*media/v[12]\\.mp4"));
        assertEquals("解压-切肥皂", play.getStringExtra("content"));

        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, play).setup().get();
        String url = play.getStringExtra("url");
        // Counting downloads of this url before the click keeps the check independent of files
        // left by earlier tests; waitClock allows up to 60 seconds.
        int before = MaterialsSupport.downloaded("video", url, "mp4");
        preview.findViewById(R.id.tv_right).performClick();
        assertTrue(MaterialsSupport.waitClock(() -> MaterialsSupport.downloaded("video", url, "mp4") > before, 60000));
    }

    @Test
    public void openingClipOpensThePlayerAfterTheRewardGateAndDownloads() {
        MaterialsSupport.grantMedia();
        DownloadServiceHost.install();
        MainActivity plain = materials("clip_user1", false);
        clickText(plain, "精选视频");
        clearStarted(plain);
        RecyclerView plainClips = (RecyclerView) shown(plain, R.id.rv_handpick_video);
        // The non-VIP user still gets the clip list; only opening a clip is gated behind
        // VipActivity.
        assertTrue(waitFor(() -> plainClips.getChildCount() > 0, 30000));
        clickFirstClickable(plainClips.getChildAt(0));
        assertEquals(VipActivity.class.getName(), startedClass(plain));

        MainActivity main = materials("clip_user2", true);
        clickText(main, "精选视频");
        RecyclerView clips = (RecyclerView) shown(main, R.id.rv_handpick_video);
        // The VIP user must see exactly three clips, matching the 1 to 3 range the url pattern
        // below allows.
        assertTrue(waitFor(() -> clips.getChildCount() == 3, 10000));
        clearStarted(main);
        clickFirstClickable(clips.getChildAt(0));
        Intent play = startedBy(main);
        assertEquals(PreviewVideoActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("url");
        // The service base url is quoted so its dots and slashes match literally, followed by
        // start_material/ and 1, 2 or 3 with .mp4; the url is also the failure message.
        assertTrue(url, url.matches(Pattern.quote(Constants.SERVICE_API_URL) + "start_material/[123]\\.mp4"));
        assertEquals("精选开头", play.getStringExtra("content"));

        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, play).setup().get();
        int before = MaterialsSupport.downloaded("video", url, "mp4");
        preview.findViewById(R.id.tv_right).performClick();
        assertTrue(MaterialsSupport.waitClock(() -> MaterialsSupport.downloaded("video", url, "mp4") > before, 60000));
    }

    @Test
    public void emojiCaseShowsAndDownloadsTheImage() {
        MaterialsSupport.grantMedia();
        DownloadServiceHost.install();
        MainActivity main = materials("case_user1", true);
        clickText(main, "案例");
        RecyclerView emojis = (RecyclerView) shown(main, R.id.rv_emoji_case);
        // The case list fills asynchronously, so the first row is clicked only once at least one
        // row is laid out.
        assertTrue(waitFor(() -> emojis.getChildCount() > 0, 5000));
        clearStarted(main);
        clickFirstClickable(emojis.getChildAt(0));
        Intent preview = startedBy(main);
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("引流表情包预览", preview.getStringExtra("title"));
        String url = preview.getStringExtra("url");

        PreviewPictureActivity picture = Robolectric.buildActivity(PreviewPictureActivity.class, preview).setup().get();
        ImageView image = picture.findViewById(R.id.iv_picture);
        // Download is pressed only after iv_picture holds the loaded image; the saved file is
        // counted under image with a jpeg extension.
        assertTrue(MaterialsSupport.waitClock(() -> image.getDrawable() != null, 30000));
        int before = MaterialsSupport.downloaded("image", url, "jpeg");
        picture.findViewById(R.id.tv_right).performClick();
        assertTrue(MaterialsSupport.waitClock(() -> MaterialsSupport.downloaded("image", url, "jpeg") > before, 60000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emojiSynthesisPutsTheKeywordOnTheTemplateAndSavesTheSnapshot() {
        MaterialsSupport.grantMedia();
        MainActivity main = materials("emoji_user1", true);
        clickText(main, "案例");
        clickText(main, "表情包合成");
        ((EditText) shown(main, R.id.et_keyword)).setText("摸鱼中");
        // The keyword is typed before a template is picked, so the intent to
        // PreviewEmojiCreateActivity carries it; for a VIP the preview must show 摸鱼中 and hide
        // tv_mark.
        RecyclerView templates = (RecyclerView) shown(main, R.id.rv_emoji_create_case);
        assertTrue(waitFor(() -> templates.getChildCount() > 0, 5000));
        clearStarted(main);
        clickFirstClickable(templates.getChildAt(0));
        Intent toPreview = startedBy(main);
        assertEquals(PreviewEmojiCreateActivity.class.getName(), toPreview.getComponent().getClassName());

        PreviewEmojiCreateActivity preview = Robolectric.buildActivity(PreviewEmojiCreateActivity.class, toPreview).setup().get();
        assertNotNull(findText(preview.getWindow().getDecorView(), "摸鱼中"));
        assertEquals(View.GONE, preview.findViewById(R.id.tv_mark).getVisibility());
        ImageView template = preview.findViewById(R.id.iv_picture);
        assertTrue(MaterialsSupport.waitClock(() -> template.getDrawable() != null, 30000));
        // Listing the album before the save and removing those files afterwards leaves only what
        // this click wrote, which must be exactly one file.
        List<File> before = MaterialsSupport.albumPictures();
        preview.findViewById(R.id.tv_right).performClick();
        assertTrue(MaterialsSupport.waitClock(() -> "合成表情包已保存到相册".equals(lastToast()), 5000));
        List<File> saved = MaterialsSupport.albumPictures();
        saved.removeAll(before);
        assertEquals(1, saved.size());
        // the template's picture under the keyword: most of the snapshot is not black
        Bitmap snapshot = BitmapFactory.decodeFile(saved.get(0).getPath());
        // Every eighth pixel in both directions is sampled; a sample counts as dark when red plus
        // green plus blue is under 60, so (20, 20, 19) with sum 59 is dark.
        int dark = 0;
        for (int y = 0; y < snapshot.getHeight(); y += 8) {
            for (int x = 0; x < snapshot.getWidth(); x += 8) {
                int c = snapshot.getPixel(x, y);
                dark += Color.red(c) + Color.green(c) + Color.blue(c) < 60 ? 1 : 0;
            }
        }
        // Each sample stands for an 8 by 8 block, so dark*64 estimates the dark area, which must
        // stay under half the image. For 360 by 360 there are 45 by 45 = 2025 samples and half the
        // area is 64800, so at most 1012 samples may be dark.
        assertTrue("dark share " + dark, dark * 64 < snapshot.getWidth() * snapshot.getHeight() / 2);
    }

    /** Files saved to the album: the media store's Pictures (on external storage) and the public Pictures directory. */
    private static void clickFirstClickable(View v) {
        // A view with its own listener is clicked directly; otherwise the walk descends into the
        // first child, in child order, whose subtree holds a listener.
        if (v.hasOnClickListeners()) {
            v.performClick();
            return;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (hasClickable(c)) {
                    clickFirstClickable(c);
                    return;
                }
            }
        }
        // Reached when neither the view nor any descendant has a listener, failing the test
        // instead of silently skipping the click.
        throw new AssertionError("nothing clickable");
    }

    /**
     * Same depth-first walk as clickFirstClickable, but it only reports whether any listener
     * exists, so the caller knows which child to descend into.
     */
    private static boolean hasClickable(View v) {
        if (v.hasOnClickListeners()) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasClickable(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
