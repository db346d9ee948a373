/*
 * Edits one comment held in the shared static CommentModel and shows a live preview of it, in a
 * row built with the comment list's view holder. initView copies the model into the form fields,
 * checkboxes and preview, then attaches listeners so that each edit updates only the preview.
 * Image picks and removals are kept in two path fields. Nothing is written back until the confirm
 * button passes its required-field checks; then every form value and both paths are copied into
 * commentModel and the screen finishes. The model must be filled before the screen opens, since
 * initView reads it at once, and the edits are left in that static field rather than returned in
 * an intent.
 */
package com.lanmelia.autozhtoword.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.CommentListAdapter;
import com.lanmelia.autozhtoword.model.CommentModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * tv_title and tv_right, used below for the header and the confirm button, come from BaseActivity.
 */
public class CommentEditActivity extends BaseActivity {

    private EditText et_name, et_content, et_time, et_address, et_like_number;
    private EditText et_to_name;
    private ImageView iv_user_picture, iv_user_avatar;
    private RelativeLayout rl_avatar_layout, rl_picture_layout;
    /**
     * Preview row that reuses the adapter's holder over ll_comment_layout, so the preview is drawn
     * with the same views as a list item; every listener below writes into it.
     */
    private CommentListAdapter.MyCommentListViewHolder holder;

    /**
     * Path of the comment image: taken from the model when present, replaced by the gallery
     * picker, set to empty by the close button, and copied into the model only on confirm.
     */
    private String mPictureUrl;
    /**
     * Avatar path, handled the same way as mPictureUrl.
     */
    private String mAvatarUrl;
    /**
     * Shared in-out state: read once in initView and written only by the confirm handler. Being
     * static, it holds whatever the last caller or edit left in it.
     */
    public static CommentModel commentModel = new CommentModel();

    /**
     * Each toggle mirrors one boolean of the model and drives one preview view.
     */
    private CheckBox rb_like;
    private CheckBox rb_author_like;
    private CheckBox rb_author_publish;
    private CheckBox rb_comment_top;
    private CheckBox rb_author_comment;

    @Override
    protected int getLayout() {
        return R.layout.activity_comment_edit;
    }

    @Override
    protected void initData() {


    }

