/*
 * Lists background-music entries, each with play/pause and select controls, plus delete for local
 * files. Remote entries, whose URL starts with http, are resolved through a Room download cache
 * that all adapter instances share. A cached path is reused; otherwise the track is downloaded as
 * mp3 and the returned path is used. Selecting stores the resolved path in the fragment's cache
 * model and reports the bean through the ICallBack, while playback goes through the
 * AudioPlayInstance singleton. Playing and loading flags live on the beans, so every state change
 * ends in a full notifyDataSetChanged, posted to the UI thread when it starts off it.
 */
package com.lanmelia.autozhtoword.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.db.DownloadCacheDB;
import com.lanmelia.autozhtoword.db.DownloadCacheDao;
import com.lanmelia.autozhtoword.fragment.BackMusicFragment;
import com.lanmelia.autozhtoword.model.BackMusicModel;
import com.lanmelia.autozhtoword.model.DownloadCache;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadCacheUtils;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.WordHelper;

import java.io.File;
import java.util.ArrayList;

public class BackMusicAdapter extends RecyclerView.Adapter<BackMusicAdapter.MyBackMusicViewHolder> {

    private final Activity activity;
    private final ArrayList<BackMusicModel.MusicBean> lists;
    private final ICallBack callBack;
    private final BackMusicFragment fragment;
    /**
     * Static, so every adapter instance shares one Room database. It is built on the first
     * construction from the application context, which outlives the activity.
     */
    private static DownloadCacheDB sharedDb;


    public BackMusicAdapter(Activity activity, BackMusicFragment fragment, ArrayList<BackMusicModel.MusicBean> lists, ICallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        this.fragment = fragment;
        this.lists = lists;

        if (sharedDb == null) {
            sharedDb = Room.databaseBuilder(activity.getApplicationContext(), DownloadCacheDB.class, "downloadCache-db").build();
        }
        // Room rejects queries on the main thread by default, so each findByUrl call below runs on
        // a new Thread.
        downloadCacheDao = sharedDb.downloadCacheDao();
    }

