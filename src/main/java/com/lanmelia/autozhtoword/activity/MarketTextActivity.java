/*
 * Builds the screen titled 营销号推文: toolbar buttons open dialogs on MarketTextView, two buttons open
 * TextToVoiceNewActivity to edit or import text, and the preview button is enabled only once the
 * view reports content through its callback. If a ContentModel arrives as an intent extra, its URL
 * is fetched in the background and the fetched text is forwarded to the text screen. The
 * link-import path chains downloadFromUrl, downloadSrt and parseSrt. The server resolves an audio
 * link and a subtitle link, and each remote file is downloaded first. Both local files are then
 * checked, and the subtitle text is written to the sticker cache and announced with a
 * ViewChangeEvent. The chooser dialog is kept in a field so that file-picker results in
 * onActivityResult can be passed back to it.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.model.VoiceModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadCacheUtils;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.VoiceToTextUtils;
import com.lanmelia.autozhtoword.view.MarketTextView;
import com.lanmelia.autozhtoword.view.VoiceImportView;
import com.lanmelia.autozhtoword.view.dialog.MarketVoiceChooseDialog;
import com.xiaopo.flying.sticker.StickerCacheHelper;

import java.io.File;
import java.util.List;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 营销号推文
 * */
public class MarketTextActivity extends ProgressBaseActivity {
    private MarketTextView marketTextView;
    private LinearLayout rl_add_text;
    /**
     * Current link-import chooser: it is rebuilt on each tap of the import button and receives
     * picked audio or subtitle paths from onActivityResult.
     */
    private MarketVoiceChooseDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置该界面常量，保持屏幕不暗
        try {
            // Added before super.onCreate; any failure is swallowed so the rest of creation still
            // runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_market_text;
    }

    @Override
    protected void initData() {
        ResourceManager.getInstance().downloadMixtureDefaultFont();
    }

    @Override
    protected void initView() {
        rl_add_text = findViewById(R.id.rl_add_text);
        marketTextView = findViewById(R.id.view_mark_text);
        LinearLayout ll_text_setting = findViewById(R.id.ll_text_setting);
        LinearLayout ll_water_mark = findViewById(R.id.ll_water_mark);
        LinearLayout ll_change_bg = findViewById(R.id.ll_change_bg);
        LinearLayout ll_layout_ratio = findViewById(R.id.ll_layout_ratio);
        LinearLayout ll_music_layout = findViewById(R.id.ll_music_layout);
        LinearLayout ll_edit_original_text = findViewById(R.id.ll_edit_text);
        LinearLayout ll_edit_text_sticker = findViewById(R.id.ll_edit_text_sticker);
        LinearLayout ll_keyword_setting = findViewById(R.id.ll_keyword_setting);
        LinearLayout ll_subtitle_layout = findViewById(R.id.ll_subtitle_layout);
        LinearLayout ll_part_text = findViewById(R.id.ll_part_text);
        LinearLayout ll_import_content_layout = findViewById(R.id.ll_import_content_layout);
        LinearLayout ll_import_url_layout = findViewById(R.id.ll_import_url_layout);
        LinearLayout ll_edit_layout = findViewById(R.id.ll_edit_layout);

        // tv_right, tv_title and progress_layout come from the base activity, and tv_right serves
        // here as the preview button.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("预览");
        tv_title.setText("营销号推文");

        //处理部位替换
        ll_part_text.setOnClickListener(v -> {
            Intent intent = new Intent(MarketTextActivity.this, PartTextActivity.class);
            startActivity(intent);
        });

        //处理音乐弹框展示
        ll_music_layout.setOnClickListener(v -> marketTextView.showMusicDialog());

        //水印
        ll_water_mark.setOnClickListener(v -> marketTextView.showWaterMarkDialog());

        //智能换背景
        ll_change_bg.setOnClickListener(v -> marketTextView.showChangeBgDialog());

        //文字设置
        ll_text_setting.setOnClickListener(v -> marketTextView.showTextSettingDialog());

        //布局比例
        ll_layout_ratio.setOnClickListener(v -> marketTextView.showLayoutRatioDialog());

        //编辑
        ll_edit_layout.setOnClickListener(v -> marketTextView.showEditContentDialog());

        //关键词设置
        ll_keyword_setting.setOnClickListener(v -> marketTextView.showKeywordSettingDialog());

        //字幕点击
        ll_subtitle_layout.setOnClickListener(v -> marketTextView.showSubtitleSettingDialog());

        //编辑原文
        ll_edit_original_text.setOnClickListener(v -> {
            Intent intent = new Intent(MarketTextActivity.this, TextToVoiceNewActivity.class);
            // fromMarket and prefix identify this caller, and content carries the view's current
            // text so it can be edited.
            intent.putExtra("fromMarket", true);
            intent.putExtra("prefix", getPrefixStr());
            intent.putExtra("content", marketTextView.getContent());
            startActivity(intent);
        });

        //url连接在解锁合规版本隐藏
        ll_import_url_layout.setVisibility(MainActivity.isOpenHeGuiStyle ? View.GONE : View.VISIBLE);
        //导入链接
        ll_import_url_layout.setOnClickListener(v -> {
            // Any earlier dialog is dismissed and dropped before a new one is built, so at most
            // one chooser is referenced at a time.
            if (null != dialog) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            // The callback receives a Kotlin Pair; its first element is used as the audio path and
            // its second as the subtitle path.
            dialog = new MarketVoiceChooseDialog(MarketTextActivity.this, o -> {
                Pair<String, String> pair = (Pair<String, String>) o;
                downloadFromUrl(pair.getFirst(), pair.getSecond());
            });
        });

        //处理导入文本扩写
        ll_import_content_layout.setOnClickListener(v -> {
            // Same target and extras as editing the original text, but without the content extra.
            Intent intent = new Intent(MarketTextActivity.this, TextToVoiceNewActivity.class);
            intent.putExtra("fromMarket", true);
            intent.putExtra("prefix", getPrefixStr());
            startActivity(intent);
        });

        //统计当前界面进入
        UMEventHelper.INSTANCE.onEventObject(this, "click_tweet_market");

        //初始设置预览按钮灰色
        tv_right.setClickable(false);
        // Preview stays unclickable and grey until the view callback below fires.
        tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);

