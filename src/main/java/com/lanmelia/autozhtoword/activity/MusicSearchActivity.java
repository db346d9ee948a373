/*
 * Searches music by keyword through a paged "api/getMusicList" request of 50 items per page and
 * appends the results to a list shared with MusicAdapter. The adapter's second callback asks for
 * the next page, and its first callback requests an item's playable URL from "api/getMusicUrl" and
 * opens a MusicDialog. mCurrentPage, isLoading, isNoMore and mSearchSeq together control paging.
 * The search button resets them and bumps the sequence number, so responses from an earlier search
 * are ignored.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MusicAdapter;
import com.lanmelia.autozhtoword.model.MusicModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.dialog.MusicDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchActivity extends BaseActivity {

    private RecyclerView rv_music;
    private EditText et_music_info;
    private MusicAdapter musicAdapter;
    /**
     * Zero-based page sent to the server; page 0 also means a fresh search, which clears the list,
     * shows the spinner and scrolls to the top.
     */
    private int mCurrentPage = 0;
    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called.
     */
    private final ArrayList<MusicModel> musicModels = new ArrayList<>();
    private boolean isDestroy = false;
    /**
     * Stops a second page request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Each request records this value, and its response is used only if the value is still the
     * same.
     */
    private int mSearchSeq = 0;
    /**
     * Static, so it keeps its value across instances until the search button resets it.
     */
    public static boolean isNoMore;

    @Override
    protected int getLayout() {
        return R.layout.activity_music_search;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        tv_title.setText("音乐下载");
        tv_right.setVisibility(View.GONE);
        TextView tv_history = findViewById(R.id.tv_history);
        tv_history.setText("下载任务");
        tv_history.setVisibility(View.VISIBLE);

        rv_music = findViewById(R.id.rv_music);
        et_music_info = findViewById(R.id.et_music_info);

        TextView tv_clear = findViewById(R.id.tv_clear);
        TextView tv_search_music = findViewById(R.id.tv_search_music);

        tv_clear.setOnClickListener(v -> et_music_info.setText(""));

        tv_search_music.setOnClickListener(v -> {
            // isLoading is forced false so a new search proceeds even while an old request is
            // pending; bumping the sequence makes that old response be ignored.
            isLoading = false;
            isNoMore = false;
            mCurrentPage = 0;
            mSearchSeq++;
            doSearchMusicByKeyWord();
        });

        // The first callback fetches a song's URL; the second loads the next page.
        musicAdapter = new MusicAdapter(this, musicModels, o -> {
            MusicModel value = (MusicModel) o;
            doGetMusicUrl(value);
        }, o -> {
            doSearchMusicByKeyWord();
        });

        rv_music.setLayoutManager(new LinearLayoutManager(this));
        rv_music.setAdapter(musicAdapter);

        tv_history.setOnClickListener(v -> {
            Intent intent = new Intent(MusicSearchActivity.this, DownloadTaskActivity.class);
            startActivity(intent);
        });

        UMEventHelper.INSTANCE.onEventObject(this, "click_music");
    }

    //根据关键字搜索歌曲
    private void doSearchMusicByKeyWord() {
        if (isDestroy) {
            return;
        }

        if (isLoading) {
            return;
        }

        if (isNoMore) {
            return;
        }

        // Set before the empty check, which clears it again when the query is empty.
        isLoading = true;

        String musicInfo = et_music_info.getText().toString();
        if (TextUtils.isEmpty(musicInfo)) {
            DeviceUtil.showCustomToast(this, "内容不能为空");
            isLoading = false;
            return;
        }

        DeviceUtil.hideKeyboard(this, et_music_info);
        UMEventHelper.INSTANCE.onEventObject(this, "music_search");

        if (mCurrentPage == 0) {
            progress_layout.setVisibility(View.VISIBLE);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("musicSearchWord", musicInfo);
            jsonObject.put("musicPageSize", 50);
            jsonObject.put("musicPage", mCurrentPage);
        } catch (JSONException e) {
        }

        // Captured so both callbacks can tell whether a newer search has started.
        final int searchSeq = mSearchSeq;
        HttpUtils.getInstance().requestHttp(this, "api/getMusicList", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                if (searchSeq != mSearchSeq) {
                    return;
                }
                try {
                    isLoading = false;
                    ResultResponseModel<List<MusicModel>> resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<List<MusicModel>>>() {
                    });

                    if (resultResponseModel.data != null) {

                        // Only an empty page ends paging. If page 2 returns [], no more requests
                        // are made, while a short page still allows another one.
                        isNoMore = resultResponseModel.data.isEmpty();

                        progress_layout.setVisibility(View.GONE);

                        if (mCurrentPage == 0) {
                            musicModels.clear();
                        }

                        musicModels.addAll(resultResponseModel.data);
                        musicAdapter.notifyDataSetChanged();

                        if (mCurrentPage == 0) {
                            rv_music.smoothScrollToPosition(0);
                        }

                        // Advanced only after a page with data arrives, so a failed request leaves
                        // the page number unchanged.
                        mCurrentPage++;
                    } else {
                        // Null data is treated as the end of the results.
                        isNoMore = true;
                        progress_layout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // isLoading was already cleared at the top of the try, so a parse failure
                    // still lets the next request start.
                    progress_layout.setVisibility(View.GONE);
                    DeviceUtil.showCustomToast(MusicSearchActivity.this, "加载失败");
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // Leaves mCurrentPage unchanged, so the next load-more asks for the same page
                // again.
                if (searchSeq != mSearchSeq) {
                    return;
                }
                progress_layout.setVisibility(View.GONE);
                isLoading = false;
            }
        });
    }

    //获取歌曲播放地址
    private void doGetMusicUrl(MusicModel model) {
        // Sends every stored field of the song and opens the dialog only for a non-empty URL;
        // parse errors are swallowed.
        UMEventHelper.INSTANCE.onEventObject(this, "music_play");
        progress_layout.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("musicId", model.getId());
            jsonObject.put("musicName", model.getName());
            jsonObject.put("musicSize", model.getSize());
            jsonObject.put("musicExt", model.getExt());
            jsonObject.put("musicPath", model.getPath());
            jsonObject.put("musicFile", model.getFile());
        } catch (Exception e) {
        }

        HttpUtils.getInstance().requestHttp(this, progress_layout, "api/getMusicUrl", jsonObject, result -> {
            try {
                ResultResponseModel<String> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                });

                if (responseModel.data != null && !TextUtils.isEmpty(responseModel.data)) {
                    model.setUrl(responseModel.data);
                    new MusicDialog(this, model).show();
                }
            } catch (Exception e) {
            }

            // The spinner is hidden whether or not a URL arrived.
            progress_layout.setVisibility(View.GONE);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops new searches; requests already in flight are not checked against this flag.
        isDestroy = true;
    }
}
