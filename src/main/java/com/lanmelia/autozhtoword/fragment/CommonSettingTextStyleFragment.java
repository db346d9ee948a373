/*
 * Builds a text-style settings panel from a TextStyleModel passed in the arguments. Each section
 * in the layout is made visible only when the model's matching isShow flag is set, and its
 * controls start from the model's values. Each listener writes the new value through
 * saveSharedPreferences with a key and the model's prefix, and some also copy it into
 * PartTextHelper's shared partTextBean. The blur-mark controls write only to partTextBean, and
 * every listener ends by posting a ViewChangeEvent. The four int fields keep the current
 * direction, style, line and blur choice so listeners can compare against them between taps.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.TextStyleModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.view.CommonColorView;

import org.greenrobot.eventbus.EventBus;

public class CommonSettingTextStyleFragment extends BaseLazyFragment {

    /**
     * Current alignment choice: 0 matches rb_left, 1 rb_middle and 2 rb_right.
     */
    private int mTextDirection;
    /**
     * Current style toggle: 1 highlights iv_cuti, 2 highlights iv_xieti and 0 neither, so the two
     * can never both be active.
     */
    private int mTextStyle;
    /**
     * Current line toggle: 1 is underline, 2 is middle line and 0 is none; one int means only one
     * can be active.
     */
    private int mTextLine;
    /**
     * Current blur mark choice, 1 to 4, matching rb_blur_mark1 to rb_blur_mark4.
     */
    private int mBlurMarkStyle;

    @Override
    protected void initView() {
        TextStyleModel textStyleModel = (TextStyleModel) getArguments().getSerializable("textStyleModel");
        // Without a model nothing is bound: this code makes no section visible and attaches no
        // listener.
        if (textStyleModel == null) {
            return;
        }
        // The third fillView argument comes from the model's isNeedTextColorTransparent here,
        // whereas the background and stroke pickers below always pass true. A picked colour is
        // saved under key_text_color_new and also copied into partTextBean.
        if (textStyleModel.isShowTextColor()) {
            CommonColorView view_common_text_color = (CommonColorView) mRootView.findViewById(R.id.view_common_text_color);
            view_common_text_color.setVisibility(View.VISIBLE);
            view_common_text_color.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));
            view_common_text_color.fillView((BaseActivity) getActivity(), textStyleModel.getTextColor(), textStyleModel.isNeedTextColorTransparent(), object -> {
                ColorModel colorModel = (ColorModel) object;
                saveSharedPreferences("key_text_color_new", textStyleModel.getPrefix(), colorModel.color);
                PartTextHelper.getInstance().partTextBean.setTextColor(colorModel.color);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
            view_common_text_color.setWhiteStyle(true);
        }
        if (textStyleModel.isShowTextBgColor()) {
            CommonColorView view_common_text_bg_color = (CommonColorView) mRootView.findViewById(R.id.view_common_text_bg_color);
            view_common_text_bg_color.setVisibility(View.VISIBLE);
            view_common_text_bg_color.setTitleText("文字背景：");
            view_common_text_bg_color.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));
            // Same flow as the text colour picker, saved under key_text_bg_color_new and copied
            // into partTextBean as the background colour.
            view_common_text_bg_color.fillView((BaseActivity) getActivity(), textStyleModel.getTextBgColor(), true, object -> {
                ColorModel colorModel = (ColorModel) object;
                saveSharedPreferences("key_text_bg_color_new", textStyleModel.getPrefix(), colorModel.color);
                PartTextHelper.getInstance().partTextBean.setTextBgColor(colorModel.color);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
            view_common_text_bg_color.setWhiteStyle(true);
        }

        // Seeding the fields before any section is built lets every listener start from the stored
        // values. For example, a model line value of 1 makes the first underline tap clear it to 0
        // rather than set it.
        mTextDirection = textStyleModel.getTextDirection();
        mTextStyle = textStyleModel.getTextStyle();
        mTextLine = textStyleModel.getTextLine();
        mBlurMarkStyle = textStyleModel.getBlurMarkStyle();

        if (textStyleModel.isShowTextDirection()) {
            LinearLayout ll_direction = mRootView.findViewById(R.id.ll_direction);
            ll_direction.setVisibility(View.VISIBLE);

            RadioGroup rg_direction = mRootView.findViewById(R.id.rg_direction);
            RadioButton rb_left = mRootView.findViewById(R.id.rb_left);
            RadioButton rb_middle = mRootView.findViewById(R.id.rb_middle);
            RadioButton rb_right = mRootView.findViewById(R.id.rb_right);
            // A direction outside 0 to 2 leaves no button checked. The check is set before the
            // listener is attached, so restoring it neither saves nor posts.
            if (mTextDirection == 0) {
                rb_left.setChecked(true);
            } else if (mTextDirection == 1) {
                rb_middle.setChecked(true);
            } else if (mTextDirection == 2) {
                rb_right.setChecked(true);
            }
            // The direction is stored under the prefix, as the scroll text screens read it, and
            // posted.
            rg_direction.setOnCheckedChangeListener((group, checkedId) -> {
                // An id matching none of the three buttons keeps the previous direction, which is
                // still saved and posted. Unlike most other controls, direction is not copied into
                // partTextBean.
                if (checkedId == rb_left.getId()) {
                    mTextDirection = 0;
                } else if (checkedId == rb_middle.getId()) {
                    mTextDirection = 1;
                } else if (checkedId == rb_right.getId()) {
                    mTextDirection = 2;
                }
                saveSharedPreferences("text_direction", textStyleModel.getPrefix(), mTextDirection);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
        }
        if (textStyleModel.isShowTextStyle()) {
            LinearLayout ll_style = mRootView.findViewById(R.id.ll_style);
            ll_style.setVisibility(View.VISIBLE);

            ImageView iv_cuti = mRootView.findViewById(R.id.iv_cuti);
            ImageView iv_xieti = mRootView.findViewById(R.id.iv_xieti);
            ImageView iv_underline = mRootView.findViewById(R.id.iv_underline);
            ImageView iv_middleline = mRootView.findViewById(R.id.iv_middleline);

            // Restores the line highlight from the stored value; any value other than 1 or 2 shows
            // both icons unhighlighted.
            if (mTextLine == 1) {
                iv_underline.setBackgroundResource(R.drawable.shape_market_text_style);
                iv_middleline.setBackgroundResource(R.color.transparent);
            } else if (mTextLine == 2) {
                iv_middleline.setBackgroundResource(R.drawable.shape_market_text_style);
                iv_underline.setBackgroundResource(R.color.transparent);
            } else {
                iv_middleline.setBackgroundResource(R.color.transparent);
                iv_underline.setBackgroundResource(R.color.transparent);
            }
            // Tapping underline toggles it: if it is already 1 it goes to 0, otherwise it becomes
            // 1. The middle-line highlight is cleared in either case because one int holds both.
            // Example: with mTextLine at 2, a tap sets it to 1 and turns iv_middleline
            // transparent.
            iv_underline.setOnClickListener((v) -> {
                if (mTextLine == 1) {
                    mTextLine = 0;
                    iv_underline.setBackgroundResource(R.color.transparent);
                } else {
                    mTextLine = 1;
                    iv_underline.setBackgroundResource(R.drawable.shape_market_text_style);
                }
                iv_middleline.setBackgroundResource(R.color.transparent);
                saveSharedPreferences("key_text_line", textStyleModel.getPrefix(), mTextLine);

                PartTextHelper.getInstance().partTextBean.setTextLine(mTextLine);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
            // Mirror of the underline handler using value 2; the underline highlight is always
            // cleared.
            iv_middleline.setOnClickListener((v) -> {
                if (mTextLine == 2) {
                    mTextLine = 0;
                    iv_middleline.setBackgroundResource(R.color.transparent);
                } else {
                    mTextLine = 2;
                    iv_middleline.setBackgroundResource(R.drawable.shape_market_text_style);
                }
                iv_underline.setBackgroundResource(R.color.transparent);
                saveSharedPreferences("key_text_line", textStyleModel.getPrefix(), mTextLine);

                PartTextHelper.getInstance().partTextBean.setTextLine(mTextLine);
                EventBus.getDefault().post(new ViewChangeEvent());
            });

            // Same restore rule for iv_cuti (1) and iv_xieti (2); any other value highlights
            // neither.
            if (mTextStyle == 1) {
                iv_cuti.setBackgroundResource(R.drawable.shape_market_text_style);
                iv_xieti.setBackgroundResource(R.color.transparent);
            } else if (mTextStyle == 2) {
                iv_xieti.setBackgroundResource(R.drawable.shape_market_text_style);
                iv_cuti.setBackgroundResource(R.color.transparent);
            } else {
                iv_cuti.setBackgroundResource(R.color.transparent);
                iv_xieti.setBackgroundResource(R.color.transparent);
            }
            // Toggles between 1 and 0 for iv_cuti and clears iv_xieti, since both share
            // mTextStyle. The value is saved under key_text_style and copied into partTextBean.
            iv_cuti.setOnClickListener((v) -> {
                if (mTextStyle == 1) {
                    mTextStyle = 0;
                    iv_cuti.setBackgroundResource(R.color.transparent);
                } else {
                    mTextStyle = 1;
                    iv_cuti.setBackgroundResource(R.drawable.shape_market_text_style);
                }
                iv_xieti.setBackgroundResource(R.color.transparent);
                saveSharedPreferences("key_text_style", textStyleModel.getPrefix(), mTextStyle);

                PartTextHelper.getInstance().partTextBean.setTextStyle(mTextStyle);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
            // Mirror of the iv_cuti handler using value 2.
            iv_xieti.setOnClickListener((v) -> {
                if (mTextStyle == 2) {
                    mTextStyle = 0;
                    iv_xieti.setBackgroundResource(R.color.transparent);
                } else {
                    mTextStyle = 2;
                    iv_xieti.setBackgroundResource(R.drawable.shape_market_text_style);
                }
                iv_cuti.setBackgroundResource(R.color.transparent);
                saveSharedPreferences("key_text_style", textStyleModel.getPrefix(), mTextStyle);

                PartTextHelper.getInstance().partTextBean.setTextStyle(mTextStyle);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
        }
        if (textStyleModel.isShowTitle()) {
            // The initial state is read straight from sharedPreferences under the prefix plus
            // "_title_show", defaulting to true when absent. The listener saves through
            // saveSharedPreferences with "title_show" and the prefix.
            boolean titleShow = sharedPreferences.getBoolean(textStyleModel.getPrefix() + "_title_show", true);
            LinearLayout ll_title_layout = mRootView.findViewById(R.id.ll_title_layout);
            ll_title_layout.setVisibility(View.VISIBLE);
            CheckBox cb_title_show = mRootView.findViewById(R.id.cb_title_show);
            // Checked before the listener is attached, so restoring the state does not save or
            // post.
            cb_title_show.setChecked(titleShow);
            cb_title_show.setOnCheckedChangeListener((buttonView, isChecked) -> {
                saveSharedPreferences("title_show", textStyleModel.getPrefix(), isChecked);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
        }
        if (textStyleModel.isShowSubtitle()) {
            // Read the same way as the title, using "_subtitle_show" and a default of true.
            boolean subTitleShow = sharedPreferences.getBoolean(textStyleModel.getPrefix() + "_subtitle_show", true);
            LinearLayout ll_subtitle_layout = mRootView.findViewById(R.id.ll_subtitle_layout);
            ll_subtitle_layout.setVisibility(View.VISIBLE);
            CheckBox cb_subtitle_show = mRootView.findViewById(R.id.cb_subtitle_show);
            cb_subtitle_show.setChecked(subTitleShow);
            cb_subtitle_show.setOnCheckedChangeListener((buttonView, isChecked) -> {
                saveSharedPreferences("subtitle_show", textStyleModel.getPrefix(), isChecked);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
        }
        if (textStyleModel.isShowKeywordFix()) {
            LinearLayout ll_keyword_fix = mRootView.findViewById(R.id.ll_keyword_fix);
            ll_keyword_fix.setVisibility(View.VISIBLE);
            CheckBox cb_keyword_fix = mRootView.findViewById(R.id.cb_keyword_fix);
            // Unlike the title and subtitle boxes, the initial state comes from the model rather
            // than from sharedPreferences.
            cb_keyword_fix.setChecked(textStyleModel.isKeywordFix());
            cb_keyword_fix.setOnCheckedChangeListener((buttonView, isChecked) -> {
                saveSharedPreferences("keyword_fix", textStyleModel.getPrefix(), isChecked);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
        }
        if (textStyleModel.isShowKeyBottomSpace()) {
            LinearLayout ll_bottom_space = mRootView.findViewById(R.id.ll_bottom_space);
            ll_bottom_space.setVisibility(View.VISIBLE);

            TextView tv_bottom_space = mRootView.findViewById(R.id.tv_bottom_space);
            SeekBar sb_bottom_space = mRootView.findViewById(R.id.sb_bottom_space);
            // The label and bar start from the model's bottom space, and both are set before the
            // listener is attached.
            tv_bottom_space.setText(String.valueOf(textStyleModel.getBottomSpace()));
            sb_bottom_space.setProgress(textStyleModel.getBottomSpace());
            sb_bottom_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is ignored, so every progress step, whether dragged or set from
                    // code later, updates the label, saves under keyword_bottom_space and posts.
                    tv_bottom_space.setText(String.valueOf(progress));
                    saveSharedPreferences("keyword_bottom_space", textStyleModel.getPrefix(), progress);
                    EventBus.getDefault().post(new ViewChangeEvent());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        if (textStyleModel.isShowBlurMark()) {
            LinearLayout ll_blur_mark = mRootView.findViewById(R.id.ll_blur_mark);
            ll_blur_mark.setVisibility(View.VISIBLE);

            TextView tv_blur_mark = mRootView.findViewById(R.id.tv_blur_mark);
            SeekBar sb_blur_mark = mRootView.findViewById(R.id.sb_blur_mark);
            RadioGroup rg_blur_mark = mRootView.findViewById(R.id.rg_blur_mark);
            // The label and bar both start from the model's blur size here.
            tv_blur_mark.setText(String.valueOf(textStyleModel.getBlurMarkSize()));
            sb_blur_mark.setProgress(textStyleModel.getBlurMarkSize());

            RadioButton rb_blur_mark1 = mRootView.findViewById(R.id.rb_blur_mark1);
            RadioButton rb_blur_mark2 = mRootView.findViewById(R.id.rb_blur_mark2);
            RadioButton rb_blur_mark3 = mRootView.findViewById(R.id.rb_blur_mark3);
            RadioButton rb_blur_mark4 = mRootView.findViewById(R.id.rb_blur_mark4);
            // Values 1 to 4 select the matching button and any other value leaves none checked.
            // This runs before the listener is attached, so nothing is posted.
            if (mBlurMarkStyle == 1) {
                rb_blur_mark1.setChecked(true);
            } else if (mBlurMarkStyle == 2) {
                rb_blur_mark2.setChecked(true);
            } else if (mBlurMarkStyle == 3) {
                rb_blur_mark3.setChecked(true);
            } else if (mBlurMarkStyle == 4) {
                rb_blur_mark4.setChecked(true);
            }
            // This updates the shared partTextBean at once and posts. No preference is written
            // here.
            rg_blur_mark.setOnCheckedChangeListener((group, checkedId) -> {
                // An unmatched id keeps the previous style, which is still written into
                // partTextBean and posted.
                if (checkedId == rb_blur_mark1.getId()) {
                    mBlurMarkStyle = 1;
                } else if (checkedId == rb_blur_mark2.getId()) {
                    mBlurMarkStyle = 2;
                } else if (checkedId == rb_blur_mark3.getId()) {
                    mBlurMarkStyle = 3;
                } else if (checkedId == rb_blur_mark4.getId()) {
                    mBlurMarkStyle = 4;
                }
                PartTextHelper.getInstance().partTextBean.setTextBlurMarkStyle(mBlurMarkStyle);
                EventBus.getDefault().post(new ViewChangeEvent());
            });

            // The label now shows partTextBean's current blur size, replacing the model value set
            // above; the bar's progress still comes from the model.
            tv_blur_mark.setText(String.valueOf(PartTextHelper.getInstance().partTextBean.getTextBlurMarkSize()));
            sb_blur_mark.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tv_blur_mark.setText(String.valueOf(progress));
                    // Each step goes only to partTextBean, as with the blur style radio group.
                    PartTextHelper.getInstance().partTextBean.setTextBlurMarkSize(progress);
                    EventBus.getDefault().post(new ViewChangeEvent());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        if (textStyleModel.isShowTextSizeBar()) {
            LinearLayout ll_text_size = mRootView.findViewById(R.id.ll_text_size);
            ll_text_size.setVisibility(View.VISIBLE);
            TextView tv_text_size = mRootView.findViewById(R.id.tv_text_size);
            SeekBar sb_text_size = mRootView.findViewById(R.id.sb_text_size);
            // Starts from the model's text size. Changes are saved under keyword_text_size and
            // posted, but not copied into partTextBean.
            tv_text_size.setText(String.valueOf(textStyleModel.getTextSize()));
            sb_text_size.setProgress(textStyleModel.getTextSize());
            sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tv_text_size.setText(String.valueOf(progress));
                    saveSharedPreferences("keyword_text_size", textStyleModel.getPrefix(), progress);
                    EventBus.getDefault().post(new ViewChangeEvent());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        // One flag shows both the stroke colour picker and the ll_text_stroke size row.
        if (textStyleModel.isShowTextStroke()) {
            CommonColorView view_common_text_stroke_color = (CommonColorView) mRootView.findViewById(R.id.view_common_text_stroke_color);
            view_common_text_stroke_color.setTitleText("描边颜色：");
            view_common_text_stroke_color.setVisibility(View.VISIBLE);
            view_common_text_stroke_color.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));
            // A picked stroke colour is saved under stroke_color and posted; partTextBean is not
            // updated.
            view_common_text_stroke_color.fillView((BaseActivity) getActivity(), textStyleModel.getTextStrokeColor(), true, object -> {
                ColorModel colorModel = (ColorModel) object;
                saveSharedPreferences("stroke_color", textStyleModel.getPrefix(), colorModel.color);
                EventBus.getDefault().post(new ViewChangeEvent());
            });
            view_common_text_stroke_color.setWhiteStyle(true);

            LinearLayout ll_text_stroke = mRootView.findViewById(R.id.ll_text_stroke);
            ll_text_stroke.setVisibility(View.VISIBLE);
            TextView tv_text_stroke_size = mRootView.findViewById(R.id.tv_text_stroke_size);
            SeekBar sb_text_stroke = mRootView.findViewById(R.id.sb_text_stroke);
            // The size starts from the model, and each progress step saves under stroke_size and
            // posts.
            tv_text_stroke_size.setText(String.valueOf(textStyleModel.getTextStrokeSize()));
            sb_text_stroke.setProgress(textStyleModel.getTextStrokeSize());
            sb_text_stroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tv_text_stroke_size.setText(String.valueOf(progress));
                    saveSharedPreferences("stroke_size", textStyleModel.getPrefix(), progress);
                    EventBus.getDefault().post(new ViewChangeEvent());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Puts the model under "textStyleModel", the key initView reads, so create the fragment
     * through this method.
     */
    public static CommonSettingTextStyleFragment newInstance(TextStyleModel textStyleModel) {
        Bundle args = new Bundle();
        CommonSettingTextStyleFragment fragment = new CommonSettingTextStyleFragment();
        args.putSerializable("textStyleModel", textStyleModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_common_setting_text_style;
    }
}
