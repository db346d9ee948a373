/*
 * Lists earlier text-extraction records stored in a Room database, newest first. initData builds
 * the database once per process and keeps it in a static field, then takes its DAO. initView
 * attaches the adapter and starts a background query, and the query needs that DAO. On the main
 * thread, onPostExecute refills the shared list, refreshes the adapter and shows the empty image
 * when there are no rows.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.FetchTextHistoryAdapter;
import com.lanmelia.autozhtoword.db.FetchTextDB;
import com.lanmelia.autozhtoword.db.FetchTextDao;
import com.lanmelia.autozhtoword.model.FetchText;

import java.util.ArrayList;
import java.util.List;

public class FetchTextHistoryActivity extends BaseActivity {

    private ImageView iv_empty;

    private FetchTextHistoryAdapter adapter;
    /**
     * The adapter holds this same list instance, so it must be changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final ArrayList<FetchText> fetchTexts = new ArrayList<>();
    private FetchTextDao fetchTextDao;
    private static FetchTextDB fetchTextDB;

    @Override
    protected int getLayout() {
        return R.layout.activity_fetch_text_history;
    }

    @Override
    protected void initView() {
        tv_title.setText("文字提取列表");
        iv_empty = findViewById(R.id.iv_empty);
        final RecyclerView rv_fetch_text_history = findViewById(R.id.rv_fetch_text_history);
        rv_fetch_text_history.setLayoutManager(new LinearLayoutManager(FetchTextHistoryActivity.this));
        adapter = new FetchTextHistoryAdapter(fetchTexts);
        rv_fetch_text_history.setAdapter(adapter);
        new GetFetchTextHistoryAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void initData() {
        // The static database is reused by later instances of this screen; only the DAO is looked
        // up again each time.
        if (fetchTextDB == null) {
            fetchTextDB = Room.databaseBuilder(getApplicationContext(), FetchTextDB.class, "fetchText-db").build();
        }
        fetchTextDao = fetchTextDB.fetchTextDao();
    }

    class GetFetchTextHistoryAsyncTask extends AsyncTask<Void, Void, List<FetchText>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<FetchText> doInBackground(Void... voids) {
            // Runs on a pool thread because Room does not allow queries on the main thread by
            // default.
            return fetchTextDao.queryFetchTexts();
        }

        @Override
        protected void onPostExecute(List<FetchText> fetchTextList) {
            super.onPostExecute(fetchTextList);
            fetchTexts.clear();
            for (int i = 0; i < fetchTextList.size(); i++) {
                // Inserting each row at index 0 reverses the query order, so [a, b, c] is shown as
                // [c, b, a].
                fetchTexts.add(0, fetchTextList.get(i));
            }
            adapter.notifyDataSetChanged();
            iv_empty.setVisibility(fetchTexts.isEmpty() ? View.VISIBLE : View.GONE);
            progress_layout.setVisibility(View.GONE);
        }
    }

}
