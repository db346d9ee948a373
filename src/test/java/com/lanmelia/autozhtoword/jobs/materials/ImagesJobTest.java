/*
 * Tests the picture screens: batch watermark in PictureWaterActivity, the picture tool opened from
 * Home, HD avatars and wallpapers. PictureWaterActivity opens a PictureSelector during setup, and
 * MaterialsSupport.pick answers it with generated jpeg files. pickerReady moves the looper clock
 * first, before each new build. A download is checked by looking in the app's download dir for
 * image files named with "_", the MD5 of the URL and .jpeg. The backend starts once per class, and
 * VIP is reset after each test. Some tests use taller qualifiers, and the preview test draws with
 * native graphics so pixel comparisons are real.
 */
package com.lanmelia.autozhtoword.jobs.materials;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.clickText;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaiduPictureEditActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.PictureWaterActivity;
import com.lanmelia.autozhtoword.activity.PreviewPictureActivity;
import com.lanmelia.autozhtoword.activity.PreviewWallpaperActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.activity.WallpaperAvatarActivity;
import com.lanmelia.autozhtoword.activity.WallpaperCategoryActivity;
import com.lanmelia.autozhtoword.activity.WallpaperImageActivity;
import com.lanmelia.autozhtoword.host.DownloadServiceHost;
import com.lanmelia.autozhtoword.util.Constants;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Batch watermark, picture tool, HD images (wallpaper and avatar). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ImagesJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @After
    public void reset() {
        MaterialsSupport.vip(false);
    }

    /**
     * Gives the backend base URL with exactly one trailing slash, so relative paths such as
     * res/html/privacy.html can be appended.
     */
    private static String base() {
        String base = System.getProperty("autozhtoword.backend");
        return base.endsWith("/") ? base : base + "/";
    }

    @Test
    public void watermarkMasksPagesForNonVipAndSavesEveryPickedPicture() {
        MaterialsSupport.grantMedia();
        MaterialsSupport.pickerReady();
        PictureWaterActivity plain = Robolectric.buildActivity(PictureWaterActivity.class).setup().get();
        MaterialsSupport.pick(MaterialsSupport.picture("water_a.jpg", Color.RED));
        RecyclerView pages = plain.findViewById(R.id.rv_picture_water);
        // One picked picture gives one page row.
        assertTrue(waitFor(() -> pages.getChildCount() == 1, 5000));
        View mask = pages.getChildAt(0).findViewById(R.id.tv_vip_mask_layout);
        // For a non-VIP user, each page shows a mask, and tapping it opens VipActivity.
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(VipActivity.class.getName(), startedClass(plain));

        MaterialsSupport.vip(true);
        MaterialsSupport.pickerReady();
        PictureWaterActivity activity = Robolectric.buildActivity(PictureWaterActivity.class).setup().get();
        MaterialsSupport.pick(MaterialsSupport.picture("water_b.jpg", Color.BLUE), MaterialsSupport.picture("water_c.jpg", Color.GREEN));
        TextView page = activity.findViewById(R.id.tv_page);
        // Two picked pictures make the page indicator read 1/2.
        assertTrue(waitFor(() -> "1/2".equals(page.getText().toString()), 5000));
        // Counts the album files before saving. After tv_right, the count must rise by exactly 2,
        // one per picked picture.
        int before = MaterialsSupport.albumPictures().size();
        activity.findViewById(R.id.tv_right).performClick();
        // waitClock is used instead of waitFor so the looper clock moves and delayed saving steps
        // get to run.
        assertTrue(MaterialsSupport.waitClock(() -> "所有图片已保存到相册".equals(AppTestSupport.lastToast()), 20000));
        assertEquals(before + 2, MaterialsSupport.albumPictures().size());

        MaterialsSupport.pickerReady();
        PictureWaterActivity none = Robolectric.buildActivity(PictureWaterActivity.class).setup().get();
        // Answering the picker with no files finishes the activity.
        MaterialsSupport.pick();
        assertTrue(none.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watermarkPreviewFollowsTheSlidersAfterTheNameIsTyped() {
        MaterialsSupport.grantMedia();
        MaterialsSupport.vip(true);
        MaterialsSupport.pickerReady();
        PictureWaterActivity activity = Robolectric.buildActivity(PictureWaterActivity.class).setup().get();
        MaterialsSupport.pick(MaterialsSupport.picture("water_d.jpg", Color.GRAY));
        RecyclerView pages = activity.findViewById(R.id.rv_picture_water);
        assertTrue(waitFor(() -> pages.getChildCount() == 1, 5000));
        activity.findViewById(R.id.ll_water_mark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_water_mark_name)).setText("水印文字");
        // The preview is snapshotted only after the watermark name is typed, so the slider change
        // is compared against a drawn watermark.
        ImageView preview = pages.getChildAt(0).findViewById(R.id.iv_water_mark);
        Bitmap before = drawn(preview.getDrawable());
        ((SeekBar) dialog.findViewById(R.id.sb_water_mark_rotation_size)).setProgress(0);
        // Moving the rotation slider to 0 must change the pixels drawn from the preview's
        // drawable.
        assertFalse(before.sameAs(drawn(preview.getDrawable())));
    }

    /**
     * Draws the drawable into a new 200x200 ARGB_8888 bitmap whose full area is set as the bounds.
     * Two drawings of a drawable can then be compared with sameAs.
     */
    private static Bitmap drawn(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 200, 200);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void pictureToolFromHomeDownloadsThePagesPicturesAndIsVipMaskedWhenAsked() throws Exception {
        MaterialsSupport.grantMedia();
        DownloadServiceHost.install();
        MainActivity main = AppTestSupport.loginToMain("picture_user1");
        MaterialsSupport.vip(true);
        clickText(main, "图片创作");
        Intent open = startedBy(main);
        assertEquals(BaiduPictureEditActivity.class.getName(), open.getComponent().getClassName());
        BaiduPictureEditActivity activity = Robolectric.buildActivity(BaiduPictureEditActivity.class, open).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        // The WebView's last loaded URL must lie on the test backend.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.startsWith(base()));
        // the WebView doesn't render here: the user's tap on a picture of the page is its link handed to the client
        String picture = Jsoup.connect(page).get().selectFirst("a[href]").absUrl("href");
        // The client returns false for the privacy page, so the WebView loads it itself. It
        // returns true for the picture link, which leads to the download checked next.
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base() + "res/html/privacy.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, picture));
        // Waits up to 60 s on the moving clock for a non-empty jpeg named after the picture URL's
        // MD5.
        assertTrue(MaterialsSupport.waitClock(() -> MaterialsSupport.downloaded("image", picture, "jpeg") > 0, 60000));
        assertTrue(isPicture(downloadedFile(picture)));

        MaterialsSupport.vip(false);
        // configModel is reached through Constants, so the flag is shared state. With the flag set
        // and a non-VIP user, a fresh activity shows the VIP mark, and the flag is cleared again
        // at the end.
        Constants.configModel.setBaiduPictureNeedVip(true);
        BaiduPictureEditActivity plain = Robolectric.buildActivity(BaiduPictureEditActivity.class, open).setup().get();
        View mark = plain.findViewById(R.id.view_vip_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        assertEquals(VipActivity.class.getName(), startedClass(plain));
        Constants.configModel.setBaiduPictureNeedVip(false);
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void avatarFromHomeOpensItsPictureAndDownloads() {
        MaterialsSupport.grantMedia();
        DownloadServiceHost.install();
        MainActivity main = AppTestSupport.loginToMain("avatar_user1");
        MaterialsSupport.vip(true);
        clickText(main, "高清图片");
        // The category screen is built from the intent that Home started.
        WallpaperCategoryActivity categories = Robolectric.buildActivity(WallpaperCategoryActivity.class, startedBy(main)).setup().get();
        clickText(categories, "精美头像");
        clickText(categories, "情侣");
        Intent toAvatars = startedBy(categories);
        assertEquals(WallpaperAvatarActivity.class.getName(), toAvatars.getComponent().getClassName());

        WallpaperAvatarActivity avatars = Robolectric.buildActivity(WallpaperAvatarActivity.class, toAvatars).setup().get();
        RecyclerView grid = avatars.findViewById(R.id.rv_wallpaper_image);
        assertTrue(waitFor(() -> grid.getChildCount() > 0, 10000));
        grid.getChildAt(0).findViewById(R.id.rl_wallpaper_layout).performClick();
        Intent toPreview = startedBy(avatars);
        assertEquals(PreviewPictureActivity.class.getName(), toPreview.getComponent().getClassName());
        String img = toPreview.getStringExtra("url");
        // The preview URL is a png on the backend, yet the download is looked for under the .jpeg
        // suffix.
        assertTrue(img.startsWith(base()) && img.endsWith(".png"));

        PreviewPictureActivity preview = Robolectric.buildActivity(PreviewPictureActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.tv_right).performClick();
        assertTrue(MaterialsSupport.waitClock(() -> MaterialsSupport.downloaded("image", img, "jpeg") > 0, 60000));
        assertTrue(isPicture(downloadedFile(img)));
    }

    private static java.io.File downloadedFile(String url) {
        // Scans the image sub dir of the app's download path for the first file ending in "_", the
        // URL's MD5 and .jpeg, and returns null if none matches.
        java.io.File dir = new java.io.File(com.blankj.utilcode.util.PathUtils.getExternalAppDownloadPath(), "image");
        String suffix = "_" + com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString(url) + ".jpeg";
        for (java.io.File f : dir.listFiles()) {
            if (f.getName().endsWith(suffix)) {
                return f;
            }
        }
        return null;
    }

    /** Whether the file holds a picture (read by the JVM's own image reader). */
    private static boolean isPicture(java.io.File file) {
        try {
            // ImageIO.read gives null when no reader recognises the file, which counts as not a
            // picture, the same as an IOException.
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(file);
            return image != null && image.getWidth() > 0;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void hdWallpaperOpensFromItsCategoryAndDownloads() {
        MaterialsSupport.grantMedia();
        DownloadServiceHost.install();
        MaterialsSupport.vip(true);
        WallpaperCategoryActivity categories = Robolectric.buildActivity(WallpaperCategoryActivity.class).setup().get();
        clickText(categories, "风景");
        Intent toImages = startedBy(categories);
        assertEquals(WallpaperImageActivity.class.getName(), toImages.getComponent().getClassName());
        // Tapping 风景 passes the category id 1 as a string extra.
        assertEquals("1", toImages.getStringExtra("categoryId"));

        WallpaperImageActivity images = Robolectric.buildActivity(WallpaperImageActivity.class, toImages).setup().get();
        RecyclerView grid = images.findViewById(R.id.rv_wallpaper_image);
        assertTrue(waitFor(() -> grid.getChildCount() > 0, 10000));
        grid.getChildAt(0).findViewById(R.id.rl_wallpaper_layout).performClick();
        Intent toPreview = startedBy(images);
        assertEquals(PreviewWallpaperActivity.class.getName(), toPreview.getComponent().getClassName());

        PreviewWallpaperActivity preview = Robolectric.buildActivity(PreviewWallpaperActivity.class, toPreview).setup().get();
        // The image URL comes from the VerticalBean that the grid put in the preview intent.
        String img = ((com.lanmelia.autozhtoword.model.WallpaperImageModel.ResBean.VerticalBean) toPreview.getSerializableExtra("wallpaperImageModel")).getImg();
        // Counts the matching files before the tap, so the wait passes only when a new non-empty
        // file appears.
        int before = MaterialsSupport.downloaded("image", img, "jpeg");
        preview.findViewById(R.id.tv_height_image).performClick();
        assertTrue(MaterialsSupport.waitClock(() -> MaterialsSupport.downloaded("image", img, "jpeg") > before, 60000));
    }
}