        //根据是否有图片判断是否隐藏
        marketTextView.setCallBack(o -> {
            // Invoked by MarketTextView: it enables preview, hides the add-text placeholder and
            // switches the button to the selected background.
            tv_right.setClickable(true);
            rl_add_text.setVisibility(View.GONE);
            tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
        });

        //预览
        tv_right.setOnClickListener(v -> startActivity(new Intent(MarketTextActivity.this, PreviewMarketTextActivity.class)));

        //处理链接
        ContentModel contentModel = (ContentModel) getIntent().getSerializableExtra("mContentModel");
        // The first argument is true only when no ContentModel was passed in.
        marketTextView.fillView(contentModel == null, false, false);
        if (contentModel != null) {
            progress_layout.setVisibility(View.VISIBLE);
            // Runs on the shared thread pool. The result callback hides the overlay shown above
            // and opens the text screen with the fetched string as content.
            new GetContentAsyncTask(this, contentModel.url, 0, 0
                    , false, s -> {
                progress_layout.setVisibility(View.GONE);
                Intent intent1 = new Intent(MarketTextActivity.this, TextToVoiceNewActivity.class);
                intent1.putExtra("fromMarket", true);
                intent1.putExtra("prefix", getPrefixStr());
                intent1.putExtra("content", s);
                startActivity(intent1);
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Tutorial cover and video come from the global config, and this screen's prefix is passed
        // along.
        DeviceUtil.showTeachVideoDialog(this,
                Constants.configModel.getTeachGuideTextToMarketCover(),
                Constants.configModel.getTeachGuideTextToMarketVideo(),
                getPrefixStr());
    }

    //根据链接下载mp3和srt
    private void downloadFromUrl(String mp3Path, String srtPath) {
        // This progress is hidden on each failure branch or at the end of parseSrt; downloadSrt
        // shows its own message on top of it.
        ProgressLoadingUtils.showProgress(this, "音频下载中，请稍后...");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mp3Path", mp3Path);
            jsonObject.put("srtPath", srtPath);
        } catch (Exception e) {
        }
        // Both paths are posted to the server, and the reply's data field is parsed as a
        // VoiceModel holding the resolved audio and subtitle locations.
        HttpUtils.getInstance().requestHttp(MarketTextActivity.this, null, "api/getMp3AndSrtPath", jsonObject, false, false, false, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String res) {
                VoiceModel model = JSON.parseObject(res, new TypeReference<ResultResponseModel<VoiceModel>>() {
                }).data;
                // The download chain is started on the UI thread.
                runOnUiThread(() -> {
                    String voiceFilePath = model.getVoicePath();
                    String srtFilePath = model.getSrtPath();
                    // Paths starting with http are downloaded into the cache and the cached path
                    // is passed on; any other value is treated as a local path and used directly.
                    if (voiceFilePath.startsWith("http")) {
                        DownloadCacheUtils.download(MarketTextActivity.this, "音频",
                                voiceFilePath, voiceFilePath, voiceFilePath, "audio", "",
                                false, false, true, false, false, path -> {
                                    String voicePath = (String) path;
                                    downloadSrt(voicePath, srtFilePath);
                                }, throwable -> {
                                    DeviceUtil.showCustomToast(MarketTextActivity.this, "音频下载失败，请检查链接是否正确！");
                                    ProgressLoadingUtils.hideProgress(MarketTextActivity.this);
                                });
                    } else {
                        downloadSrt(voiceFilePath, srtFilePath);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A request failure only hides the progress, with no toast.
                ProgressLoadingUtils.hideProgress(MarketTextActivity.this);
            }
        });
    }

    private void downloadSrt(String voiceFilePath, String srtFilePath) {
        ProgressLoadingUtils.showProgress(this, "字幕下载中，请稍后...");
        //下载srt
        if (srtFilePath.startsWith("http")) {
            DownloadCacheUtils.download(MarketTextActivity.this, "字幕",
                    srtFilePath, srtFilePath, srtFilePath, "srt", "",
                    false, false, true, false, false, path -> {
                        parseSrt(voiceFilePath, (String) path);
                    }, throwable -> {
                        DeviceUtil.showCustomToast(MarketTextActivity.this, "字幕下载失败，请检查链接是否正确！");
                        ProgressLoadingUtils.hideProgress(MarketTextActivity.this);
                    });
        } else {
            parseSrt(voiceFilePath, srtFilePath);
        }
    }

    private void parseSrt(String voiceFilePath, String srtFilePath) {
        //根据srt路径生成内容
        File file = new File(voiceFilePath);
        // Both files must exist as regular files before parsing. If either check fails, a toast is
        // shown, progress is hidden and the method stops.
        if (!file.exists() || !file.isFile()) {
            DeviceUtil.showCustomToast(MarketTextActivity.this, "音频文件不存在");
            ProgressLoadingUtils.hideProgress(MarketTextActivity.this);
            return;
        }

        file = new File(srtFilePath);
        if (!file.exists() || !file.isFile()) {
            DeviceUtil.showCustomToast(MarketTextActivity.this, "字幕文件不存在");
            ProgressLoadingUtils.hideProgress(MarketTextActivity.this);
            return;
        }

        //解析srt
        VoiceToTextUtils.parseSRT(srtFilePath, s -> {
            // Joins every subtitle's text with a trailing newline; for example, cues "Hi" and
            // "Bye" give "Hi\nBye\n".
            StringBuilder allSrt = new StringBuilder();
            for (VoiceToTextUtils.Subtitle subtitle : (List<VoiceToTextUtils.Subtitle>) s) {
                allSrt.append(subtitle.getText()).append("\n");
            }
            //更新缓存
            StickerCacheHelper.getInstance().updateContentCache(allSrt.toString(), voiceFilePath, srtFilePath);
            // Posted after the cache update, so subscribers see the new text and paths.
            EventBus.getDefault().post(new ViewChangeEvent());
            ProgressLoadingUtils.hideProgress(MarketTextActivity.this);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results for the audio or subtitle file are converted from a SAF Uri to a path and
        // handed to the chooser dialog; exceptions are printed and otherwise ignored.
        if (requestCode == VoiceImportView.SELECT_VOICE_FILE) {
            //读取音频文件
            if (resultCode == RESULT_OK) {
                try {
                    String audioPath = FileUtils.getPathFromSAFUri(MarketTextActivity.this, data.getData());
                    dialog.setVoicePath(audioPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == VoiceImportView.SELECT_SRT_FILE) {
            //读取字幕文件
            if (resultCode == RESULT_OK) {
                try {
                    String srtPath = FileUtils.getPathFromSAFUri(MarketTextActivity.this, data.getData());
                    dialog.setSrtPath(srtPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks guard lifecycle forwarding in case the view was never assigned.
        if (marketTextView != null)
            marketTextView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (marketTextView != null)
            marketTextView.onResume();
    }

    @Override
    protected String getPrefixStr() {
        // Prefix that identifies this screen; it is passed to the text screen and to the tutorial
        // dialog.
        return "MARKET_TEXT";
    }
}
