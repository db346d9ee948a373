/*
 * Shows the stored download tasks in a list, newest first, with an empty-state image when there
 * are none. initData opens the Room database "download-db" and takes its DAO. initView wires the
 * RecyclerView to the shared downloads list and starts a background load. Each load, and each
 * reload after a DownloadFinishEvent, queries the DAO off the main thread, then replaces the list
 * contents on the main thread. The database is closed in onDestroy.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.DownloadTaskAdapter;
import com.lanmelia.autozhtoword.db.DownloadDB;
import com.lanmelia.autozhtoword.db.DownloadDao;
import com.lanmelia.autozhtoword.model.Download;
import com.lanmelia.autozhtoword.model.DownloadFinishEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 下载任务列表
 */
public class DownloadTaskActivity extends BaseActivity {

    private ImageView iv_empty;

    /**
     * This is the same list instance that is handed to the adapter, so onPostExecute changes the
     * adapter's data by editing it in place.
     */
    private final ArrayList<Download> downloads = new ArrayList<>();
    private DownloadTaskAdapter adapter;
    private DownloadDao downloadDao;
    private DownloadDB db;

    @Override
    protected void initView() {
        tv_title.setText("下载任务列表");

        iv_empty = findViewById(R.id.iv_empty);
        RecyclerView rv_download_task = findViewById(R.id.rv_download_task);
        rv_download_task.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadTaskAdapter(this, downloads, downloadDao);
        rv_download_task.setAdapter(adapter);

        // Room rejects queries on the main thread by default, so the first load runs on the shared
        // thread pool.
        new GetDownloadAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * EventBus calls this on the main thread, so each finished download starts a fresh load that
     * rebuilds the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFinishEvent(DownloadFinishEvent event) {
        new GetDownloadAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void initData() {
        db = Room.databaseBuilder(this, DownloadDB.class, "download-db").build();
        downloadDao = db.downloadDao();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    class GetDownloadAsyncTask extends AsyncTask<Void, Void, List<Download>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, and onPostExecute hides it again.
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Download> doInBackground(Void... voids) {
            return downloadDao.queryDownloads();
        }

        @Override
        protected void onPostExecute(List<Download> downloadList) {
            super.onPostExecute(downloadList);
            // The list is cleared first, so a reload replaces entries instead of appending
            // duplicates.
            downloads.clear();
            // 最新的任务排在最前
            for (int i = 0; i < downloadList.size(); i++) {
                // Inserting each row at index 0 reverses the query order, so a result of A, B, C
                // is shown as C, B, A.
                downloads.add(0, downloadList.get(i));
            }
            adapter.notifyDataSetChanged();

            // An empty query result shows iv_empty and leaves an empty list.
            iv_empty.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
            progress_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_download_task;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }
}
