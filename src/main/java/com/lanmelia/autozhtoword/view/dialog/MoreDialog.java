/*
 * Shows a full-width action dialog for one ContentModel with three actions: copy its url after a
 * reward ad, open OnyKeyCreateDialog for it, or toggle whether it is stored as a Collect row. On
 * open it builds or reuses a Room database and looks the url up in a thread-pool AsyncTask. Only
 * after that lookup does it enable the collect row, with a label that matches the result. The
 * collect field holds that result and decides whether a click inserts or deletes.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.db.CollectDB;
import com.lanmelia.autozhtoword.db.CollectDao;
import com.lanmelia.autozhtoword.model.Collect;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;

public class MoreDialog extends Dialog {

    private final ContentModel contentModel;
    private final String mPlatform;
    private final BaseActivity mActivity;
    /**
     * Null until the lookup finishes, and also null when no row exists for the url; the click
     * handler reads it to choose between insert and delete.
     */
    private Collect collect;
    private CollectDao collectDao;
    /**
     * Static so the database is built once per process, from the application context so it does
     * not hold this dialog's activity.
     */
    private static CollectDB sCollectDB;

    public MoreDialog(BaseActivity activity, ContentModel contentModel, String platform) {
        super(activity);
        this.contentModel = contentModel;
        mPlatform = platform;
        this.mActivity = activity;
        initView();
    }

    private ImageView iv_collect;
    private TextView tv_collect;

    private void initView() {
        setContentView(R.layout.dialog_more);
        Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = d.getWidth();
        window.setGravity(Gravity.CENTER);

        getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);

        show();
        LinearLayout ll_url = findViewById(R.id.ll_url);
        LinearLayout ll_create = findViewById(R.id.ll_create);
        LinearLayout ll_collect = findViewById(R.id.ll_collect);
        iv_collect = findViewById(R.id.iv_collect);
        tv_collect = findViewById(R.id.tv_collect);
        ll_url.setOnClickListener(view -> {
            // The copy runs inside the callback handed to AdHelper.loadRewardAd, so nothing is
            // copied unless that helper invokes it.
            AdHelper.loadRewardAd(mActivity, str -> {
                DeviceUtil.copyText(mActivity, contentModel.url, "链接或者内容ID已复制");
            });
        });
        ll_create.setOnClickListener(view -> {
            OnyKeyCreateDialog.newInstance(contentModel).show(mActivity.getSupportFragmentManager(), "OnyKeyCreateDialog");
            dismiss();
        });

        // All openings of the dialog share one CollectDB handle on "collect-db".
        if (sCollectDB == null) {
            RoomDatabase.Builder<CollectDB> builder = Room.databaseBuilder(getContext().getApplicationContext(), CollectDB.class, "collect-db");
            sCollectDB = builder.build();
        }
        collectDao = sCollectDB.collectDao();
        // The lookup runs off the main thread. Until it returns, the collect row stays disabled.
        ll_collect.setEnabled(false);
        new GetCollectAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ll_collect.setOnClickListener(view -> {
            // Database writes run on a plain background thread; a new row copies the model's
            // fields plus the platform passed to the constructor, and its url is the lookup key.
            new Thread(() -> {
                if (collect == null) {
                    Collect collect = new Collect();
                    collect.url = contentModel.url;
                    collect.name = contentModel.name;
                    collect.type = contentModel.type;
                    collect.content = contentModel.content;
                    collect.platform = mPlatform;
                    collect.contentName = contentModel.contentName;
                    collect.contentAuthor = contentModel.contentAuthor;
                    collectDao.insertCollect(collect);
                } else {
                    collectDao.deleteCollect(collect);
                }
            }).start();

            // The toast is chosen from the same collect value the thread read, without waiting for
            // the write to finish.
            if (collect == null) {
                DeviceUtil.showCustomToast(mActivity, "收藏成功");
            } else {
                DeviceUtil.showCustomToast(mActivity, "取消收藏成功");
            }
            dismiss();
        });
    }

    /**
     * Non-static inner class so it can reach collectDao, contentModel and this dialog's views.
     */
    class GetCollectAsyncTask extends AsyncTask<Void, Void, Collect> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Collect doInBackground(Void... voids) {
            // Runs off the main thread and returns null when nothing is stored under the url.
            Collect collect = collectDao.findByUrl(contentModel.url);
            return collect;
        }

        @Override
        protected void onPostExecute(Collect bean) {
            super.onPostExecute(bean);
            // Runs on the main thread, so the field and the views are updated before the row
            // becomes clickable.
            collect = bean;
            findViewById(R.id.ll_collect).setEnabled(true);
            if (collect == null) {
                tv_collect.setText("收藏");
                iv_collect.setImageResource(R.drawable.more_uncollect);
            } else {
                tv_collect.setText("取消收藏");
                iv_collect.setImageResource(R.drawable.more_collect);
            }
        }
    }
}
