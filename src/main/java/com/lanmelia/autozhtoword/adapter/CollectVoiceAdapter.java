/*
 * Shows a list of CollectVoice rows in which each row can be previewed, picked or collected.
 * Binding highlights the row whose numeric id equals the voiceId passed in, and sets a badge from
 * the id's size. Picking and collecting both look the voice up by id in the shared
 * ResourceManager.audioModels groups. Picking stores the matched model as JSON under the prefix
 * key and finishes the activity. Collecting writes the voice to the Room database or removes it
 * there on an io thread, then posts the CollectVoice on EventBus, rebinds the rows and shows a
 * toast on the main thread.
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
import com.lanmelia.autozhtoword.model.CollectVoice;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WechatVoiceHelper;
import com.lanmelia.autozhtoword.view.RoundImageView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CollectVoiceAdapter extends RecyclerView.Adapter<CollectVoiceAdapter.MyVoiceChooseViewHolder> {

    /**
     * Backing rows. The adapter keeps the caller's list by reference and does not copy it, so
     * changes made to that list show only after a notify call.
     */
    private final ArrayList<CollectVoice> lists;
    /**
     * Passed as the second argument to saveSharedPreferences, under the name "currentAudioModel",
     * when a row is picked.
     */
    private final String prefix;
    /**
     * Id of the currently chosen voice. Only the row whose id parses to this number gets the
     * percent_8_black background; the others get white.
     */
    private final int voiceId;
    /**
     * Supplies colours for the badge, the preference write and finish when a row is picked, and
     * the context for the text-to-speech preview.
     */
    private final BaseActivity baseActivity;

    public CollectVoiceAdapter(BaseActivity baseActivity, ArrayList<CollectVoice> lists, String prefix, int voiceId) {
        this.lists = lists;
        this.prefix = prefix;
        this.voiceId = voiceId;
        this.baseActivity = baseActivity;
    }

    @Override
    public MyVoiceChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyVoiceChooseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_voice_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(MyVoiceChooseViewHolder holder, int position) {
        CollectVoice collectVoice = lists.get(position);

        Glide.with(holder.itemView.getContext()).load(collectVoice.avatar).into(holder.iv_author);

        // If the id is not numeric, parseInt throws and the empty catch swallows it, so no
        // background colour is set for that row.
        try {
            int color = R.color.white;
            if (Integer.parseInt(collectVoice.id) == voiceId)
                color = R.color.percent_8_black;
            holder.rl_voice_choose_layout.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), color));
        } catch (Exception e) {

        }
        holder.tv_name.setText(collectVoice.name);
        holder.tv_desc.setText(collectVoice.content);
        // The badge tier follows the id's size: below 100000 there is no badge, below 1000000
        // "金牌主播", below 10000000 "黄钻主播". For example, id 250000 shows the first badge. Ids of
        // 10000000 or more show no badge.
        if (Integer.parseInt(collectVoice.id) < 100000) {
            holder.tv_jinpai.setVisibility(View.GONE);
        } else if (Integer.parseInt(collectVoice.id) < 1000000) {
            holder.tv_jinpai.setVisibility(View.VISIBLE);
            holder.tv_jinpai.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.text_color3));
            holder.tv_jinpai.setText("金牌主播");
            holder.tv_jinpai.setTextColor(ContextCompat.getColor(baseActivity, R.color.white));
        } else if (Integer.parseInt(collectVoice.id) < 10000000) {
            holder.tv_jinpai.setText("黄钻主播");
            holder.tv_jinpai.setVisibility(View.VISIBLE);
            holder.tv_jinpai.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
            holder.tv_jinpai.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.text_color5));
        } else {
            holder.tv_jinpai.setVisibility(View.GONE);
        }
        // The icon follows the in-memory isCollect flag, which the collect click below flips.
        holder.iv_collect.setImageResource(collectVoice.isCollect ? R.drawable.more_collect : R.drawable.more_uncollect);
        // The preview button is shown only when the voice has a url.
        holder.ll_listener_layout.setVisibility(!TextUtils.isEmpty(collectVoice.url) ? View.VISIBLE : View.GONE);
        // Plays the url through the shared AudioPlayInstance. Without a url, the voice name and id
        // go to WechatVoiceHelper's soft TTS instead.
        holder.ll_listener_layout.setOnClickListener(v -> {
            if (TextUtils.isEmpty(collectVoice.url)) {
                WechatVoiceHelper.doTextToVoiceForSoftTTS(baseActivity, collectVoice.name, collectVoice.id);
            } else {
                AudioPlayInstance.getInstance().playAudio(collectVoice.url);
            }
        });
        // Picking compares every model in every ResourceManager.audioModels group with this voice,
        // matching the model id turned into a string against collectVoice.id. A match is saved as
        // JSON and the activity finishes. If nothing matches, nothing is saved and the screen
        // stays open.
        holder.rl_voice_choose_layout.setOnClickListener(v -> {
            for (int i = 0; i < ResourceManager.audioModels.size(); i++) {
                for (int j = 0; j < ResourceManager.audioModels.get(i).getList().size(); j++) {
                    if (TextUtils.equals(String.valueOf(ResourceManager.audioModels.get(i).getList().get(j).getId()), collectVoice.id)) {
                        baseActivity.saveSharedPreferences("currentAudioModel", prefix, GsonUtils.toJson(ResourceManager.audioModels.get(i).getList().get(j)));
                        baseActivity.finish();
                        break;
                    }
                }
            }
        });
        holder.ll_collect_layout.setOnClickListener(v -> {
            // The flag flips before the lookup. A voice missing from audioModels has the flip
            // undone after the lookup, since no database write is made for it.
            collectVoice.isCollect = !collectVoice.isCollect;
            // Records whether any model matched, so that the flip above can be undone after the
            // scan.
            boolean found = false;
            for (int i = 0; i < ResourceManager.audioModels.size(); i++) {
                for (int j = 0; j < ResourceManager.audioModels.get(i).getList().size(); j++) {
                    if (TextUtils.equals(String.valueOf(ResourceManager.audioModels.get(i).getList().get(j).getId()), collectVoice.id)) {
                        found = true;
                        // The database is opened on an io thread for each write and closed in
                        // finally, even when the insert or delete throws. Whether it inserts or
                        // deletes follows the flag as already flipped. The emitted string only
                        // triggers the main-thread callback.
                        Flowable.create((FlowableOnSubscribe<String>) emitter -> {
                            CollectVoiceDB collectVoiceDB = Room.databaseBuilder(holder.itemView.getContext(), CollectVoiceDB.class, "collectVoice-db")
                                    .build();
                            try {
                                CollectVoiceDao collectVoiceDao = collectVoiceDB.collectVoiceDao();
                                if (collectVoice.isCollect) {
                                    collectVoiceDao.insertCollectVoice(collectVoice);
                                } else {
                                    collectVoiceDao.deleteCollectVoice(collectVoice);
                                }
                            } finally {
                                collectVoiceDB.close();
                            }
                            emitter.onNext("成功");
                        }, BackpressureStrategy.BUFFER)
                                //在子线程执行
                                .subscribeOn(Schedulers.io())
                                //在主线程回调
                                .observeOn(AndroidSchedulers.mainThread())
                                //对应OnSubscribe
                                .subscribe(s -> {
                                    // On the main thread, subscribers get the changed
                                    // CollectVoice, all rows rebind to show the new icon, and a
                                    // toast reports the result. A voice_collect analytics event
                                    // with the voice id and name is logged only when collecting.
                                    EventBus.getDefault().post(collectVoice);
                                    notifyDataSetChanged();
                                    if (collectVoice.isCollect) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("voiceId", collectVoice.id);
                                        map.put("voiceName", collectVoice.name);
                                        UMEventHelper.INSTANCE.onEventObject(holder.itemView.getContext(), "voice_collect", map);
                                    }
                                    DeviceUtil.showCustomToast(v.getContext(), collectVoice.isCollect ? "收藏成功" : "已取消收藏");
                                }, Throwable::printStackTrace);
                    }
                }
            }
            if (!found) {
                collectVoice.isCollect = !collectVoice.isCollect;
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Looks up the row views from adapter_voice_choose once per inflated view, so binding needs no
     * view lookups.
     */
    public static class MyVoiceChooseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rl_voice_choose_layout, ll_listener_layout, ll_collect_layout;
        ImageView iv_collect;
        TextView tv_jinpai;
        RoundImageView iv_author;
        TextView tv_name;
        TextView tv_desc;

        public MyVoiceChooseViewHolder(View itemView) {
            super(itemView);
            rl_voice_choose_layout = itemView.findViewById(R.id.rl_voice_choose_layout);
            ll_listener_layout = itemView.findViewById(R.id.ll_listener_layout);
            ll_collect_layout = itemView.findViewById(R.id.ll_collect_layout);
            iv_collect = itemView.findViewById(R.id.iv_collect);
            tv_jinpai = itemView.findViewById(R.id.tv_jinpai);
            iv_author = itemView.findViewById(R.id.iv_author);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_desc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
