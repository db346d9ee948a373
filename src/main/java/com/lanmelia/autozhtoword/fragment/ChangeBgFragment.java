/*
 * Shows a background-image picker for one screen section named by a prefix string, with opacity
 * sliders whose values are stored in shared preferences under that prefix. initView loads the
 * saved crop, compress and alpha settings into the checkboxes and seek bars, seeds the grid with
 * two fixed entries, and wires listeners that write each change back through the hosting
 * BaseActivity. initData then asks the server for the image list that matches the prefix and hands
 * it to the adapter. Slider changes post a ViewChangeEvent, and this fragment's own handler
 * redraws the grid on each one.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.adapter.BgImageAdapter;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.HttpUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBgFragment extends BaseLazyFragment {
    private BaseActivity mActivity;

    private final ArrayList<String> bgImages = new ArrayList<>();
    private BgImageAdapter adapter;

    private String prefix;

    /**
     * The prefix travels in the arguments Bundle so that it survives fragment re-creation;
     * initView reads it back under the same "prefix" key.
     */
    public static ChangeBgFragment newInstance(String prefix) {
        Bundle args = new Bundle();
        ChangeBgFragment fragment = new ChangeBgFragment();
        args.putString("prefix", prefix);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true; onViewChangeEvent below can only receive posted events while this fragment is
     * registered with EventBus.
     */
    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_change_bg;
    }

    @Override
    protected void initView() {
        mActivity = (BaseActivity)getActivity();
        prefix = getArguments().getString("prefix");

        RecyclerView rv_bg = mRootView.findViewById(R.id.rv_bg);
        TextView tv_alpha = mRootView.findViewById(R.id.tv_alpha);
        SeekBar sb_alpha = mRootView.findViewById(R.id.sb_alpha);
        CheckBox cb_crop = mRootView.findViewById(R.id.cb_crop);
        CheckBox cb_compress = mRootView.findViewById(R.id.cb_compress);
        LinearLayout ll_alpha_bottom = mRootView.findViewById(R.id.ll_alpha_bottom);

        // Flags are read from keys built as prefix + "_is_bg_crop" and prefix + "_is_bg_compress",
        // and default to unchecked when nothing has been saved yet.
        boolean is_bg_crop = sharedPreferences.getBoolean(prefix + "_is_bg_crop", false);
        boolean is_bg_compress = sharedPreferences.getBoolean(prefix + "_is_bg_compress", false);

        // The checked state is restored before the listeners are attached, so loading saved values
        // does not write them straight back.
        cb_crop.setChecked(is_bg_crop);
        cb_compress.setChecked(is_bg_compress);

        cb_crop.setOnCheckedChangeListener((compoundButton, b) -> mActivity.saveSharedPreferences("is_bg_crop", prefix, b));
        cb_compress.setOnCheckedChangeListener((compoundButton, b) -> mActivity.saveSharedPreferences("is_bg_compress", prefix, b));

        adapter = new BgImageAdapter(mActivity, bgImages, prefix);
        rv_bg.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_bg.setAdapter(adapter);

        // The list is cleared and seeded with the fixed "NOBG" and "ALBUM" entries, so the grid
        // shows these two before any server data arrives.
        bgImages.clear();
        bgImages.add("NOBG");
        bgImages.add("ALBUM");
        adapter.notifyDataSetChanged();

        // The bottom opacity row is shown only for prefixes that contain "SCROLL_TEXT_OUT". For
        // example, "SCROLL_TEXT_OUT" shows it, while "MARKET_TEXT_OUT" sets GONE so the row takes
        // no space. Its slider below is wired either way.
        ll_alpha_bottom.setVisibility(prefix.contains("SCROLL_TEXT_OUT")?View.VISIBLE:View.GONE);

        // Saved opacity defaults to 0, and the label reads the value plus a percent sign;
        // String.format("%s%%", 35) gives "35%".
        int bg_alpha = sharedPreferences.getInt(prefix+"_bg_alpha", 0);
        sb_alpha.setProgress(bg_alpha);
        tv_alpha.setText(String.format("%s%%", bg_alpha));
        sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs on every progress change, so a drag saves the value and posts a
                // ViewChangeEvent for each intermediate step, not only on release. The two
                // tracking callbacks are left empty.
                tv_alpha.setText(String.format("%s%%", i));
                mActivity.saveSharedPreferences("bg_alpha", prefix, i);
                // This fragment's onViewChangeEvent also receives this event and refreshes the
                // grid.
                EventBus.getDefault().post(new ViewChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TextView tv_alpha_bottom = mRootView.findViewById(R.id.tv_alpha_bottom);
        SeekBar sb_alpha_bottom = mRootView.findViewById(R.id.sb_alpha_bottom);
        // Mirrors the first slider but uses the "_bg_alpha_bottom" suffix, so the two opacities
        // are stored and shown independently.
        int bg_alpha_bottom = sharedPreferences.getInt(prefix + "_bg_alpha_bottom", 0);
        sb_alpha_bottom.setProgress(bg_alpha_bottom);
        tv_alpha_bottom.setText(String.format("%s%%", bg_alpha_bottom));
        sb_alpha_bottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tv_alpha_bottom.setText(String.format("%s%%", i));
                mActivity.saveSharedPreferences("bg_alpha_bottom", prefix,i);
                EventBus.getDefault().post(new ViewChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Reads prefix and fills adapter, so it needs initView to have run first.
     */
    @Override
    public void initData() {
        int type = 0;
        JSONObject object = new JSONObject();
        try {
            // The "type" value is chosen by contains checks in this order: "MARKET_TEXT_OUT" gives
            // 1, "SCROLL_TEXT_OUT" gives 2, "SCROLL_PICTURE_LONG_OUT" gives 3, and any other
            // prefix gives 0, as does an empty or null one. Because MARKET is tested first, a
            // prefix that contains both MARKET_TEXT_OUT and SCROLL_TEXT_OUT gets 1.
            if(!TextUtils.isEmpty(prefix)){
                if(prefix.contains("MARKET_TEXT_OUT"))
                    object.put("type", 1);
                else if (prefix.contains("SCROLL_TEXT_OUT"))
                    object.put("type", 2);
                else if (prefix.contains("SCROLL_PICTURE_LONG_OUT"))
                    object.put("type", 3);
                else
                    object.put("type", type);
            }else{
                object.put("type", type);
            }
        } catch (JSONException ignore) {

        }

        // The reply is parsed as a ResultResponseModel that holds a list of strings, and that list
        // goes to the adapter. If the result is null, or the cast or setData throws inside the
        // try, the exception is swallowed and the grid keeps its current entries.
        HttpUtils.getInstance().requestHttp(getActivity(), "api/getBgImageList", object, response -> {
            ResultResponseModel result = JSON.parseObject(response, new TypeReference<ResultResponseModel<ArrayList<String>>>() {
            });
            try {
                adapter.setData((ArrayList<String>) result.data);
                adapter.notifyDataSetChanged();
            }catch (Exception ignored){

            }
        });
    }

    /**
     * Delivered on the main thread, so the adapter can be refreshed even when the event was posted
     * from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent event) {
        adapter.notifyDataSetChanged();
    }
}
