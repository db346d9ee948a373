/*
 * Shows a background-video picker for the screen section named by a prefix, with one opacity
 * slider stored in shared preferences under that prefix. initView seeds the grid with fixed marker
 * entries and wires the slider, and initData then fetches the server's video list into the
 * adapter. A VideoModel posted on EventBus starts a download whose local file becomes the saved
 * background, and ViewChangeEvent posts refresh the grid.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.adapter.BgVideoAdapter;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.VideoModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.util.HttpUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeVideoFragment extends BaseLazyFragment {
    private BgVideoAdapter adapter;

    private final ArrayList<VideoModel> bgVideos = new ArrayList<>();
    private String prefix;

    public static ChangeVideoFragment newInstance(String prefix) {
        Bundle args = new Bundle();
        ChangeVideoFragment fragment = new ChangeVideoFragment();
        args.putString("prefix", prefix);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_change_video;
    }

    @Override
    protected void initView() {
        prefix = getArguments().getString("prefix");

        RecyclerView rv_bg = mRootView.findViewById(R.id.rv_bg);
        TextView tv_alpha = mRootView.findViewById(R.id.tv_alpha);
        SeekBar sb_alpha = mRootView.findViewById(R.id.sb_alpha);

        adapter = new BgVideoAdapter((BaseActivity) getActivity(), bgVideos, prefix);
        rv_bg.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_bg.setAdapter(adapter);

        // Fixed entries are marked only by their url field. "URL" is left out while
        // MainActivity.isOpenHeGuiStyle is true, so the grid then starts with one entry instead of
        // two.
        bgVideos.clear();
        VideoModel videoModel = new VideoModel();
        videoModel.setUrl("ALBUM");
        VideoModel videoModel2 = new VideoModel();
        videoModel2.setUrl("URL");
        bgVideos.add(videoModel);
        if (!MainActivity.isOpenHeGuiStyle)
            bgVideos.add(videoModel2);
        adapter.notifyDataSetChanged();

        // Opacity is read from prefix + "_bg_alpha" with a default of 0, and it is set before the
        // listener is attached, so restoring it saves nothing.
        int bg_alpha = sharedPreferences.getInt(prefix + "_bg_alpha", 0);
        sb_alpha.setProgress(bg_alpha);
        tv_alpha.setText(String.format("%s%%", bg_alpha));

        sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs on every progress change, so a drag saves the value and posts a
                // ViewChangeEvent for each intermediate step.
                tv_alpha.setText(String.format("%s%%", i));
                ((BaseActivity) getActivity()).saveSharedPreferences("bg_alpha", prefix, i);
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

    @Override
    public void initData() {
        int type = 0;
        JSONObject object = new JSONObject();
        try {
            // The format call builds "SCROLL_TEXT_OUT", and only an exact match gives type 1; any
            // other prefix, including null, gives 0. This is an equality test, unlike the contains
            // checks in ChangeBgFragment, so "SCROLL_TEXT_OUT_2" would get 0 here.
            if (TextUtils.equals(prefix, String.format("%s_OUT", "SCROLL_TEXT"))) {
                object.put("type", 1);
            } else {
                object.put("type", type);
            }
        } catch (JSONException ignore) {

        }

        // Parses the reply as a ResultResponseModel holding a list of VideoModel and passes that
        // list to the adapter. A null result, or a failing cast or setData inside the try, is
        // swallowed and leaves the grid as it was.
        HttpUtils.getInstance().requestHttp(getActivity(), "api/getBgVideoList", object, response -> {
            ResultResponseModel result = JSON.parseObject(response, new TypeReference<ResultResponseModel<ArrayList<VideoModel>>>() {
            });
            try {
                adapter.setData((ArrayList<VideoModel>) result.data);
                adapter.notifyDataSetChanged();
            }catch (Exception ignored){

            }
        });
    }

    /**
     * Downloads the posted model's url as an mp4 along with its cover. The callback receives the
     * local path, adds it to the adapter, and saves that same path as both "bg_path" and
     * "bg_video_cover" under the prefix before refreshing. The ViewChangeEvent posted at the end
     * also reaches onViewChangeEvent here and redraws the grid once more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoModel(VideoModel model) {
        DownloadUtils.download(getContext(), "视频", "视频下载" + System.currentTimeMillis(), model.getUrl(), model.getCover(), "mp4", path -> {
            adapter.addLocalVideo((String) path);
            saveSharedPreferences("bg_path", prefix, path);
            saveSharedPreferences("bg_video_cover", prefix, path);
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new ViewChangeEvent());
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent event) {
        adapter.notifyDataSetChanged();
    }
}
