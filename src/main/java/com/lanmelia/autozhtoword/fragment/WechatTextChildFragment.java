/*
 * Edits the text styling of one kind of chat message in a shared preview model: color, background
 * color, size, font, letter spacing and line spacing. initView reads the current values from the
 * static WechatView.wechatModel to set up the controls. It then wires each control so that a user
 * change writes straight back into that model and posts a WechatChangeEvent on the default
 * EventBus. The int "type" argument picks which group of model fields is read and written: 0 the
 * Left fields, 1 Right, 2 Aside, 3 Role, and any other value the Title fields. The fragment must
 * be created through newInstance so that the argument exists before initView runs.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.view.CommonColorView;
import com.lanmelia.autozhtoword.view.WechatView;
import com.lanmelia.autozhtoword.view.dialog.TextFontDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Instances keep no copy of the styling; every read and write goes to the static
 * WechatView.wechatModel, so two instances built with the same type edit the same fields.
 */
public class WechatTextChildFragment extends BaseLazyFragment {

    /**
     * Palette for the text color picker; kept as a field so the reset handler can recompute which
     * entry is selected and refresh the picker after initView has returned.
     */
    private final ArrayList<ColorModel> colorModelList = new ArrayList<>();
    /**
     * Palette for the background color picker, filled from the same ResourceHelper.getColors()
     * source but matched against the background fields.
     */
    private final ArrayList<ColorModel> bgColorModelList = new ArrayList<>();
    /**
     * Selects the model field group in every branch of this class; values above 3 fall into the
     * Title branches, which have no background, letter spacing or line spacing fields.
     */
    private int type;

