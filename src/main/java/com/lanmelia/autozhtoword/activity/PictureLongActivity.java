/*
 * Builds a vertical stack of gallery images for a scrolling picture tweet and opens
 * PreviewPictureLongActivity to preview it. Each selected image's path goes into the static
 * bitmapList, and a LongPictureView for it goes into ll_long_picture, in the same order. Each
 * view's delete callback removes both and refreshes the preview button. Scroll speed, stay time,
 * top/bottom space and a dark flag live in static fields: setData loads them from
 * SharedPreferences, and the settings dialog writes each one back as soon as its control changes.
 * The static list is cleared when the activity is destroyed.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.BackMusicFragment;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.LongPictureView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片拼接文案
 */
public class PictureLongActivity extends ProgressBaseActivity {
    /**
     * Returned by getPrefixStr and passed to saveSharedPreferences and BackMusicFragment; setData
     * reads keys that start with PICTURE_LONG_.
     */
    public static final String PICTURE_LONG = "PICTURE_LONG";
    /**
     * Public static, so these values can be read without an instance of this activity; setData
     * loads each one and the settings dialog changes it.
     */
    public static int mScrollSpeed = 1;
    public static int mStayTime = 0;
    public static int mTopBottomSpace = 0;
    public static boolean isDark;
    /**
     * Real paths of the added images, kept in the same order as the views in ll_long_picture;
     * being static, it lasts until onDestroy clears it.
     */
    public static List<String> bitmapList = new ArrayList<>();
    private LinearLayout ll_long_picture;
    private ScrollView sv_content_layout;

    @Override
    protected int getLayout() {
        return R.layout.activity_picture_long;
    }

