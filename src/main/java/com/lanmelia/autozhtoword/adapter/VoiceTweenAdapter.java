package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ShortVideoDetailActivity;
import com.lanmelia.autozhtoword.model.ShortVideoModel;

import java.util.List;

/**
 * Shows short-drama book cards with a cover, a name, an abstract, an optional score and up to two
 * category tags. Each bind fills every view, including clearing the score and tag, so recycled
 * holders never keep old values. A tap sends the whole bean to the detail screen as an intent
 * extra.
 */
public class VoiceTweenAdapter extends RecyclerView.Adapter<VoiceTweenAdapter.MyVoiceTweenViewHolder> {

    private final List<ShortVideoModel.DataBean.BookListBean> lists;

    public VoiceTweenAdapter(List<ShortVideoModel.DataBean.BookListBean> lists1) {
        this.lists = lists1;
    }

    @Override
    public MyVoiceTweenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyVoiceTweenViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_tween_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(MyVoiceTweenViewHolder holder, int position) {
        ShortVideoModel.DataBean.BookListBean model = lists.get(position);
        // The placeholder colour fills the cover while Glide loads and replaces the previous row's
        // image in a recycled holder.
        Glide.with(holder.itemView.getContext()).load(model.getThumb_url()).placeholder(R.color.time_color_light).into(holder.iv_cover);
        holder.tv_name.setText(model.getBook_name());
        holder.tv_content.setText(model.getBook_abstract());
        // A score of exactly zero hides the label; any other value is formatted with %s and the 分
        // suffix.
        if (model.getScore() != 0) {
            holder.tv_score.setText(String.format("%s分", model.getScore()));
            holder.tv_score.setVisibility(View.VISIBLE);
        } else {
            holder.tv_score.setVisibility(View.GONE);
        }
        // Joins at most the first two category names with " · ". For [A] the result is "A". For
        // [A, B, C], at i=0 the code appends A and then the separator, because size != 1 and i !=
        // 1; at i=1 it appends B without a separator, giving "A · B". A null or empty list gives
        // "", which clears a recycled tag.
        StringBuilder builder = new StringBuilder();
        if (model.getCategories() != null && !model.getCategories().isEmpty()) {
            for (int i = 0; i < Math.min(2,model.getCategories().size()); i++) {
                builder.append(model.getCategories().get(i).getCategory_name());
                if (model.getCategories().size() != 1 && i != 1) {
                    builder.append(" · ");
                }
            }
        }
        holder.tv_tag.setText(builder.toString());
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(holder.itemView.getContext(), ShortVideoDetailActivity.class);
            // The bean goes into the intent as an extra, so it has to stay Parcelable or
            // Serializable for this putExtra call to compile.
            intent.putExtra("bookListBean", model);
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyVoiceTweenViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_cover;
        TextView tv_content, tv_name, tv_score, tv_tag;

        public MyVoiceTweenViewHolder(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_score = itemView.findViewById(R.id.tv_score);
        }
    }
}
