/*
 * A five-choice aspect-ratio picker: it inflates view_ratio into itself, maps each tile's click to
 * setRatio with codes 1 to 5, highlights the chosen tile and keeps the matching width-x-height
 * string that getCurrentRatioStr returns.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanmelia.autozhtoword.R;

public class RatioView extends FrameLayout {

    /**
     * 当前比例
     */
    private String currentRatioStr = "576x1024";

    public RatioView(Context context) {
        this(context, null);
    }

    public RatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    LinearLayout ll_ratio_9_16, ll_ratio_16_9, ll_ratio_1_1, ll_ratio_4_3, ll_ratio_3_4;

    private void initView() {
        // Passing this as the parent attaches the layout's views under this FrameLayout, so the
        // lookups below find them there.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_ratio, this);
        ll_ratio_9_16 = root.findViewById(R.id.ll_ratio_9_16);
        ll_ratio_16_9 = root.findViewById(R.id.ll_ratio_16_9);
        ll_ratio_1_1 = root.findViewById(R.id.ll_ratio_1_1);
        ll_ratio_4_3 = root.findViewById(R.id.ll_ratio_4_3);
        ll_ratio_3_4 = root.findViewById(R.id.ll_ratio_3_4);

        ll_ratio_9_16.setOnClickListener(v -> setRatio(1));
        ll_ratio_16_9.setOnClickListener(v -> setRatio(2));
        ll_ratio_1_1.setOnClickListener(v -> setRatio(3));
        ll_ratio_4_3.setOnClickListener(v -> setRatio(4));
        ll_ratio_3_4.setOnClickListener(v -> setRatio(5));
    }

    /**
     * Resets every tile to the normal background before marking one, so at most one tile is
     * selected. Each code also sets its size string; for example, 4 gives 1024x768. A code outside
     * 1 to 5 leaves all tiles unselected but keeps the previous size string.
     */
    public void setRatio(int ratio) {
        ll_ratio_9_16.setBackgroundResource(R.drawable.shape_bg_normal);
        ll_ratio_16_9.setBackgroundResource(R.drawable.shape_bg_normal);
        ll_ratio_1_1.setBackgroundResource(R.drawable.shape_bg_normal);
        ll_ratio_4_3.setBackgroundResource(R.drawable.shape_bg_normal);
        ll_ratio_3_4.setBackgroundResource(R.drawable.shape_bg_normal);

        if (ratio == 1) {
            ll_ratio_9_16.setBackgroundResource(R.drawable.shape_bg_select);
            currentRatioStr = "576x1024";
        } else if (ratio == 2) {
            ll_ratio_16_9.setBackgroundResource(R.drawable.shape_bg_select);
            currentRatioStr = "1024x576";
        } else if (ratio == 3) {
            ll_ratio_1_1.setBackgroundResource(R.drawable.shape_bg_select);
            currentRatioStr = "1024x1024";
        } else if (ratio == 4) {
            ll_ratio_4_3.setBackgroundResource(R.drawable.shape_bg_select);
            currentRatioStr = "1024x768";
        } else if (ratio == 5) {
            ll_ratio_3_4.setBackgroundResource(R.drawable.shape_bg_select);
            currentRatioStr = "768x1024";
        }
    }

    public String getCurrentRatioStr() {
        return currentRatioStr;
    }


}
