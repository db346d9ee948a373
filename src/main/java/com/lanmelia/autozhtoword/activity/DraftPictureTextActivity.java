/*
 * Lists the saved picture-text drafts held by the DraftPictureTextManager singleton and lets the
 * user open, rename, reuse or delete them. loadDrafts turns each draft model into an immutable
 * DraftItem with a preview, a character count, a formatted save time and a cover path, and
 * DraftAdapter shows these items. The list is rebuilt from the manager on every resume and after
 * each rename or delete. Row 0 is treated as the content currently being edited: it carries a tag
 * and cannot be deleted. Every route into the editor goes through jumpToPictureTextActivity, which
 * posts an ActivityFinishEvent, waits 300 ms, starts PictureTextActivity and finishes this screen.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.manager.DraftPictureTextManager;
import com.lanmelia.autozhtoword.model.ActivityFinishEvent;
import com.lanmelia.autozhtoword.model.DraftPictureTextModel;
import com.lanmelia.autozhtoword.model.ImageModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.view.RoundImageView;
import com.lanmelia.autozhtoword.view.RoundTextView;
import com.lanmelia.autozhtoword.view.dialog.RenameDraftDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 图文草稿箱
 */
public class DraftPictureTextActivity extends BaseActivity {

    private DraftPictureTextManager draftManager;
    /**
     * The adapter holds this same instance as its data, so each change here must be followed by a
     * notify call before it is shown.
     */
    private final List<DraftItem> draftItems = new ArrayList<>();

