/*
 * Shows a grid of case cards, each with a cover image and a corner flag chosen by the item's type,
 * and opens VideoPlayActivity for the tapped card. The RecyclerView calls onCreateViewHolder to
 * inflate a card, and the view holder sizes it once so that two cards fit across the screen.
 * onBindViewHolder then fills the cover and flag from the shared model list and attaches the click
 * listener. getItemCount reads the same list, so the list must stay in step with any notify calls
 * the owner makes.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.VideoPlayActivity;
import com.lanmelia.autozhtoword.model.HomeItemChildModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.ArrayList;

public class HomeItemCaseChildAdapter extends RecyclerView.Adapter<HomeItemCaseChildAdapter.MyHomeItemCaseChildViewHolder> {

    /**
     * The constructor keeps the caller's list reference instead of a copy, so the caller's edits
     * show here once the caller notifies the adapter.
     */
    private final ArrayList<HomeItemChildModel> homeItemChildModels;

    public HomeItemCaseChildAdapter(ArrayList<HomeItemChildModel> homeItemChildModels) {
        this.homeItemChildModels = homeItemChildModels;
    }

    @NonNull
    @Override
    public MyHomeItemCaseChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHomeItemCaseChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_item_case_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHomeItemCaseChildViewHolder holder, int position) {
        // Glide loads the cover URL into iv_case asynchronously, tied to the card's context, so
        // the image can appear after binding returns.
        Glide.with(holder.itemView.getContext()).load(homeItemChildModels.get(position).getCoverUrl()).into(holder.iv_case);

        int type = homeItemChildModels.get(position).getType();

        // Each of the eleven type constants maps to one flag drawable. A type that matches none of
        // them leaves iv_flag unchanged: a new card shows the layout's default, and a recycled
        // card keeps the flag from its previous item.
        if (type == HomeItemChildModel.TYPE_MIXTURE_VIDEO) {
            holder.iv_flag.setImageResource(R.drawable.home_case_mixture_video_flag);
        } else if (type == HomeItemChildModel.TYPE_MIXTURE_VIDEO_AGAIN) {
            holder.iv_flag.setImageResource(R.drawable.home_case_mixture_video_again_flag);
        } else if (type == HomeItemChildModel.TYPE_CHAT_VIDEO) {
            holder.iv_flag.setImageResource(R.drawable.home_case_chat_video_flag);
        } else if (type == HomeItemChildModel.TYPE_CHAT_VOICE) {
            holder.iv_flag.setImageResource(R.drawable.home_case_chat_voice_flag);
        } else if (type == HomeItemChildModel.TYPE_CHAT_PICTURE) {
            holder.iv_flag.setImageResource(R.drawable.home_case_chat_picture_flag);
        } else if (type == HomeItemChildModel.TYPE_MARKET) {
            holder.iv_flag.setImageResource(R.drawable.home_case_market_flag);
        } else if (type == HomeItemChildModel.TYPE_LIVE) {
            holder.iv_flag.setImageResource(R.drawable.home_case_live_flag);
        } else if (type == HomeItemChildModel.TYPE_SCROLL) {
            holder.iv_flag.setImageResource(R.drawable.home_case_scroll_flag);
        } else if (type == HomeItemChildModel.TYPE_PICTURE) {
            holder.iv_flag.setImageResource(R.drawable.home_case_picture_flag);
        } else if (type == HomeItemChildModel.TYPE_ANSWER) {
            holder.iv_flag.setImageResource(R.drawable.home_case_answer_flag);
        } else if (type == HomeItemChildModel.TYPE_COMMENT) {
            holder.iv_flag.setImageResource(R.drawable.home_case_comment_flag);
        }

        // The listener captures the position of this bind and reads the model again on tap,
        // passing a fixed title plus the default URL, the video URL and the type as extras.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(holder.itemView.getContext(), VideoPlayActivity.class);
            intent.putExtra("title", "达人案例");
            intent.putExtra("defaultUrl", homeItemChildModels.get(position).getVideoDefaultUrl());
            intent.putExtra("url", homeItemChildModels.get(position).getVideoUrl());
            intent.putExtra("type", homeItemChildModels.get(position).getType());
            holder.itemView.getContext().startActivity(intent);
        });
    }


    @Override
    public int getItemCount() {
        return homeItemChildModels.size();
    }

    public static class MyHomeItemCaseChildViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_case;
        ImageView iv_flag;
        RelativeLayout cv_case_layout;

        public MyHomeItemCaseChildViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iv_case = itemView.findViewById(R.id.iv_case);
            this.iv_flag = itemView.findViewById(R.id.iv_flag);
            this.cv_case_layout = itemView.findViewById(R.id.cv_case_layout);
            ViewGroup.LayoutParams lp = cv_case_layout.getLayoutParams();
            // Two columns share the screen width minus 44dp of margins. For example, with a 1080px
            // screen and dip2px(44) returning 132, the width is (1080 − 132) / 2 = 474. The height
            // is then 474 × 189 / 160 = 559 after integer division, which keeps a 160:189 ratio.
            lp.width = (DeviceUtil.getScreenWidth(itemView.getContext()) - DeviceUtil.dip2px(itemView.getContext(), 44)) / 2;
            lp.height = lp.width * 189 / 160;
            cv_case_layout.setLayoutParams(lp);
        }
    }
}
