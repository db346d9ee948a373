/*
 * Shows a vertical list of voices taken from an AudioModel passed in the arguments, and keeps each
 * voice's collected flag in step with CollectVoice events. newInstance packs the inputs into a
 * Bundle. initView reads them back, refills the shared `list` field and attaches one of two
 * adapters; a role model in the Bundle selects the role adapter. The EventBus subscriber then
 * edits entries of that same list in place. It receives events only because isNeedRegister returns
 * true.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.adapter.RoleVoiceChooseAdapter;
import com.lanmelia.autozhtoword.adapter.VoiceChooseAdapter;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.CollectVoice;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceChooseFragment extends BaseLazyFragment {

    private VoiceChooseAdapter mVoiceChooseAdapter;
    /**
     * Final and reused: initView clears and refills it rather than replacing it, so the event
     * handler edits the same objects that were handed to the adapter.
     */
    private final ArrayList<AudioModel.ListBean> list = new ArrayList<>();//展示数据

    /**
     * roleModel is put in the Bundle only when non-null, so its presence alone later decides which
     * adapter initView builds.
     */
    public static VoiceChooseFragment newInstance(AudioModel audioModel, WechatContentCacheModel.RoleModel roleModel, String prefix, int defaultVoiceId, boolean isFromMarket) {
        Bundle args = new Bundle();
        args.putInt("voiceId", defaultVoiceId);
        args.putString("prefix", prefix);
        if (roleModel != null) {
            args.putSerializable("roleModel", roleModel);
        }
        args.putSerializable("audioModel", audioModel);
        args.putBoolean("fromMarketOrMixture", isFromMarket);
        VoiceChooseFragment fragment = new VoiceChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_voice_choose;
    }

    @Override
    protected void initView() {
        try {
            AudioModel audioModel = (AudioModel) getArguments().getSerializable("audioModel");
            WechatContentCacheModel.RoleModel roleModel = (WechatContentCacheModel.RoleModel) getArguments().getSerializable("roleModel");
            int voiceId = getArguments().getInt("voiceId", 0);
            String prefix = getArguments().getString("prefix", "");
            RecyclerView rv_voice_choose = mRootView.findViewById(R.id.rv_voice_choose);
            rv_voice_choose.setLayoutManager(new LinearLayoutManager(getContext()));
            list.clear();
            // Clearing first keeps a repeated initView from doubling the entries. A missing
            // audioModel throws here, and the catch below ends setup with no adapter set.
            list.addAll(audioModel.getList());
            // With a role model, mVoiceChooseAdapter stays null, so onCollectVoiceEvent still
            // updates the data but triggers no refresh.
            if (roleModel != null) {
                rv_voice_choose.setAdapter(new RoleVoiceChooseAdapter((BaseActivity) getActivity(), list, roleModel));
            } else {
                // prefix and voiceId fall back to "" and 0 when the Bundle lacks them.
                mVoiceChooseAdapter = new VoiceChooseAdapter((BaseActivity) getActivity(), list, prefix, voiceId);
                rv_voice_choose.setAdapter(mVoiceChooseAdapter);
                mVoiceChooseAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectVoiceEvent(CollectVoice collectVoice) {
        //收藏状态变化时同步刷新集合数据
        for (int i = 0; i < list.size(); i++) {
            AudioModel.ListBean listBean = list.get(i);
            // Ids are compared as text, so an id of 42 matches collectVoice.id "42". The loop
            // breaks on the first match, so only one entry with a given id is updated.
            if (TextUtils.equals(String.valueOf(listBean.getId()), collectVoice.id)) {
                listBean.setCollect(collectVoice.isCollect);
                if (mVoiceChooseAdapter != null) {
                    mVoiceChooseAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

}