    private RecyclerView rvDraftList;
    private LinearLayout layoutEmpty;
    private DraftAdapter draftAdapter;
    /**
     * Formats to minute precision with the device's default locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());

    @Override
    protected int getLayout() {
        return R.layout.activity_draft_picture_text;
    }

    @Override
    protected void initView() {
        tv_title.setText("草稿箱");
        tv_right.setVisibility(View.GONE);

        tv_history.setText("新建草稿");
        tv_history.setVisibility(View.VISIBLE);
        // The history button in the title bar is reused here as the "new draft" entry point.
        tv_history.setOnClickListener(view -> showNewDraftConfirmDialog());

        rvDraftList = findViewById(R.id.rv_draft_list);
        layoutEmpty = findViewById(R.id.layout_empty);

        rvDraftList.setLayoutManager(new LinearLayoutManager(this));
        draftAdapter = new DraftAdapter(draftItems);
        rvDraftList.setAdapter(draftAdapter);
        // With no item animator, full refreshes and removals are redrawn at once rather than
        // animated.
        rvDraftList.setItemAnimator(null);
    }

    @Override
    public void setData() {
        loadDrafts();
    }

    @Override
    protected void initData() {
        draftManager = DraftPictureTextManager.getInstance();
    }

    @Override
    protected void onResume() {
        // The list is reloaded on every resume, so titles or contents changed on other screens
        // show up on return.
        super.onResume();
        // 每次返回时刷新列表
        loadDrafts();
    }

    /**
     * 加载草稿列表
     */
    private void loadDrafts() {
        // Clearing comes first so that each early return below still leaves an empty, correctly
        // notified list and empty view.
        draftItems.clear();

        if (draftManager == null || draftManager.getDraftListModel() == null) {
            draftAdapter.notifyDataSetChanged();
            updateEmptyState();

            return;
        }

        List<DraftPictureTextModel> draftModels = draftManager.getDraftListModel().getDraftList();
        if (draftModels == null || draftModels.isEmpty()) {
            draftAdapter.notifyDataSetChanged();
            updateEmptyState();

            return;
        }

        for (DraftPictureTextModel draftModel : draftModels) {
            // Newlines and spaces are stripped, and the stripped text's length becomes the word count,
            // so "a b\nc" shows "abc" and 3.
            String preview = draftModel.getContent().replace("\n", "").replace(" ", "");
            // The count is taken before the placeholder is substituted, so a blank draft shows 0
            // characters rather than the placeholder's length of 4.
            int wordCount = preview.length();
            if (TextUtils.isEmpty(preview)) {
                preview = "暂无内容";
            }

            String draftTitle = draftModel.getTitle();
            if (TextUtils.isEmpty(draftTitle)) {
                // An untitled draft uses its preview as its title, which may be the placeholder
                // text.
                draftTitle = preview;
            }

            String saveTime = formatTime(draftModel.getSaveTime());
            draftItems.add(new DraftItem(draftTitle, preview, saveTime, wordCount, draftModel.getDraftId(),
                    draftModel));
        }

        draftAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * 格式化时间
     */
    private String formatTime(long saveTime) {
        if (saveTime <= 0) {
            // Zero and negative timestamps show this label instead of being formatted as a date.
            return "未知时间";
        }

        return DATE_FORMAT.format(new Date(saveTime));
    }

    /**
     * 更新空列表状态
     */
    private void updateEmptyState() {
        boolean empty = draftItems.isEmpty();
        layoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        rvDraftList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * 获取草稿封面图
     */
    private String getCoverImagePath(DraftPictureTextModel draftModel) {
        if (draftModel == null) {
            return null;
        }

        if (!TextUtils.isEmpty(draftModel.getCoverImagePath())) {
            return draftModel.getCoverImagePath();
        }

        if (!draftModel.isMultiPicMode()) {
            if (!TextUtils.isEmpty(draftModel.getBgPath())) {
                return draftModel.getBgPath();
            }

            return Constants.configModel.getDefaultPictureBg();
        }

        try {
            Type type = new TypeToken<ArrayList<ImageModel>>() {
            }.getType();
            // The multi-image list is read from shared preferences, not from the draft, so every
            // multi-picture draft without its own cover resolves to the same selected image.
            List<ImageModel> images = GsonUtils.fromJson(
                    sharedPreferences.getString("PICTURE_TEXT_OUT_bg_multi_images", "[]"), type);
            if (images != null && !images.isEmpty()) {
                for (ImageModel image : images) {
                    if (image.isSelected() && !TextUtils.isEmpty(image.getPath())) {
                        return image.getPath();
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if (!TextUtils.isEmpty(draftModel.getBgPath())) {
            return draftModel.getBgPath();
        }

        return Constants.configModel.getDefaultPictureBg();
    }

    /**
     * 删除草稿
     */
    private void deleteDraft(int position) {
        // Positions can come from a stale dialog, so out-of-range values are ignored.
        if (position < 0 || position >= draftItems.size()) {
            return;
        }

        DraftItem draftItem = draftItems.get(position);
        // Without a manager or a model there is nothing to delete from storage, so only the local
        // row is removed.
        if (draftManager == null || draftItem.draftModel == null) {
            draftItems.remove(position);
            draftAdapter.notifyItemRemoved(position);
            updateEmptyState();

            return;
        }

        // Deleting by id and then reloading re-derives every row, including which one sits at
        // position 0.
        draftManager.deleteDraft(draftItem.draftId);
        loadDrafts();
    }

    /**
     * 展示草稿操作弹窗
     */
    private void showDraftActionDialog(int position) {
        // NO_POSITION is -1, which this check rejects.
        if (position == RecyclerView.NO_POSITION || position >= draftItems.size()) {
            return;
        }

        DraftItem draftItem = draftItems.get(position);
        if (draftItem == null || draftItem.draftModel == null) {
            return;
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_draft_action, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        RelativeLayout rlTemplateName = dialogView.findViewById(R.id.rl_template_name);
        RelativeLayout rlNewWithTemplate = dialogView.findViewById(R.id.rl_new_with_template);
        TextView tvDelete = dialogView.findViewById(R.id.tv_delete);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);

        if (position == 0) {
            // The delete action is hidden for row 0, matching the refusal in showDeleteDialog.
            tvDelete.setVisibility(View.GONE);
        }

        rlTemplateName.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            showRenameDialog(position);
        });

        rlNewWithTemplate.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            // The current draft data is cleared and then rebuilt from the chosen draft, so the
            // editor opens a new draft that uses this draft's template.
            draftManager.cleanDraftData();
            draftManager.resetDraftData(this, draftItem.draftModel);
            jumpToPictureTextActivity(null);
        });

        tvDelete.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            showDeleteDialog(position);
        });

        tvCancel.setOnClickListener(v -> bottomSheetDialog.dismiss());

        bottomSheetDialog.show();
    }

