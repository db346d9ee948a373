/*
 * Shows a bottom-anchored dialog for tuning a voice's speed, volume and pitch, plus the name of
 * the chosen voice, all kept per caller-supplied prefix. Three seek bars load their values from
 * the host activity's shared preferences, show them as multipliers of 50, and write each change
 * back at once. The reset row returns all three to 50. A tap on the voice row opens
 * VoiceChooseActivity with the same prefix, and onResume re-reads the stored voice so its name
 * refreshes after returning from that screen.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.VoiceChooseActivity;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.util.ResourceManager;

import java.text.DecimalFormat;

public class MixtureVoiceFragment extends DialogFragment {

    private View mRootView;
    private BaseActivity baseActivity;
    private SeekBar sb_voice_speed;
    private SeekBar sb_voice_volume;
    private SeekBar sb_voice_pitch;

    private DecimalFormat df;
    private TextView tv_voice_speed;
    private TextView tv_voice_volume;
    private TextView tv_voice_pitch;
    /**
     * Namespaces every preference this dialog reads or writes and is passed on to the voice
     * chooser, so separate callers keep separate settings; it comes only from the arguments set in
     * newInstance.
     */
    private String prefix;
    /**
     * Not cleared before parsing, so if parsing throws on a later resume the previously shown
     * voice is kept.
     */
    private AudioModel.ListBean currentAudioModel;
    private TextView tv_voice;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_wechat_voice_child, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Needs the "prefix" argument, a BaseActivity host and a dialog that already exists, which
     * holds because this runs from onViewCreated.
     */
    protected void initView() {
        prefix = getArguments().getString("prefix");
        baseActivity = (BaseActivity) getActivity();

        Window dialogWindow = getDialog().getWindow();
        Display d = getDialog().getWindow().getWindowManager().getDefaultDisplay();  // 获取屏幕宽、高
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();  // 获取对话框当前的参数值
        // The dialog spans the full display width.
        p.width = d.getWidth();

        //高度固定
        p.height = (p.width) * 9 / 12;

        dialogWindow.setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setAttributes(p);     //设置生效
        // Transparent window background, so only the inflated layout's own background is drawn.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // At most one decimal digit, with trailing zeros dropped: 1.0 prints as "1" and 0.66 as
        // "0.7".
        df = new DecimalFormat("#.#");

        RelativeLayout rl_title_layout = mRootView.findViewById(R.id.rl_title_layout);
        rl_title_layout.setVisibility(View.VISIBLE);

        tv_voice_speed = mRootView.findViewById(R.id.tv_voice_speed);
        sb_voice_speed = mRootView.findViewById(R.id.sb_voice_speed);
        tv_voice_volume = mRootView.findViewById(R.id.tv_voice_volume);
        sb_voice_volume = mRootView.findViewById(R.id.sb_voice_volume);
        tv_voice_pitch = mRootView.findViewById(R.id.tv_voice_pitch);
        sb_voice_pitch = mRootView.findViewById(R.id.sb_voice_pitch);
        LinearLayout ll_choose_generate_voice = mRootView.findViewById(R.id.ll_voice_layout);
        tv_voice = mRootView.findViewById(R.id.tv_voice);

        LinearLayout ll_reset = mRootView.findViewById(R.id.ll_reset);

        // The choice made there is not returned here; showAuthor picks it up from preferences in
        // onResume.
        ll_choose_generate_voice.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), VoiceChooseActivity.class);
            intent.putExtra("fromMixture", true);
            intent.putExtra("prefix", prefix);
            startActivity(intent);
        });

        // The default of 50 is the neutral point, which is shown as 1 after the division by 50.
        int voiceSpeed = baseActivity.sharedPreferences.getInt(prefix + "_mixture_voice_speed", 50);
        int voiceVolume = baseActivity.sharedPreferences.getInt(prefix + "_mixture_voice_volume", 50);
        int voicePitch = baseActivity.sharedPreferences.getInt(prefix + "_mixture_voice_pitch", 50);
        // Progress is restored before the listeners below are attached, so loading values does not
        // write them back.
        sb_voice_speed.setProgress(voiceSpeed);
        sb_voice_volume.setProgress(voiceVolume);
        sb_voice_pitch.setProgress(voicePitch);

        // Progress 75 is shown as "1.5" and progress 25 as "0.5".
        tv_voice_speed.setText("" + df.format(voiceSpeed / 50f));
        tv_voice_volume.setText("" + df.format(voiceVolume / 50f));
        tv_voice_pitch.setText("" + df.format(voicePitch / 50f));

        sb_voice_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tv_voice_speed.setText("" + df.format(i / 50f));
                baseActivity.saveSharedPreferences("mixture_voice_speed", prefix, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_voice_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tv_voice_volume.setText("" + df.format(i / 50f));
                baseActivity.saveSharedPreferences("mixture_voice_volume", prefix, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_voice_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tv_voice_pitch.setText("" + df.format((i / 50f)));
                baseActivity.saveSharedPreferences("mixture_voice_pitch", prefix, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Writes the neutral value 50 for all three settings under the current prefix.
        ll_reset.setOnClickListener(v -> {
            baseActivity.saveSharedPreferences("mixture_voice_speed", prefix, 50);
            baseActivity.saveSharedPreferences("mixture_voice_volume", prefix, 50);
            baseActivity.saveSharedPreferences("mixture_voice_pitch", prefix, 50);

            // When a bar's value actually changes, these calls also fire the listeners above,
            // which save and relabel again.
            sb_voice_speed.setProgress(50);
            sb_voice_volume.setProgress(50);
            sb_voice_pitch.setProgress(50);

            tv_voice_speed.setText("" + df.format((1f)));
            tv_voice_volume.setText("" + df.format((1f)));
            tv_voice_pitch.setText("" + df.format((1f)));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showAuthor();
    }

    private void showAuthor() {
        try {
            // The selected voice is stored as JSON under the prefix plus "_currentAudioModel".
            String currentAudioModelStr = baseActivity.sharedPreferences.getString(prefix + "_currentAudioModel", "");
            currentAudioModel = GsonUtils.fromJson(currentAudioModelStr, AudioModel.ListBean.class);
        } catch (Exception e) {
        }
        // Falls back to the shared default model when nothing has been stored or parsing yields
        // nothing.
        if (currentAudioModel == null) {
            currentAudioModel = ResourceManager.audioModel;
        }
        tv_voice.setText(currentAudioModel.getNames());
    }

    /**
     * The only shown way to supply the prefix that initView reads, so create instances through
     * here.
     */
    public static MixtureVoiceFragment newInstance(String prefix) {
        Bundle args = new Bundle();
        MixtureVoiceFragment fragment = new MixtureVoiceFragment();
        args.putString("prefix", prefix);
        fragment.setArguments(args);
        return fragment;
    }
}