    /**
     * Order matters here: fields and checkboxes are filled from the model before any listener is
     * attached, so those setText and setChecked calls fire no watcher. The preview is then drawn
     * straight from the model.
     */
    @Override
    protected void initView() {

        tv_title.setText("编辑评论");
        tv_right.setText("确定");
        tv_right.setVisibility(View.VISIBLE);

        et_name = findViewById(R.id.et_name);
        et_content = findViewById(R.id.et_content);
        et_time = findViewById(R.id.et_time);
        et_address = findViewById(R.id.et_address);
        et_like_number = findViewById(R.id.et_like_number);

        RelativeLayout rl_add_avatar = findViewById(R.id.rl_add_avatar);
        RelativeLayout rl_add_picture = findViewById(R.id.rl_add_picture);

        rl_avatar_layout = findViewById(R.id.rl_avatar_layout);
        rl_picture_layout = findViewById(R.id.rl_picture_layout);

        iv_user_picture = findViewById(R.id.iv_user_picture);
        iv_user_avatar = findViewById(R.id.iv_user_avatar);

        ImageView iv_avatar_close = findViewById(R.id.iv_avatar_close);
        ImageView iv_picture_close = findViewById(R.id.iv_picture_close);

        rb_like = findViewById(R.id.rb_like);
        et_to_name = findViewById(R.id.et_to_name);
        rb_author_like = findViewById(R.id.rb_author_like);
        rb_author_publish = findViewById(R.id.rb_author_publish);
        rb_comment_top = findViewById(R.id.rb_comment_top);
        rb_author_comment = findViewById(R.id.rb_author_comment);

        rb_like.setChecked(commentModel.isLike);
        rb_author_like.setChecked(commentModel.isAuthorLike);
        rb_author_publish.setChecked(commentModel.isAuthorPublish);
        rb_comment_top.setChecked(commentModel.isCommentTop);
        rb_author_comment.setChecked(commentModel.isAuthorComment);

        et_time.setText(commentModel.time);
        et_name.setText(commentModel.name);
        et_to_name.setText(commentModel.toName);
        et_content.setText(commentModel.content);
        et_address.setText(commentModel.address);

        et_like_number.setText(commentModel.likeNumber);

        // The reply target only applies to replies, so the field is hidden for a main comment; its
        // loaded value is still saved on confirm.
        et_to_name.setVisibility(commentModel.isMainComment ? View.GONE : View.VISIBLE);

        // true picks into the avatar slot, false into the comment image slot.
        rl_add_avatar.setOnClickListener(v -> {
            selectPicture(true);
        });

        rl_add_picture.setOnClickListener(v -> {
            selectPicture(false);
        });

        // A thumbnail and its close button show only when the model already has a path; otherwise
        // the path field stays null.
        if (!TextUtils.isEmpty(commentModel.picture)) {
            mPictureUrl = commentModel.picture;
            Glide.with(this).load(mPictureUrl).into(iv_user_picture);
            rl_picture_layout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(commentModel.avatar)) {
            mAvatarUrl = commentModel.avatar;
            Glide.with(this).load(mAvatarUrl).into(iv_user_avatar);
            rl_avatar_layout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(commentModel.avatar)) mAvatarUrl = commentModel.avatar;

        // Checks run in the order name, content, time, address. The first empty one shows a toast
        // and returns, leaving the model untouched. For example, a filled name with empty content
        // shows only the content prompt. Reply target and like count may be empty.
        tv_right.setOnClickListener(v -> {
            String time = et_time.getText().toString();
            String name = et_name.getText().toString();
            String toName = et_to_name.getText().toString();
            String content = et_content.getText().toString();
            String address = et_address.getText().toString();
            String likeNumber = et_like_number.getText().toString();

            if (TextUtils.isEmpty(name)) {
                DeviceUtil.showCustomToast(this, "请输入角色昵称");
                return;
            }

            if (TextUtils.isEmpty(content)) {
                DeviceUtil.showCustomToast(this, "请输入评论内容");
                return;
            }

            if (TextUtils.isEmpty(time)) {
                DeviceUtil.showCustomToast(this, "请输入时间");
                return;
            }

            if (TextUtils.isEmpty(address)) {
                DeviceUtil.showCustomToast(this, "请输入地址");
                return;
            }

            // Plain field copies, with no trimming or parsing; likeNumber stays a string.
            commentModel.time = time;
            commentModel.name = name;
            commentModel.toName = toName;
            commentModel.content = content;
            commentModel.address = address;
            commentModel.likeNumber = likeNumber;
            commentModel.isLike = rb_like.isChecked();
            commentModel.isAuthorLike = rb_author_like.isChecked();
            commentModel.isAuthorPublish = rb_author_publish.isChecked();
            commentModel.isCommentTop = rb_comment_top.isChecked();
            commentModel.isAuthorComment = rb_author_comment.isChecked();
            // The staged paths are copied as they are: empty after a close button, null when
            // nothing was loaded or picked.
            commentModel.picture = mPictureUrl;
            commentModel.avatar = mAvatarUrl;

            // Finishing is the only exit that saves; leaving any other way keeps the model as it
            // was.
            finish();
        });

        // Live preview of the comment being edited
        holder = new CommentListAdapter.MyCommentListViewHolder(findViewById(R.id.ll_comment_layout));

        // Clears the picture: the path becomes empty, the thumbnail and preview image are hidden,
        // and the cleared path is loaded into the preview ImageView in place of the old image.
        iv_picture_close.setOnClickListener(v -> {
            mPictureUrl = "";
            rl_picture_layout.setVisibility(View.GONE);
            holder.iv_picture.setVisibility(View.GONE);
            Glide.with(this).load(mPictureUrl).into(holder.iv_picture);
        });

        // Unlike the picture, the preview avatar stays visible and shows the black placeholder in
        // place of the removed image.
        iv_avatar_close.setOnClickListener(v -> {
            mAvatarUrl = "";
            rl_avatar_layout.setVisibility(View.GONE);
            Glide.with(this).load(mAvatarUrl).placeholder(R.color.black).into(holder.iv_avatar);
        });

        // An empty name or content shows a fixed hint string in the preview instead.
        if (TextUtils.isEmpty(commentModel.name)) {
            holder.tv_name.setText("点击头像或文字即可修改内容");
        } else {
            holder.tv_name.setText(commentModel.name);
        }

        // Pinned comments render their content with a one-item tag list through setContentAndTag;
        // others use plain text. The same choice is repeated in the pin checkbox listener and the
        // content watcher, so the tag stays correct after either kind of edit.
        if (TextUtils.isEmpty(commentModel.content)) {
            if (commentModel.isCommentTop) {
                List<String> list = new ArrayList<>();
                list.add("置顶");
                holder.tv_content.setContentAndTag("点击头像或文字即可修改内容", list);
            } else {
                holder.tv_content.setText("点击头像或文字即可修改内容");
            }
        } else {
            if (commentModel.isCommentTop) {
                List<String> list = new ArrayList<>();
                list.add("置顶");
                holder.tv_content.setContentAndTag(commentModel.content, list);
            } else {
                holder.tv_content.setText(commentModel.content);
            }
        }

        if (TextUtils.isEmpty(commentModel.picture)) {
            holder.iv_picture.setVisibility(View.GONE);
        } else {
            Glide.with(holder.itemView.getContext()).load(commentModel.picture).into(holder.iv_picture);
            holder.iv_picture.setVisibility(View.VISIBLE);
        }

        // The avatar is loaded whether or not a path exists.
        Glide.with(holder.itemView.getContext()).load(commentModel.avatar).into(holder.iv_avatar);

        // Joins time and address with a middle dot, e.g. time "3h" and address "Shanghai" give
        // "3h·Shanghai".
        holder.tv_time_address.setText(String.format("%s·%s", commentModel.time, commentModel.address));
        holder.iv_like.setBackgroundResource(commentModel.isLike ? R.drawable.comment_like : R.drawable.comment_nolike);
        holder.tv_like_number.setText(commentModel.likeNumber);

        holder.tv_author_like.setVisibility(commentModel.isAuthorLike ? View.VISIBLE : View.GONE);
        holder.tv_author_comment.setVisibility(commentModel.isAuthorComment ? View.VISIBLE : View.GONE);
        holder.tv_is_author.setVisibility(commentModel.isAuthorPublish ? View.VISIBLE : View.GONE);
        // The "more" row shows only for the last comment.
        holder.ll_more_layout.setVisibility(commentModel.isLastComment ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iv_avatar.getLayoutParams();

        // Child replies are always hidden in the preview.
        holder.rv_comment_child.setVisibility(View.GONE);
        // Main comments get a 30dp avatar and replies a 15dp one; the height copies the width to
        // keep it square.
        layoutParams.width = DeviceUtil.dip2px(holder.itemView.getContext(), commentModel.isMainComment ? 30.0F : 15.0F);
        layoutParams.height = layoutParams.width;
        holder.iv_avatar.setLayoutParams(layoutParams);

        // The reply icon and name are shown or hidden together.
        if (TextUtils.isEmpty(commentModel.toName)) {
            holder.iv_to_name.setVisibility(View.GONE);
            holder.tv_to_name.setVisibility(View.GONE);
            holder.tv_to_name.setText("");
        } else {
            holder.iv_to_name.setVisibility(View.VISIBLE);
            holder.tv_to_name.setVisibility(View.VISIBLE);
            holder.tv_to_name.setText(commentModel.toName);
        }

        // These listeners touch only the preview; the checked state reaches the model on confirm.
        rb_like.setOnCheckedChangeListener((buttonView, isChecked) -> holder.iv_like.setBackgroundResource(isChecked ? R.drawable.comment_like : R.drawable.comment_nolike));

        rb_author_like.setOnCheckedChangeListener((buttonView, isChecked) -> holder.tv_author_like.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        rb_author_comment.setOnCheckedChangeListener((buttonView, isChecked) -> holder.tv_author_comment.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        rb_author_publish.setOnCheckedChangeListener((buttonView, isChecked) -> holder.tv_is_author.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        // The pin option is offered only for the first comment. When it is hidden, it keeps the
        // model's value, and confirm saves that value back.
        rb_comment_top.setVisibility(commentModel.isFirstComment ? View.VISIBLE : View.GONE);
        rb_comment_top.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                List<String> list = new ArrayList<>();
                list.add("置顶");
                // Reads the current content text, not the model, so unsaved typing is kept when
                // the pin is toggled.
                holder.tv_content.setContentAndTag(et_content.getText().toString(), list);
            } else {
                holder.tv_content.setText(et_content.getText().toString());
            }
        });

        // Each watcher below uses only afterTextChanged and copies the whole current text rather
        // than the changed range.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                holder.tv_name.setText(et_name.getText().toString());
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the pin box on every keystroke so the tag stays in front of the content
                // as it changes.
                if (rb_comment_top.isChecked()) {
                    List<String> list = new ArrayList<>();
                    list.add("置顶");
                    holder.tv_content.setContentAndTag(et_content.getText().toString(), list);
                } else {
                    holder.tv_content.setText(et_content.getText().toString());
                }

            }
        });

        et_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the time and address watchers rebuild the joined string from both fields,
                // so editing one keeps the other part.
                holder.tv_time_address.setText(String.format("%s·%s", et_time.getText().toString(), et_address.getText().toString()));
            }
        });

        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                holder.tv_time_address.setText(String.format("%s·%s", et_time.getText().toString(), et_address.getText().toString()));
            }
        });

        et_like_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copied verbatim; a non-numeric count is shown as typed.
                holder.tv_like_number.setText(et_like_number.getText().toString());
            }
        });

        et_to_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                holder.tv_to_name.setText(et_to_name.getText().toString());

                // An empty reply target hides the icon and name together, matching the initial
                // rendering above.
                if (TextUtils.isEmpty(et_to_name.getText().toString())) {
                    holder.iv_to_name.setVisibility(View.GONE);
                    holder.tv_to_name.setVisibility(View.GONE);
                    holder.tv_to_name.setText("");
                } else {
                    holder.iv_to_name.setVisibility(View.VISIBLE);
                    holder.tv_to_name.setVisibility(View.VISIBLE);
                    holder.tv_to_name.setText(et_to_name.getText().toString());
                }
            }
        });
    }

    /**
     * Opens the gallery from the permission dialog's callback, allowing one image and no camera
     * tile. The result changes only the staged path, the form thumbnail and the preview, never the
     * model directly.
     */
    private void selectPicture(boolean isAvatar) {
        WordHelper.showPermissionDialog(this, "用于获取相册图片", aBoolean -> PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // An empty result keeps the previous selection; only the first item's real
                        // path is used.
                        if (!result.isEmpty()) {
                            if (isAvatar) {
                                mAvatarUrl = result.get(0).getRealPath();
                                rl_avatar_layout.setVisibility(View.VISIBLE);

                                // The same path is loaded into both the form thumbnail and the
                                // preview avatar.
                                Glide.with(CommentEditActivity.this).load(mAvatarUrl).into(iv_user_avatar);
                                Glide.with(CommentEditActivity.this).load(mAvatarUrl).into(holder.iv_avatar);
                            } else {
                                mPictureUrl = result.get(0).getRealPath();
                                rl_picture_layout.setVisibility(View.VISIBLE);
                                // The preview image may have been hidden when no picture existed,
                                // so it is made visible before loading.
                                holder.iv_picture.setVisibility(View.VISIBLE);

                                Glide.with(CommentEditActivity.this).load(mPictureUrl).into(iv_user_picture);
                                Glide.with(CommentEditActivity.this).load(mPictureUrl).into(holder.iv_picture);
                            }
                        }
                    }

                    // Cancelling leaves the staged paths and views unchanged.
                    @Override
                    public void onCancel() {
                    }
                }));
    }
}