    /**
     * 展示草稿重命名弹窗
     */
    private void showRenameDialog(int position) {
        if (position == RecyclerView.NO_POSITION || position >= draftItems.size()) {
            return;
        }

        DraftItem draftItem = draftItems.get(position);
        if (draftItem == null || draftItem.draftModel == null) {
            return;
        }

        new RenameDraftDialog(this, draftItem.draftModel.getTitle(), o -> {
            // The dialog callback passes an untyped value that is cast to String, and an empty
            // name leaves the title unchanged.
            String result = (String) o;
            if (TextUtils.isEmpty(result)) {
                return;
            }
            draftManager.updateDraftTitle(draftItem.draftModel.getDraftId(), result);
            loadDrafts();

            DeviceUtil.showCustomToast(this, "重命名成功");
        });
    }

    /**
     * 展示删除草稿弹窗
     */
    private void showDeleteDialog(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Row 0 gets an explanatory dialog with only a dismiss button.
        if (position == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.mAlertDialog);
            builder.setTitle("提示");
            builder.setMessage("当前编辑内容不可删除");
            builder.setPositiveButton("知道了", (dialog, which) -> dialog.dismiss());

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.mAlertDialog);
        builder.setTitle("删除草稿");
        builder.setMessage("确定删除该草稿吗？删除后不可恢复。");
        // The empty listeners only create the buttons; the positive button's real handler is
        // attached after show().
        builder.setNegativeButton("取消", (dialog, which) -> {
        });

        builder.setPositiveButton("删除", (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // -1 is DialogInterface.BUTTON_POSITIVE. The button exists only once the dialog is shown,
        // and a direct click listener replaces the default one that auto-dismisses, so the dialog
        // is dismissed by hand after deleting.
        Button buttonDelete = dialog.getButton(-1);
        buttonDelete.setOnClickListener(v -> {
            deleteDraft(position);
            // deleteDraft has already notified the adapter, so this second full refresh only
            // redraws the same rows.
            draftAdapter.notifyDataSetChanged();

            dialog.dismiss();
        });
    }

    /**
     * 展示新建草稿提示弹窗
     */
    private void showNewDraftConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.mAlertDialog);
        builder.setTitle("新建草稿");
        builder.setMessage("是否沿用当前编辑的模板新建草稿？");
        builder.setNegativeButton("不使用", (dialog, which) -> {
            dialog.dismiss();

            // "Don't use" clears the current draft data first, so the editor starts blank.
            draftManager.cleanDraftData();
            jumpToPictureTextActivity(null);
        });

