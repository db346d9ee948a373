/*
 * Lists saved voice recordings, showing each one's text, file path and creation time. The row and
 * the play label each open VoicePlayActivity with the text as title and the path as URL. The share
 * label hands the path to DeviceUtil.shareVoice. All views are inflated and all activities started
 * through the context passed to the constructor, not through the parent view's context.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.VoicePlayActivity;
import com.lanmelia.autozhtoword.model.Voice;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.List;

public class VoiceHistoryAdapter extends RecyclerView.Adapter<VoiceHistoryAdapter.MyVoiceHistoryViewHolder> {

    /**
     * Kept by reference; the list is read on each bind and count, and it is never changed here.
     */
    private final List<Voice> lists;
    /**
     * Used for inflation, starting activities and sharing, so it must be able to start activities
     * for as long as the list is shown.
     */
    private final Context mContext;

    public VoiceHistoryAdapter(Context context, List<Voice> list1) {
        super();
        this.lists = list1;
        mContext = context;
    }

    @Override
    public MyVoiceHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyVoiceHistoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.voice_history_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(MyVoiceHistoryViewHolder holder, int position) {
        Voice model = lists.get(position);
        holder.tv_content.setText(model.voiceContent);
        holder.tv_path.setText(model.voicePath);
        // The row and the play label build the same intent, so a change to the extras has to be
        // made in both listeners.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, VoicePlayActivity.class);
            intent.putExtra("title", model.voiceContent);
            intent.putExtra("url", model.voicePath);
            mContext.startActivity(intent);
        });
        holder.tv_play.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, VoicePlayActivity.class);
            intent.putExtra("title", model.voiceContent);
            intent.putExtra("url", model.voicePath);
            mContext.startActivity(intent);
        });
        // createTime is shown exactly as stored, with no formatting applied.
        holder.tv_time.setText(model.createTime);

        holder.tv_share.setOnClickListener(view -> {
            DeviceUtil.shareVoice(mContext, model.voicePath);
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyVoiceHistoryViewHolder extends RecyclerView.ViewHolder{

        TextView tv_content, tv_share, tv_path, tv_time, tv_play;

        public MyVoiceHistoryViewHolder(View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_share = itemView.findViewById(R.id.tv_share);
            tv_path = itemView.findViewById(R.id.tv_path);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_play = itemView.findViewById(R.id.tv_play);
        }
    }
}
