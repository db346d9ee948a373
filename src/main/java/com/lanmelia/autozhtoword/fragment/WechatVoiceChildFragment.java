/*
 * Edits the voice settings of one chat role: which voice it uses, its speed and its pitch. All of
 * these values live in the static shared WechatView.wechatModel. newInstance packs the role into
 * the arguments, and initView reads it back, binds the views and wires the listeners.
 * refreshRoleView copies the model's current values into the seek bars and labels. Every read and
 * write is routed by role type: 1 uses the right-side fields, 2 the aside fields, and 0 the left
 * fields when leftRoleType is 0, otherwise a matching entry in getRoleModels(). A chosen voice
 * comes back as a RoleChooseVoiceEvent through EventBus.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.VoiceChooseActivity;
import com.lanmelia.autozhtoword.model.RoleChooseVoiceEvent;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.view.WechatView;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WechatVoiceChildFragment extends BaseLazyFragment {

    private WechatContentCacheModel.RoleModel roleModel;
    private SeekBar sb_voice_speed,sb_voice_pitch;
    private TextView tv_voice_speed, tv_voice_pitch, tv_voice;
    /**
     * Formats with at most one decimal place, e.g. 75 / 50f = 1.5 gives "1.5" and 50 / 50f = 1.0
     * gives "1".
     */
    private DecimalFormat df;

    @Override
    protected int getLayout() {
        return R.layout.fragment_wechat_voice_child;
    }

    @Override
    protected void initView() {
         df = new DecimalFormat("#.#");

        // Depends on the "roleModel" key written by newInstance; if the fragment was built without
        // arguments, getArguments() returns null and this line throws.
        roleModel = (WechatContentCacheModel.RoleModel) getArguments().getSerializable("roleModel");

        tv_voice_speed = (TextView) mRootView.findViewById(R.id.tv_voice_speed);
        sb_voice_speed = mRootView.findViewById(R.id.sb_voice_speed);
        tv_voice_pitch = (TextView) mRootView.findViewById(R.id.tv_voice_pitch);
        sb_voice_pitch = mRootView.findViewById(R.id.sb_voice_pitch);
        LinearLayout ll_voice_layout = mRootView.findViewById(R.id.ll_voice_layout);
        tv_voice = mRootView.findViewById(R.id.tv_voice);
        LinearLayout ll_reset = mRootView.findViewById(R.id.ll_reset);

        // Opens the picker with startActivity rather than for a result, so the choice arrives
        // later as a RoleChooseVoiceEvent handled in onRoleChooseVoiceEvent.
        ll_voice_layout.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), VoiceChooseActivity.class);
            intent.putExtra("voiceId", roleModel.getVoiceId());
            intent.putExtra("prefix", "WECHAT_VIEW");
            intent.putExtra("roleModel", roleModel);
            intent.putExtra("fromWechat", true);
            startActivity(intent);
        });

        // Runs before the seek bar listeners are attached, so these initial setProgress calls
        // write nothing back into the shared model.
        refreshRoleView();

        sb_voice_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 50, so 50 reads as 1 (normal) and 25 as "0.5"; the raw
                // progress, not the scaled value, is stored.
                tv_voice_pitch.setText(df.format(progress / 50f));
                // Same routing as refreshRoleView; a type other than 0, 1 or 2 updates only the
                // label.
                if (roleModel.getType() == 1) {
                    WechatView.wechatModel.setRightVoicePitch(progress);
                }else if(roleModel.getType() == 0){
                    if(roleModel.getLeftRoleType() == 0){
                        WechatView.wechatModel.setLeftVoicePitch(progress);
                    }else{
                        // Linear search for the first shared role with the same leftRoleType; if
                        // none matches, the new pitch is not stored anywhere.
                        for(int i=0;i<WechatView.wechatModel.getRoleModels().size();i++){
                            WechatContentCacheModel.RoleModel roleModelNew = WechatView.wechatModel.getRoleModels().get(i);
                            if(roleModel.getLeftRoleType() == roleModelNew.getLeftRoleType()){
                                // Writes to the entry in the shared list, not to the local
                                // roleModel.
                                roleModelNew.setVoicePitch(progress);
                                break;
                            }
                        }
                    }
                }else if(roleModel.getType() == 2){
                    WechatView.wechatModel.setAsideVoicePitch(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Mirrors the pitch listener field for field, storing speed instead; the same 50 = 1x
        // scaling applies to the label.
        sb_voice_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_voice_speed.setText(df.format(progress / 50f));
                if (roleModel.getType() == 1) {
                    WechatView.wechatModel.setRightVoiceSpeed(progress);
                }else if(roleModel.getType() == 0){
                    if(roleModel.getLeftRoleType() == 0){
                        WechatView.wechatModel.setLeftVoiceSpeed(progress);
                    }else{
                        for(int i=0;i<WechatView.wechatModel.getRoleModels().size();i++){
                            WechatContentCacheModel.RoleModel roleModelNew = WechatView.wechatModel.getRoleModels().get(i);
                            if(roleModel.getLeftRoleType() == roleModelNew.getLeftRoleType()){
                                roleModelNew.setVoiceSpeed(progress);
                                break;
                            }
                        }
                    }
                }else if(roleModel.getType() == 2){
                    WechatView.wechatModel.setAsideVoiceSpeed(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Voice id 0 is the "default voice" state (refreshRoleView labels it 默认配音), and 50 is the
        // 1x value for both speed and pitch. The local roleModel's id is also cleared so the
        // picker receives 0 next time.
        ll_reset.setOnClickListener(view -> {
            roleModel.setVoiceId(0);
            if (roleModel.getType() == 1) {
                WechatView.wechatModel.setRightVoiceId(0);
                WechatView.wechatModel.setRightVoiceSpeed(50);
                WechatView.wechatModel.setRightVoicePitch(50);
            }else if(roleModel.getType() == 0){
                if(roleModel.getLeftRoleType() == 0){
                    WechatView.wechatModel.setLeftVoiceId(0);
                    WechatView.wechatModel.setLeftVoiceSpeed(50);
                    WechatView.wechatModel.setLeftVoicePitch(50);
                }else{
                    // As in the listeners, only the first role with a matching leftRoleType is
                    // reset; with no match, nothing in the shared model changes.
                    for(int i=0;i<WechatView.wechatModel.getRoleModels().size();i++){
                        WechatContentCacheModel.RoleModel roleModelNew = WechatView.wechatModel.getRoleModels().get(i);
                        if(roleModel.getLeftRoleType() == roleModelNew.getLeftRoleType()){
                            roleModelNew.setVoiceId(0);
                            roleModelNew.setVoiceSpeed(50);
                            roleModelNew.setVoicePitch(50);
                            break;
                        }
                    }
                }
            }else if(roleModel.getType() == 2){
                WechatView.wechatModel.setAsideVoiceId(0);
                WechatView.wechatModel.setAsideVoiceSpeed(50);
                WechatView.wechatModel.setAsideVoicePitch(50);
            }
            // The listeners are attached by now, so the setProgress calls in refreshRoleView fire
            // them and rewrite the same values into the model. The event posted next lets
            // subscribers redraw with the reset settings.
            refreshRoleView();
            EventBus.getDefault().post(new WechatChangeEvent());
        });

    }

    /**
     * Pulls speed, pitch and voice name from the shared model for this role and pushes them into
     * the views. If no shared left role matches, or the type is unknown, the views keep their
     * previous contents.
     */
    private void refreshRoleView() {
        if (roleModel.getType() == 1) {
            tv_voice_speed.setText(df.format(WechatView.wechatModel.getRightVoiceSpeed() / 50f));
            sb_voice_speed.setProgress(WechatView.wechatModel.getRightVoiceSpeed());

            tv_voice_pitch.setText(df.format(WechatView.wechatModel.getRightVoicePitch() / 50f));
            sb_voice_pitch.setProgress(WechatView.wechatModel.getRightVoicePitch());

            // Shows the fixed default label when the id is 0, otherwise the stored voice name.
            tv_voice.setText(WechatView.wechatModel.getRightVoiceId() == 0 ? "默认配音" : WechatView.wechatModel.getRightVoiceName());
        }else if(roleModel.getType() == 0){
            if(roleModel.getLeftRoleType() == 0){
                tv_voice_speed.setText(df.format(WechatView.wechatModel.getLeftVoiceSpeed() / 50f));
                sb_voice_speed.setProgress(WechatView.wechatModel.getLeftVoiceSpeed());

                tv_voice_pitch.setText(df.format(WechatView.wechatModel.getLeftVoicePitch() / 50f));
                sb_voice_pitch.setProgress(WechatView.wechatModel.getLeftVoicePitch());

                tv_voice.setText(WechatView.wechatModel.getLeftVoiceId() == 0 ? "默认配音" : WechatView.wechatModel.getLeftVoiceName());
            }else{
                // Same first-match lookup as the listeners, reading the speed, pitch and voice
                // values from the matched shared role.
                for(int i=0;i<WechatView.wechatModel.getRoleModels().size();i++){
                    WechatContentCacheModel.RoleModel roleModelNew = WechatView.wechatModel.getRoleModels().get(i);
                    if(roleModel.getLeftRoleType() == roleModelNew.getLeftRoleType()){
                        tv_voice_speed.setText(df.format(roleModelNew.getVoiceSpeed() / 50f));
                        sb_voice_speed.setProgress(roleModelNew.getVoiceSpeed());

                        tv_voice_pitch.setText(df.format(roleModelNew.getVoicePitch() / 50f));
                        sb_voice_pitch.setProgress(roleModelNew.getVoicePitch());

                        tv_voice.setText(roleModelNew.getVoiceId() == 0 ? "默认配音" : roleModelNew.getVoiceName());
                        break;
                    }
                }
            }

        }else if(roleModel.getType() == 2){
            tv_voice_speed.setText(df.format(WechatView.wechatModel.getAsideVoiceSpeed() / 50f));
            sb_voice_speed.setProgress(WechatView.wechatModel.getAsideVoiceSpeed());

            tv_voice_pitch.setText(df.format(WechatView.wechatModel.getAsideVoicePitch() / 50f));
            sb_voice_pitch.setProgress(WechatView.wechatModel.getAsideVoicePitch());

            tv_voice.setText(WechatView.wechatModel.getAsideVoiceId() == 0 ? "默认配音" : WechatView.wechatModel.getAsideVoiceName());
        }
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    /**
     * Each registered instance of this fragment receives every RoleChooseVoiceEvent. The type and
     * leftRoleType check makes only the fragment for the matching role apply it. ThreadMode.MAIN
     * is required because the handler updates views through refreshRoleView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoleChooseVoiceEvent(RoleChooseVoiceEvent event) {
        if (roleModel.getType() == event.getRoleModel().getType() && roleModel.getLeftRoleType() == event.getRoleModel().getLeftRoleType()) {
            // Keeps the local copy's id in step, so reopening the picker passes the newly chosen
            // voiceId.
            roleModel.setVoiceId(event.getListBean().getId());
            // The event's role, not this fragment's, picks the branch; the guard above makes them
            // equal in type and leftRoleType.
            if (event.getRoleModel().getType() == 1) {
                WechatView.wechatModel.setRightVoiceId(event.getListBean().getId());
                WechatView.wechatModel.setRightVoiceName(event.getListBean().getNames());
                WechatView.wechatModel.setRightVoiceEnName(event.getListBean().getEn_name());
            }else if(event.getRoleModel().getType() == 0){
                if(event.getRoleModel().getLeftRoleType() == 0){
                    WechatView.wechatModel.setLeftVoiceId(event.getListBean().getId());
                    WechatView.wechatModel.setLeftVoiceName(event.getListBean().getNames());
                    WechatView.wechatModel.setLeftVoiceEnName(event.getListBean().getEn_name());
                }else{
                    // Copies the chosen voice's id, display name and English name into the first
                    // shared role with the same leftRoleType.
                    for(int i=0;i<WechatView.wechatModel.getRoleModels().size();i++){
                        WechatContentCacheModel.RoleModel roleModelNew = WechatView.wechatModel.getRoleModels().get(i);
                        if(event.getRoleModel().getLeftRoleType() == roleModelNew.getLeftRoleType()){
                            roleModelNew.setVoiceId(event.getListBean().getId());
                            roleModelNew.setVoiceName(event.getListBean().getNames());
                            roleModelNew.setVoiceEnName(event.getListBean().getEn_name());
                            break;
                        }
                    }
                }
            }else if(event.getRoleModel().getType() == 2){
                WechatView.wechatModel.setAsideVoiceId(event.getListBean().getId());
                WechatView.wechatModel.setAsideVoiceName(event.getListBean().getNames());
                WechatView.wechatModel.setAsideVoiceEnName(event.getListBean().getEn_name());
            }
            // Refreshes the label with the new name, then notifies WechatChangeEvent subscribers
            // that the shared model changed.
            refreshRoleView();
            EventBus.getDefault().post(new WechatChangeEvent());
        }
    }

    /**
     * Stores the role under the "roleModel" key that initView reads; the role must therefore be
     * Serializable-compatible.
     */
    public static WechatVoiceChildFragment newInstance(WechatContentCacheModel.RoleModel roleModel) {
        Bundle args = new Bundle();
        WechatVoiceChildFragment fragment = new WechatVoiceChildFragment();
        args.putSerializable("roleModel",roleModel);
        fragment.setArguments(args);
        return fragment;
    }
}
