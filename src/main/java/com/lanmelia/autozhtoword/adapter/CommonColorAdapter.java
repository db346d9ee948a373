/*
 * Shows a row of colour swatches built from ColorModel colour resource ids and reports the picked
 * colour through an ICallBack. A tap sends a new ColorModel holding the resolved ARGB value, not
 * the resource id, marks only the tapped item as selected, and rebinds so the selection ring
 * moves. setWhiteStyle switches the ring drawable between the white and black variants for all
 * rows.
 */
package com.lanmelia.autozhtoword.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.view.RoundImageView;

import java.util.ArrayList;

public class CommonColorAdapter extends RecyclerView.Adapter<CommonColorAdapter.CommonColorViewHolder> {
    /**
     * Each item's color is a colour resource id; taps change isSelect in place.
     */
    private final ArrayList<ColorModel> lists;
    private final ICallBack callBack;
    /**
     * False until setWhiteStyle is called, so the black ring drawable is the default.
     */
    private boolean isWhiteStyle;

    public CommonColorAdapter(ArrayList<ColorModel> lists, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
    }

    @Override
    public CommonColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_color_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonColorViewHolder holder, int position) {
        try {
            holder.iv_color.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), lists.get(position).color));
            // For the transparent entry, this drawable replaces the flat colour set just above.
            // Any exception from either call is swallowed.
            holder.iv_color.setBackgroundResource(lists.get(position).color == R.color.transparent ? R.drawable.icon_no_color:null);
        } catch (Exception e) {
        }
        // Without a callback a tap does nothing, and the selection does not move either. The
        // position is the one captured at bind time, and notifyDataSetChanged rebinds every row,
        // which rebuilds each listener.
        holder.itemView.setOnClickListener(v -> {
            if (callBack != null) {
                ColorModel colorModel = new ColorModel();
                colorModel.color = ContextCompat.getColor(holder.itemView.getContext(), lists.get(position).color);
                callBack.callBack(colorModel);
                for (int i = 0; i < lists.size(); i++) {
                    lists.get(i).isSelect = i == position;
                }
                notifyDataSetChanged();
            }
        });
        // The ring shows only on the selected item, and its drawable follows isWhiteStyle.
        holder.iv_color_bg.setVisibility(lists.get(position).isSelect ? View.VISIBLE : View.GONE);
        holder.iv_color_bg.setBackgroundResource(isWhiteStyle ? R.drawable.shape_color_select_white_bg : R.drawable.shape_color_select_black_bg);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public void setWhiteStyle(boolean isWhiteStyle) {
        this.isWhiteStyle = isWhiteStyle;
        notifyDataSetChanged();
    }

    public static class CommonColorViewHolder extends RecyclerView.ViewHolder {
        RoundImageView iv_color;
        RoundImageView iv_color_bg;

        public CommonColorViewHolder(View itemView) {
            super(itemView);
            iv_color = itemView.findViewById(R.id.iv_color);
            iv_color_bg = itemView.findViewById(R.id.iv_color_bg);
        }
    }
}
