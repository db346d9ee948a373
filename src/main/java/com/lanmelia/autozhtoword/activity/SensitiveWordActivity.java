/*
 * Keeps a list of word pairs, each an original word and its replacement, edited through two input
 * boxes and a RecyclerView and stored as a fastjson array in sharedPreferences under a single key.
 * Each add or delete rewrites the whole stored list. The title bar's right button posts a
 * ReplaceSensitiveEvent and closes the screen, and it stays dimmed and disabled while the list is
 * empty.
 */
package com.lanmelia.autozhtoword.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.SensitiveWordAdapter;
import com.lanmelia.autozhtoword.model.ReplaceSensitiveEvent;
import com.lanmelia.autozhtoword.model.SensitiveWordModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SensitiveWordActivity extends BaseActivity {

    private static final String KEY_SENSITIVE_WORDS = "sensitive_words";

    private RecyclerView recyclerView;
    private View llEmpty;
    private EditText etOriginalWord;
    private EditText etReplaceWord;
    private TextView tvAdd;

    /**
     * Single list shared with the adapter. After initData creates it, it is only changed in place,
     * each time with a matching adapter notify.
     */
    private List<SensitiveWordModel> wordList;
    private SensitiveWordAdapter adapter;


    @Override
    protected void initData() {
        wordList = new ArrayList<>();
        loadWordsFromLocal();
    }

    @Override
    protected void initView() {
        tv_title.setText("敏感词库");
        iv_back.setOnClickListener(v -> onBackPressed());
        tv_right.setText("一键应用");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(v -> applySensitiveWords());

        recyclerView = findViewById(R.id.recycler_view);
        // Both views are found before the state update below, so it can switch between the empty
        // view and the list. The adapter does not exist yet at that point.
        llEmpty = findViewById(R.id.ll_empty);
        // 初始化按钮状态
        updateApplyButtonState();
        etOriginalWord = findViewById(R.id.et_original_word);
        etReplaceWord = findViewById(R.id.et_replace_word);
        tvAdd = findViewById(R.id.tv_add);

        // 初始化列表
        adapter = new SensitiveWordAdapter(wordList, new SensitiveWordAdapter.OnItemClickListener() {
            @Override
            public void onDeleteClick(int position) {
                deleteWord(position);
            }

            @Override
            public void onEditClick(int position) {
                editWord(position);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // 添加按钮点击事件
        tvAdd.setOnClickListener(v -> addWord());
    }

    /**
     * 更新应用按钮状态
     */
    private void updateApplyButtonState() {
        // The null check covers calls made before initData has created the list.
        boolean hasWords = wordList != null && !wordList.isEmpty();
        tv_right.setEnabled(hasWords);
        tv_right.setAlpha(hasWords ? 1.0f : 0.5f);

        // 同时更新空状态显示
        if (llEmpty != null) {
            // The null checks on the views let this method run before initView has found them.
            llEmpty.setVisibility(hasWords ? View.GONE : View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(hasWords ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 应用敏感词
     */
    private void applySensitiveWords() {
        // 检查是否有敏感词需要应用
        if (wordList == null || wordList.isEmpty()) {
            DeviceUtil.showCustomToast(this, "没有可应用的敏感词");
            return;
        }
        // The event itself carries no data.
        EventBus.getDefault().post(new ReplaceSensitiveEvent());
        finish();
    }

    /**
     * 添加新的敏感词
     */
    private void addWord() {
        String originalWord = etOriginalWord.getText().toString().trim();
        String replaceWord = etReplaceWord.getText().toString().trim();

        // 验证输入
        if (TextUtils.isEmpty(originalWord)) {
            DeviceUtil.showCustomToast(this, "请输入替换前的文字");
            return;
        }

        if (TextUtils.isEmpty(replaceWord)) {
            DeviceUtil.showCustomToast(this, "请输入替换后的文字");
            return;
        }

        //先判断列表是否有存在，如果有存在则覆盖
        for (int i = 0; i < wordList.size(); i++) {
            // Original words act as unique keys: an existing pair with the same original word is
            // removed first, and the new pair then goes to the top. E.g. [a→x, b→y] plus b→z gives
            // [b→z, a→x]. Only the first match is removed.
            SensitiveWordModel item = wordList.get(i);
            if (originalWord.equals(item.originalWord)) {
                wordList.remove(i);
                adapter.notifyItemRemoved(i);
                // Rebinds the rows after the removed one so that they show their new positions.
                adapter.notifyItemRangeChanged(i, wordList.size() - i);
                break;
            }
        }
        // 添加到列表
        SensitiveWordModel newItem = new SensitiveWordModel(originalWord, replaceWord);
        // The newest pair goes to index 0, and the list scrolls there so that the user sees it.
        // The whole list is then saved.
        wordList.add(0, newItem);
        adapter.notifyItemInserted(0);
        recyclerView.smoothScrollToPosition(0);
        // 清空输入框
        etOriginalWord.setText("");
        etReplaceWord.setText("");
        // 保存数据
        saveWordsToLocal();
        updateApplyButtonState();
    }

    /**
     * 删除敏感词
     */
    private void deleteWord(int position) {
        if (position >= 0 && position < wordList.size()) {
            wordList.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, wordList.size() - position);
            // 保存数据
            saveWordsToLocal();
            // 更新按钮状态
            updateApplyButtonState();
        }
    }

    /**
     * 编辑敏感词（填充到输入框）
     */
    private void editWord(int position) {
        if (position >= 0 && position < wordList.size()) {
            // The pair is moved into the boxes and removed from the list, so adding it again does
            // not create a duplicate. The removal is not saved here: the stored list keeps the
            // pair until the next add or delete saves.
            SensitiveWordModel item = wordList.get(position);
            etOriginalWord.setText(item.originalWord);
            etReplaceWord.setText(item.replaceWord);

            // 删除原始项目
            wordList.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, wordList.size() - position);
            recyclerView.smoothScrollToPosition(0);
            updateApplyButtonState();
        }
    }

    /**
     * 从本地加载敏感词
     */
    private void loadWordsFromLocal() {
        // A missing key gives an empty string, so the list stays empty and no default words are
        // loaded.
        String json = sharedPreferences.getString(KEY_SENSITIVE_WORDS, "");

        // 如果为空，直接返回，不加载默认数据
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            List<SensitiveWordModel> savedList = JSON.parseObject(json, new TypeReference<List<SensitiveWordModel>>() {
            }.getType());
            // The adapter and tv_right are checked because this method may run before initView has
            // set them up.
            if (savedList != null) {
                wordList.clear();
                wordList.addAll(savedList);

                // 更新适配器
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // 更新按钮状态（如果按钮已经初始化）
                if (tv_right != null) {
                    updateApplyButtonState();
                }
            }
        } catch (Exception e) {
            // A malformed stored string is logged and leaves the list as it was.
            e.printStackTrace();
        }
    }

    /**
     * 保存敏感词到本地
     */
    private void saveWordsToLocal() {
        try {
            // Serializes the full list, replacing the previous value under the same key.
            String json = JSON.toJSONString(wordList);
            sharedPreferences.putString(KEY_SENSITIVE_WORDS, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_sensitive_word;
    }
}
