/*
 * Feeds CommentModel items to a youth banner, one full-size VipCommentView per page.
 * onCreateHolder builds that view in code instead of inflating a layout, and onBindView hands each
 * model to fillView, which fills the page.
 */
package com.lanmelia.autozhtoword.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.model.CommentModel;
import com.lanmelia.autozhtoword.view.VipCommentView;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class CommentBannerAdapter extends BannerAdapter<CommentModel, CommentBannerAdapter.CommentBannerViewHolder> {

    public CommentBannerAdapter(List<CommentModel> datas) {
        super(datas);
    }

    @Override
    public CommentBannerViewHolder onCreateHolder(ViewGroup viewGroup, int i) {
        VipCommentView vipCommentView = new VipCommentView(viewGroup.getContext());
        // MATCH_PARENT in both directions makes each comment fill its banner page.
        vipCommentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return new CommentBannerViewHolder(vipCommentView);
    }

    @Override
    public void onBindView(CommentBannerViewHolder commentBannerViewHolder, CommentModel commentModel, int i, int i1) {
        commentBannerViewHolder.vipCommentView.fillView(commentModel);
    }

    public static class CommentBannerViewHolder extends RecyclerView.ViewHolder{

        /**
         * Typed as VipCommentView so that binding can call fillView without a cast.
         */
        private final VipCommentView vipCommentView;


        public CommentBannerViewHolder(VipCommentView itemView) {
            super(itemView);
            vipCommentView = itemView;
        }
    }
}
