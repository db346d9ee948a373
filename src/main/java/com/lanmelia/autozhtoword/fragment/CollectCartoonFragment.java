/*
 * Lists saved cartoon entries from a local Room database, in the reverse of the query's order.
 * getData opens the database and its DAO. initView builds the list and starts a background task
 * that runs the query, and onPostExecute then decodes each row's stored JSON into a book entry for
 * the adapter. The task's query uses collectCartoonDao, so getData must have assigned it first,
 * and onDestroy closes the database.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.VoiceTweenAdapter;
import com.lanmelia.autozhtoword.db.CollectCartoonDB;
import com.lanmelia.autozhtoword.db.CollectCartoonDao;
import com.lanmelia.autozhtoword.model.CollectCartoon;
import com.lanmelia.autozhtoword.model.ShortVideoModel;

import java.util.ArrayList;
import java.util.List;

public class CollectCartoonFragment extends BaseLazyFragment {
    private TextView tv_empty;

    /**
     * Refilled in place by onPostExecute; initView creates the adapter with this list.
     */
    private final List<ShortVideoModel.DataBean.BookListBean> bookListBeans = new ArrayList<>();
    private VoiceTweenAdapter adapter;

    private CollectCartoonDao collectCartoonDao;
    private CollectCartoonDB collectCartoonDB;

    public static CollectCartoonFragment newInstance() {
        Bundle args = new Bundle();
        CollectCartoonFragment fragment = new CollectCartoonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_collect_cartoon;
    }

    @Override
    protected void initView() {
        try {
            tv_empty = mRootView.findViewById(R.id.tv_empty);
            RecyclerView rv_collect_cartoon = mRootView.findViewById(R.id.rv_collect_cartoon);
            rv_collect_cartoon.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new VoiceTweenAdapter(bookListBeans);
            rv_collect_cartoon.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            new GetCollectAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs the DAO query off the main thread, because Room by default rejects queries on the main
     * thread. progress_layout stays visible until the results arrive.
     */
    class GetCollectAsyncTask extends AsyncTask<Void, Void, List<CollectCartoon>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<CollectCartoon> doInBackground(Void... voids) {
            return collectCartoonDao.queryCollectCartoons();
        }

        @Override
        protected void onPostExecute(List<CollectCartoon> collects) {
            super.onPostExecute(collects);
            // Each row's content column holds JSON for a BookListBean. Inserting at index 0
            // reverses the order, so rows [A, B, C] display as C, B, A. Clearing the list first
            // means a rerun does not duplicate entries.
            bookListBeans.clear();
            for (int i = 0; i < collects.size(); i++) {
                bookListBeans.add(0, GsonUtils.fromJson(collects.get(i).content, ShortVideoModel.DataBean.BookListBean.class));
            }
            adapter.notifyDataSetChanged();
            // tv_empty is shown only when no rows were found, and the progress overlay is hidden
            // last.
            tv_empty.setVisibility(bookListBeans.isEmpty()?View.VISIBLE:View.GONE);
            progress_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void getData() {
        // Built once and reused while the field is non-null; onDestroy closes it and sets it to
        // null, so a later call builds a fresh instance. The DAO is fetched again on every call.
        if (collectCartoonDB == null) {
            collectCartoonDB = Room.databaseBuilder(getContext(),
                    CollectCartoonDB.class, "collectCartoon-db").build();
        }
        collectCartoonDao = collectCartoonDB.collectCartoonDao();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (collectCartoonDB != null) {
            collectCartoonDB.close();
            collectCartoonDB = null;
        }
    }
}