    @Override
    public MyBackMusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyBackMusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_back_music, viewGroup, false));
    }

    private final DownloadCacheDao downloadCacheDao;
    /**
     * The bean most recently tapped for playback. A finished download plays only if its URL still
     * matches this one, so the latest tap wins.
     */
    private BackMusicModel.MusicBean currentMusicBean;

    @Override
    public void onBindViewHolder(MyBackMusicViewHolder myBackMusicViewHolder, int position) {
        final BackMusicModel.MusicBean musicBean = lists.get(position);
        myBackMusicViewHolder.tv_name.setText(musicBean.getName());
        // Only local entries, whose path does not start with http, can be deleted.
        myBackMusicViewHolder.iv_delete.setVisibility(musicBean.getUrl().startsWith("http") ? View.GONE : View.VISIBLE);
        myBackMusicViewHolder.iv_delete.setOnClickListener(v -> {
            showDeleteDialog(musicBean);
        });

        // While a download runs, the spinner takes the place of the play button.
        if (musicBean.isLoading()) {
            myBackMusicViewHolder.pb_download.setVisibility(View.VISIBLE);
            myBackMusicViewHolder.iv_play.setVisibility(View.GONE);
        } else {
            myBackMusicViewHolder.pb_download.setVisibility(View.GONE);
            myBackMusicViewHolder.iv_play.setVisibility(View.VISIBLE);
        }
        myBackMusicViewHolder.iv_play.setImageResource(musicBean.isPlaying() ? R.drawable.media_pause : R.drawable.media_play);

        myBackMusicViewHolder.tv_select.setText(musicBean.isSelect() ? "已选择" : "选择");
        myBackMusicViewHolder.tv_select.setOnClickListener(v -> {
            WordHelper.showPermissionDialog(activity, "用于保存背景音乐", result -> {
                // For a remote track, a non-empty cached path is reused. Otherwise a blocking
                // progress is shown, the file is downloaded, and the path passed back as the tag
                // is stored before the selection is reported on the UI thread.
                if (musicBean.getUrl().startsWith("http")) {
                    new Thread(() -> {
                        DownloadCache first = downloadCacheDao.findByUrl(musicBean.getUrl());
                        if (first != null && !TextUtils.isEmpty(first.path)) {
                            fragment.getCacheBackMusicModel().setMusicPath(first.path);
                            activity.runOnUiThread(() -> callBack.callBack(musicBean));
                        } else {
                            activity.runOnUiThread(() -> {
                                ProgressLoadingUtils.showProgress(activity, "音频下载中，请稍后...", false);
                            });
                            // The current time in milliseconds serves as the download's first
                            // string argument, and the URL fills the next three. The callback's
                            // tag is cast to the saved file path.
                            DownloadCacheUtils.download(activity, String.valueOf(System.currentTimeMillis()), musicBean.getUrl(), musicBean.getUrl(),
                                    musicBean.getUrl(), "mp3", false, false, true, tag -> {
                                        fragment.getCacheBackMusicModel().setMusicPath((String) tag);
                                        activity.runOnUiThread(() -> {
                                            ProgressLoadingUtils.hideProgress(activity);
                                            callBack.callBack(musicBean);
                                        });
                                    });
                        }
                    }).start();
                } else {
                    // A local entry already holds a file path in its URL field, so that path is
                    // used directly with no thread.
                    fragment.getCacheBackMusicModel().setMusicPath(musicBean.getUrl());
                    callBack.callBack(musicBean);
                }
            });
        });
        myBackMusicViewHolder.tv_select.setBackgroundColor(ContextCompat.getColor(myBackMusicViewHolder.itemView.getContext(), musicBean.isSelect() ? R.color.color_7fF90021 : R.color.red_a));

        myBackMusicViewHolder.ll_play.setOnClickListener(v -> {
            WordHelper.showPermissionDialog(activity, "用于保存背景音乐", result -> {

                // Recorded before anything else, so a download started by an earlier tap sees it
                // is no longer current.
                this.currentMusicBean = musicBean;
                // If this bean is already playing, the block is skipped and only the reset and
                // stop below run, which acts as pause.
                if (!musicBean.isPlaying()) {
                    for (int m = 0; m < lists.size(); m++) {
                        lists.get(m).setPlaying(false);
                    }
                    // The 20 ms post runs after this lambda returns, so the flag reset, stopAudio
                    // and notify below happen before the new track starts.
                    myBackMusicViewHolder.itemView.postDelayed(() -> {
                        new Thread(() -> {
                            if (musicBean.getUrl().startsWith("http")) {
                                DownloadCache first = downloadCacheDao.findByUrl(musicBean.getUrl());
                                if (first != null && !TextUtils.isEmpty(first.path)) {
                                    playAudio(musicBean, first.path);
                                } else {
                                    // The loading flag shows this row's spinner until the download
                                    // callback clears it.
                                    musicBean.setLoading(true);
                                    activity.runOnUiThread(() -> {
                                        notifyDataSetChanged();
                                    });
                                    DownloadCacheUtils.download(activity, String.valueOf(System.currentTimeMillis()), musicBean.getUrl(), musicBean.getUrl(),
                                            musicBean.getUrl(), "mp3", false, false, true, tag -> {
                                                musicBean.setLoading(false);
                                                activity.runOnUiThread(() -> {
                                                    notifyDataSetChanged();
                                                });
                                                // Playback is dropped if another track was tapped
                                                // during the download; the loading flag above is
                                                // cleared either way.
                                                if (!TextUtils.equals(currentMusicBean.getUrl(), musicBean.getUrl())) {
                                                    return;
                                                }
                                                playAudio(musicBean, (String) tag);
                                            });
                                }
                            } else {
                                // If the local file is missing or is not a regular file, a toast
                                // is shown instead of playing.
                                File file = new File(musicBean.getUrl());
                                if (!file.exists() || !file.isFile()) {
                                    DeviceUtil.showCustomToast(activity, "文件不存在");
                                } else {
                                    playAudio(musicBean, musicBean.getUrl());
                                }
                            }
                        }).start();
                    }, 20);
                }

                // Clears playing and loading on every bean in every fragment category and in the
                // cached list, so no row still shows pause or a spinner after the stop.
                for (int m = 0; m < fragment.getMusicModelList().size(); m++) {
                    for (int k = 0; k < fragment.getMusicModelList().get(m).getMusic().size(); k++) {
                        fragment.getMusicModelList().get(m).getMusic().get(k).setPlaying(false);
                        fragment.getMusicModelList().get(m).getMusic().get(k).setLoading(false);
                    }
                }
                for (int k = 0; k < fragment.getCacheBackMusicModel().getMusicBeans().size(); k++) {
                    fragment.getCacheBackMusicModel().getMusicBeans().get(k).setPlaying(false);
                    fragment.getCacheBackMusicModel().getMusicBeans().get(k).setLoading(false);
                }
                AudioPlayInstance.getInstance().stopAudio();
                notifyDataSetChanged();
            });
        });
    }

    private void showDeleteDialog(BackMusicModel.MusicBean musicBean) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.mAlertDialog);
        builder.setTitle("提示");
        builder.setMessage("是否删除该音乐？");
        builder.setNegativeButton("取消", (dialogInterface, which) -> {
        });
        builder.setPositiveButton("删除", (dialogInterface, which) -> {
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // getButton returns the button only after show(). Setting the view's listener here means
        // the dialog closes only through the explicit dismiss after the removal.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The bean is removed from the fragment's cached beans as well as from this adapter's
            // list before the redraw.
            fragment.getCacheBackMusicModel().getMusicBeans().remove(musicBean);
            lists.remove(musicBean);
            notifyDataSetChanged();
            dialog.dismiss();
        });
    }

    /**
     * Passes the path to the AudioPlayInstance singleton with three callbacks: the first marks the
     * bean playing and the other two clear that flag. Each callback posts notifyDataSetChanged to
     * the UI thread, because this method is itself called from the worker threads above.
     */
    public void playAudio(final BackMusicModel.MusicBean musicBean, String path) {
        AudioPlayInstance.getInstance().playAudio(path,
                unused -> {
                    musicBean.setPlaying(true);
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(BackMusicAdapter.this::notifyDataSetChanged);
                },
                unused -> {
                    musicBean.setPlaying(false);
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(BackMusicAdapter.this::notifyDataSetChanged);
                },
                file -> {
                    musicBean.setPlaying(false);
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(BackMusicAdapter.this::notifyDataSetChanged);
                });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyBackMusicViewHolder extends RecyclerView.ViewHolder {

        ProgressBar pb_download;
        RelativeLayout ll_play;
        TextView tv_select;
        TextView tv_name;
        ImageView iv_play;
        ImageView iv_delete;

        public MyBackMusicViewHolder(View itemView) {
            super(itemView);
            pb_download = itemView.findViewById(R.id.pb_download);
            ll_play = itemView.findViewById(R.id.ll_play);
            tv_select = itemView.findViewById(R.id.tv_select);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_play = itemView.findViewById(R.id.iv_play);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }

}
