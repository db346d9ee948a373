package com.lanmelia.autozhtoword.jobs.tween2;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MixtureVideoActivity;
import com.lanmelia.autozhtoword.activity.PreviewMixtureVideoActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.model.MixtureCacheModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** J45: mixed-cut video: VIP gate, then text voiced and a library clip fetched for the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixtureVideoJobTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void textAndClipPreparedForPreview() {
        Tween2Support.setVip(false);
        Tween2Support.signedIn();
        Tween2Support.grantMedia();
        Tween2Support.bindDownloadService();
        ActivityController<MixtureVideoActivity> controller = Robolectric.buildActivity(MixtureVideoActivity.class).setup();
        MixtureVideoActivity editor = controller.get();
        ((EditText) editor.findViewById(R.id.et_content)).setText("今天天气很好。我们去公园散步。");
        editor.findViewById(R.id.tv_right).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        Tween2Support.setVip(true);
        Tween2Support.runFor(() -> false, 1500);
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(Tween2Support.runFor(() -> startedBy(editor) != null, 60000));
        Intent preview = startedBy(editor);
        assertEquals(PreviewMixtureVideoActivity.class.getName(), preview.getComponent().getClassName());
        MixtureCacheModel model = (MixtureCacheModel) preview.getSerializableExtra("mixtureCacheModel");
        assertTrue(new File(model.getVideoPath()).length() > 0);
        assertTrue(new File(model.getVoicePath()).length() > 0);
        assertTrue(new File(model.getSubtitlePath()).length() > 0);
    }
}
