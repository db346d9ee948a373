/*
 * Drives the chat-dialogue screens end to end under Robolectric with native graphics. Text is
 * imported, the bubble list is checked, and then the test walks through preview and recording, or
 * voiced export, until a file lands in the host album. The screens share state through the static
 * WechatView.wechatModel and through the preferences where the chat list is cached. Each screen is
 * built from the intent the previous one started, read with startedBy. That is why the
 * started-activity queue is cleared just before the tap whose intent is wanted. The last test
 * drives the voice page alone, through the event bus and a reset tap.
 */
package com.lanmelia.autozhtoword.jobs.tween;

import static com.lanmelia.autozhtoword.AppTestSupport.lastToast;
import static com.lanmelia.autozhtoword.AppTestSupport.prefs;
import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.blankj.utilcode.util.PathUtils;
import com.lanmelia.autozhtoword.AppTestSupport;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AutoRecordWechatActivity;
import com.lanmelia.autozhtoword.activity.PreviewWechatActivity;
import com.lanmelia.autozhtoword.activity.WechatChatActivity;
import com.lanmelia.autozhtoword.activity.WechatChatContentActivity;
import com.lanmelia.autozhtoword.fragment.WechatVoiceChildFragment;
import com.lanmelia.autozhtoword.host.DownloadServiceHost;
import com.lanmelia.autozhtoword.host.HostAlbum;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.RoleChooseVoiceEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.view.WechatView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** Chat dialogue: imported text becomes bubbles; scroll mode records the chat into an mp4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatChatJobTest {

    @After
    public void tearDown() {
        // Turns the VIP switch off after each test, so a test that did not ask for VIP does not
        // inherit it from an earlier one.
        TweenTestSupport.vip(false);
    }

    @Test
    public void importedTextScrollsIntoRecordedVideo() throws Exception {
        TweenTestSupport.vip(true);
        TweenTestSupport.grantMedia();
        List<File> album = HostAlbum.install();
        // Sets export style 0 on the static model before the chat screen is built, so this test
        // runs in the mode that goes through preview and auto recording.
        WechatView.wechatModel.setExportModeStyle(0);
        WechatChatActivity chat = Robolectric.buildActivity(WechatChatActivity.class).setup().get();
        chat.findViewById(R.id.ll_import_content_layout).performClick();
        // startedBy reads the intent the import tap launched; the importer is built from that same
        // intent so it gets whatever extras the chat screen put on it.
        Intent toImport = startedBy(chat);
        assertEquals(WechatChatContentActivity.class.getName(), toImport.getComponent().getClassName());

        WechatChatContentActivity importer = Robolectric.buildActivity(WechatChatContentActivity.class, toImport).setup().get();
        StringBuilder text = new StringBuilder();
        // Twelve short lines, one per row, become bubbles 2 to 13 in the list checked below.
        for (int i = 0; i < 12; i++) {
            text.append("这是第").append(i).append("句话\n");
        }
        String longLine = "前半句有一些内容，逗号在前半段里面而且这一句非常非常长，后半句继续写很多很多的文字让它超过六十个字符的长度限制才会被切开来显示在两个气泡里面";
        text.append(longLine).append("\n");
        ((EditText) importer.findViewById(R.id.et_content)).setText(text.toString());
        importer.findViewById(R.id.tv_right).performClick();

        // The condition never holds, so this call only lets 1000 ms of clock run while the
        // imported text is turned into bubbles.
        TweenTestSupport.waitClock(() -> false, 1000);
        // the chat's own first row, the fixed opening question, 12 lines, and the long line cut in two
        // at the last comma of its first half
        List<WechatContentModel> bubbles = WechatView.wechatModel.getList();
        // 16 = 1 own row + 1 opening question + 12 lines + 2 halves of the long line.
        assertEquals(16, bubbles.size());
        assertEquals("你最难忘的事是什么？", bubbles.get(1).getContent());
        assertEquals("这是第0句话", bubbles.get(2).getContent());
        // Index 14 follows the 2 leading rows and 12 lines; the first half ends just before the
        // comma, so the comma opens the second bubble at index 15.
        assertEquals("前半句有一些内容，逗号在前半段里面而且这一句非常非常长", bubbles.get(14).getContent());
        assertTrue(bubbles.get(15).getContent().startsWith("，后半句"));
        // Clears the import intent so the next startedBy(chat) returns the preview launch and not
        // an older one.
        shadowOf(chat).clearNextStartedActivities();
        // Waits up to 5000 ms for the right-hand button to show its preview label, the sign that
        // the chat has taken the imported list.
        assertTrue(TweenTestSupport.waitClock(() -> "视频预览".equals(((TextView) chat.findViewById(R.id.tv_right)).getText().toString()), 5000));
        // The same 16 rows must also be stored as JSON under the WECHAT_VIEW_content preference,
        // in its list array.
        JSONArray cached = JSON.parseObject(prefs().getString("WECHAT_VIEW_content", "{}")).getJSONArray("list");
        assertEquals(16, cached.size());

        chat.findViewById(R.id.tv_right).performClick();
        Intent toPreview = startedBy(chat);
        assertEquals(PreviewWechatActivity.class.getName(), toPreview.getComponent().getClassName());
        PreviewWechatActivity preview = Robolectric.buildActivity(PreviewWechatActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.tv_right).performClick();
        // The record button opens a dialog; choosing its normal auto-record option makes the
        // preview start the recording screen.
        TweenTestSupport.latestDialog().findViewById(R.id.tv_auto_record_normal).performClick();
        Intent toRecord = startedBy(preview);
        assertEquals(AutoRecordWechatActivity.class.getName(), toRecord.getComponent().getClassName());

        AutoRecordWechatActivity record = Robolectric.buildActivity(AutoRecordWechatActivity.class, toRecord).setup().get();
        // Grants the screen-capture request and returns the path the recording is written to,
        // checked once the save toast appears.
        String video = TweenTestSupport.grantScreenCapture(record);
        // Recording a scrolled chat is slow, hence the 120000 ms allowance for the save toast.
        assertTrue(TweenTestSupport.waitClock(() -> "视频已保存到相册".equals(lastToast()), 120000));
        assertTrue(new File(video).isFile());
        assertTrue(TweenTestSupport.probeDuration(video) > 1);
        assertEquals(1, album.size());
        // Exactly one album entry, with the same byte length as the recorded file, shows that the
        // recording itself was copied to the album.
        assertEquals(new File(video).length(), album.get(0).length());
    }

    @Test
    public void voicedExportSpeaksEveryPartOfALongMessage() throws Exception {
        // Voiced export needs the test backend for the voices and the download host for fetching
        // them, both set up before the chat opens.
        AppTestSupport.startBackend();
        TweenTestSupport.grantMedia();
        DownloadServiceHost.install();
        List<File> album = HostAlbum.install();
        WechatChatActivity chat = TweenHomeSupport.fromHome("chat_voice", true, "聊天对话", WechatChatActivity.class).get();
        AppTestSupport.clickText(chat, "切换模式");
        // Picks the second mode in the switch dialog; after the import the button then reads the
        // generate-video label instead of the preview label.
        TweenTestSupport.latestDialog().findViewById(R.id.rb_type2).performClick();
        chat.findViewById(R.id.ll_import_content_layout).performClick();
        WechatChatContentActivity importer = Robolectric.buildActivity(WechatChatContentActivity.class, startedBy(chat)).setup().get();
        // one message of over 3000 characters, voiced in four parts, one short sentence each
        String pad = " ".repeat(1000);
        ((EditText) importer.findViewById(R.id.et_content)).setText(pad + "第一句！" + pad + "第二句话！" + pad + "第三句话来了！" + "最后一句话也要读！");
        importer.findViewById(R.id.tv_right).performClick();
        shadowOf(chat).clearNextStartedActivities();
        assertTrue(TweenTestSupport.waitClock(() -> "生成视频".equals(((TextView) chat.findViewById(R.id.tv_right)).getText().toString()), 5000));
        chat.findViewById(R.id.tv_right).performClick();
        // Only building the preview is needed here; the export runs without a further tap, and the
        // test then waits for the save toast.
        Robolectric.buildActivity(PreviewWechatActivity.class, startedBy(chat)).setup();
        assertTrue(TweenTestSupport.waitClock(() -> "视频已保存到相册".equals(lastToast()), 120000));
        // the video's sound is the opening question's voice plus the voices of all four parts
        File[] voices = new File(PathUtils.getExternalAppDownloadPath(), "audio").listFiles();
        // Five downloaded voices = 1 for the opening question + 4 for the parts of the long
        // message.
        assertEquals(5, voices.length);
        double spoken = 0;
        for (File voice : voices) {
            spoken += TweenTestSupport.probeDuration(voice.getPath());
        }
        // The album video's audio length must match the summed voice lengths within 0.5 s, so no
        // part was dropped or cut short.
        assertEquals(spoken, TweenHomeSupport.duration(album.get(0), "a"), 0.5);
    }

    @Test
    public void resetVoiceGivesChooserTheDefaultVoice() {
        WechatChatActivity chat = Robolectric.buildActivity(WechatChatActivity.class).setup().get();
        WechatContentCacheModel.RoleModel right = new WechatContentCacheModel.RoleModel();
        // Type 1 makes this the right-hand role, whose voice id is read back from the model below.
        right.setType(1);
        WechatVoiceChildFragment page = WechatVoiceChildFragment.newInstance(right);
        // commitNow attaches the page at once, so its view and event subscription exist before the
        // event is posted.
        chat.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // the chooser answers with a voice, then the user resets and opens the chooser again
        AudioModel.ListBean voice = new AudioModel.ListBean();
        voice.setId(7);
        RoleChooseVoiceEvent event = new RoleChooseVoiceEvent();
        event.setRoleModel(right);
        event.setListBean(voice);
        // The posted event stands in for the chooser's answer; the page stores its voice id 7 on
        // the shared model.
        EventBus.getDefault().post(event);
        assertEquals(7, WechatView.wechatModel.getRightVoiceId());
        page.getView().findViewById(R.id.ll_reset).performClick();
        // Clears earlier launches so startedBy returns the chooser opened after the reset.
        shadowOf(chat).clearNextStartedActivities();
        page.getView().findViewById(R.id.ll_voice_layout).performClick();
        // After the reset the chooser is opened with voiceId 0; -1 is used as the default only so
        // that a missing extra fails the check.
        assertEquals(0, startedBy(chat).getIntExtra("voiceId", -1));
    }
}
