/*
 * Lists selectable voices with an avatar, a name, a description and a badge, and lets the user
 * preview, pick or favourite each one. A row tap stores the chosen voice as JSON through the host
 * activity and closes it. The preview button either plays a sample URL or synthesises speech when
 * no sample exists. The favourite button flips the bean's flag and then writes or deletes a Room
 * record on an IO thread. The result comes back on the main thread, where the whole list is
 * refreshed and a toast is shown.
 */
package com.lanmelia.autozhtoword.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.db.CollectVoiceDB;
import com.lanmelia.autozhtoword.db.CollectVoiceDao;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.CollectVoice;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WechatVoiceHelper;
import com.lanmelia.autozhtoword.view.RoundImageView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoiceChooseAdapter extends RecyclerView.Adapter<VoiceChooseAdapter.MyVoiceChooseViewHolder> {

    /**
     * Beans are mutated in place by the favourite toggle, so this list carries the collected state
     * between binds.
     */
    private final ArrayList<AudioModel.ListBean> lists;
    /**
     * Passed through unchanged as the prefix argument of saveSharedPreferences when a voice is
     * picked.
     */
    private final String prefix;
    /**
     * Id of the voice chosen before this screen opened; the row whose bean id equals it gets the
     * highlighted background.
     */
    private final int voiceId;
    /**
     * Supplies badge colours, preference storage, TTS context and finish(), so a row tap can close
     * the screen that hosts this list.
     */
    private final BaseActivity baseActivity;

    public VoiceChooseAdapter(BaseActivity baseActivity, ArrayList<AudioModel.ListBean> lists, String prefix, int voiceId) {
        this.lists = lists;
        this.prefix = prefix;
        this.voiceId = voiceId;
        this.baseActivity = baseActivity;
    }

    @Override
    public MyVoiceChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyVoiceChooseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_voice_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(MyVoiceChooseViewHolder holder, int position) {
        AudioModel.ListBean bean = lists.get(position);
        Glide.with(holder.itemView.getContext()).load(bean.getHead_pic().replaceAll("\\\\", "")).into(holder.iv_author);
        try {
            // Any exception from the colour lookup is swallowed, and the row keeps whatever
            // background it had before.
            holder.rl_voice_choose_layout.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), voiceId == bean.getId() ? R.color.percent_8_black : R.color.white));
        } catch (Exception e) {
        }
        holder.tv_name.setText(bean.getNames());
        holder.tv_desc.setText(bean.getCharacter());
        // Hiding an empty description lets a recycled row drop text left over from its previous
        // bean.
        holder.tv_desc.setVisibility(TextUtils.isEmpty(bean.getCharacter()) ? View.GONE : View.VISIBLE);
        holder.iv_collect.setImageResource(bean.isCollect() ? R.drawable.more_collect : R.drawable.more_uncollect);
        holder.ll_listener_layout.setOnClickListener(view -> {
            // A blank sample after trimming means the voice has no recorded audition. In that case
            // speech is synthesised from en_name and the id, passed as a string; otherwise the
            // sample URL is played.
            if (TextUtils.isEmpty(bean.getTest_audition().trim())) {
                WechatVoiceHelper.doTextToVoiceForSoftTTS(baseActivity, bean.getEn_name(), String.valueOf(bean.getId()));
            } else {
                AudioPlayInstance.getInstance().playAudio(bean.getTest_audition());
            }
        });
        // Badge by id range: below 100000 no badge, 100000–999999 金牌, 1000000–9999999 黄钻. Ids of
        // 10000000 and above get none either.
        if (bean.getId() < 100000) {
            // Each branch sets visibility explicitly because holders are recycled, and a badge
            // shown for one bean must not stay on the next.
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
        holder.rl_voice_choose_layout.setOnClickListener(view -> {
            // The whole bean is saved as JSON under "currentAudioModel". The activity finishes
            // straight after, so the next screen reads the choice from preferences.
            baseActivity.saveSharedPreferences("currentAudioModel", prefix, GsonUtils.toJson(bean));
            baseActivity.finish();
        });
        holder.ll_collect_layout.setOnClickListener(view -> {
            // The in-memory flag is flipped before the background work, so the insert-or-delete
            // branch and the toast text both follow the new state.
            bean.setCollect(!bean.isCollect());
            // BUFFER with a single onNext means no item is dropped. A DAO exception escapes after
            // the finally close, reaches the error consumer and is only printed, and then no
            // refresh or toast happens.
            Flowable.create((FlowableEmitter<String> emitter) -> {
                // Each tap builds a new database instance named "collectVoice-db" and closes it
                // after the write.
                CollectVoiceDB collectVoiceDB = Room.databaseBuilder(holder.itemView.getContext(), CollectVoiceDB.class, "collectVoice-db").build();
                CollectVoiceDao collectVoiceDao = collectVoiceDB.collectVoiceDao();
                CollectVoice collectVoice = new CollectVoice();
                // The record stores the id as a string and the raw head_pic, without the backslash
                // stripping that the avatar load applies.
                collectVoice.id = String.valueOf(bean.getId());
                collectVoice.name = bean.getNames();
                collectVoice.avatar = bean.getHead_pic();
                collectVoice.content = bean.getCharacter();
                collectVoice.url = bean.getTest_audition();
                try {
                    if (bean.isCollect()) {
                        collectVoiceDao.insertCollectVoice(collectVoice);
                    } else {
                        collectVoiceDao.deleteCollectVoice(collectVoice);
                    }
                } finally {
                    collectVoiceDB.close();
                }
                emitter.onNext("成功");
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
                // Rebinding every row redraws the favourite icon from the flipped flag.
                notifyDataSetChanged();
                // The analytics event "voice_collect" is sent only when a voice is added, with its
                // numeric id and en_name; removing a voice sends nothing.
                if (bean.isCollect()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("voiceId", bean.getId());
                    map.put("voiceName", bean.getEn_name());
                    UMEventHelper.INSTANCE.onEventObject(holder.itemView.getContext(), "voice_collect", map);
                }
                DeviceUtil.showCustomToast(view.getContext(), bean.isCollect() ? "收藏成功" : "已取消收藏");
            }, Throwable::printStackTrace);
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyVoiceChooseViewHolder extends RecyclerView.ViewHolder {

        RoundImageView iv_author;
        LinearLayout rl_voice_choose_layout, ll_listener_layout, ll_collect_layout;
        TextView tv_jinpai, tv_name, tv_desc;
        ImageView iv_collect;

        public MyVoiceChooseViewHolder(View itemView) {
            super(itemView);
            rl_voice_choose_layout = itemView.findViewById(R.id.rl_voice_choose_layout);
            ll_listener_layout = itemView.findViewById(R.id.ll_listener_layout);
            ll_collect_layout = itemView.findViewById(R.id.ll_collect_layout);
            iv_collect = itemView.findViewById(R.id.iv_collect);

            iv_author = itemView.findViewById(R.id.iv_author);
            tv_jinpai = itemView.findViewById(R.id.tv_jinpai);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_desc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