        builder.setPositiveButton("使用", (dialog, which) -> {
            // "Use" keeps the manager's current draft data, so the new draft inherits the current
            // template.
            dialog.dismiss();

            jumpToPictureTextActivity(null);
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void jumpToPictureTextActivity(DraftItem draftItem) {
        // Other EventBus subscribers are notified before the editor is opened.
        EventBus.getDefault().post(new ActivityFinishEvent());

        ProgressLoadingUtils.showProgress(this, "加载中...");
        if (draftItem != null) {
            // The toast appears only when an existing draft is being opened.
            DeviceUtil.showCustomToast(this, "之前的内容已保存到草稿箱");
        }

        // The Handler is bound to the main looper, and the 300 ms delay lets the progress
        // indicator show before the screen switches.
        new Handler().postDelayed(() -> {
            // This stops startActivity from running after the activity has already been destroyed
            // during the delay.
            if (isActivityDestroy()) {
                return;
            }

            ProgressLoadingUtils.hideProgress(this);

            Intent intent = new Intent(this, PictureTextActivity.class);
            if (draftItem != null) {
                // The chosen draft is saved through the manager after its data is cleared, and is
                // also passed to the editor as an extra.
                draftManager.cleanDraftData();
                draftManager.saveDraft(draftItem.draftModel);

                intent.putExtra("mDraftPictureTextModel", draftItem.draftModel);
            } else {
                // Without a draft, the editor is told to start a new draft instead.
                intent.putExtra("isNewDraft", true);
            }

            startActivity(intent);
            // Finishing removes the draft list from the back stack once the editor opens.
            finish();
        }, 300);
    }

    /**
     * A fixed snapshot of one row's display values, which keeps the source model for opening,
     * renaming and deleting.
     */
    private static class DraftItem {
        final String title;
        final String content;
        final String saveTime;
        final int wordCount;
        final long draftId;
        final DraftPictureTextModel draftModel;

        DraftItem(String title, String content, String saveTime, int wordCount, long draftId,
                DraftPictureTextModel draftModel) {
            this.title = title;
            this.content = content;
            this.saveTime = saveTime;
            this.wordCount = wordCount;
            this.draftId = draftId;
            this.draftModel = draftModel;
        }
    }

    private class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftHolder> {
        private final List<DraftItem> data;

        DraftAdapter(List<DraftItem> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public DraftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_picture_text, parent,
                    false);
            return new DraftHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull DraftHolder holder, int position) {
            DraftItem item = data.get(position);
            holder.tvTitle.setText(item.title);
            // For example, a draft with 12 characters shows its save time followed by "· 12字".
            holder.tvMeta.setText(String.format("%s · %s字", item.saveTime, item.wordCount));
            holder.tvContent.setText(item.content);
            // Only the first row carries the current-edit tag, matching the delete rules for
            // position 0.
            holder.tvCurrentTag.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            String coverImagePath = getCoverImagePath(item.draftModel);
            if (!TextUtils.isEmpty(coverImagePath)) {
                Glide.with(DraftPictureTextActivity.this)
                        .load(coverImagePath)
                        .placeholder(R.color.light)
                        .error(R.color.light)
                        .centerCrop()
                        .into(holder.ivCover);
            } else {
                // Clearing the request and drawable stops a recycled holder from showing the
                // previous row's cover.
                Glide.with(DraftPictureTextActivity.this).clear(holder.ivCover);
                holder.ivCover.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        class DraftHolder extends RecyclerView.ViewHolder {
            final TextView tvTitle;
            final TextView tvMeta;
            final TextView tvContent;
            final RoundImageView ivCover;
            final RoundTextView tvCurrentTag;

            DraftHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_draft_title);
                tvMeta = itemView.findViewById(R.id.tv_draft_meta);
                tvContent = itemView.findViewById(R.id.tv_draft_content);
                ivCover = itemView.findViewById(R.id.iv_draft_cover);
                tvCurrentTag = itemView.findViewById(R.id.tv_current_tag);

                itemView.setOnClickListener(view -> {
                    // The position can be NO_POSITION while the list is being updated, so it is
                    // checked again before data is read.
                    int position = getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= data.size()) {
                        return;
                    }

                    DraftItem item = data.get(position);
                    if (item.draftModel == null) {
                        return;
                    }

                    jumpToPictureTextActivity(item);
                });

                itemView.setOnLongClickListener(view -> {
                    // The position is passed unchecked because showDraftActionDialog validates it,
                    // and returning true consumes the long press so the click handler does not
                    // also fire.
                    showDraftActionDialog(getBindingAdapterPosition());
                    return true;
                });
            }
        }
    }
}
