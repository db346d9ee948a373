/*
 * Edits the watermark shown over a screen in a bottom sheet whose color pickers, name field,
 * sliders, tiled checkbox and font picker each store their value in the activity's preferences for
 * the current scene. Each change is pushed straight onto the WaterMarkView drawable in the given
 * ImageView or onto the given TextView. Settings are loaded from preferences into static fields at
 * construction, and initWaterMarkView reloads them and installs a fresh drawable, so callers that
 * rebuild must re-read the drawable afterward. The ImageView shows the tiled drawable and the
 * TextView a single label, and the tiled flag picks which one is visible; building the dialog also
 * shows it.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.view.CommonColorView;
import com.lanmelia.autozhtoword.view.WaterMarkView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xiaopo.flying.sticker.QuickPreference;

public class WaterMarkSettingDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {

    /**
     * Delegates with no callback, so a font choice is then not reported to the caller.
     */
    public WaterMarkSettingDialog(BaseActivity activity, ImageView iv_water_mark, TextView tv_water_mark, String scene) {
        this(activity, iv_water_mark, tv_water_mark, scene, null);
    }

    public WaterMarkSettingDialog(BaseActivity activity, ImageView iv_water_mark, TextView tv_water_mark,
                                  String scene, ICallBack callBack) {
        super(activity);
        this.scene = scene;
        this.callBack = callBack;
        this.mActivity = activity;
        this.iv_water_mark = iv_water_mark;
        this.tv_water_mark = tv_water_mark;
        // Only a WaterMarkView drawable is kept; otherwise waterMarkView stays null and every
        // drawable update below is skipped until a rebuild installs one.
        if (iv_water_mark.getDrawable() instanceof WaterMarkView)
            this.waterMarkView = (WaterMarkView) iv_water_mark.getDrawable();
        // Reads the settings, wires every control and shows the dialog, so constructing it is
        // enough to display it.
        initView();
    }


    /**
     * Id of the chosen font, matched against the ids in ResourceManager.fontModels; 0 when nothing
     * was stored.
     */
    private int waterTextFont;
    private final String scene;
    private final ImageView iv_water_mark;
    private final TextView tv_water_mark;
    private final BaseActivity mActivity;
    /**
     * Drawable currently in iv_water_mark; callbacks re-read it after initWaterMarkView because
     * that call replaces the drawable with a new object.
     */
    private WaterMarkView waterMarkView;
    //水印位置
    public static int mWaterMarkPositionSize = 0;
    //字体大小
    public static int mWaterMarkTextSize;
    //空格大小
    public static int mWaterMarkSpaceSize;
    //密度水印大小
    public static int mWaterMarkMiduSize;
    //水印文字颜色
    public static int mWaterTextColor;
    //水印文字背景色
    public static int mWaterTextBgColor;
    //水印名称
    public static String mWaterMarkName;

    /**
     * Like the static fields above, shared across instances and overwritten by initWaterMarkView,
     * so it holds the state of the scene loaded or edited most recently.
     */
    public static boolean isWaterTiled = false;
    /**
     * Optional; receives the new font id when a font is picked.
     */
    private ICallBack callBack;

    private void initView() {

        // Every setting is read under a key built from the scene plus a setting name, e.g. a scene
        // "x" reads "x_water_mark_text_size" and falls back to 16 when it is absent.
        QuickPreference quickPreference = mActivity.sharedPreferences;
        // Scale and rotation stay local: both only seed their sliders, and the rotation slider's
        // callback applies later changes.
        int movableSize = quickPreference.getInt(scene + "_water_mark_scale_size", 8);
        int rotSize = quickPreference.getInt(scene + "_water_mark_rotation_size", 340);
        waterTextFont = quickPreference.getInt(scene + "_water_text_font", 0);
        mWaterMarkPositionSize = quickPreference.getInt(scene + "_water_mark_position_size", 0);
        mWaterMarkTextSize = quickPreference.getInt(scene + "_water_mark_text_size", 16);
        mWaterMarkSpaceSize = quickPreference.getInt(scene + "_water_mark_space_size", 100);
        mWaterMarkMiduSize = quickPreference.getInt(scene + "_water_mark_midu_size", 100);
        // Opacity in tenths: the default 3 becomes alpha 0.3 where it is applied.
        int alphaSize = quickPreference.getInt(scene + "_water_mark_alpha_size", 3);
        mWaterTextColor = quickPreference.getInt(scene + "_water_mark_text_color_new",
                ContextCompat.getColor(mActivity, R.color.text_7C7D8A));
        mWaterTextBgColor = quickPreference.getInt(scene + "_water_mark_text_bg_color_new",
                ContextCompat.getColor(mActivity, R.color.transparent));
        mWaterMarkName = quickPreference.getString(scene + "_water_mark_name", "");
        isWaterTiled = quickPreference.getBoolean(scene + "_is_water_tiled", false);


        setContentView(R.layout.dialog_water_mark_setting);
        setTitle("Custom Dialog");

        final Window window = getWindow();

        final Display display = mActivity.getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Stretches the sheet to the full display width before anchoring it to the bottom edge.
        attributes.width = display.getWidth();

        window.setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(attributes);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        CommonColorView common_color_view = findViewById(R.id.view_common_color);
        common_color_view.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // On a pick, the color is stored, the drawable rebuilt from preferences, and the color
        // applied to the label and the current drawable.
        common_color_view.fillView(mActivity, mWaterTextColor, result -> {
            ColorModel colorModel = (ColorModel) result;
            mWaterTextColor = colorModel.color;
            mActivity.saveSharedPreferences("water_mark_text_color_new", scene, colorModel.color);
            // initWaterMarkView reloads the static fields from storage and installs a new
            // drawable, so waterMarkView is re-read on the next line; otherwise later updates
            // would go to the discarded drawable.
            initWaterMarkView(mActivity, this.iv_water_mark, this.tv_water_mark, scene);
            if (iv_water_mark.getDrawable() instanceof WaterMarkView)
                waterMarkView = (WaterMarkView) iv_water_mark.getDrawable();
            if (tv_water_mark != null) {
                // Exceptions from the label update are ignored so the drawable update below still
                // runs.
                try {
                    tv_water_mark.setTextColor(mWaterTextColor);
                } catch (Exception ignored) {
                }
            }
            if (waterMarkView != null) {
                waterMarkView.setWaterTextColor(mWaterTextColor);
            }
        });

        common_color_view.setWhiteStyle(true);
        CommonColorView common_bg_color_view = findViewById(R.id.view_common_bg_color);
        common_bg_color_view.setTitleText("文字背景：");
        common_bg_color_view.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // Same flow as the text color, but for the label and drawable background.
        common_bg_color_view.fillView(mActivity, mWaterTextBgColor, true, result -> {
            ColorModel colorModel = (ColorModel) result;
            mWaterTextBgColor = colorModel.color;
            mActivity.saveSharedPreferences("water_mark_text_bg_color_new", scene, colorModel.color);
            initWaterMarkView(mActivity, this.iv_water_mark, this.tv_water_mark, scene);
            if (iv_water_mark.getDrawable() instanceof WaterMarkView)
                waterMarkView = (WaterMarkView) iv_water_mark.getDrawable();
            if (tv_water_mark != null) {
                try {
                    // An empty name gets background 0, fully transparent, so no colored box shows
                    // without text.
                    tv_water_mark.setBackgroundColor(TextUtils.isEmpty(mWaterMarkName) ? 0 : mWaterTextBgColor);
                } catch (Exception ignored) {
                }
            }
            if (waterMarkView != null) {
                waterMarkView.setWaterTextBgColor(mWaterTextBgColor);
            }

        });
        common_bg_color_view.setWhiteStyle(true);

        EditText et_water_mark_name = findViewById(R.id.et_water_mark_name);
        et_water_mark_name.setText(mWaterMarkName);
        // Only afterTextChanged acts; each keystroke stores the whole text and refreshes both
        // views.
        et_water_mark_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any exception here is swallowed, so a failed refresh leaves the typed text and
                // whichever steps had already run.
                try {
                    mWaterMarkName = et_water_mark_name.getText().toString();
                    mActivity.saveSharedPreferences("water_mark_name", scene, mWaterMarkName);
                    if (waterMarkView != null)
                        waterMarkView.setWaterText(mWaterMarkName);
                    if (tv_water_mark != null) {
                        tv_water_mark.setText(mWaterMarkName);
                        tv_water_mark.setBackgroundColor(TextUtils.isEmpty(mWaterMarkName) ? 0 : mWaterTextBgColor);
                    }
                    // Rebuilds the drawable from the values just stored, then re-reads it.
                    initWaterMarkView(mActivity, WaterMarkSettingDialog.this.iv_water_mark,
                            WaterMarkSettingDialog.this.tv_water_mark, scene);
                    if (iv_water_mark.getDrawable() instanceof WaterMarkView)
                        waterMarkView = (WaterMarkView) iv_water_mark.getDrawable();
                } catch (Exception ignored) {
                }
            }
        });


        //修改水印位置

        commonSeekBarAndTextView(R.id.tv_water_mark_position_size, R.id.sb_water_mark_position_size,
                mWaterMarkPositionSize, "water_mark_position_size", new IOnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only the static field and the drawable are updated here; storing the
                        // value and the number label are handled in commonSeekBarAndTextView.
                        mWaterMarkPositionSize = progress;
                        if (waterMarkView != null) {
                            waterMarkView.setWaterTextPositionSize(mWaterMarkPositionSize);
                        }
                    }

                });


        //修改水印文字大小

        commonSeekBarAndTextView(R.id.tv_water_mark_text_size, R.id.sb_water_mark_text_size,
                mWaterMarkTextSize, "water_mark_text_size", new IOnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mWaterMarkTextSize = progress;
                        if (tv_water_mark != null) {
                            // TextView.setTextSize takes sp, so the default 16 renders as 16sp.
                            tv_water_mark.setTextSize(mWaterMarkTextSize);
                        }
                        if (waterMarkView != null) {
                            waterMarkView.setWaterTextSize(mWaterMarkTextSize);
                        }
                    }

                });


        // Rotation has no static field; the slider value is used as degrees on the label and as
        // the drawable's angle, starting from the default 340.
        commonSeekBarAndTextView(R.id.tv_water_mark_rotation_size, R.id.sb_water_mark_rotation_size,
                rotSize, "water_mark_rotation_size", new IOnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (tv_water_mark != null) {
                            tv_water_mark.setRotation(progress);
                        }
                        if (waterMarkView != null) {
                            waterMarkView.setWaterAngle(progress);
                        }
                    }

                });

        // The scale slider's listener is empty, so a change is only stored, shown in its label and
        // followed by setData and a redraw.
        commonSeekBarAndTextView(R.id.tv_water_mark_scale_size, R.id.sb_water_mark_scale_size,
                movableSize, "water_mark_scale_size", new IOnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }
                });

        commonSeekBarAndTextView(R.id.tv_water_mark_text_space, R.id.sb_water_mark_text_space,
                mWaterMarkSpaceSize, "water_mark_space_size", new IOnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mWaterMarkSpaceSize = progress;
                        if (waterMarkView != null) {
                            // The spacing value becomes the drawable's cross spacing.
                            waterMarkView.setWaterTextCrossSpaceSize(mWaterMarkSpaceSize);
                        }
                    }

                });
        //修改密度水印
        commonSeekBarAndTextView(R.id.tv_water_mark_midu_size, R.id.sb_water_mark_midu_size,
                mWaterMarkMiduSize, "water_mark_midu_size", new IOnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The density value becomes the drawable's column spacing.
                        mWaterMarkMiduSize = progress;
                        if (waterMarkView != null) {
                            waterMarkView.setWaterTextColumSpaceSize(mWaterMarkMiduSize);
                        }
                    }

                });

        commonSeekBarAndTextView(R.id.tv_water_mark_alpha_size, R.id.sb_water_mark_alpha_size,
                alphaSize, "water_mark_alpha_size", new IOnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress is tenths of opacity: 7 gives alpha 0.7 on both the image and
                        // the label, and 0 hides them.
                        float alpha = progress / 10.0f;
                        iv_water_mark.setAlpha(alpha);
                        if (tv_water_mark != null) {
                            tv_water_mark.setAlpha(alpha);
                        }
                    }

                });


        LinearLayout ll_water_tiled_layout = findViewById(R.id.ll_water_tiled_layout);
        CheckBox cb_water_tiled = findViewById(R.id.cb_water_tiled);
        // Without a text view there is nothing to switch to, so the tiled option is hidden and the
        // visibility code below is skipped.
        ll_water_tiled_layout.setVisibility(tv_water_mark == null ? View.GONE : View.VISIBLE);
        if (tv_water_mark != null) {
            cb_water_tiled.setChecked(isWaterTiled);
            // Tiled mode shows the ImageView drawable and hides the single label; the other mode
            // does the reverse.
            if (isWaterTiled) {
                iv_water_mark.setVisibility(View.VISIBLE);
                tv_water_mark.setVisibility(View.GONE);
            } else {
                iv_water_mark.setVisibility(View.GONE);
                tv_water_mark.setVisibility(View.VISIBLE);
            }

            cb_water_tiled.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isWaterTiled = isChecked;
                if (isWaterTiled) {
                    iv_water_mark.setVisibility(View.VISIBLE);
                    tv_water_mark.setVisibility(View.GONE);
                } else {
                    iv_water_mark.setVisibility(View.GONE);
                    tv_water_mark.setVisibility(View.VISIBLE);
                }
                // The choice is only stored; the drawable itself is not rebuilt here.
                mActivity.saveSharedPreferences("is_water_tiled", scene, isChecked);
            });
        }


        LinearLayout ll_font_layout = findViewById(R.id.ll_font_layout);
        TextView tv_font = findViewById(R.id.tv_font);
        TextFontModel textFontManager = null;
        // Finds the model whose id matches the stored font; with no match a new TextFontModel is
        // used, whose id and name come from its own defaults.
        for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
            TextFontModel fontModel = ResourceManager.fontModels.get(i);
            if (fontModel.id == waterTextFont) {
                textFontManager = ResourceManager.fontModels.get(i);
                break;
            }
        }
        if (textFontManager != null) {
            DeviceUtil.setTextFont(mActivity, tv_font, textFontManager.id);
            tv_font.setText(textFontManager.name);
        } else {
            textFontManager = new TextFontModel();
        }
        DeviceUtil.setTextFont(mActivity, tv_font, textFontManager.id);
        tv_font.setText(textFontManager.name);

        // Looks the font up again by waterTextFont, which the selection callback updates, so the
        // picker opens on the latest choice; with no match a fresh TextFontModel is passed.
        ll_font_layout.setOnClickListener(v -> {
            TextFontModel fontManager = new TextFontModel();
            for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
                TextFontModel fontModel = ResourceManager.fontModels.get(i);
                if (fontModel.id == waterTextFont) {
                    fontManager = ResourceManager.fontModels.get(i);
                    break;
                }
            }

            new TextFontDialog(mActivity, fontManager, result -> {
                TextFontModel textFontModel = (TextFontModel) result;
                // The chosen font is stored, applied to this row's label, the watermark label and
                // the drawable, then its id is passed to the caller's callback if one was given.
                mActivity.saveSharedPreferences("water_text_font", scene, textFontModel.id);
                waterTextFont = textFontModel.id;
                DeviceUtil.setTextFont(mActivity, tv_font, textFontModel.id);
                DeviceUtil.setTextFont(mActivity, tv_water_mark, textFontModel.id);
                tv_font.setText(textFontModel.name);
                if (waterMarkView != null)
                    waterMarkView.setWaterTextFont(waterTextFont);
                if (callBack != null)
                    callBack.callBack(waterTextFont);
            }).show();

        });
        // Shown last, after every control is wired.
        show();
    }


    /**
     * Both methods have empty defaults, so each control overrides only onProgressChanged; the
     * shared listener in commonSeekBarAndTextView forwards to it.
     */
    public interface IOnSeekBarChangeListener {
        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         *
         * @param seekBar  The SeekBar whose progress has changed
         * @param progress The current progress level
         * @param fromUser True if the progress change was initiated by the user.
         */
        default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        default void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Binds one number label and slider: textSize is the starting progress for any setting, and
     * scenePrefix is the setting name stored for this scene on every change.
     */
    private void commonSeekBarAndTextView(int tv_res, int sb_res, int textSize,
                                          String scenePrefix, IOnSeekBarChangeListener callback) {
        TextView waterTextSize = findViewById(tv_res);
        SeekBar mWaterTextSize = findViewById(sb_res);
        waterTextSize.setText(String.valueOf(textSize));
        // Progress is set before the listener is attached, so the initial value is not written
        // back or forwarded to the callback.
        mWaterTextSize.setProgress(textSize);
        mWaterTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                waterTextSize.setText(String.valueOf(progress));
                // Each change is stored, then setData runs on the activity, then the control's own
                // callback, and only then is the drawable redrawn.
                mActivity.saveSharedPreferences(scenePrefix, scene, progress);
                mActivity.setData();
                if (callback != null)
                    callback.onProgressChanged(seekBar, progress, fromUser);
                // invalidateSelf makes the drawable redraw with the values the callback just set.
                if (waterMarkView != null)
                    waterMarkView.invalidateSelf();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When a drag ends, setData and a redraw run once more.
                mActivity.setData();
                if (callback != null)
                    callback.onStopTrackingTouch(seekBar);
                if (waterMarkView != null)
                    waterMarkView.invalidateSelf();
            }
        });
    }

    /**
     * Loads every setting for the scene from preferences into the static fields, builds a new
     * WaterMarkView, sets it on the ImageView and styles the TextView to match. Any exception ends
     * the method silently, so the views keep whatever had been applied so far.
     */
    public static void initWaterMarkView(BaseActivity mActivity, ImageView iv_water_mark,
                                         TextView tv_water_mark, String scene) {

        try {
            QuickPreference quickPreference = mActivity.sharedPreferences;
            int waterTextFont = quickPreference.getInt(scene + "_water_text_font", 0);
            boolean isWaterTiled = quickPreference.getBoolean(scene + "_is_water_tiled", false);
            int rotSize = quickPreference.getInt(scene + "_water_mark_rotation_size", 340);
            mWaterMarkPositionSize = quickPreference.getInt(scene + "_water_mark_position_size", 0);
            mWaterMarkTextSize = quickPreference.getInt(scene + "_water_mark_text_size", 16);
            mWaterMarkSpaceSize = quickPreference.getInt(scene + "_water_mark_space_size", 100);
            mWaterMarkMiduSize = quickPreference.getInt(scene + "_water_mark_midu_size", 100);
            int alphaSize = quickPreference.getInt(scene + "_water_mark_alpha_size", 3);
            mWaterMarkName = quickPreference.getString(scene + "_water_mark_name", "");
            mWaterTextColor = quickPreference.getInt(scene + "_water_mark_text_color_new",
                    ContextCompat.getColor(mActivity, R.color.text_7C7D8A));
            mWaterTextBgColor = quickPreference.getInt(scene + "_water_mark_text_bg_color_new",
                    ContextCompat.getColor(mActivity, R.color.transparent));
            // A new drawable is made on each call; any reference held to the old one stops
            // affecting the screen.
            WaterMarkView waterMarkView = new WaterMarkView(mActivity, mWaterMarkName, rotSize, mWaterMarkTextSize);
            iv_water_mark.setImageDrawable(waterMarkView);


            waterMarkView.setWaterAngle(rotSize);
            waterMarkView.setWaterTextColor(mWaterTextColor);
            waterMarkView.setWaterTextBgColor(mWaterTextBgColor);
            waterMarkView.setWaterTextPositionSize(mWaterMarkPositionSize);
            waterMarkView.setWaterTextCrossSpaceSize(mWaterMarkSpaceSize);
            waterMarkView.setWaterTextColumSpaceSize(mWaterMarkMiduSize);
            waterMarkView.setWaterText(mWaterMarkName);
            waterMarkView.setWaterTextFont(waterTextFont);
            //控制图片透明度
            float alpha = (float) alphaSize / 10.0f; // 透明度0.0-1.0，0为全透明，1为不透明
            // The default 3 becomes alpha 0.3.
            iv_water_mark.setAlpha(alpha);

            // From here tv_water_mark must be non-null; a null one throws, the outer catch ends
            // the method, and the drawable and image alpha set above remain.
            tv_water_mark.setRotation(rotSize);
            tv_water_mark.setAlpha(alpha);
            tv_water_mark.setTextSize(mWaterMarkTextSize);

            try {
                tv_water_mark.setText(mWaterMarkName);
                tv_water_mark.setTextColor(mWaterTextColor);
                tv_water_mark.setBackgroundColor(TextUtils.isEmpty(mWaterMarkName) ? 0 : mWaterTextBgColor);
                // dip2px converts 2dp to pixels for a small horizontal padding around the text.
                tv_water_mark.setPadding(DeviceUtil.dip2px(mActivity, 2), 0, DeviceUtil.dip2px(mActivity, 2), 0);
            } catch (Exception ignored) {

            }
            // Same visibility rule as the dialog's tiled checkbox.
            if (isWaterTiled) {
                iv_water_mark.setVisibility(View.VISIBLE);
                tv_water_mark.setVisibility(View.GONE);
            } else {
                iv_water_mark.setVisibility(View.GONE);
                tv_water_mark.setVisibility(View.VISIBLE);
            }
            PartTextHelper.getInstance().setPartTextView(tv_water_mark, mWaterMarkName);
        } catch (Exception ignored) {

        }
    }

}
