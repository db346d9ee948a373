/*
 * Shows saved videos from a Room database in a three-column grid. getData opens the database and
 * DAO, and initView starts a background task. That task decodes each row's JSON-encoded VideoParam
 * into the adapter's list, in the reverse of the query's order. The query uses collectVideoDao, so
 * getData must have assigned it first, and onDestroy closes the database.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.ShortVideoAdapter;
import com.lanmelia.autozhtoword.db.CollectVideoDB;
import com.lanmelia.autozhtoword.db.CollectVideoDao;
import com.lanmelia.autozhtoword.model.CollectVideo;
import com.lanmelia.autozhtoword.model.VideoParam;

import java.util.ArrayList;
import java.util.List;

public class CollectVideoFragment extends BaseLazyFragment {
    private TextView tv_empty;

    /**
     * Holds VideoParam items and is refilled in place by onPostExecute; initView creates the
     * adapter with this list.
     */
    private final List<VideoParam> bookListBeans = new ArrayList<>();
    private ShortVideoAdapter adapter;

    private CollectVideoDao collectVideoDao;
    private CollectVideoDB collectVideoDb;

    public static CollectVideoFragment newInstance() {
        Bundle args = new Bundle();
        CollectVideoFragment fragment = new CollectVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_collect_video;
    }

    @Override
    protected void initView() {
        try {
            tv_empty = mRootView.findViewById(R.id.tv_empty);
            RecyclerView rv_collect_video = mRootView.findViewById(R.id.rv_collect_video);
            // Three columns, so seven saved videos fill rows of 3, 3 and 1.
            rv_collect_video.setLayoutManager(new GridLayoutManager(getContext(), 3));
            adapter = new ShortVideoAdapter(bookListBeans);
            rv_collect_video.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            new GetCollectAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs the query off the main thread, which Room requires by default, and shows the progress
     * overlay until it finishes.
     */
    class GetCollectAsyncTask extends AsyncTask<Void, Void, List<CollectVideo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<CollectVideo> doInBackground(Void... voids) {
            return collectVideoDao.queryCollectVideos();
        }

        @Override
        protected void onPostExecute(List<CollectVideo> collects) {
            super.onPostExecute(collects);
            bookListBeans.clear();
            // Each content string is parsed by GsonUtils into a VideoParam and inserted at index
            // 0, so rows [A, B, C] appear as C, B, A. The list is cleared first, so a rerun does
            // not duplicate entries.
            for (int i = 0; i < collects.size(); i++) {
                bookListBeans.add(0, GsonUtils.fromJson(collects.get(i).content, VideoParam.class));
            }
            adapter.notifyDataSetChanged();
            tv_empty.setVisibility(bookListBeans.isEmpty()?View.VISIBLE:View.GONE);
            progress_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void getData() {
        // Built once and reused while non-null; onDestroy closes it and sets it to null, so a
        // later getData builds a fresh one.
        if (collectVideoDb == null) {
            collectVideoDb = Room.databaseBuilder(getContext(),
                    CollectVideoDB.class, "collectVideo-db").build();
        }
        collectVideoDao = collectVideoDb.collectVideoDao();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (collectVideoDb != null) {
            collectVideoDb.close();
            collectVideoDb = null;
        }
    }
}
