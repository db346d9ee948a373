/*
 * Renders a tree of CommentModel items as a comment thread. Each row takes its text colour and
 * avatar placeholder from the static CommentListActivity.isDarkStyle flag, shows prompt text when
 * the name or content is empty, and sets badges, reply target, picture and like state from the
 * model's flags. A main comment nests its commentModels in a child RecyclerView driven by a new
 * CommentListAdapter, so replies go through this same binding with a smaller avatar. Tapping a row
 * stores its model in the static CommentEditActivity.commentModel and starts that activity; the
 * Intent carries no extras.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.CommentEditActivity;
import com.lanmelia.autozhtoword.activity.CommentListActivity;
import com.lanmelia.autozhtoword.model.CommentModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.TagTextView;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.MyCommentListViewHolder> {
    /**
     * Held by reference; for a child adapter this is the parent comment's commentModels list.
     */
    private final ArrayList<CommentModel> lists;

    public CommentListAdapter(ArrayList<CommentModel> commentModels) {
        lists = commentModels;
    }

    @Override
    public MyCommentListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyCommentListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(MyCommentListViewHolder holder, int position) {
        CommentModel commentModel = lists.get(position);
        // The dark flag is read at bind time, so a change to it shows only once the rows are bound
        // again.
        if (CommentListActivity.isDarkStyle) {
            holder.tv_content.setTextColor(Color.WHITE);
            holder.tv_comment.setTextColor(Color.WHITE);
            Glide.with(holder.itemView.getContext()).load(commentModel.avatar).placeholder(R.color.white).into(holder.iv_avatar);
        } else {
            holder.tv_content.setTextColor(Color.BLACK);
            holder.tv_comment.setTextColor(Color.BLACK);
            Glide.with(holder.itemView.getContext()).load(commentModel.avatar).placeholder(R.color.black).into(holder.iv_avatar);
        }
        if (TextUtils.isEmpty(commentModel.name)) {
            holder.tv_name.setText("点击头像或文字即可修改内容");
        } else {
            holder.tv_name.setText(commentModel.name);
        }
        // Empty content gets the same prompt text as an empty name. Only a first comment with
        // isCommentTop set gets the one-item tag list through setContentAndTag, with either text.
        if (TextUtils.isEmpty(commentModel.content)) {
            if (commentModel.isFirstComment && commentModel.isCommentTop) {
                List<String> tagList = new ArrayList<>();
                tagList.add("置顶");
                holder.tv_content.setContentAndTag("点击头像或文字即可修改内容", tagList);
            } else {
                holder.tv_content.setText("点击头像或文字即可修改内容");
            }
        } else {
            if (commentModel.isFirstComment && commentModel.isCommentTop) {
                List<String> tagList = new ArrayList<>();
                tagList.add("置顶");
                holder.tv_content.setContentAndTag(commentModel.content, tagList);
            } else {
                holder.tv_content.setText(commentModel.content);
            }
        }
        // With no picture the image view is hidden. Otherwise it loads into the fixed size the
        // holder set up.
        if (TextUtils.isEmpty(commentModel.picture)) {
            holder.iv_picture.setVisibility(View.GONE);
        } else {
            Glide.with(holder.itemView.getContext()).load(commentModel.picture).into(holder.iv_picture);
            holder.iv_picture.setVisibility(View.VISIBLE);
        }
        // Joined as "time·address"; String.format prints a null part as "null".
        holder.tv_time_address.setText(String.format("%s·%s", commentModel.time, commentModel.address));
        holder.iv_like.setBackgroundResource(commentModel.isLike ? R.drawable.comment_like : R.drawable.comment_nolike);
        holder.tv_like_number.setText(commentModel.likeNumber);
        holder.tv_author_like.setVisibility(commentModel.isAuthorLike ? View.VISIBLE : View.GONE);
        holder.tv_author_comment.setVisibility(commentModel.isAuthorComment ? View.VISIBLE : View.GONE);
        holder.tv_is_author.setVisibility(commentModel.isAuthorPublish ? View.VISIBLE : View.GONE);
        // The reply target name and its icon are shown or hidden together. The text is also
        // cleared when hidden, so a recycled row keeps no old name.
        if (TextUtils.isEmpty(commentModel.toName)) {
            holder.iv_to_name.setVisibility(View.GONE);
            holder.tv_to_name.setVisibility(View.GONE);
            holder.tv_to_name.setText("");
        } else {
            holder.iv_to_name.setVisibility(View.VISIBLE);
            holder.tv_to_name.setVisibility(View.VISIBLE);
            holder.tv_to_name.setText(commentModel.toName);
        }
        // The avatar's layout params are changed in place: 30dp wide for a main comment and 20dp
        // for a reply. Further down, the height is copied from the width so the avatar stays
        // square.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.iv_avatar.getLayoutParams();
        // A main comment gets a fresh child adapter and layout manager on every bind. Whether a
        // nested row nests again depends only on its own isMainComment flag.
        if (commentModel.isMainComment) {
            holder.rv_comment_child.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext());
            CommentListAdapter commentListAdapter = new CommentListAdapter(commentModel.commentModels);
            holder.rv_comment_child.setLayoutManager(linearLayoutManager);
            holder.rv_comment_child.setAdapter(commentListAdapter);
            layoutParams.width = DeviceUtil.dip2px(holder.itemView.getContext(),30);
        } else {
            holder.rv_comment_child.setVisibility(View.GONE);
            layoutParams.width = DeviceUtil.dip2px(holder.itemView.getContext(),20);
        }
        // The more link appears only on a row flagged isLastComment.
        holder.ll_more_layout.setVisibility(commentModel.isLastComment ? View.VISIBLE : View.GONE);
        layoutParams.height = layoutParams.width;
        holder.iv_avatar.setLayoutParams(layoutParams);

        holder.itemView.setOnClickListener(v -> {
            CommentEditActivity.commentModel = commentModel;
            Intent intent = new Intent(holder.itemView.getContext(), CommentEditActivity.class);
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyCommentListViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_name;
        public TextView tv_comment;
        public TagTextView tv_content;
        public ImageView iv_picture;
        public ImageView iv_to_name;
        public TextView tv_time_address;
        public ImageView iv_like;
        public TextView tv_like_number;
        public TextView tv_author_like;
        public TextView tv_author_comment;
        public TextView tv_is_author;
        public TextView tv_to_name;
        public LinearLayout ll_more_layout;
        public RecyclerView rv_comment_child;

        public MyCommentListViewHolder(View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_comment = itemView.findViewById(R.id.tv_comment);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_picture = itemView.findViewById(R.id.iv_picture);
            iv_to_name = itemView.findViewById(R.id.iv_to_name);
            // The picture size is fixed once per holder: width is 7/24 of the screen width and
            // height follows a 97:131 ratio. For example, a 1080px screen gives 1080*7/24 = 315px
            // wide and, with integer division, 315*131/97 = 425px high.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)iv_picture.getLayoutParams();
            layoutParams.width = DeviceUtil.getScreenWidth(itemView.getContext())*7/24;
            layoutParams.height = layoutParams.width*131/97;
            iv_picture.setLayoutParams(layoutParams);
            tv_time_address = itemView.findViewById(R.id.tv_time_address);
            iv_like = itemView.findViewById(R.id.iv_like);
            tv_like_number = itemView.findViewById(R.id.tv_like_number);
            tv_author_like = itemView.findViewById(R.id.tv_author_like);
            tv_author_comment = itemView.findViewById(R.id.tv_author_comment);
            tv_is_author = itemView.findViewById(R.id.tv_is_author);
            tv_to_name = itemView.findViewById(R.id.tv_to_name);
            ll_more_layout = itemView.findViewById(R.id.ll_more_layout);
            rv_comment_child = itemView.findViewById(R.id.rv_comment_child);
        }
    }
}
