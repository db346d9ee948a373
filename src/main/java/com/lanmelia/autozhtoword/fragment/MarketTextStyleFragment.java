/*
 * Edits the text style of one sticker, whose StickerModel is passed in the arguments by
 * newInstance and read back in initView. initView builds three horizontal color lists (text,
 * background, stroke), four toggle icons (style and line), an alignment radio group and three seek
 * bars (stroke width, alpha, corner radius), and first sets each one from the sticker's current
 * values. Every user change follows the same two steps: it writes the new value into
 * StickerCacheHelper under the sticker's position, then posts a TextStyleChangeEvent on the
 * default EventBus. That event carries a numeric type and the single changed value. The three int
 * fields start as copies of the sticker's values and then hold the toggle state that the click
 * listeners read and flip.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MarketColorAdapter;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.TextStyleChangeEvent;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.xiaopo.flying.sticker.StickerCacheHelper;
import com.xiaopo.flying.sticker.StickerModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MarketTextStyleFragment extends BaseLazyFragment {

    /**
     * 排列方向
     * 0:左对齐 1:中间对齐 2:右对齐
     */
    private int mTextDirection;


    /**
     * 线
     * 0:无 1:下划线 2:中划线
     */
    private int mTextLine;


    /**
     * 风格
     * 0:无 1:粗体 2:斜体
     */
    private int mTextStyle;


    /**
     * Stores the model under the "stickerModel" key, which initView reads back, so both places
     * must use the same key.
     */
    public static MarketTextStyleFragment newInstance(StickerModel stickerModel) {
        Bundle bundle = new Bundle();
        MarketTextStyleFragment fragment = new MarketTextStyleFragment();
        bundle.putSerializable("stickerModel", stickerModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_market_text_style;
    }

    @Override
    protected void initView() {
        // Requires the arguments set by newInstance; a fragment created any other way has null
        // arguments and fails here.
        StickerModel stickerModel = (StickerModel) getArguments().getSerializable("stickerModel");

        RecyclerView rvTextColor = (RecyclerView) mRootView.findViewById(R.id.rv_text_color);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTextColor.setLayoutManager(linearLayoutManager);
        ArrayList<ColorModel> textColorModels = new ArrayList<>();
        textColorModels.addAll(ResourceHelper.getColors());
        // Marks an entry selected when its resolved color int equals the sticker's text color. If
        // two resources resolve to the same int, both are marked.
        for (int i = 0; i < textColorModels.size(); i++) {
            textColorModels.get(i).isSelect = stickerModel.getTextColor() == ContextCompat.getColor(getContext(), textColorModels.get(i).color);
        }
        // The adapter hands back the clicked item, which is cast to ColorModel and its resource
        // resolved to a color int. That int is cached for this sticker position, then posted with
        // type 1.
        MarketColorAdapter textColorAdapter = new MarketColorAdapter(textColorModels, o -> {
            TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
            textStyleChangeEvent.setType(1);
            textStyleChangeEvent.setColor(ContextCompat.getColor(getActivity(), ((ColorModel) o).color));
            StickerCacheHelper.getInstance().updateColorCache(stickerModel.getPosition(), textStyleChangeEvent.getColor());
            EventBus.getDefault().post(textStyleChangeEvent);
        });
        rvTextColor.setAdapter(textColorAdapter);

        RecyclerView rvTextBgColor = (RecyclerView) mRootView.findViewById(R.id.rv_text_bg_color);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTextBgColor.setLayoutManager(linearLayoutManager);
        ArrayList<ColorModel> colorModels = new ArrayList<>();
        colorModels.addAll(ResourceHelper.getColors());
        {
            ColorModel colorModel = new ColorModel();
            colorModel.color = R.color.transparent;
            colorModels.add(0, colorModel);
        }
        // A stored 0 is replaced by the resolved transparent color, so the comparison below can
        // match the entry inserted at index 0. This also changes the sticker model taken from the
        // arguments.
        if (stickerModel.getTextBgColor() == 0) {
            stickerModel.setTextBgColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
        for (int i = 0; i < colorModels.size(); i++) {
            colorModels.get(i).isSelect = stickerModel.getTextBgColor() == ContextCompat.getColor(getContext(), colorModels.get(i).color);
        }
        // Same flow as the text color list, but the color is cached as the background color and
        // posted with type 2.
        MarketColorAdapter bgColorAdapter = new MarketColorAdapter(colorModels, o -> {
            TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
            textStyleChangeEvent.setType(2);
            textStyleChangeEvent.setColor(ContextCompat.getColor(getActivity(), ((ColorModel) o).color));
            StickerCacheHelper.getInstance().updateTextBgColorCache(stickerModel.getPosition(), textStyleChangeEvent.getColor());
            EventBus.getDefault().post(textStyleChangeEvent);
        });
        rvTextBgColor.setAdapter(bgColorAdapter);


        RecyclerView rvTextStrokeColor = (RecyclerView) mRootView.findViewById(R.id.rv_text_stroke_color);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTextStrokeColor.setLayoutManager(linearLayoutManager);
        ArrayList<ColorModel> strokeTextColorModels = new ArrayList<>();
        strokeTextColorModels.addAll(ResourceHelper.getColors());
        {
            // own instance, so the selection state is not shared with the background list
            ColorModel colorModel = new ColorModel();
            colorModel.color = R.color.transparent;
            strokeTextColorModels.add(0, colorModel);
        }
        // Same treatment of a stored 0 as for the background, so the inserted transparent entry
        // can be matched as the current stroke color.
        if (stickerModel.getTextStrokeColor() == 0) {
            stickerModel.setTextStrokeColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
        for (int i = 0; i < strokeTextColorModels.size(); i++) {
            strokeTextColorModels.get(i).isSelect = stickerModel.getTextStrokeColor() == ContextCompat.getColor(getContext(), strokeTextColorModels.get(i).color);
        }
        // Stroke color picks are cached through updateTextStrokeColorCache and posted with type 7.
        MarketColorAdapter strokeColorAdapter = new MarketColorAdapter(strokeTextColorModels, o -> {
            TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
            textStyleChangeEvent.setType(7);
            textStyleChangeEvent.setColor(ContextCompat.getColor(getActivity(), ((ColorModel) o).color));
            StickerCacheHelper.getInstance().updateTextStrokeColorCache(stickerModel.getPosition(), textStyleChangeEvent.getColor());
            EventBus.getDefault().post(textStyleChangeEvent);
        });
        rvTextStrokeColor.setAdapter(strokeColorAdapter);


        ImageView ivCuTi = (ImageView) mRootView.findViewById(R.id.iv_cuti);
        ImageView ivXieTi = (ImageView) mRootView.findViewById(R.id.iv_xieti);
        ImageView ivUnderline = (ImageView) mRootView.findViewById(R.id.iv_underline);
        ImageView ivMiddleline = (ImageView) mRootView.findViewById(R.id.iv_middleline);
        RadioGroup rgDirection = (RadioGroup) mRootView.findViewById(R.id.rg_direction);
        RadioButton rbLeft = (RadioButton) mRootView.findViewById(R.id.rb_left);
        RadioButton rbMiddle = (RadioButton) mRootView.findViewById(R.id.rb_middle);
        RadioButton rbRight = (RadioButton) mRootView.findViewById(R.id.rb_right);

        // These copies are the only toggle state the listeners below consult. They are not written
        // back to stickerModel; changes go only to the cache and the event.
        mTextDirection = stickerModel.getTextDirection();
        mTextStyle = stickerModel.getTextStyle();
        mTextLine = stickerModel.getTextLine();

        // A direction outside 0–2 leaves no radio button checked.
        if (mTextDirection == 0) {
            rbLeft.setChecked(true);
        }
        else if (mTextDirection == 1) {
            rbMiddle.setChecked(true);
        }
        else if (mTextDirection == 2) {
            rbRight.setChecked(true);
        }

        // The listener is attached after the initial check, so restoring the saved alignment posts
        // no event. Only real changes reach the cache and the bus, with type 4.
        rgDirection.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rbLeft.getId()) {
                mTextDirection = 0;
            }
            else if (checkedId == rbMiddle.getId()) {
                mTextDirection = 1;
            }
            else if (checkedId == rbRight.getId()) {
                mTextDirection = 2;
            }
            TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
            textStyleChangeEvent.setType(4);
            textStyleChangeEvent.setDirection(mTextDirection);
            StickerCacheHelper.getInstance().updateDirectionCache(stickerModel.getPosition(), mTextDirection);
            EventBus.getDefault().post(textStyleChangeEvent);
        });

        // Style and line each keep one value, so at most one of each pair of icons carries the
        // highlight background; any other value clears both.
        if (mTextStyle == 1) {
            ivCuTi.setBackgroundResource(R.drawable.shape_market_text_style);
            ivXieTi.setBackgroundResource(R.color.transparent);
        }
        else if (mTextStyle == 2) {
            ivXieTi.setBackgroundResource(R.drawable.shape_market_text_style);
            ivCuTi.setBackgroundResource(R.color.transparent);
        }
        else {
            ivCuTi.setBackgroundResource(R.color.transparent);
            ivXieTi.setBackgroundResource(R.color.transparent);
        }

        if (mTextLine == 1) {
            ivUnderline.setBackgroundResource(R.drawable.shape_market_text_style);
            ivMiddleline.setBackgroundResource(R.color.transparent);
        }
        else if (mTextLine == 2) {
            ivMiddleline.setBackgroundResource(R.drawable.shape_market_text_style);
            ivUnderline.setBackgroundResource(R.color.transparent);
        }
        else {
            ivMiddleline.setBackgroundResource(R.color.transparent);
            ivUnderline.setBackgroundResource(R.color.transparent);
        }

        ivUnderline.setOnClickListener(v -> {
            if (mTextLine == 1) {
                mTextLine = 0;
                ivUnderline.setBackgroundResource(R.color.transparent);
            }
            else {
                mTextLine = 1;
                ivUnderline.setBackgroundResource(R.drawable.shape_market_text_style);
            }
            ivMiddleline.setBackgroundResource(R.color.transparent);
            TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
            textStyleChangeEvent.setType(5);
            textStyleChangeEvent.setLine(mTextLine);

            StickerCacheHelper.getInstance().updateLineCache(stickerModel.getPosition(), mTextLine);

            EventBus.getDefault().post(textStyleChangeEvent);
        });

        // Mirror of the underline toggle, using value 2 and clearing the underline highlight.
        ivMiddleline.setOnClickListener(v -> {
            if (mTextLine == 2) {
                mTextLine = 0;
                ivMiddleline.setBackgroundResource(R.color.transparent);
            }
            else {
                mTextLine = 2;
                ivMiddleline.setBackgroundResource(R.drawable.shape_market_text_style);
            }
            ivUnderline.setBackgroundResource(R.color.transparent);
            TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
            textStyleChangeEvent.setType(5);
            textStyleChangeEvent.setLine(mTextLine);
            StickerCacheHelper.getInstance().updateLineCache(stickerModel.getPosition(), mTextLine);

            EventBus.getDefault().post(textStyleChangeEvent);
        });

        // The bold/italic pair works like the line pair: tapping the active one returns to 0, and
        // the other icon is always cleared. The result is posted with type 6.
        ivCuTi.setOnClickListener(v -> {
            if (mTextStyle == 1) {
                mTextStyle = 0;
                ivCuTi.setBackgroundResource(R.color.transparent);
            }
            else {
                mTextStyle = 1;
                ivCuTi.setBackgroundResource(R.drawable.shape_market_text_style);
            }
            ivXieTi.setBackgroundResource(R.color.transparent);
            TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
            textStyleChangeEvent.setType(6);
            textStyleChangeEvent.setStyle(mTextStyle);

            StickerCacheHelper.getInstance().updateStyleCache(stickerModel.getPosition(), mTextStyle);
            EventBus.getDefault().post(textStyleChangeEvent);
        });

        ivXieTi.setOnClickListener(v -> {
            if (mTextStyle == 2) {
                mTextStyle = 0;
                ivXieTi.setBackgroundResource(R.color.transparent);
            }
            else {
                mTextStyle = 2;
                ivXieTi.setBackgroundResource(R.drawable.shape_market_text_style);
            }
            ivCuTi.setBackgroundResource(R.color.transparent);
            TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
            textStyleChangeEvent.setType(6);
            textStyleChangeEvent.setStyle(mTextStyle);

            StickerCacheHelper.getInstance().updateStyleCache(stickerModel.getPosition(), mTextStyle);
            EventBus.getDefault().post(textStyleChangeEvent);
        });

        TextView tvTextStrokeSize = (TextView) mRootView.findViewById(R.id.tv_text_stroke_size);
        SeekBar sbTextStroke = (SeekBar) mRootView.findViewById(R.id.sb_text_stroke);
        // Label and progress are set before the listener is attached, so showing the saved width
        // does not post an event.
        tvTextStrokeSize.setText(String.valueOf(stickerModel.getTextStrokeWidth()));
        sbTextStroke.setProgress(stickerModel.getTextStrokeWidth());
        sbTextStroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the alpha and radius bars, there is no fromUser check here. Any progress
                // change after this point, programmatic included, is cached and posted with type
                // 8.
                tvTextStrokeSize.setText(String.valueOf(progress));
                TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
                textStyleChangeEvent.setType(8);
                textStyleChangeEvent.setStrokeWidth(progress);
                StickerCacheHelper.getInstance().updateTextStrokeWidthCache(stickerModel.getPosition(), progress);
                EventBus.getDefault().post(textStyleChangeEvent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TextView tvTextAlpha = (TextView) mRootView.findViewById(R.id.tv_text_alpha);
        SeekBar sbTextAlpha = (SeekBar) mRootView.findViewById(R.id.sb_text_alpha);
        // Alpha is stored as 0–255 but shown as a percent, truncated by the int cast. Example:
        // alpha 128 → 128·100/255 = 50.19 → 50%.
        int alphaPercent = (int) (stickerModel.getAlpha() * 100f / 255);
        tvTextAlpha.setText(alphaPercent + "%");
        sbTextAlpha.setProgress(alphaPercent);
        sbTextAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, so the setProgress above posts nothing.
                if (fromUser) {
                    // Converts back to 0–255, truncating. Example: 50% → 50·255/100 = 127.5 → 127,
                    // so a stored 128 becomes 127 after the user moves the bar to 50.
                    int alphaTest = (int) (progress * 255f / 100);
                    tvTextAlpha.setText(progress + "%");
                    TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
                    textStyleChangeEvent.setType(9);
                    textStyleChangeEvent.setAlpha(alphaTest);
                    StickerCacheHelper.getInstance().updateAlphaCache(stickerModel.getPosition(), alphaTest);
                    EventBus.getDefault().post(textStyleChangeEvent);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        TextView tvRadius = (TextView) mRootView.findViewById(R.id.tv_corner_radius);
        SeekBar sbRadius = (SeekBar) mRootView.findViewById(R.id.sb_corner_radius);
        // The corner radius is used directly as seek bar progress and label text, with no scaling.
        // Changes are posted with type 10.
        int cornerRadius = stickerModel.getCornerRadius();
        tvRadius.setText(String.valueOf(cornerRadius));
        sbRadius.setProgress(cornerRadius);
        sbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvRadius.setText(String.valueOf(progress));
                    TextStyleChangeEvent textStyleChangeEvent = new TextStyleChangeEvent();
                    textStyleChangeEvent.setType(10);
                    textStyleChangeEvent.setCornerRadius(progress);
                    StickerCacheHelper.getInstance().updateCornerRadiusCache(stickerModel.getPosition(), progress);
                    EventBus.getDefault().post(textStyleChangeEvent);
                }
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
