/*
 * Shows each saved download as a row with its cover, cleaned caption text, a Chinese type label
 * and a formatted size. Tapping a row opens a picture, audio or video screen chosen by the
 * record's type. The "more" icon opens a popup with delete, share and info actions. Delete removes
 * the file and the database record on a worker thread, then removes the item from the list on the
 * UI thread. The adapter keeps the caller's list by reference, so that removal also changes the
 * caller's list.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.PreviewPictureActivity;
import com.lanmelia.autozhtoword.activity.PreviewVideoActivity;
import com.lanmelia.autozhtoword.activity.VoicePlayActivity;
import com.lanmelia.autozhtoword.db.DownloadDao;
import com.lanmelia.autozhtoword.model.Download;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;

public class DownloadTaskAdapter extends RecyclerView.Adapter<DownloadTaskAdapter.MyColorViewHolder> {

    /**
     * Held by reference. It is read by getItemCount and binding, and is only changed by the delete
     * action on the UI thread.
     */
    private final ArrayList<Download> lists;
    private final DownloadDao downloadDao;
    /**
     * Used to post list changes back to the UI thread, and as the context for the share and info
     * helpers.
     */
    private final BaseActivity baseActivity;

    public DownloadTaskAdapter(BaseActivity baseActivity, ArrayList<Download> lists, DownloadDao downloadDao) {
        this.lists = lists;
        this.downloadDao = downloadDao;
        this.baseActivity = baseActivity;
    }

    @NonNull
    @Override
    public MyColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_task, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyColorViewHolder holder, int position) {

        // Declared final so the click listeners and the popup can capture the record bound at this
        // position.
        final Download download = lists.get(position);

        Glide.with(holder.itemView.getContext()).load(download.cover).into(holder.iv_cover);
        
        // A null content makes isEmpty true, so the view is hidden first and then trim() throws;
        // the catch clears the text and keeps it hidden. The first replaceAll removes all
        // whitespace and the second removes full-width spaces, so " a b\n c " becomes "abc".
        try {
            holder.tv_content.setVisibility(TextUtils.isEmpty(download.content) ? View.GONE : View.VISIBLE);
            holder.tv_content.setText(download.content.trim().replaceAll("\\s*|\t|\r|\n", "").replaceAll("　", "").trim());
        } catch (Exception ignored) {
            holder.tv_content.setText("");
            holder.tv_content.setVisibility(View.GONE);
        }

        // Only these five types set the label. Any other type leaves tv_type as it was before this
        // bind.
        if (TextUtils.equals(download.type, "jpeg")) {
            holder.tv_type.setText("图片");
        } else if (TextUtils.equals(download.type, "mp3")) {
            holder.tv_type.setText("音乐");
        } else if (TextUtils.equals(download.type, "mp4")) {
            holder.tv_type.setText("视频");
        } else if (TextUtils.equals(download.type, "audio")) {
            holder.tv_type.setText("音频");
        } else if (TextUtils.equals(download.type, "srt")) {
            holder.tv_type.setText("字幕");
        }

        holder.tv_size.setText(DeviceUtil.convertToSize(download.size));

        // The listener captures this row's record, so the popup always acts on the item that was
        // bound here.
        holder.iv_more.setOnClickListener(v -> {
            showMorePopupWindow(v, download);
        });

        // "mp3" and "audio" both open the voice player with the file name as title. Picture and
        // video previews get isHideDownload=true because the file is already local. "srt" and any
        // other type do nothing on tap.
        holder.itemView.setOnClickListener(v -> {
            if (TextUtils.equals(download.type, "jpeg")) {
                Intent intent = new Intent(holder.itemView.getContext(), PreviewPictureActivity.class);
                intent.putExtra("title", "图片预览");
                intent.putExtra("url", download.path);
                intent.putExtra("isHideDownload", true);
                intent.putExtra("content", download.content);
                holder.itemView.getContext().startActivity(intent);
            } else if (TextUtils.equals(download.type, "mp3") || TextUtils.equals(download.type, "audio")) {
                Intent intent = new Intent(holder.itemView.getContext(), VoicePlayActivity.class);
                intent.putExtra("title", download.name);
                intent.putExtra("url", download.path);
                holder.itemView.getContext().startActivity(intent);
            } else if (TextUtils.equals(download.type, "mp4")) {
                Intent intent = new Intent(holder.itemView.getContext(), PreviewVideoActivity.class);
                intent.putExtra("title", "视频播放");
                intent.putExtra("url", download.path);
                intent.putExtra("cover", download.cover);
                intent.putExtra("content", download.content);
                intent.putExtra("isHideDownload", true);
                holder.itemView.getContext().startActivity(intent);
            }
        });

    }

    /**
     * Builds a focusable popup each time it is called and anchors it below the tapped icon. The
     * transparent background drawable keeps the popup's own layout as its only visible frame.
     */
    private void showMorePopupWindow(View v, Download download) {
        View inflate = LayoutInflater.from(v.getContext()).inflate(R.layout.popup_download_more, null, false);
        PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(v);

        TextView tv_delete = inflate.findViewById(R.id.tv_delete);
        TextView tv_share = inflate.findViewById(R.id.tv_share);
        TextView tv_info = inflate.findViewById(R.id.tv_info);

        // File deletion and the DAO call run off the main thread. The boolean from file.delete()
        // is not checked, so the record is removed from the database either way. Only the list
        // change, the refresh and the toast are posted back, because the RecyclerView's data must
        // change on the UI thread.
        tv_delete.setOnClickListener(view -> {
            new Thread(() -> {
                File file = new File(download.path);
                file.delete();
                downloadDao.deleteDownload(download);
                baseActivity.runOnUiThread(() -> {
                    lists.remove(download);
                    notifyDataSetChanged();
                    DeviceUtil.showCustomToast(view.getContext(), "删除成功");
                    popupWindow.dismiss();
                });
            }).start();
        });

        tv_share.setOnClickListener(view -> {
            DeviceUtil.shareVoice(baseActivity, download.path);
            popupWindow.dismiss();
        });

        tv_info.setOnClickListener(view -> {
            DeviceUtil.showFileInfoDialog(baseActivity, download);
            popupWindow.dismiss();
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyColorViewHolder extends RecyclerView.ViewHolder {

        TextView tv_size, tv_type, tv_content;
        RoundImageView iv_cover;
        ImageView iv_more;

        public MyColorViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_size = itemView.findViewById(R.id.tv_size);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_more = itemView.findViewById(R.id.iv_more);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
