/*
 * Lists the saved music favourites from a local Room database in a RecyclerView. initData builds
 * the database and its DAO, and initView sets up the list and starts GetDownloadAsyncTask, whose
 * background query reads through that DAO. So initData must run before initView. The task fills
 * the shared collectVoices list, which the adapter was given, then refreshes the list and shows or
 * hides the empty image. onDestroy closes the database.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.CollectVoiceAdapter;
import com.lanmelia.autozhtoword.db.CollectVoiceDB;
import com.lanmelia.autozhtoword.db.CollectVoiceDao;
import com.lanmelia.autozhtoword.model.CollectVoice;

import java.util.ArrayList;
import java.util.List;

public class CollectVoiceActivity extends BaseActivity {
    private CollectVoiceDB collectVoiceDB;
    private CollectVoiceDao collectVoiceDao;
    private final ArrayList<CollectVoice> collectVoices = new ArrayList<>();
    private CollectVoiceAdapter adapter;
    private ImageView iv_empty;

    @Override
    protected int getLayout() {
        return R.layout.activity_collect_voice;
    }

    @Override
    protected void initData() {
        // The database file name must stay the same for earlier saved favourites to be found on
        // later launches.
        collectVoiceDB = Room.databaseBuilder(CollectVoiceActivity.this, CollectVoiceDB.class, "collectVoice-db").build();
        collectVoiceDao = collectVoiceDB.collectVoiceDao();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initData never ran or failed before the database
        // was built.
        if (collectVoiceDB != null) {
            collectVoiceDB.close();
        }
    }

    @Override
    protected void initView() {
        tv_title.setText("音乐收藏列表");
        iv_empty = findViewById(R.id.iv_empty);
        RecyclerView rv_collect = findViewById(R.id.rv_collect_voice);
        rv_collect.setLayoutManager(new LinearLayoutManager(CollectVoiceActivity.this));
        String pre = getIntent().getStringExtra("prefix");
        // A missing "voiceId" extra falls back to 0, and a missing "prefix" gives null; both are
        // passed to the adapter unchanged.
        int size = getIntent().getIntExtra("voiceId", 0);
        adapter = new CollectVoiceAdapter(CollectVoiceActivity.this, collectVoices, pre, size);
        rv_collect.setAdapter(adapter);
        // Room does not allow queries on the main thread by default, so the query runs on the
        // AsyncTask thread pool.
        new GetDownloadAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class GetDownloadAsyncTask extends AsyncTask<Void, Void, List<CollectVoice>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<CollectVoice> doInBackground(Void... voids) {
            return collectVoiceDao.queryCollectVoices();
        }

        @Override
        protected void onPostExecute(List<CollectVoice> videoDownloads) {
            super.onPostExecute(videoDownloads);
            // Clearing first keeps entries from piling up if the task runs again.
            collectVoices.clear();
            // Insert at the front, reversing the query order
            for (int i = 0; i < videoDownloads.size(); i++) {
                // For query results [a, b, c] this gives [c, b, a].
                collectVoices.add(0, videoDownloads.get(i));
            }
            adapter.notifyDataSetChanged();
            // The empty image shows only when the query returned no rows, and the progress layout
            // is hidden in either case.
            iv_empty.setVisibility(collectVoices.isEmpty() ? View.VISIBLE : View.GONE);
            progress_layout.setVisibility(View.GONE);
        }
    }

}
