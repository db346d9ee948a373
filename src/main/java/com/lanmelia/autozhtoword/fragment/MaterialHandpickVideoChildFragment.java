/*
 * Shows one grid page of video items for the category code passed in as "type". initView builds a
 * three-column grid over handpickVideoModels and starts ReadHandpickVideoListTask. That task
 * downloads a text file from a URL formatted with the code and parses its first non-empty line as
 * a HandpickVideoModel. On the main thread it shuffles the entries, appends them to the list the
 * adapter holds and refreshes it. The inherited progress_layout is shown during the load and
 * hidden at its end, whether or not data arrived.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MaterialHandpickVideoAdapter;
import com.lanmelia.autozhtoword.model.HandpickVideoModel;
import com.lanmelia.autozhtoword.util.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 视频素材子fragment
 */

public class MaterialHandpickVideoChildFragment extends BaseLazyFragment {
    private String mType;
    /**
     * Created once and given to the adapter. The task must fill this same instance and then call
     * notifyDataSetChanged, because a replaced list would not reach the adapter.
     */
    private final ArrayList<HandpickVideoModel.DataDTO.InfoDTO> handpickVideoModels = new ArrayList<>();

    private MaterialHandpickVideoAdapter adapter;


    @Override
    protected int getLayout() {
        return R.layout.fragment_materia_handpick_video_child;
    }

    @Override
    protected void initView() {
        try {
            // Set by newInstance. Without arguments this throws, the catch swallows it, and both
            // the grid and the download are skipped.
            mType = getArguments().getString("type");
            RecyclerView rv_handpick_video = mRootView.findViewById(R.id.rv_handpick_video);
            rv_handpick_video.setLayoutManager(new GridLayoutManager(getContext(), 3));
            adapter = new MaterialHandpickVideoAdapter(getActivity(), handpickVideoModels);
            rv_handpick_video.setAdapter(adapter);
            // Runs on the shared thread pool instead of the default serial executor, so this
            // page's download does not queue behind other AsyncTasks.
            new ReadHandpickVideoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {

        }
    }

    public static MaterialHandpickVideoChildFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        MaterialHandpickVideoChildFragment fragment = new MaterialHandpickVideoChildFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 读取视频列表异步任务
     */
    private class ReadHandpickVideoListTask extends AsyncTask<Void, Void, HandpickVideoModel> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected HandpickVideoModel doInBackground(Void... voids) {
            HandpickVideoModel videoModel = null;
            try {
                // Counts non-empty lines only, so blank lines before the JSON are skipped. For
                // example, a body of a blank line, then the JSON, then more text parses the JSON
                // and reads but ignores the rest.
                int line = 0;
                final String TXT_FILE_PATH_URL = String.format(Constants.TXT_MATERIAL_HANDPICK_VIDEO_LIST_CLOUD_URL, mType);
                URL url = new URL(TXT_FILE_PATH_URL);
                URLConnection connection = url.openConnection();
                try (InputStream inputStream = connection.getInputStream();
                     InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                     BufferedReader reader = new BufferedReader(inputStreamReader)) {
                String str = null;
                while ((str = reader.readLine()) != null) {
                    String str2 = str.trim();
                    if (!TextUtils.isEmpty(str2))
                    {
                        // only the first non-empty line holds the JSON model
                        if( line == 0)
                        {
                            videoModel = GsonUtils.fromJson(str2,HandpickVideoModel.class);
                        }
                        line++;
                    }
                }
                }
                return videoModel;
            } catch (Exception e) {
                // A failure returns whatever was parsed so far. That is null if the connection or
                // parsing failed, or the model if a later line failed to read.
                return videoModel;
            }
        }

        @Override
        protected void onPostExecute(HandpickVideoModel handpickVideoModel) {
            super.onPostExecute(handpickVideoModel);
            try{
                // Shuffles the downloaded entries in place before copying, so each load shows a
                // new order. A null model or null data throws here, and the catch leaves the grid
                // empty.
                Collections.shuffle(handpickVideoModel.getData().getInfo());
                handpickVideoModels.addAll(handpickVideoModel.getData().getInfo());
                adapter.notifyDataSetChanged();
            }catch (Exception ignored){

            }
            // Sits outside the try so the spinner is hidden even when loading failed.
            progress_layout.setVisibility(View.GONE);
        }
    }
}
