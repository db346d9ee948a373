/*
 * Lists saved content items from a Room database in a two-column staggered grid. getData opens the
 * database and DAO, and initView sets up the grid and starts a background query whose rows are
 * copied field by field into ContentModel objects for the adapter. A posted RefreshEvent redraws
 * the grid only while MainActivity.isVip is true. The query uses collectDao, so getData must have
 * run before it.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.room.Room;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.adapter.HotContentGridAdapter;
import com.lanmelia.autozhtoword.db.CollectDB;
import com.lanmelia.autozhtoword.db.CollectDao;
import com.lanmelia.autozhtoword.model.Collect;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectTweenFragment extends BaseLazyFragment {
    private TextView tv_empty;

    private final List<ContentModel> contentModels = new ArrayList<>();
    private HotContentGridAdapter mHotContentAdapter;

    private CollectDao collectDao;
    private CollectDB collectDB;

    public static CollectTweenFragment newInstance() {
        Bundle args = new Bundle();
        CollectTweenFragment fragment = new CollectTweenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true so that onRefreshEvent can get events, since EventBus delivers only to
     * registered subscribers.
     */
    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_collect_tween;
    }

    @Override
    protected void initView() {
        try {
            tv_empty = mRootView.findViewById(R.id.tv_empty);
            RecyclerView rv_collect_tween = mRootView.findViewById(R.id.rv_collect_tween);
            rv_collect_tween.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            mHotContentAdapter = new HotContentGridAdapter(getContext(), contentModels, false, "", null);
            rv_collect_tween.setAdapter(mHotContentAdapter);
            mHotContentAdapter.notifyDataSetChanged();

            new GetCollectAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs the query off the main thread, which Room requires by default, and shows the progress
     * overlay until it finishes.
     */
    class GetCollectAsyncTask extends AsyncTask<Void, Void, List<Collect>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Collect> doInBackground(Void... voids) {
            return collectDao.queryCollects();
        }

        @Override
        protected void onPostExecute(List<Collect> collects) {
            super.onPostExecute(collects);
            // Seven fields of each Collect row (url, name, type, content, contentName,
            // contentAuthor, platform) are copied into a new ContentModel, so any new column must
            // be copied here too or it never reaches the grid. Adding at index 0 reverses the
            // query order; for example, [A, B] shows as B, A.
            contentModels.clear();
            for (int i = 0; i < collects.size(); i++) {
                ContentModel contentModel = new ContentModel();
                contentModel.url = collects.get(i).url;
                contentModel.name = collects.get(i).name;
                contentModel.type = collects.get(i).type;
                contentModel.content = collects.get(i).content;
                contentModel.contentName = collects.get(i).contentName;
                contentModel.contentAuthor = collects.get(i).contentAuthor;
                contentModel.platform = collects.get(i).platform;
                contentModels.add(0, contentModel);
            }
            mHotContentAdapter.notifyDataSetChanged();
            tv_empty.setVisibility(contentModels.isEmpty()?View.VISIBLE:View.GONE);
            progress_layout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // The redraw is skipped while the adapter is still null, for example when the event
        // arrives before initView has built it, and whenever MainActivity.isVip is false.
        if (MainActivity.isVip && mHotContentAdapter!=null) {
            mHotContentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void getData() {
        // The database instance is built once per fragment and closed in onDestroy.
        if (collectDB == null) {
            collectDB = Room.databaseBuilder(getContext(),
                    CollectDB.class, "collect-db").build();
        }
        collectDao = collectDB.collectDao();
    }

    /**
     * Closes the database before super.onDestroy and sets the field to null, so a later getData
     * builds a new instance.
     */
    @Override
    public void onDestroy() {
        if (collectDB != null) {
            collectDB.close();
            collectDB = null;
        }
        super.onDestroy();
    }
}
