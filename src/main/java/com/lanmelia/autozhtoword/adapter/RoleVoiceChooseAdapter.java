/*
 * Lists the voices that one role can take and lets the user choose one. Each row shows the voice's
 * picture, name and description, a badge set by id range, and a grey background when the voice is
 * the role's current one. The listen area plays a preview: the sample audio if there is one,
 * otherwise text-to-speech with the voice's en_name and id. Tapping the row posts a
 * RoleChooseVoiceEvent with the role and the voice on the default EventBus, then closes the
 * activity.
 */
package com.lanmelia.autozhtoword.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.RoleChooseVoiceEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.WechatVoiceHelper;
import com.lanmelia.autozhtoword.view.RoundImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RoleVoiceChooseAdapter extends RecyclerView.Adapter<RoleVoiceChooseAdapter.MyVoiceChooseViewHolder> {

    private final ArrayList<AudioModel.ListBean> lists;
    /**
     * The role whose voice is being chosen; its current voice id picks the highlighted row and it
     * is sent back in the event.
     */
    private final WechatContentCacheModel.RoleModel roleModel;
    private final BaseActivity baseActivity;

    public RoleVoiceChooseAdapter(BaseActivity baseActivity, ArrayList<AudioModel.ListBean> lists, WechatContentCacheModel.RoleModel roleModel) {
        this.lists = lists;
        this.roleModel = roleModel;
        this.baseActivity = baseActivity;
    }

    @NonNull
    @Override
    public MyVoiceChooseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyVoiceChooseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_role_voice_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyVoiceChooseViewHolder holder, int position) {
        AudioModel.ListBean bean = lists.get(position);
        // The pattern matches one backslash, so every backslash is removed from the picture
        // address before loading, turning "a\/b" into "a/b".
        Glide.with(holder.itemView.getContext()).load(bean.getHead_pic()
                .replaceAll("\\\\", "")).into(holder.iv_author);

        try {
            // The background is set in both cases so recycled rows lose an earlier highlight. If
            // fetching the colour throws, the exception is ignored and the row keeps whatever
            // background it had.
            holder.rl_voice_choose_layout.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), roleModel.getVoiceId() == bean.getId() ? R.color.percent_8_black : R.color.white));
        } catch (Exception ignored) {
        }
        holder.tv_name.setText(bean.getNames());
        holder.tv_desc.setText(bean.getCharacter());
        holder.ll_listener_layout.setOnClickListener(view -> {
            // TextUtils.isEmpty is true for both null and an empty string, so either one falls
            // back to text-to-speech.
            if (TextUtils.isEmpty(bean.getTest_audition())) {
                WechatVoiceHelper.doTextToVoiceForSoftTTS(baseActivity, bean.getEn_name(), String.valueOf(bean.getId()));
            } else {
                AudioPlayInstance.getInstance().playAudio(bean.getTest_audition());
            }

        });

        // Badges follow id ranges. Ids below 100000 get none. Ids from 100000 to 999999 get the
        // first badge, white text on text_color3. Ids from 1000000 to 9999999 get the second
        // badge, black text on text_color5. Ids of 10000000 or more get none either.
        if (bean.getId() < 100000) {
            // Hiding the badge here also clears the text and colours a recycled row still shows
            // from a badge branch.
            holder.tv_jinpai.setVisibility(View.GONE);
        } else if (bean.getId() < 1000000) {
            holder.tv_jinpai.setVisibility(View.VISIBLE);
            holder.tv_jinpai.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.text_color3));
            holder.tv_jinpai.setText("金牌主播");
            holder.tv_jinpai.setTextColor(ContextCompat.getColor(baseActivity, R.color.white));
        } else if (bean.getId() < 10000000) {
            holder.tv_jinpai.setText("黄钻主播");
            holder.tv_jinpai.setVisibility(View.VISIBLE);
            holder.tv_jinpai.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
            holder.tv_jinpai.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.text_color5));
        } else {
            holder.tv_jinpai.setVisibility(View.GONE);
        }

        // The event is posted before finish, so it is sent while this screen is still open.
        holder.rl_voice_choose_layout.setOnClickListener(view -> {
            RoleChooseVoiceEvent event = new RoleChooseVoiceEvent();
            event.setRoleModel(roleModel);
            event.setListBean(bean);
            EventBus.getDefault().post(event);
            baseActivity.finish();
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyVoiceChooseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rl_voice_choose_layout;
        LinearLayout ll_listener_layout;
        RoundImageView iv_author;
        TextView tv_jinpai;
        TextView tv_name;
        TextView tv_desc;

        public MyVoiceChooseViewHolder(View itemView) {
            super(itemView);
            rl_voice_choose_layout = itemView.findViewById(R.id.rl_voice_choose_layout);
            ll_listener_layout = itemView.findViewById(R.id.ll_listener_layout);
            iv_author = itemView.findViewById(R.id.iv_author);
            tv_jinpai = itemView.findViewById(R.id.tv_jinpai);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_desc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
