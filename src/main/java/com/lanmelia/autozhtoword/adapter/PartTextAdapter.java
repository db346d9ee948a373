/*
 * Lists partial-text style entries, previewing each entry's content with its line, bold, font,
 * blur and colour settings through DeviceUtil helpers. The edit button sends the bean to
 * editCallBack directly, while the delete button first asks for confirmation and only then sends
 * the bean to deleteCallBack. The adapter does not remove anything from the list itself; the
 * delete receiver must change the list and notify the adapter.
 */
package com.lanmelia.autozhtoword.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.PartTextModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.ArrayList;

public class PartTextAdapter extends RecyclerView.Adapter<PartTextAdapter.RoleManagerViewHolder> {
    private final ArrayList<PartTextModel.PartTextBean> lists;
    private final ICallBack deleteCallBack;
    private final ICallBack editCallBack;
    private final BaseActivity activity;

    public PartTextAdapter(BaseActivity activity, ArrayList<PartTextModel.PartTextBean> lists, ICallBack editCallBack, ICallBack deleteCallBack) {
        this.lists = lists;
        this.deleteCallBack = deleteCallBack;
        this.editCallBack = editCallBack;
        this.activity = activity;
    }

    @Override
    public RoleManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoleManagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_part_text, parent, false));
    }

    @Override
    public void onBindViewHolder(RoleManagerViewHolder holder, int position) {
        // Any exception while binding is swallowed, so the steps after the failing one are skipped
        // and the row keeps whatever the recycled holder showed before.
        try {
            PartTextModel.PartTextBean bean = lists.get(position);
            holder.tv_content.setText(bean.getContent());
            DeviceUtil.setTextLine(holder.tv_content,bean.getTextLine());
            DeviceUtil.setTextBold(holder.tv_content,bean.getTextStyle());
            DeviceUtil.setTextFont(activity, holder.tv_content, bean.getTextFont());
            DeviceUtil.setTextBlurMark(holder.tv_content,bean.getTextBlurMarkStyle(),bean.getTextBlurMarkSize());
            // A colour of 0 means unset: text falls back to white and the background to
            // transparent, so a stored value of 0 can never be applied as a real colour.
            holder.tv_content.setTextColor(bean.getTextColor() == 0 ? ContextCompat.getColor(activity, R.color.white) : bean.getTextColor());
            holder.tv_content.setBackgroundColor(bean.getTextBgColor() == 0 ? ContextCompat.getColor(activity, R.color.transparent) : bean.getTextBgColor());
            holder.rl_delete.setOnClickListener(v -> showDeleteDialog(bean));
            holder.rl_edit.setOnClickListener(v -> editCallBack.callBack(bean));
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a non-cancellable-by-outside-touch confirmation; only the delete button reaches
     * deleteCallBack, while the cancel button simply closes the dialog.
     */
    private void showDeleteDialog(final PartTextModel.PartTextBean partTextBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.mAlertDialog);
        builder.setTitle("提示");
        builder.setMessage("是否删除该局部文字样式？");
        builder.setNegativeButton("取消", (dialog, which) -> {

        });
        builder.setPositiveButton("删除", (dialog, which) -> {

        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // getButton needs the dialog to be shown, so the delete handler is attached after show();
        // this view listener replaces the builder's empty positive handler and dismisses
        // explicitly.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            deleteCallBack.callBack(partTextBean);
            dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class RoleManagerViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_edit;
        public RelativeLayout rl_delete;
        public TextView tv_content;

        public RoleManagerViewHolder(View itemView) {
            super(itemView);
            rl_edit = itemView.findViewById(R.id.rl_edit);
            rl_delete = itemView.findViewById(R.id.rl_delete);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
