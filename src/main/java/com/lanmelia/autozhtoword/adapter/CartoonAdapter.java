/*
 * Lists comic page images one per row at full screen width, each row's height scaled from the
 * image's own width and height so the aspect ratio holds. Tapping a row opens
 * PreviewPictureActivity with the image url, a 1-based picture number as title, and that number
 * joined to the chapter name from the DataBean given at construction.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.lanmelia.autozhtoword.activity.PreviewPictureActivity;
import com.lanmelia.autozhtoword.model.CartoonModel;
import com.lanmelia.autozhtoword.model.ShortVideoDetailModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.ArrayList;

public class CartoonAdapter extends RecyclerView.Adapter<CartoonAdapter.MyHotContentViewHolder> {

    private final ArrayList<CartoonModel> cartoonImages;

    private final Context mContext;

    private final ShortVideoDetailModel.DataBean dataBean;

    public CartoonAdapter(Context context,ShortVideoDetailModel.DataBean dataBean, ArrayList<CartoonModel> cartoonImages) {
        this.cartoonImages = cartoonImages;
        this.dataBean = dataBean;
        mContext = context;
    }

    @NonNull
    @Override
    public MyHotContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHotContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cartoon, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyHotContentViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CartoonModel cartoonModel = cartoonImages.get(position);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv_cartoon.getLayoutParams();
        layoutParams.width = DeviceUtil.getScreenWidth(mContext);
        // The cast applies to the product before the integer division. For example, a 1080px
        // screen and an 800×1200 image give 1080 × 1200 / 800 = 1620px. A model width of zero
        // makes this integer division throw.
        layoutParams.height = (int) (layoutParams.width * cartoonModel.getHeight() * 1.0f) / cartoonModel.getWidth();
        holder.iv_cartoon.setLayoutParams(layoutParams);
        Glide.with(mContext)
                .load(cartoonModel.getUrl())
                .into(holder.iv_cartoon);
        holder.rl_cartoon_layout.setOnClickListener(v -> {
            Intent intent = new Intent(holder.itemView.getContext(), PreviewPictureActivity.class);
            // position is 0-based, so one is added to number pictures from 1.
            intent.putExtra("title", String.format("(图片%s)", (position + 1)));
            intent.putExtra("url", cartoonModel.getUrl());
            intent.putExtra("content", String.format("(图片%s)%s", position + 1, dataBean.getChapter_name()));
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return cartoonImages.size();
    }

    public static class MyHotContentViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cartoon;
        RelativeLayout rl_cartoon_layout;

        public MyHotContentViewHolder(View itemView) {
            super(itemView);
            iv_cartoon = itemView.findViewById(R.id.iv_cartoon);
            rl_cartoon_layout = itemView.findViewById(R.id.rl_cartoon_layout);
        }
    }
}
