/*
 * Shows a three-column grid of book cards, each with a cover, name, update time and an optional
 * tag, built from QingFengContentModel rows. The view holder sizes each cover once from the screen
 * width. A tap converts the row into a ContentModel and opens ContentActivity with a flag marking
 * it as coming from this source. The converted type string uses the same tags_author_title layout
 * that HotContentGridAdapter splits on underscores.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ContentActivity;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.QingFengContentModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.List;

public class HotContentGridAdapterNew extends RecyclerView.Adapter<HotContentGridAdapterNew.MyHotContentGridViewHolder> {

    private final List<QingFengContentModel.DataBean.RowsBean> lists;

    public HotContentGridAdapterNew(List<QingFengContentModel.DataBean.RowsBean> lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyHotContentGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHotContentGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_content_grid_adapter_new, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHotContentGridViewHolder holder, int position) {
        QingFengContentModel.DataBean.RowsBean mDataBean = lists.get(position);
        // While the cover loads, the card shows a solid color placeholder, so cards without a
        // finished image still keep their shape.
        Glide.with(holder.itemView.getContext()).load(mDataBean.getCover()).placeholder(R.color.time_color_light).into(holder.iv_cover);
        holder.tv_name.setText(mDataBean.getBookname());
        holder.tv_time.setText(mDataBean.getBookupdatetimestr());
        // An empty or null tag hides the tag view. A tag is otherwise shown with a # prefix, and
        // the width cap set in the view holder limits how wide it can grow.
        if (!TextUtils.isEmpty(mDataBean.getTag())) {
            holder.tv_tag.setVisibility(View.VISIBLE);
            holder.tv_tag.setText(String.format("#%s", mDataBean.getTag()));
        } else {
            holder.tv_tag.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            ContentModel mContentModel = new ContentModel();
            mContentModel.id = String.valueOf(mDataBean.getId());
            mContentModel.contentName = mDataBean.getBookname();
            mContentModel.contentAuthor = mDataBean.getBookauther();
            // Rows from platform ids 36 and 60 use the numeric id as the content URL. Other rows
            // use the book URL, or the bid when the book URL is empty.
            if (mDataBean.getPlatform_id() == 36 || mDataBean.getPlatform_id() == 60) {
                mContentModel.url = String.valueOf(mDataBean.getId());

            } else {
                mContentModel.url = TextUtils.isEmpty(mDataBean.getBookurl()) ? mDataBean.getBid() : mDataBean.getBookurl();
            }
            // Produces tag_author_title with a fixed label in place of an empty tag. For example,
            // tag "x", author "Ann" and name "Story" give "x_Ann_Story". An underscore inside any
            // of these values would shift the fields for readers that split on it.
            mContentModel.type = String.format("%s_%s_%s",
                    TextUtils.isEmpty(mDataBean.getTag()) ? "无标签" : mDataBean.getTag(), mDataBean.getBookauther(), mDataBean.getBookname());
            Intent mIntent = new Intent(holder.itemView.getContext(), ContentActivity.class);
            mIntent.putExtra("mContentModel", mContentModel);
            // The extra is set to true so the receiving activity can tell that the content came
            // from this grid.
            mIntent.putExtra("isFromQingFeng", true);
            holder.itemView.getContext().startActivity(mIntent);
        });
    }

    @Override
    public int getItemCount() {
        return this.lists.size();
    }


    public static class MyHotContentGridViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_cover;
        TextView tv_name;
        TextView tv_time;
        TextView tv_tag;

        public MyHotContentGridViewHolder(View itemView) {
            super(itemView);
            int screenWidth = DeviceUtil.getScreenWidth(itemView.getContext());
            this.iv_cover = itemView.findViewById(R.id.iv_cover);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.tv_time = itemView.findViewById(R.id.tv_time);
            this.tv_tag = itemView.findViewById(R.id.tv_tag);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv_cover.getLayoutParams();
            // Three columns share the screen width minus three 12dp gaps. For example, with a
            // 1080px screen and dip2px(12) returning 36, the width is (1080 − 108) / 3 = 324. The
            // height is 324 × 4 / 3 = 432, and the tag's max width matches the cover width.
            lp.width = (screenWidth - DeviceUtil.dip2px(itemView.getContext(), 12) * 3) / 3;
            lp.height = lp.width * 4 / 3;
            iv_cover.setLayoutParams(lp);
            tv_tag.setMaxWidth(lp.width);

        }
    }
}
