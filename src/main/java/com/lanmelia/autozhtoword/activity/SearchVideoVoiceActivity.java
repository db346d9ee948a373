/*
 * Searches short videos by name and shows the results in a three-column grid. A search starts from
 * the search button when the trimmed box is not empty, or at once when the intent carries a tag.
 * doSearch posts the key to the findVideoListsByName endpoint through HttpUtils, parses the
 * reply's data list with fastjson, swaps it into bookListBeans, and toggles the empty image and
 * the progress overlay.
 */
package com.lanmelia.autozhtoword.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.ShortVideoAdapter;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.VideoParam;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideoVoiceActivity extends BaseActivity {

    private String mTag;
    /**
     * Backing list for the adapter. It is refilled in place after each search.
     */
    private final List<VideoParam> bookListBeans = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private RelativeLayout progress_layout;
    private ImageView iv_empty;


    @Override
    protected void initData() {
        mTag = getIntent().getStringExtra("tag");
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.rv_search_video_voice);
        TextView et_search = findViewById(R.id.et_search);
        et_search.setHint("请输入短剧名称");
        TextView tv_search = findViewById(R.id.tv_search);
        progress_layout = findViewById(R.id.progress_layout);
        iv_empty = findViewById(R.id.iv_empty);

        adapter = new ShortVideoAdapter(bookListBeans);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter = new ShortVideoAdapter(bookListBeans));
        //搜索事件
        tv_search.setOnClickListener(view -> {
            String keyWord = et_search.getText().toString().trim();
            if (TextUtils.isEmpty(keyWord)) {
                DeviceUtil.showCustomToast(this, "请输入搜索内容");
            } else {
                doSearch(keyWord);
            }
        });
        //处理搜索tag
        if (!TextUtils.isEmpty(mTag)) {
            et_search.setText(mTag);
            doSearch(mTag);
        }

    }

    /**
     * Always asks for the first page: offset 0 with at most 100 results, so only those can be
     * shown.
     */
    private void doSearch(String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("search_key", key);
            jsonObject.put("offset", 0);
            jsonObject.put("limit", 100);
        } catch (JSONException ignored) {
        }
        // The progress layout is passed to HttpUtils. The callback hides it on both the success
        // path and the failure path.
        HttpUtils.getInstance().requestHttp(this, progress_layout, "api/findVideoListsByName", jsonObject, result -> {
            try {
                List<VideoParam> bookListBeanTemps = JSON.parseObject(result, new TypeReference<ResultResponseModel<List<VideoParam>>>() {
                }).data;
                // Clearing comes after parsing, so a reply that fails before this point leaves the
                // earlier results on screen. A null data list fails at addAll after the clear and
                // leaves an empty grid.
                bookListBeans.clear();
                bookListBeans.addAll(bookListBeanTemps);
                adapter.notifyDataSetChanged();
                if (bookListBeans.isEmpty()) {
                    iv_empty.setVisibility(View.VISIBLE);
                } else {
                    iv_empty.setVisibility(View.GONE);
                }
                progress_layout.setVisibility(View.GONE);
            } catch (Exception e) {
                adapter.notifyDataSetChanged();
                // The empty image follows whatever the list holds after the failure.
                iv_empty.setVisibility(bookListBeans.isEmpty() ? View.VISIBLE : View.GONE);
                progress_layout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_search_video_voice;
    }
}
