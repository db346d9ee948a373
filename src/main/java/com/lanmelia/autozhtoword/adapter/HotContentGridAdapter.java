/*
 * Shows content snippets as cards with a preview text, a picture, filtered tag chips and,
 * depending on the type string, a masked or full author and title. Each bind reads a ContentModel
 * from the shared list and can write back into it: a random picture URL when the model has none,
 * plus the author and title parsed from the type. Tapping a card opens ContentActivity, and
 * tapping the more icon opens MoreDialog. Either tap marks that card as the single selected one
 * and refreshes the whole list, so only one card carries the selected background. Tag chips get
 * their own nested adapter and flexbox layout on every bind.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.ContentActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.dialog.MoreDialog;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HotContentGridAdapter extends RecyclerView.Adapter<HotContentGridAdapter.MyHotContentViewHolder> {

    private final List<ContentModel> lists;
    private final Context mContext;
    /**
     * In search mode the content text is highlighted through WordHelper.fillColorByStr. Otherwise
     * it is shown plainly with a trailing ellipsis.
     */
    private final boolean isSearch;
    private final ICallBack callBack;
    private final ArrayList<String> keyWords = new ArrayList<>();
    /**
     * A non-empty mPlatform overrides each item's own platform for the tag chips, and it is always
     * passed as-is to MoreDialog.
     */
    public final String mPlatform;

    public HotContentGridAdapter(Context mContext, List<ContentModel> lists, boolean isSearch, String pPlatform, ICallBack callBack) {
        this.lists = lists;
        this.mContext = mContext;
        this.isSearch = isSearch;
        this.callBack = callBack;
        this.mPlatform = pPlatform;
    }

    @NonNull
    @Override
    public MyHotContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHotContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_content_grid_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHotContentViewHolder holder, int position) {
        try {
            ContentModel mContentModel = this.lists.get(position);
            // The selected background follows the model's isSelect flag, which notifySelectStatus
            // keeps true for at most one item.
            holder.ll_content_layout.setBackgroundResource(mContentModel.isSelect ? R.drawable.shape_hot_content_item_select_bg : R.drawable.shape_hot_content_item_bg);
            if (!TextUtils.isEmpty(mContentModel.content)) {
                if (isSearch) {
                    SpannableStringBuilder fillColorByStr = WordHelper.fillColorByStr(mContext,
                            mContentModel.content, keyWords, new ArrayList<>());
                    holder.tv_content.setText(fillColorByStr);
                } else {
                    holder.tv_content.setText(String.format("%s......", mContentModel.content));
                }
            } else {
                holder.tv_content.setText("");
            }
            // The name, author and tag rows are hidden first, and only the fields parsed from the
            // type below show them again, so a recycled card never keeps rows from its previous
            // item.
            holder.tv_name.setVisibility(View.GONE);
            holder.ll_author.setVisibility(View.GONE);
            holder.rv_tag.setVisibility(View.GONE);

            // A model with no image gets a random picture from ResourceHelper and stores it in the
            // model, so rebinding the same item shows the same picture. If that picture list is
            // empty, nextInt throws, and the catch-all skips the rest of this bind.
            if (TextUtils.isEmpty(mContentModel.imageUrl)) {
                int index = new Random().nextInt(ResourceHelper.getPictures().size());
                mContentModel.imageUrl = ResourceHelper.getPictures().get(index);
            }
            Glide.with(holder.itemView.getContext()).load(mContentModel.imageUrl).into(holder.iv_author);

            if (!TextUtils.isEmpty(mContentModel.type)) {
                // The type is laid out as tags_author_title. Java's split drops trailing empty
                // pieces, so "a,b_Ann" yields two parts (no title) and "a,b__Story" yields three
                // parts with an empty author.
                String[] split = mContentModel.type.split("_");
                if (split.length >= 1) {
                    holder.rv_tag.setVisibility(View.VISIBLE);
                    // Tags are separated by an ASCII comma, a full-width comma or an enumeration
                    // comma. For example, "x,lofter,y" becomes x, lofter, y before filtering.
                    String[] split1 = split[0].split(",|，|、");
                    ArrayList<String> tagList = new ArrayList<>();
                    for (String s : split1) {
                        // Empty tags and tags containing any of the listed marker words are
                        // dropped. In the example above, only x and y remain.
                        if (!TextUtils.isEmpty(s) && !s.contains("lof") && !s.contains("LOF") && !s.contains("原创") && !s.contains("短篇") && !s.contains("打卡") && !s.contains("计划")) {
                            tagList.add(s);
                        }
                    }
                    // A fresh tag adapter and flexbox manager are built on every bind, so chips
                    // wrap onto new rows left to right inside the card.
                    HotContentTagAdapter mHotContentTagAdapter = new HotContentTagAdapter(tagList, TextUtils.isEmpty(mPlatform) ? mContentModel.platform : mPlatform, callBack);
                    FlexboxLayoutManager mFlexboxLayoutManager = new FlexboxLayoutManager(mContext);
                    mFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);//设置是否换行
                    mFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);//设置主轴排列方式
                    mFlexboxLayoutManager.setAlignItems(AlignItems.STRETCH);//设置子项对齐方式
                    mFlexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);//设置内容对齐方式
                    holder.rv_tag.setLayoutManager(mFlexboxLayoutManager);
                    holder.rv_tag.setAdapter(mHotContentTagAdapter);
                } else {
                    holder.rv_tag.setVisibility(View.GONE);
                }

                if (split.length >= 2) {
                    String author = split[1];
                    // The parsed author is written back into the model so that ContentActivity and
                    // MoreDialog receive it. It is stored even when empty, but the author row is
                    // shown only when the author is non-empty.
                    mContentModel.contentAuthor = author;
                    if (!TextUtils.isEmpty(author)) {
                        if (MainActivity.isVip) {
                            holder.tv_author.setText(author);
                        } else {
                            // Non-VIP users see a masked author: up to two characters are kept
                            // whole, and longer names keep their first half. For example, "Alice"
                            // has length 5 and 5 / 2 = 2, so it shows as ***Al***.
                            if (author.length() <= 2) {
                                holder.tv_author.setText(String.format("***%s***", author));
                            } else {
                                holder.tv_author.setText(String.format("***%s***", author.substring(0, author.length() / 2)));
                            }
                        }
                        holder.ll_author.setVisibility(View.VISIBLE);
                    }
                }


                // The title follows the same VIP masking inside 《》 brackets. Unlike the author,
                // the row is shown even when the title is empty.
                if (split.length >= 3) {
                    String name = split[2];
                    mContentModel.contentName = name;
                    if (MainActivity.isVip) {
                        holder.tv_name.setText(String.format("《%s》", name));
                    } else {
                        if (name.length() <= 2) {
                            holder.tv_name.setText(String.format("《***%s***》", name));
                        } else {
                            holder.tv_name.setText(String.format("《***%s***》", name.substring(0, name.length() / 2)));
                        }
                    }
                    holder.tv_name.setVisibility(View.VISIBLE);
                }
            }



            // The tap opens ContentActivity with the model as an extra, then marks this position
            // selected.
            holder.itemView.setOnClickListener(v -> {
                Intent mIntent = new Intent(mContext, ContentActivity.class);
                mIntent.putExtra("mContentModel", mContentModel);
                mContext.startActivity(mIntent);
                notifySelectStatus(position);
            });

            holder.iv_more.setOnClickListener(view -> {
                Context context = holder.itemView.getContext();
                // The more dialog opens only when the card's context is a BaseActivity. Otherwise
                // the tap does nothing and the selection stays unchanged.
                if(context instanceof BaseActivity){
                    MoreDialog mMoreDialog = new MoreDialog((BaseActivity) context, mContentModel, mPlatform);
                    mMoreDialog.show();
                    notifySelectStatus(position);
                }
            });

        }catch (Exception ignored){}
    }

    /**
     * Sets isSelect true for the given position and false for every other item. The data-set
     * refresh runs even if the loop throws, so the backgrounds redraw either way.
     */
    private void notifySelectStatus(int position){
        try {
            for (int i = 0; i < lists.size(); i++) {
                lists.get(i).isSelect = i == position;
            }
        }catch (Exception ignored){}
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.lists.size();
    }

    public static class MyHotContentViewHolder extends RecyclerView.ViewHolder{
        LinearLayout ll_content_layout;
        TextView tv_content;
        LinearLayout ll_author;
        TextView tv_author;
        ImageView iv_author;
        ImageView iv_more;
        TextView tv_name;
        RecyclerView rv_tag;
        ImageView iv_copy;
        TextView tv_video;
        TextView tv_picture;

        public MyHotContentViewHolder(View itemView) {
            super(itemView);

            this.ll_content_layout = itemView.findViewById(R.id.ll_content_layout);
            this.tv_content = itemView.findViewById(R.id.tv_content);
            this.ll_author = itemView.findViewById(R.id.ll_author);
            this.tv_author = itemView.findViewById(R.id.tv_author);
            this.iv_author = itemView.findViewById(R.id.iv_author);
            this.iv_more = itemView.findViewById(R.id.iv_more);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.rv_tag = itemView.findViewById(R.id.rv_tag);
            this.iv_copy = itemView.findViewById(R.id.iv_copy);
            this.tv_video = itemView.findViewById(R.id.tv_video);
            this.tv_picture = itemView.findViewById(R.id.tv_picture);

        }
    }
}