    @Override
    protected String getPrefixStr() {
        return PICTURE_LONG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sv_content_layout is only assigned in initView, so this must follow super.onCreate.
        // mTopBottomSpace is in dp: a stored 30 becomes a 30 dp margin above and below, converted
        // to px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sv_content_layout.getLayoutParams();
        layoutParams.setMargins(0, DeviceUtil.dip2px(this, mTopBottomSpace), 0, DeviceUtil.dip2px(this, mTopBottomSpace));
        sv_content_layout.setLayoutParams(layoutParams);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setData() {
        // Defaults are no space, speed 1, no stay time and light mode; the keys are PICTURE_LONG_
        // followed by the names the settings dialog passes to saveSharedPreferences.
        mTopBottomSpace = sharedPreferences.getInt("PICTURE_LONG_top_bottom_space", 0);
        mScrollSpeed = sharedPreferences.getInt("PICTURE_LONG_scroll_speed", 1);
        mStayTime = sharedPreferences.getInt("PICTURE_LONG_stay_time", 0);
        isDark = sharedPreferences.getBoolean("PICTURE_LONG_is_dark", false);
    }


    private void getPicture() {
        // The gallery opens only from the permission dialog's callback, allowing up to 100 images
        // and no camera entry.
        WordHelper.showPermissionDialog(this, "用于获取相册图片", result -> PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(100)
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {// 结果回调
                        // An empty result leaves the stack and the button unchanged.
                        if (!result.isEmpty()) {
                            for (int i = 0; i < result.size(); i++) {
                                String realPath = result.get(i).getRealPath();
                                LongPictureView longPictureView = new LongPictureView(PictureLongActivity.this);
                                // The delete callback captures this image's own path and view.
                                // List.remove(Object) drops the first equal path, so if the same
                                // image was added twice, one copy stays in the list.
                                longPictureView.fillView(realPath, true, () -> {
                                    ll_long_picture.removeView(longPictureView);
                                    bitmapList.remove(realPath);
                                    updatePreviewButtonState();
                                });
                                bitmapList.add(realPath);
                                ll_long_picture.addView(longPictureView);
                                // Delayed 200 ms so the new view is laid out first; ScrollView
                                // clamps the 50,000 px request, so this lands at the bottom, where
                                // the newest image is. One such post is queued for each selected
                                // image.
                                ll_long_picture.postDelayed(() -> sv_content_layout.smoothScrollBy(0, 50_000), 200);
                            }
                            updatePreviewButtonState();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
    }

    @Override
    protected void initView() {
        sv_content_layout = findViewById(R.id.sv_content_layout);
        LinearLayout ll_add_image = findViewById(R.id.ll_add_image);
        LinearLayout ll_add_image2 = findViewById(R.id.ll_add_image2);
        LinearLayout ll_other_setting = findViewById(R.id.ll_other_setting);
        LinearLayout ll_music_layout = findViewById(R.id.ll_music_layout);
        ll_long_picture = findViewById(R.id.ll_long_picture);
        ll_add_image.setOnClickListener(view -> getPicture());
        ll_add_image2.setOnClickListener(view -> getPicture());
        tv_right.setVisibility(View.VISIBLE);
        tv_title.setText("图片拼接推文");
        tv_right.setText("预览");
        ll_other_setting.setOnClickListener(view -> showOtherSettingDialog());
        ll_music_layout.setOnClickListener(view -> showMusicDialog());
        tv_right.setOnClickListener(view -> {
            // Guards the empty case, although updatePreviewButtonState already disables the button
            // then.
            if (bitmapList.isEmpty()) {
                Toast.makeText(this, "请先添加图片", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, PreviewPictureLongActivity.class));
            }
        });
        updatePreviewButtonState();
        UMEventHelper.INSTANCE.onEventObject(this, "click_tweet_long_picture");
    }

    private void showMusicDialog() {
        BackMusicFragment.newInstance(PICTURE_LONG).show(getSupportFragmentManager(), "");
    }

    /**
     * Enabled and fully opaque only while at least one image is present, otherwise disabled at 0.5
     * alpha; it runs after each batch of additions and after each delete.
     */
    private void updatePreviewButtonState() {
        if (tv_right != null) {
            tv_right.setEnabled(!bitmapList.isEmpty());
            tv_right.setAlpha(bitmapList.isEmpty() ? 0.5f : 1f);
        }
    }

    /**
     * setData reloads the stored values first, so the controls show what was last saved. The
     * window is shown before its attributes are changed, then stretched to the screen width and
     * placed at the bottom on a transparent background.
     */
    private void showOtherSettingDialog() {
        setData();
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_picture_long_other_setting);
        dialog.setTitle("Custom Dialog");
        Window window = dialog.getWindow();
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        //设置宽度为屏幕宽度
        layoutParams.width = display.getWidth();
        // 设置显示在底部
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_scroll_speed = dialog.findViewById(R.id.tv_scroll_speed);
        SeekBar sb_scroll_speed = dialog.findViewById(R.id.sb_scroll_speed);
        tv_scroll_speed.setText(String.valueOf(mScrollSpeed));
        // setProgress runs before the listener is attached, so filling in the stored value does
        // not save it again.
        sb_scroll_speed.setProgress(mScrollSpeed);
        sb_scroll_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_scroll_speed.setText(String.valueOf(progress));
                // The progress value is the speed itself, and every change is saved immediately,
                // not only when the drag ends.
                mScrollSpeed = progress;
                saveSharedPreferences("scroll_speed", PICTURE_LONG, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开始拖动进度条时调用
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //停止拖动进度条时调用
            }
        });
        TextView tv_stay_time = dialog.findViewById(R.id.tv_stay_time);
        SeekBar sb_stay_time = dialog.findViewById(R.id.sb_stay_time);
        tv_stay_time.setText(String.valueOf(mStayTime));
        sb_stay_time.setProgress(mStayTime);
        sb_stay_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_stay_time.setText(String.valueOf(progress));
                mStayTime = progress;
                saveSharedPreferences("stay_time", PICTURE_LONG, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开始拖动进度条时调用
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //停止拖动进度条时调用
            }
        });
        TextView tv_top_bottom_space = dialog.findViewById(R.id.tv_top_bottom_space);
        SeekBar sb_top_bottom_space = dialog.findViewById(R.id.sb_top_bottom_space);
        tv_top_bottom_space.setText(String.valueOf(mTopBottomSpace));
        // This bar moves in steps of 10: a stored space of 30 sets progress 3, and moving to
        // progress 4 gives 40 dp.
        sb_top_bottom_space.setProgress(mTopBottomSpace / 10);
        sb_top_bottom_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress * 10;
                // The new margin is applied to the scroll view straight away, so the layout
                // follows the bar while it is dragged.
                LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) sv_content_layout.getLayoutParams();
                layoutParam.setMargins(0, DeviceUtil.dip2px(PictureLongActivity.this, value), 0, DeviceUtil.dip2px(PictureLongActivity.this, value));
                sv_content_layout.setLayoutParams(layoutParam);
                tv_top_bottom_space.setText(String.valueOf(value));
                mTopBottomSpace = value;
                saveSharedPreferences("top_bottom_space", PICTURE_LONG, value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开始拖动进度条时调用
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //停止拖动进度条时调用
            }
        });
        CheckBox cb_is_dark = dialog.findViewById(R.id.cb_is_dark);
        cb_is_dark.setChecked(isDark);
        // Like the bars, the flag is saved on every toggle.
        cb_is_dark.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isDark = isChecked;
            saveSharedPreferences("is_dark", PICTURE_LONG, isChecked);
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bitmapList is static and would otherwise carry these paths into the next instance of
        // this screen.
        bitmapList.clear();
        if (tv_right != null) {
            tv_right.setEnabled(false);
        }
    }

}
