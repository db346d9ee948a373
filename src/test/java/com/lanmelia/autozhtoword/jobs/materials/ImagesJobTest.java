package com.lanmelia.autozhtoword.jobs.materials;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.clearStarted;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.clickText;
import static com.lanmelia.autozhtoword.jobs.materials.MaterialsSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaiduPictureEditActivity;
import com.lanmelia.autozhtoword.activity.PictureWaterActivity;
import com.lanmelia.autozhtoword.activity.PreviewWallpaperActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.activity.WallpaperCategoryActivity;
import com.lanmelia.autozhtoword.activity.WallpaperImageActivity;
import com.lanmelia.autozhtoword.host.DownloadServiceHost;
import com.lanmelia.autozhtoword.util.Constants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J69 batch watermark, J70 Baidu picture tool, J71 HD images. */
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
        assertTrue(waitFor(() -> pages.getChildCount() == 1, 5000));
        View mask = pages.getChildAt(0).findViewById(R.id.tv_vip_mask_layout);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(VipActivity.class.getName(), startedClass(plain));

        MaterialsSupport.vip(true);
        MaterialsSupport.pickerReady();
        PictureWaterActivity activity = Robolectric.buildActivity(PictureWaterActivity.class).setup().get();
        MaterialsSupport.pick(MaterialsSupport.picture("water_b.jpg", Color.BLUE), MaterialsSupport.picture("water_c.jpg", Color.GREEN));
        TextView page = activity.findViewById(R.id.tv_page);
        assertTrue(waitFor(() -> "1/2".equals(page.getText().toString()), 5000));
        int before = MaterialsSupport.albumPictures().size();
        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(MaterialsSupport.waitClock(() -> "所有图片已保存到相册".equals(AppTestSupport.lastToast()), 20000));
        assertEquals(before + 2, MaterialsSupport.albumPictures().size());

        MaterialsSupport.pickerReady();
        PictureWaterActivity none = Robolectric.buildActivity(PictureWaterActivity.class).setup().get();
        MaterialsSupport.pick();
        assertTrue(none.isFinishing());
    }

    @Test
    public void baiduPictureToolIsVipMaskedAndDownloadsMatchingLinks() {
        MaterialsSupport.grantMedia();
        DownloadServiceHost.install();
        Constants.configModel.setBaiduPictureCreateUrl(base() + "res/html/create_cash.html");
        Constants.configModel.setBaiduPictureDownUrl("media/bg_");
        Constants.configModel.setBaiduPictureNeedVip(true);
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BaiduPictureEditActivity.class)
                .putExtra("url", Constants.configModel.getBaiduPictureCreateUrl()).putExtra("title", "图片创作");

        BaiduPictureEditActivity plain = Robolectric.buildActivity(BaiduPictureEditActivity.class, open).setup().get();
        View mark = plain.findViewById(R.id.view_vip_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        assertEquals(VipActivity.class.getName(), startedClass(plain));
        WebView plainWeb = plain.findViewById(R.id.webView);
        assertEquals(open.getStringExtra("url"), shadowOf(plainWeb).getLastLoadedUrl());
        clearStarted(plain);
        assertTrue(shadowOf(plainWeb).getWebViewClient().shouldOverrideUrlLoading(plainWeb, base() + "media/bg_1.png"));
        assertEquals(VipActivity.class.getName(), startedClass(plain));

        MaterialsSupport.vip(true);
        BaiduPictureEditActivity activity = Robolectric.buildActivity(BaiduPictureEditActivity.class, open).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.view_vip_mark).getVisibility());
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base() + "res/html/privacy.html"));
        int before = MaterialsSupport.downloaded("image", base() + "media/bg_2.png", "jpeg");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base() + "media/bg_2.png"));
        assertTrue(MaterialsSupport.waitClock(() -> MaterialsSupport.downloaded("image", base() + "media/bg_2.png", "jpeg") > before, 60000));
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
        assertEquals("1", toImages.getStringExtra("categoryId"));

        WallpaperImageActivity images = Robolectric.buildActivity(WallpaperImageActivity.class, toImages).setup().get();
        RecyclerView grid = images.findViewById(R.id.rv_wallpaper_image);
        assertTrue(waitFor(() -> grid.getChildCount() > 0, 10000));
        grid.getChildAt(0).findViewById(R.id.rl_wallpaper_layout).performClick();
        Intent toPreview = startedBy(images);
        assertEquals(PreviewWallpaperActivity.class.getName(), toPreview.getComponent().getClassName());

        PreviewWallpaperActivity preview = Robolectric.buildActivity(PreviewWallpaperActivity.class, toPreview).setup().get();
        String img = ((com.lanmelia.autozhtoword.model.WallpaperImageModel.ResBean.VerticalBean) toPreview.getSerializableExtra("wallpaperImageModel")).getImg();
        int before = MaterialsSupport.downloaded("image", img, "jpeg");
        preview.findViewById(R.id.tv_height_image).performClick();
        assertTrue(MaterialsSupport.waitClock(() -> MaterialsSupport.downloaded("image", img, "jpeg") > before, 60000));
    }
}
