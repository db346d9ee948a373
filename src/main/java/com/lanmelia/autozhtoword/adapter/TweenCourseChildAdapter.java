/*
 * Shows a grid of tutorial video cards, each with a cover, a name and a play count, and decides on
 * tap whether the user may watch the video. onCreateViewHolder inflates a card, and its holder
 * sizes the cover once for the life of the view. onBindViewHolder fills the card from the list
 * entry and attaches a click handler. The handler reads two global membership flags at tap time
 * and opens either the membership screen or the video player.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.PreviewVideoActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.model.TweenCourseModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.List;

public class TweenCourseChildAdapter extends RecyclerView.Adapter<TweenCourseChildAdapter.TweenCourseChildViewHolder> {

    /**
     * Kept by reference, not copied, so getItemCount and each bind read the caller's list as it
     * is; changes made by the caller show only after a notify call.
     */
    private final List<TweenCourseModel> lists;

    public TweenCourseChildAdapter(List<TweenCourseModel> lists1) {
        this.lists = lists1;
    }

    @Override
    public TweenCourseChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TweenCourseChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tween_course_child, parent, false));
    }

    @Override
    public void onBindViewHolder(TweenCourseChildViewHolder holder, int position) {
        holder.tv_name.setText(lists.get(position).getName());
        // %s formats whatever getPlay_size returns, so a null count prints as "null" followed by
        // the suffix.
        holder.tv_look.setText(String.format("%s播放",lists.get(position).getPlay_size()));
        Glide.with(holder.itemView.getContext()).load(lists.get(position).getImg()).into(holder.iv_cover);
        // position is captured when the row is bound, so the tap uses the entry that sat at that
        // index at bind time. MainActivity.isVip and Constants.isTiYanVip are read only when the
        // tap happens.
        holder.itemView.setOnClickListener(view ->{
            // The checks run in order. A non-member goes straight to VipActivity. A trial member
            // is shown a toast and then sent to VipActivity. Only a full member reaches the
            // player.
            if (!MainActivity.isVip) {
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), VipActivity.class));
            } else if (Constants.isTiYanVip) {
                DeviceUtil.showCustomToast(holder.itemView.getContext(), "亲，体验会员不能观看教程，请开通会员观看哦");
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), VipActivity.class));
            } else {
                // The player gets the name as its title and the video URL. It also gets empty
                // cover and content strings and isHideDownload=true.
                Intent intent = new Intent(holder.itemView.getContext(), PreviewVideoActivity.class);
                intent.putExtra("title", lists.get(position).getName());
                intent.putExtra("url", lists.get(position).getVideo_url());
                intent.putExtra("isHideDownload", true);
                intent.putExtra("cover", "");
                intent.putExtra("content", "");
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class TweenCourseChildViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_cover;
        TextView tv_name, tv_look;

        public TweenCourseChildViewHolder(View itemView) {
            super(itemView);

            iv_cover = itemView.findViewById(R.id.iv_cover);
            int widths = DeviceUtil.getScreenWidth(itemView.getContext());
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_look = itemView.findViewById(R.id.tv_look);
            // The cast requires the cover's parent in the layout to be a RelativeLayout; any other
            // parent would throw ClassCastException when the holder is built.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_cover.getLayoutParams();
            // Fits three square covers across the screen after subtracting three 12dp gaps. For
            // example, with a screen width of 1080 and dip2px returning 36, the width is (1080 -
            // 108) / 3 = 324, and the height becomes 324 too.
            params.width = (widths - DeviceUtil.dip2px(itemView.getContext(), 12) * 3) / 3;
            params.height = params.width;
            iv_cover.setLayoutParams(params);
        }
    }
}
