/*
 * Hosts the chat-style editor where a conversation is built and then exported as a scrolling
 * video, a voiced video or images, depending on the export mode held in the static
 * WechatView.wechatModel. Content comes either from a cached JSON string in SharedPreferences or
 * from a ContentEvent, whose text is cut into chat bubbles and handed to WechatView. Every
 * WechatChangeEvent starts a background pass that measures all list items to set
 * CreatePictureHelper.VERTICAL_SCROLL_RANGE. Only after a pass finishes does the top-right button
 * get its export click handler. RefreshEvent keeps the button, tip and title text in step with the
 * current mode.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.HomeItemChildModel;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserModel;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.model.WechatTimeEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.CreatePictureHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.BottomSettingView;
import com.lanmelia.autozhtoword.view.WechatView;
import com.lanmelia.autozhtoword.view.dialog.WechatModeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity keeps no conversation of its own. It reads and writes the static
 * WechatView.wechatModel and the static CreatePictureHelper.VERTICAL_SCROLL_RANGE, so those values
 * outlive this screen until onDestroy resets the scroll range.
 */
public class WechatChatActivity extends ProgressBaseActivity {

    private TextView tv_top_tip;
    private View view_input_content;
    private WechatView view_wechat;
    private BottomSettingView view_bottom_setting;
    /**
     * False until the first height pass finishes on the UI thread. After that it stays true, and
     * refreshTvRightContent stops showing the loading label.
     */
    private boolean isCalculateFinish;

    /**
     * Number of characters across messages whose assigned voice id is 1000000 or more, rebuilt
     * from zero on each voice-mode export click. It is a field because the forEach lambda cannot
     * change a local variable.
     */
    private int needCreditsVoiceLength = 0;

    /**
     * Name of the last voice that met the 1000000 rule while summing; it is shown in the credits
     * dialog when the balance is short.
     */
    private String needCreditsVoiceName;

    /**
     * Height passes run one at a time, in the order they were queued.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    @Override
    public void setData() {
        // An incoming ContentModel sends control straight to the content screen in URL-import mode
        // with its url, and the cached chat is not restored.
        ContentModel mContentModel = (ContentModel) getIntent().getSerializableExtra("mContentModel");
        if (mContentModel != null) {
            Intent intent = new Intent(this, WechatChatContentActivity.class);
            intent.putExtra("importType", WechatChatContentActivity.IMPORT_CONTENT_URL);
            intent.putExtra("url", mContentModel.url);
            startActivity(intent);
        } else {
            // The cache key is getPrefixStr() plus "_content", which gives "WECHAT_VIEW_content".
            // A missing key yields the empty default, and nothing is restored.
            String cache = sharedPreferences.getString(getPrefixStr() + "_content", "");
            if (!TextUtils.isEmpty(cache)) {
                WechatContentCacheModel wechatContentCacheModel = GsonUtils.fromJson(cache, WechatContentCacheModel.class);
                view_wechat.fillView(wechatContentCacheModel, false);
                // The restore dialog appears only when the cached chat has at least two messages.
                // With fewer, the cached content is shown without asking.
                if (wechatContentCacheModel.getList().size() >= 2) {
                    DeviceUtil.showWechatCacheDialog(this, result -> {
                        // The callback can arrive after the activity is gone, so it returns
                        // without touching views.
                        if (isActivityDestroy()) {
                            return;
                        }
                        // Only a Boolean true hides the input panel and reveals the export button.
                        // Any other result leaves the screen as it is.
                        if (result instanceof Boolean) {
                            if ((boolean) result) {
                                view_input_content.setVisibility(View.GONE);
                                tv_right.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Picks the button, tip and title text from the current export mode. A mode matching none of
     * the three constants keeps the previous texts. Before the first height pass completes, the
     * loading label overrides the mode label on the button.
     */
    private void refreshTvRightContent() {
        if (WechatView.wechatModel.getExportModeStyle() == WechatModeDialog.MODE_SCROLL_TYPE) {
            tv_right.setText("视频预览");
            tv_top_tip.setText("当前为滚屏模式，可点击底部切换模式改变导出方式");
            tv_title.setText("聊天对话滚屏推文");
        } else if (WechatView.wechatModel.getExportModeStyle() == WechatModeDialog.MODE_VOICE_TYPE) {
            tv_right.setText("生成视频");
            tv_top_tip.setText("当前为配音模式，可点击底部切换模式改变导出方式");
            tv_title.setText("聊天对话配音推文");
        } else if (WechatView.wechatModel.getExportModeStyle() == WechatModeDialog.MODE_IMAGE_TYPE) {
            tv_right.setText("导出图片");
            tv_top_tip.setText("当前为图片模式，可点击底部切换模式改变导出方式");
            tv_title.setText("聊天对话图文推文");
        }
        if (!isCalculateFinish) {
            tv_right.setText("加载中...");
        }
        view_bottom_setting.setBottomView();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_wechat_chat;
    }