    @Override
    protected void initView() {
        // Relies on arguments set by newInstance; with no arguments getArguments() returns null
        // and this call throws. A missing key yields 0, the Left group.
        type = getArguments().getInt("type", 0);
        TextView tv_text_size = mRootView.findViewById(R.id.tv_text_size);
        final SeekBar textSizeBar = (SeekBar) mRootView.findViewById(R.id.sb_text_size);
        LinearLayout fontLayout = mRootView.findViewById(R.id.ll_font_layout);
        TextView tvFont = mRootView.findViewById(R.id.tv_font);
        LinearLayout resetLayout = mRootView.findViewById(R.id.ll_reset);

        LinearLayout letterSpacingLayout = mRootView.findViewById(R.id.ll_letter_spacing);
        LinearLayout lineSpacingLayout = mRootView.findViewById(R.id.ll_line_spacing);

        final TextView letterSpacingText = mRootView.findViewById(R.id.tv_letter_spacing);
        SeekBar letterSpacingBar = mRootView.findViewById(R.id.sb_letter_spacing);

        final TextView lineSpacingText = mRootView.findViewById(R.id.tv_line_spacing);
        SeekBar lineSpacingBar = mRootView.findViewById(R.id.sb_line_spacing);


        // Each ColorModel carries a color resource id in color and a mutable isSelect flag that
        // the picker reads.
        colorModelList.addAll(ResourceHelper.getColors());
        bgColorModelList.addAll(ResourceHelper.getColors());
        // Stays 0 if no palette entry matches the stored color; if several match, the last match
        // wins because the loop does not break.
        int selectColor = 0;
        for (int i = 0; i < colorModelList.size(); i++) {
            // Matching compares the model's stored int with the palette entry's resource resolved
            // through ContextCompat.getColor, so an entry is selected only when the stored value
            // equals that resolved ARGB color.
            if (type == 0) {
                colorModelList.get(i).isSelect = WechatView.wechatModel.getLeftTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
            } else if (type == 1) {
                colorModelList.get(i).isSelect = WechatView.wechatModel.getRightTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
            } else if (type == 2) {
                colorModelList.get(i).isSelect = WechatView.wechatModel.getAsideTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
            } else if (type == 3) {
                colorModelList.get(i).isSelect = WechatView.wechatModel.getRoleTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
            } else {
                colorModelList.get(i).isSelect = WechatView.wechatModel.getTitleTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
            }
            if (colorModelList.get(i).isSelect) {
                selectColor = ContextCompat.getColor(getContext(), colorModelList.get(i).color);
            }
        }
        // Same matching as above, against the background fields. For types above 3 no branch runs,
        // so isSelect keeps whatever value the entry already had; the background picker is hidden
        // for those types further down.
        int bgSelectColor = 0;
        for (int i = 0; i < bgColorModelList.size(); i++) {
            if (type == 0) {
                bgColorModelList.get(i).isSelect = WechatView.wechatModel.getLeftTextBgNew() == ContextCompat.getColor(getContext(), bgColorModelList.get(i).color);
            } else if (type == 1) {
                bgColorModelList.get(i).isSelect = WechatView.wechatModel.getRightTextBgNew() == ContextCompat.getColor(getContext(), bgColorModelList.get(i).color);
            } else if (type == 2) {
                bgColorModelList.get(i).isSelect = WechatView.wechatModel.getAsideTextBgNew() == ContextCompat.getColor(getContext(), bgColorModelList.get(i).color);
            } else if (type == 3) {
                bgColorModelList.get(i).isSelect = WechatView.wechatModel.getRoleTextBgNew() == ContextCompat.getColor(getContext(), bgColorModelList.get(i).color);
            }
            if (bgColorModelList.get(i).isSelect) {
                bgSelectColor = ContextCompat.getColor(getContext(), bgColorModelList.get(i).color);
            }
        }
        // The callback receives the tapped ColorModel as an Object and stores its color field, the
        // resource id, into the text color field of the current type.
        CommonColorView colorView = mRootView.findViewById(R.id.view_common_color);
        colorView.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        // selectColor is the resolved color found above, or 0 when nothing matched. This picker
        // passes false where the background picker passes type == 2.
        colorView.fillView((BaseActivity) getActivity(), colorModelList, selectColor, false, o -> {
            ColorModel colorModel = (ColorModel) o;
            if (type == 0) {
                WechatView.wechatModel.setLeftTextColorNew(colorModel.color);
            } else if (type == 1) {
                WechatView.wechatModel.setRightTextColorNew(colorModel.color);
            } else if (type == 2) {
                WechatView.wechatModel.setAsideTextColorNew(colorModel.color);
            } else if (type == 3) {
                WechatView.wechatModel.setRoleTextColorNew(colorModel.color);
            } else {
                WechatView.wechatModel.setTitleTextColorNew(colorModel.color);
            }
            // Posting after every change lets listeners redraw the preview without this fragment
            // holding a reference to them.
            EventBus.getDefault().post(new WechatChangeEvent());
        });
        colorView.setWhiteStyle(true);
        CommonColorView bgColorView = mRootView.findViewById(R.id.view_common_color_bg);
        bgColorView.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        // The fourth argument is true only for type 2. For types above 3 the callback writes
        // nothing but still posts an event.
        bgColorView.fillView((BaseActivity) getActivity(), bgColorModelList, bgSelectColor, type == 2, o -> {
            ColorModel colorModel = (ColorModel) o;
            if (type == 0) {
                WechatView.wechatModel.setLeftTextBgNew(colorModel.color);
            } else if (type == 1) {
                WechatView.wechatModel.setRightTextBgNew(colorModel.color);
            } else if (type == 2) {
                WechatView.wechatModel.setAsideTextBgNew(colorModel.color);
            } else if (type == 3) {
                WechatView.wechatModel.setRoleTextBgNew(colorModel.color);
            }
            EventBus.getDefault().post(new WechatChangeEvent());
        });
        bgColorView.setTitleText("背景颜色：");
        bgColorView.setWhiteStyle(true);

        // Letter and line spacing fields exist only in the Left, Right and Aside groups, so their
        // rows are shown for types 0 to 2 and hidden otherwise.
        if (type == 0 || type == 1 || type == 2) {
            letterSpacingLayout.setVisibility(View.VISIBLE);
            lineSpacingLayout.setVisibility(View.VISIBLE);
        } else {
            letterSpacingLayout.setVisibility(View.GONE);
            lineSpacingLayout.setVisibility(View.GONE);
        }
        // Background color fields exist only for types 0 to 3, so the background picker is hidden
        // for any other type.
        if (type == 0 || type == 1 || type == 2 || type == 3) {
            bgColorView.setVisibility(View.VISIBLE);
        } else {
            bgColorView.setVisibility(View.GONE);
        }
        // Restores the defaults of the current text type and refreshes all controls
        resetLayout.setOnClickListener(v -> {
            // Each branch writes the defaults of its group: font id 0, a per-type size, zero
            // spacing where the group has it, and 0 for the stored colors. Setting the bar's
            // progress afterwards fires onProgressChanged when the value differs. That callback
            // writes the progress back into the same size field and posts an event.
            if (type == 0) {
                WechatView.wechatModel.setLeftTextFont(0);
                WechatView.wechatModel.setLeftTextSize(15);
                WechatView.wechatModel.setLeftLineSpace(0);
                WechatView.wechatModel.setLeftLetterSpace(0);
                WechatView.wechatModel.setLeftTextColorNew(0);
                WechatView.wechatModel.setLeftTextBgNew(0);
                textSizeBar.setProgress(15);
                tv_text_size.setText("15");
            } else if (type == 1) {
                WechatView.wechatModel.setRightTextFont(0);
                WechatView.wechatModel.setRightTextSize(15);
                WechatView.wechatModel.setRightLineSpace(0);
                WechatView.wechatModel.setRightLetterSpace(0);
                WechatView.wechatModel.setRightTextColorNew(0);
                WechatView.wechatModel.setRightTextBgNew(0);
                textSizeBar.setProgress(15);
                tv_text_size.setText("15");
            } else if (type == 2) {
                WechatView.wechatModel.setAsideTextFont(0);
                WechatView.wechatModel.setAsideTextSize(11);
                WechatView.wechatModel.setAsideLineSpace(0);
                WechatView.wechatModel.setAsideLetterSpace(0);
                WechatView.wechatModel.setAsideTextColorNew(0);
                WechatView.wechatModel.setAsideTextBgNew(0);
                // Example: the Aside size is first set to 11. If the bar was at 20,
                // setProgress(12) triggers onProgressChanged with 12, which stores 12 into the
                // Aside size. If the bar was already at 12, no callback fires and 11 stays stored.
                textSizeBar.setProgress(12);
                tv_text_size.setText("12");
            } else if (type == 3) {
                // The Role group has no spacing fields, so only its font, color, size and
                // background are reset.
                WechatView.wechatModel.setRoleTextFont(0);
                WechatView.wechatModel.setRoleTextColorNew(0);
                WechatView.wechatModel.setRoleTextSize(11);
                WechatView.wechatModel.setRoleTextBgNew(0);
                textSizeBar.setProgress(11);
                tv_text_size.setText("11");
            } else {
                WechatView.wechatModel.setTitleTextFont(0);
                WechatView.wechatModel.setTitleTextColorNew(0);
                WechatView.wechatModel.setTitleTextSize(15);
                textSizeBar.setProgress(15);
                tv_text_size.setText("15");
            }

            // Runs for every type. Through the spacing listeners this zeroes the spacing fields
            // again for types 0 to 2; for other types those listeners have no matching branch and
            // only post events. A bar already at 0 fires no callback.
            letterSpacingBar.setProgress(0);
            lineSpacingBar.setProgress(0);
            letterSpacingText.setText("0");
            lineSpacingText.setText("0");
            // Shows the fixed default-font label and applies font id 0 to tvFont, matching the
            // font id 0 just stored.
            tvFont.setText("系统默认");
            DeviceUtil.setTextFont(getActivity(), tvFont, 0);

            // Selection is recomputed from the freshly written colors rather than cleared
            // directly, so an entry whose resolved color equals the stored value stays selected.
            for (int i = 0; i < colorModelList.size(); i++) {
                if (type == 0) {
                    colorModelList.get(i).isSelect = WechatView.wechatModel.getLeftTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
                } else if (type == 1) {
                    colorModelList.get(i).isSelect = WechatView.wechatModel.getRightTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
                } else if (type == 2) {
                    colorModelList.get(i).isSelect = WechatView.wechatModel.getAsideTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
                } else if (type == 3) {
                    colorModelList.get(i).isSelect = WechatView.wechatModel.getRoleTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
                } else {
                    colorModelList.get(i).isSelect = WechatView.wechatModel.getTitleTextColorNew() == ContextCompat.getColor(getContext(), colorModelList.get(i).color);
                }
            }
            for (int i = 0; i < bgColorModelList.size(); i++) {
                if (type == 0) {
                    bgColorModelList.get(i).isSelect = WechatView.wechatModel.getLeftTextBgNew() == ContextCompat.getColor(getContext(), bgColorModelList.get(i).color);
                } else if (type == 1) {
                    bgColorModelList.get(i).isSelect = WechatView.wechatModel.getRightTextBgNew() == ContextCompat.getColor(getContext(), bgColorModelList.get(i).color);
                } else if (type == 2) {
                    bgColorModelList.get(i).isSelect = WechatView.wechatModel.getAsideTextBgNew() == ContextCompat.getColor(getContext(), bgColorModelList.get(i).color);
                } else if (type == 3) {
                    bgColorModelList.get(i).isSelect = WechatView.wechatModel.getRoleTextBgNew() == ContextCompat.getColor(getContext(), bgColorModelList.get(i).color);
                }
            }
            // The null checks guard against a picker that has no adapter; notifyDataSetChanged
            // makes each picker redraw the isSelect flags changed above.
            if (colorView.adapter != null) {
                colorView.adapter.notifyDataSetChanged();
            }
            if (bgColorView.adapter != null) {
                bgColorView.adapter.notifyDataSetChanged();
            }
            // A final event covers the direct setter calls above, including the color and font
            // changes that no bar callback reports.
            EventBus.getDefault().post(new WechatChangeEvent());
        });
        // The size bar is synced from the model before its listener is attached, so this initial
        // setProgress writes nothing back and posts no event.
        if (type == 0) {
            tv_text_size.setText(WechatView.wechatModel.getLeftTextSize() + "");
            textSizeBar.setProgress(WechatView.wechatModel.getLeftTextSize());
        } else if (type == 1) {
            tv_text_size.setText(WechatView.wechatModel.getRightTextSize() + "");
            textSizeBar.setProgress(WechatView.wechatModel.getRightTextSize());
        } else if (type == 2) {
            tv_text_size.setText(WechatView.wechatModel.getAsideTextSize() + "");
            textSizeBar.setProgress(WechatView.wechatModel.getAsideTextSize());
        } else if (type == 3) {
            tv_text_size.setText(WechatView.wechatModel.getRoleTextSize() + "");
            textSizeBar.setProgress(WechatView.wechatModel.getRoleTextSize());
        } else {
            tv_text_size.setText(WechatView.wechatModel.getTitleTextSize() + "");
            textSizeBar.setProgress(WechatView.wechatModel.getTitleTextSize());
        }
        // Every progress change, whether from a drag or from setProgress in the reset handler,
        // updates the label and stores the raw progress as the size of the current type. No
        // scaling or minimum is applied here.
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_text_size.setText(progress + "");
                if (type == 0) {
                    WechatView.wechatModel.setLeftTextSize(progress);
                } else if (type == 1) {
                    WechatView.wechatModel.setRightTextSize(progress);
                } else if (type == 2) {
                    WechatView.wechatModel.setAsideTextSize(progress);
                } else if (type == 3) {
                    WechatView.wechatModel.setRoleTextSize(progress);
                } else {
                    WechatView.wechatModel.setTitleTextSize(progress);
                }
                EventBus.getDefault().post(new WechatChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Posts one more event when the drag ends, after the per-step events already sent from
            // onProgressChanged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventBus.getDefault().post(new WechatChangeEvent());
            }
        });

        // Linear search of ResourceManager.fontModels for the entry whose id equals the stored
        // font id of the current type; the first match ends the loop.
        TextFontModel fontModel = null;
        for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
            if (type == 0) {
                if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getLeftTextFont()) {
                    fontModel = ResourceManager.fontModels.get(i);
                    break;
                }
            } else if (type == 1) {
                if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getRightTextFont()) {
                    fontModel = ResourceManager.fontModels.get(i);
                    break;
                }
            } else if (type == 2) {
                if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getAsideTextFont()) {
                    fontModel = ResourceManager.fontModels.get(i);
                    break;
                }
            } else if (type == 3) {
                if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getRoleTextFont()) {
                    fontModel = ResourceManager.fontModels.get(i);
                    break;
                }
            } else {
                if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getTitleTextFont()) {
                    fontModel = ResourceManager.fontModels.get(i);
                    break;
                }
            }
        }
        // Whichever branch runs, the two lines after this block apply fontModel's typeface and
        // name. When nothing matched, fontModel is a freshly constructed TextFontModel with
        // whatever id and name its constructor leaves.
        if (fontModel != null) {
            DeviceUtil.setTextFont(getContext(), tvFont, fontModel.id);
            tvFont.setText(fontModel.name);
        } else {
            fontModel = new TextFontModel();
        }
        DeviceUtil.setTextFont(getContext(), tvFont, fontModel.id);
        tvFont.setText(fontModel.name);
        // The current font is looked up again on each click instead of reusing fontModel, because
        // reset or an earlier pick may have changed the stored id since initView ran. If no entry
        // matches, the dialog gets a fresh TextFontModel.
        fontLayout.setOnClickListener(v -> {
            TextFontModel fontModel1 = new TextFontModel();
            for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
                if (type == 0) {
                    if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getLeftTextFont()) {
                        fontModel1 = ResourceManager.fontModels.get(i);
                        break;
                    }
                } else if (type == 1) {
                    if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getRightTextFont()) {
                        fontModel1 = ResourceManager.fontModels.get(i);
                        break;
                    }
                } else if (type == 2) {
                    if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getAsideTextFont()) {
                        fontModel1 = ResourceManager.fontModels.get(i);
                        break;
                    }
                } else if (type == 3) {
                    if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getRoleTextFont()) {
                        fontModel1 = ResourceManager.fontModels.get(i);
                        break;
                    }
                } else {
                    if (ResourceManager.fontModels.get(i).id == WechatView.wechatModel.getTitleTextFont()) {
                        fontModel1 = ResourceManager.fontModels.get(i);
                        break;
                    }
                }
            }
            // The callback stores the chosen id for the current type and updates the label and
            // typeface on tvFont.
            TextFontDialog dialog = new TextFontDialog(getActivity(), fontModel1, o -> {
                // The picked model arrives as an Object and is cast back to TextFontModel before
                // its id is stored in the font field of the current type.
                TextFontModel fontModel2 = (TextFontModel) o;
                if (type == 0) {
                    WechatView.wechatModel.setLeftTextFont(fontModel2.id);
                } else if (type == 1) {
                    WechatView.wechatModel.setRightTextFont(fontModel2.id);
                } else if (type == 2) {
                    WechatView.wechatModel.setAsideTextFont(fontModel2.id);
                } else if (type == 3) {
                    WechatView.wechatModel.setRoleTextFont(fontModel2.id);
                } else {
                    WechatView.wechatModel.setTitleTextFont(fontModel2.id);
                }
                // tvFont previews the pick by showing the font's name in that font's own typeface.
                DeviceUtil.setTextFont(getContext(), tvFont, fontModel2.id);
                tvFont.setText(fontModel2.name);
                EventBus.getDefault().post(new WechatChangeEvent());
            });
            dialog.show();
        });

        // Spacing bars are synced only for types 0 to 2; for other types their rows are hidden and
        // the bars keep their layout default. As with the size bar, syncing before the listener is
        // attached avoids a write-back.
        if (type == 0) {
            letterSpacingText.setText(WechatView.wechatModel.getLeftLetterSpace() + "");
            letterSpacingBar.setProgress(WechatView.wechatModel.getLeftLetterSpace());
        } else if (type == 1) {
            letterSpacingText.setText(WechatView.wechatModel.getRightLetterSpace() + "");
            letterSpacingBar.setProgress(WechatView.wechatModel.getRightLetterSpace());
        } else if (type == 2) {
            letterSpacingText.setText(WechatView.wechatModel.getAsideLetterSpace() + "");
            letterSpacingBar.setProgress(WechatView.wechatModel.getAsideLetterSpace());
        }
        // Stores the raw progress as letter spacing for types 0 to 2. For other types only the
        // label changes and an event is posted.
        letterSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                letterSpacingText.setText(progress + "");
                if (type == 0) {
                    WechatView.wechatModel.setLeftLetterSpace(progress);
                } else if (type == 1) {
                    WechatView.wechatModel.setRightLetterSpace(progress);
                } else if (type == 2) {
                    WechatView.wechatModel.setAsideLetterSpace(progress);
                }
                EventBus.getDefault().post(new WechatChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventBus.getDefault().post(new WechatChangeEvent());
            }
        });
        // Follows the same pattern as letter spacing: the bar is synced before its listener
        // exists, and only types 0 to 2 have a field to read.
        if (type == 0) {
            lineSpacingText.setText(WechatView.wechatModel.getLeftLineSpace() + "");
            lineSpacingBar.setProgress(WechatView.wechatModel.getLeftLineSpace());
        } else if (type == 1) {
            lineSpacingText.setText(WechatView.wechatModel.getRightLineSpace() + "");
            lineSpacingBar.setProgress(WechatView.wechatModel.getRightLineSpace());
        } else if (type == 2) {
            lineSpacingText.setText(WechatView.wechatModel.getAsideLineSpace() + "");
            lineSpacingBar.setProgress(WechatView.wechatModel.getAsideLineSpace());
        }
        // Stores the raw progress as line spacing for types 0 to 2 and posts an event on every
        // step and again when the drag ends.
        lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lineSpacingText.setText(progress + "");
                if (type == 0) {
                    WechatView.wechatModel.setLeftLineSpace(progress);
                } else if (type == 1) {
                    WechatView.wechatModel.setRightLineSpace(progress);
                } else if (type == 2) {
                    WechatView.wechatModel.setAsideLineSpace(progress);
                }
                EventBus.getDefault().post(new WechatChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventBus.getDefault().post(new WechatChangeEvent());
            }
        });
    }

    /**
     * Stores type in the arguments Bundle rather than passing it to a constructor, so the
     * framework restores it when it recreates the fragment and initView can read it back.
     */
    public static WechatTextChildFragment newInstance(int type) {

        Bundle args = new Bundle();
        WechatTextChildFragment fragment = new WechatTextChildFragment();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Layout resource whose view ids initView looks up through mRootView.
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_wechat_text_child;
    }
}
