/*
 * A card view that inflates view_vip_comment into itself and shows one CommentModel: Glide loads
 * the avatar, and text views hold the name, platform name and content. The shorter constructors
 * chain to the three-argument one, so the layout is inflated and the child views are found once,
 * before fillView can be called.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.CommentModel;

public class VipCommentView extends FrameLayout {

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvPlatformName;
    private TextView tvContent;

    public VipCommentView(Context context) {
        this(context, null);
    }

    public VipCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // 加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.view_vip_comment, this);

        // 绑定视图
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvPlatformName = findViewById(R.id.tv_platform_name);
        tvContent = findViewById(R.id.tv_content);
    }

    /**
     * Can be called again to rebind this view to another comment. Glide loads the avatar into the
     * image view asynchronously, while the three texts are set at once.
     */
    public void fillView(CommentModel commentModel) {

        // 通过 Glide 加载头像
        Glide.with(getContext()).load(commentModel.avatar).into(ivAvatar);
        tvName.setText(commentModel.name);
        tvPlatformName.setText(commentModel.platformName);
        tvContent.setText(commentModel.content);
    }
}