    @Override
    protected void initView() {
        tv_title.setText("聊天对话推文");
        view_wechat = findViewById(R.id.view_wechat);
        tv_right.setText("视频预览");
        tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);

        tv_top_tip = findViewById(R.id.tv_top_tip);
        tv_top_tip.setVisibility(MainActivity.isOpenHeGuiStyle ? View.GONE : View.VISIBLE);

        view_input_content = findViewById(R.id.view_input_content);
        view_bottom_setting = findViewById(R.id.view_bottom_setting);

        LinearLayout ll_import_content_layout = findViewById(R.id.ll_import_content_layout);
        LinearLayout ll_import_url_layout = findViewById(R.id.ll_import_url_layout);
        ll_import_content_layout.setOnClickListener(v -> jumpToWechatContentActivity(WechatChatContentActivity.IMPORT_CONTENT_TYPE));
        ll_import_url_layout.setOnClickListener(v -> jumpToWechatContentActivity(WechatChatContentActivity.IMPORT_CONTENT_URL));
        ll_import_url_layout.setVisibility(MainActivity.isOpenHeGuiStyle ? View.GONE : View.VISIBLE);

        // Both calls run here with the current mode. For a preset type, the events posted below
        // run them again through the subscribers after the mode has been switched.
        calculateChatViewHeight();
        refreshTvRightContent();
        DeviceUtil.showTeachVideoDialog(this, Constants.configModel.getTeachGuideTextToChatCover(), Constants.configModel.getTeachGuideTextToChatVideo(), getPrefixStr());
        // A "type" extra presets the export mode. A value of 0 or any unmatched value keeps
        // whatever mode the shared model already had.
        int type = getIntent().getIntExtra("type", 0);
        if (type == HomeItemChildModel.TYPE_CHAT_VIDEO) {
            WechatView.wechatModel.setExportModeStyle(WechatModeDialog.MODE_SCROLL_TYPE);
            EventBus.getDefault().post(new WechatChangeEvent());
            EventBus.getDefault().post(new RefreshEvent());
        } else if (type == HomeItemChildModel.TYPE_CHAT_VOICE) {
            WechatView.wechatModel.setExportModeStyle(WechatModeDialog.MODE_VOICE_TYPE);
            EventBus.getDefault().post(new WechatChangeEvent());
            EventBus.getDefault().post(new RefreshEvent());
        } else if (type == HomeItemChildModel.TYPE_CHAT_PICTURE) {
            WechatView.wechatModel.setExportModeStyle(WechatModeDialog.MODE_IMAGE_TYPE);
            EventBus.getDefault().post(new WechatChangeEvent());
            EventBus.getDefault().post(new RefreshEvent());
        }
        UMEventHelper.INSTANCE.onEventObject(this, "click_tweet_chat_video");
    }

    @Override
    protected void initData() {
    }

    private void showSaveBitmapDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WechatChatActivity.this, R.style.mAlertDialog);
        AlertDialog mAlertDialog;
        alertDialogBuilder.setTitle("导出图片");
        alertDialogBuilder.setMessage("是否将所有图片保存到系统相册？");
        alertDialogBuilder.setNegativeButton("取消", (dialog, which) -> {

        });
        // The empty positive listener is replaced after show() by a listener set directly on the
        // button. Tapping save therefore does not auto-dismiss; the replacement opens the preview
        // and then dismisses by hand.
        alertDialogBuilder.setPositiveButton("保存", (dialog, which) -> {

        });
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        final AlertDialog temp = mAlertDialog;
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            startActivity(new Intent(WechatChatActivity.this, PreviewWechatActivity.class));
            temp.dismiss();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatChangeEvent(WechatChangeEvent event) {
        calculateChatViewHeight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        refreshTvRightContent();
    }

    /**
     * Measures every adapter item off-screen to find how far the chat must scroll during video
     * export. The post defers the work until the RecyclerView has been laid out and has a real
     * width and height. The measuring itself runs on the single-thread executor.
     */
    private void calculateChatViewHeight() {
        if (view_wechat != null && view_wechat.mRecyclerview != null) {
            view_wechat.mRecyclerview.post(() -> {
                if (isActivityDestroy()) {
                    return;
                }
                executor.execute(() -> {
                RecyclerView.Adapter adapter = view_wechat.mRecyclerview.getAdapter();
                int totalHeight = 0;
                if (adapter != null) {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        try {
                            // Each position gets a fresh holder of its view type, so measuring
                            // does not disturb the holders shown on screen. A failed bind still
                            // measures the unbound view. A failure while creating or measuring
                            // adds nothing for that item.
                            RecyclerView.ViewHolder viewHolder = adapter.createViewHolder(view_wechat.mRecyclerview, adapter.getItemViewType(i));
                            try {
                                adapter.onBindViewHolder(viewHolder, i);
                            } catch (Exception ignored) {

                            }
                            View view = viewHolder.itemView;
                            // Width is fixed to the list's width so text wraps as it does on
                            // screen. Height is unspecified, so each item reports its full natural
                            // height.
                            view.measure(View.MeasureSpec.makeMeasureSpec(view_wechat.mRecyclerview.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            totalHeight += view.getMeasuredHeight();
                        } catch (Exception ignored) {

                        }
                    }
                }
                // Example: items summing to 2400px in a 1800px-tall list, with a 20dp offset that
                // comes to 60px, give 2400 − 1800 + 60 = 660px of scroll. Items that fit, for
                // example 1000px in total, give a negative value, which is clamped to 0.
                int scrollOffset = DeviceUtil.dip2px(this, 20f);
                CreatePictureHelper.VERTICAL_SCROLL_RANGE = totalHeight - view_wechat.mRecyclerview.getHeight() + scrollOffset;
                if (CreatePictureHelper.VERTICAL_SCROLL_RANGE <= 0) {
                    CreatePictureHelper.VERTICAL_SCROLL_RANGE = 0;
                }
                // View state is touched only back on the UI thread, and only if the activity
                // survived the measuring.
                runOnUiThread(() -> {
                    if (isActivityDestroy()) {
                        return;
                    }
                    isCalculateFinish = true;
                    tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
                    refreshTvRightContent();
                    // The click handler is installed only after a height pass, so the button does
                    // nothing while loading. Each pass installs it again, replacing the previous
                    // one.
                    tv_right.setOnClickListener(v -> {
                        // Modes are compared here by the raw values 0, 1 and 2. Any other value
                        // makes the click do nothing.
                        if (WechatView.wechatModel.getExportModeStyle() == 0) {
                            WordHelper.showPermissionDialog(this, "用于保存视频到相册", result -> startActivity(new Intent(WechatChatActivity.this, PreviewWechatActivity.class)));
                        } else if (WechatView.wechatModel.getExportModeStyle() == 1) {
                            // Voice export requires VIP. Other users are sent to the VIP screen
                            // instead.
                            if (MainActivity.isVip) {
                                needCreditsVoiceLength = 0;
                                needCreditsVoiceName = "";
                                // Sums character counts by the voice that would read each message.
                                // Type 1 uses the right voice and type 2 the aside voice. Type 0
                                // uses the left voice when its role type is 0, and otherwise the
                                // first role model with the same role type.
                                WechatView.wechatModel.getList().forEach(item -> {
                                    if (item.getType() == 1) {
                                        if (WechatView.wechatModel.getRightVoiceId() >= 1000000) {
                                            needCreditsVoiceLength += item.getContent().length();
                                            needCreditsVoiceName = WechatView.wechatModel.getRightVoiceName();
                                        }
                                    } else if (item.getType() == 0) {
                                        if (item.getLeftRoleType() == 0) {
                                            if (WechatView.wechatModel.getLeftVoiceId() >= 1000000) {
                                                needCreditsVoiceLength += item.getContent().length();
                                                needCreditsVoiceName = WechatView.wechatModel.getLeftVoiceName();
                                            }
                                        } else {
                                            for (int i = 0; i < WechatView.wechatModel.getRoleModels().size(); i++) {
                                                WechatContentCacheModel.RoleModel roleModel = WechatView.wechatModel.getRoleModels().get(i);
                                                if (item.getLeftRoleType() == roleModel.getLeftRoleType()) {
                                                    if (roleModel.getVoiceId() >= 1000000) {
                                                        needCreditsVoiceLength += item.getContent().length();
                                                        needCreditsVoiceName = roleModel.getVoiceName();
                                                    }
                                                    // This return leaves only the lambda for the current
                                                    // message, which stops the role search at the first
                                                    // match. A message with no matching role adds
                                                    // nothing.
                                                    return;
                                                }
                                            }
                                        }
                                    } else if (item.getType() == 2) {
                                        if (WechatView.wechatModel.getAsideVoiceId() >= 1000000) {
                                            needCreditsVoiceLength += item.getContent().length();
                                            needCreditsVoiceName = WechatView.wechatModel.getAsideVoiceName();
                                        }
                                    }
                                });

                                if (needCreditsVoiceLength > 0) {
                                    // The balance is fetched only when some text falls under the
                                    // 1000000 voice rule. A response that fails to parse is
                                    // swallowed, so the click then has no visible effect.
                                    HttpUtils.getInstance().requestHttp(this, "api/getUserCredits", response -> {
                                        try {
                                            ResultResponseModel<UserModel> responseModel = JSON.parseObject(response, new TypeReference<ResultResponseModel<UserModel>>() {
                                            });
                                            // Integer division by ten, plus one. For example, 25
                                            // characters need 25/10 + 1 = 3 credits, and exactly
                                            // 30 characters need 4.
                                            int needCredits = needCreditsVoiceLength / 10 + 1;
                                            if (responseModel.data.credits >= needCredits) {
                                                WordHelper.showPermissionDialog(this, "用于保存视频到相册", result -> startActivity(new Intent(WechatChatActivity.this, PreviewWechatActivity.class)));
                                            } else {
                                                DeviceUtil.showCreditsDialog(this, needCreditsVoiceName, responseModel.data.credits, needCredits);
                                            }
                                        } catch (Exception ignored) {

                                        }
                                    });
                                } else {
                                    WordHelper.showPermissionDialog(this, "用于保存视频到相册", result -> startActivity(new Intent(WechatChatActivity.this, PreviewWechatActivity.class)));
                                }
                            } else {
                                startActivity(new Intent(this, VipActivity.class));
                            }
                        } else if (WechatView.wechatModel.getExportModeStyle() == 2) {
                            WordHelper.showPermissionDialog(this, "用于保存图片到相册", result -> showSaveBitmapDialog());
                        }
                    });
                });
                // This is posted from the worker thread right after the UI update is queued, so
                // subscribers may receive it before that update has run.
                EventBus.getDefault().post(new WechatTimeEvent());
                });
            });
        }
    }

    private void jumpToWechatContentActivity(int type) {
        Intent intent = new Intent(this, WechatChatContentActivity.class);
        intent.putExtra("importType", type);
        startActivity(intent);
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentEvent(ContentEvent event) {
        if (isActivityDestroy()) {
            return;
        }
        // Incoming text replaces the whole conversation. The first bubble is always a fixed type-1
        // opening question, followed by the text as type-0 bubbles.
        WechatView.wechatModel.getList().clear();
        tv_right.setVisibility(View.VISIBLE);
        List<WechatContentModel> list = new ArrayList<>();
        WechatContentModel wechatContentModel0 = new WechatContentModel();
        wechatContentModel0.setType(1);
        wechatContentModel0.setContent("你最难忘的事是什么？");
        list.add(wechatContentModel0);

        // Sentences are cut at the full-width period. Blank pieces are dropped, and each remaining
        // piece loses one leading or trailing full-width comma through getContent.
        String[] split = event.content.split("。");
        for (String s : split) {
            if (!TextUtils.isEmpty(s.trim())) {
                String content = getContent(s);
                // Pieces over 60 characters are split once, at the last full-width comma in their
                // first half. For example, an 80-character piece with such a comma at index 30
                // becomes a bubble of the first 30 characters and a bubble of the remaining 50,
                // which starts at that comma. With no comma in the first half, the long piece
                // stays one bubble.
                if (content.length() > 60) {
                    int lastIndexOf = content.substring(0, content.length() / 2).lastIndexOf("，");
                    WechatContentModel wechatContentModel = new WechatContentModel();
                    wechatContentModel.setType(0);
                    if (lastIndexOf != -1) {
                        wechatContentModel.setContent(getContent(content.substring(0, lastIndexOf)));
                        list.add(wechatContentModel);
                        wechatContentModel = new WechatContentModel();
                        wechatContentModel.setType(0);
                        wechatContentModel.setContent(content.substring(lastIndexOf));
                    } else {
                        wechatContentModel.setContent(content);
                    }
                    list.add(wechatContentModel);
                } else {
                    WechatContentModel wechatContentModel = new WechatContentModel();
                    wechatContentModel.setType(0);
                    wechatContentModel.setContent(content);
                    list.add(wechatContentModel);
                }
            }
        }
        if (view_wechat != null) {
            WechatContentCacheModel wechatContentModel;
            if (WechatView.wechatModel != null) {
                wechatContentModel = WechatView.wechatModel;
            } else {
                wechatContentModel = new WechatContentCacheModel();
            }
            wechatContentModel.getList().clear();
            wechatContentModel.getList().addAll(list);
            view_input_content.setVisibility(View.GONE);
            view_wechat.fillView(wechatContentModel, false);
            // The 300ms delay gives the refilled list time to lay out before WechatChangeEvent
            // starts a new height pass.
            view_wechat.mRecyclerview.postDelayed(() -> {
                if (isActivityDestroy()) {
                    return;
                }
                EventBus.getDefault().post(new WechatChangeEvent());
            }, 300);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing the voice view again, saving the current chat and posting WechatChangeEvent here
        // means every return to this screen triggers a fresh height pass.
        WechatView.isShowVoiceView = true;
        view_wechat.saveCacheData();
        EventBus.getDefault().post(new WechatChangeEvent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        WechatView.isShowVoiceView = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        WechatView.isShowVoiceView = false;
        // Saving on pause writes the cache each time the screen leaves the foreground.
        view_wechat.saveCacheData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        view_wechat.onDestroy();
        ((ExecutorService) executor).shutdown();
        CreatePictureHelper.VERTICAL_SCROLL_RANGE = 0;
    }

    @Override
    protected String getPrefixStr() {
        return "WECHAT_VIEW";
    }

    /**
     * Strips at most one full-width comma, and a leading one takes precedence. So "，好的，" becomes
     * "好的，", while "好的，" becomes "好的".
     */
    private String getContent(String string) {
        if (string.startsWith("，")) {
            return string.substring(1);
        } else if (string.endsWith("，")) {
            return string.substring(0, string.length() - 1);
        }
        return string;
    }
}
