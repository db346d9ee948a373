/*
 * Draws a row of color swatches from ColorModel entries and keeps exactly one marked as selected
 * after a tap. A tap reports the model through the callback, then rewrites isSelect on every entry
 * and rebinds all rows. Each bind reads isSelect to show or hide the ring view. The selection
 * lives in the shared model objects, so it survives rebinds and is visible to whoever owns the
 * list.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.view.RoundImageView;

import java.util.ArrayList;

public class MarketColorAdapter extends RecyclerView.Adapter<MarketColorAdapter.MyColorViewHolder> {

    private final ArrayList<ColorModel> lists;

    private final ICallBack callBack;

    public MarketColorAdapter(ArrayList<ColorModel> lists, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_color_adapter, parent, false);
        return new MyColorViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull MyColorViewHolder holder, final int position) {
        // The color field holds a color resource id, and the transparent color gets a "no color"
        // drawable instead of a fill. Any exception in these two calls is swallowed, so binding
        // still goes on to set the selection ring.
        try {
            holder.iv_color.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), lists.get(position).color));
            holder.iv_color.setBackgroundResource(lists.get(position).color == R.color.transparent ? R.drawable.icon_no_color : null);
        } catch (Exception e) {
        }
        holder.itemView.setOnClickListener(v -> {
            // Without a callback, taps do nothing, including not changing the selection.
            if (callBack != null) {
                callBack.callBack(lists.get(position));
                // Sets isSelect to true only at the tapped index and false everywhere else.
                // Tapping index 2 of five entries leaves flags F,F,T,F,F.
                for (int i = 0; i < lists.size(); i++) {
                    lists.get(i).isSelect = i == position;
                }
                notifyDataSetChanged();
            }
        });
        // INVISIBLE rather than GONE keeps the ring's space, so a row's layout does not shift when
        // it is selected.
        holder.iv_color_bg.setVisibility(lists.get(position).isSelect ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class MyColorViewHolder extends RecyclerView.ViewHolder {

        RoundImageView iv_color, iv_color_bg;

        public MyColorViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_color = itemView.findViewById(R.id.iv_color);
            iv_color_bg = itemView.findViewById(R.id.iv_color_bg);
        }
    }

}
