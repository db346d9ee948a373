/*
 * Lists saved voice recordings from a Room database, in the reverse of the order the query
 * returns. initData opens the database and DAO. initView sets up a vertical RecyclerView over
 * mVoices and runs GetVoiceAsyncTask, which queries on a thread pool and refills the list on the
 * main thread, showing tv_empty when nothing is stored. The database is closed in onDestroy.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.VoiceHistoryAdapter;
import com.lanmelia.autozhtoword.db.VoiceDB;
import com.lanmelia.autozhtoword.db.VoiceDao;
import com.lanmelia.autozhtoword.model.Voice;

import java.util.ArrayList;
import java.util.List;

public class VoiceHistoryActivity extends BaseActivity {

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then followed
     * by notifyDataSetChanged.
     */
    private final List<Voice> mVoices = new ArrayList<>();
    private VoiceHistoryAdapter mVoiceHistoryAdapter;
    private VoiceDao voiceDao;
    private VoiceDB voiceDB;
    private TextView tv_empty;

    @Override
    protected int getLayout() {
        return R.layout.activity_voice_history;
    }

    @Override
    protected void initView() {
        tv_title.setText("生成记录");
        tv_empty = findViewById(R.id.tv_empty);
        RecyclerView rv_voice_history = findViewById(R.id.rv_voice_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //垂直方向
        rv_voice_history.setLayoutManager(layoutManager);
        mVoiceHistoryAdapter = new VoiceHistoryAdapter(this, mVoices);
        rv_voice_history.setAdapter(mVoiceHistoryAdapter);
        // The query runs off the main thread. doInBackground uses voiceDao, so initData must have
        // built it before this task executes.
        new GetVoiceAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void initData() {
        voiceDB = Room.databaseBuilder(this, VoiceDB.class, "voice-db").build();
        voiceDao = voiceDB.voiceDao();
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy(). A query still running at this point would hit a closed
        // database.
        if (voiceDB != null) {
            voiceDB.close();
        }
        super.onDestroy();
    }

    /**
     * 获取录音
     */
    class GetVoiceAsyncTask extends AsyncTask<Void, Void, List<Voice>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Voice> doInBackground(Void... params) {
            return voiceDao.queryVoices();
        }

        @Override
        protected void onPostExecute(List<Voice> voices) {
            super.onPostExecute(voices);
            mVoices.clear();
            // Inserting each item at index 0 reverses the query order: a, b, c becomes c, b, a.
            for (int i = 0; i < voices.size(); i++) {
                mVoices.add(0, voices.get(i));
            }
            mVoiceHistoryAdapter.notifyDataSetChanged();
            // The empty message is shown only when the query returned no voices.
            tv_empty.setVisibility(mVoices.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
