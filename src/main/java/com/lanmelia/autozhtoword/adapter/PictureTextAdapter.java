/*
 * Renders lines of picture text, styling the first line and the rest from separate static settings
 * on PictureTextActivity and then applying partial-text styling per string via PartTextHelper.
 * Font, boldness, line style and direction come from those statics once when a holder is created,
 * while size, colour and spacing are reapplied on every bind. The optional ICallBack receives the
 * tapped position.
 */
package com.lanmelia.autozhtoword.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.PictureTextActivity;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.PartTextHelper;

import java.util.ArrayList;

public class PictureTextAdapter extends RecyclerView.Adapter<PictureTextAdapter.PictureTextViewHolder> {
    private final ArrayList<String> lists;
    private final ICallBack callBack;

    public PictureTextAdapter(ArrayList<String> lists, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
    }

    @Override
    public PictureTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_text_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(PictureTextViewHolder holder, int position) {
        // Index 0 uses the first-line settings; every other index uses the general ones.
        if (position == 0) {
            holder.tv_content.setTextSize(PictureTextActivity.mFirstTextSize);
            try {
                holder.tv_content.setTextColor(PictureTextActivity.mFirstTextColor);
            } catch (Exception ignored) {
            }
            // Stored spacing is divided by 10 to get em units, e.g. a value of 5 becomes 0.5em.
            holder.tv_content.setLetterSpacing(PictureTextActivity.mFirstLetterSpace / 10f);
            // Line spacing is an extra pixel gap from the dp value with a multiplier of 1, so only
            // the added gap changes.
            holder.tv_content.setLineSpacing(DeviceUtil.dip2px(holder.itemView.getContext(), PictureTextActivity.mFirstLineSpace), 1);
        } else {
            holder.tv_content.setTextSize(PictureTextActivity.mTextSize);
            try {
                holder.tv_content.setTextColor(PictureTextActivity.mTextColor);
            } catch (Exception ignored) {
            }
            holder.tv_content.setLetterSpacing(PictureTextActivity.mLetterSpace / 10f);
            holder.tv_content.setLineSpacing(DeviceUtil.dip2px(holder.itemView.getContext(), PictureTextActivity.mLineSpace), 1);
        }
        // Applied after the base styling so the per-string partial styles sit on top of it.
        PartTextHelper.getInstance().setPartTextView(holder.tv_content, lists.get(position));
        if (callBack != null) {
            // With a null callback no listener is attached, and rows stay unclickable.
            holder.itemView.setOnClickListener(v -> callBack.callBack(position));
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class PictureTextViewHolder extends RecyclerView.ViewHolder {
        TextView tv_content;

        public PictureTextViewHolder(View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            // These four styles are read only here, so changing the statics later affects just
            // holders created afterwards, not rows already on screen.
            DeviceUtil.setTextFont(itemView.getContext(), tv_content, PictureTextActivity.mTextFont);
            DeviceUtil.setTextBold(tv_content, PictureTextActivity.mTextStyle);
            DeviceUtil.setTextLine(tv_content, PictureTextActivity.mTextLine);
            DeviceUtil.setTextDirection(tv_content, PictureTextActivity.mTextDirection);
        }
    }

}
