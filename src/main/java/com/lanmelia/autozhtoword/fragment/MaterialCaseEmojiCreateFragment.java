/*
 * Shows a two-column grid of fixed image URLs and filters it by a keyword typed into a text box.
 * initView overrides the BaseLazyFragment hook and finds the EditText and RecyclerView through
 * mRootView. It builds a MaterialCaseEmojiCreateAdapter from the emojis array after passing the
 * array through Constants.localUrls. It then attaches a TextWatcher whose afterTextChanged pushes
 * the trimmed text into that adapter with setKeyWord. The adapter is the only state the grid and
 * the watcher share, so it has to exist before the listener is added, and every edit goes straight
 * to it.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MaterialCaseEmojiCreateAdapter;
import com.lanmelia.autozhtoword.util.Constants;

public class MaterialCaseEmojiCreateFragment extends BaseLazyFragment {

    /**
     * The 30 image URLs behind the grid, in the order they are passed to Constants.localUrls and
     * then to the adapter; adding or removing an entry changes the grid with no other edit needed.
     */
    private final String[] emojis = {"https://cdn-bucket.example/image/20231023/558e74fee3b44da88486c3f0f04cb2e2.png",
            "https://cdn-bucket.example/image/20231023/1260f26a658c460ca50303b2c5f73bcb.png",
            "https://cdn-bucket.example/image/20231023/445df85bb9af44f6bf7c57af2fdb9da5.png",
            "https://cdn-bucket.example/image/20231023/20a918bd50c64d43875cedf12b221710.png",
            "https://cdn-bucket.example/image/20231023/53f825fe1fb74a9189b229b0bae9c092.png",
            "https://cdn-bucket.example/image/20231023/74a6642c39364c1ea09bf109a970ccf6.png",
            "https://cdn-bucket.example/image/20231023/af5a3358085644c188a4f67f835933e1.png",
            "https://cdn-bucket.example/image/20231023/10b832034a75473db8d195ca6b7493a3.png",
            "https://cdn-bucket.example/image/20231023/2aa9392a5ddb457a880be60bcab2cc93.png",
            "https://cdn-bucket.example/image/20231023/5580c05f19434a6bb02f6b7f6128fd4d.png",
            "https://cdn-bucket.example/image/20231023/8c2f60cb7a9e4c24ab8300b99335db94.png",
            "https://cdn-bucket.example/image/20231023/e4212d74fbc9438f87b7efdcced8e9dc.png",
            "https://cdn-bucket.example/image/20231023/fbeffcf24a554965a489904ef6481467.png",
    "https://cdn-bucket.example/image/20231023/4b763816524a4c80aa1c2c388c860f57.png",
    "https://cdn-bucket.example/image/20231023/773f7d019f4548449277a337f5e1021f.png",
    "https://cdn-bucket.example/image/20231023/fc7d6bc855694c008fcee9752f47aa87.png",
    "https://cdn-bucket.example/image/20231023/ff14a82c5cc440caab5e8c4bd4964409.png",
    "https://cdn-bucket.example/image/20231023/7d0911b2df4a4682909e14c623530730.png",
    "https://cdn-bucket.example/image/20231023/2f10fa5b0fe14bab9b2ee0acfdcf2383.png",
    "https://cdn-bucket.example/image/20231023/44023e1ce08f41e6a1de47c46469be27.png",
    "https://cdn-bucket.example/image/20231023/cd36bb8ef2424298a8557ce29cdc1ced.png",
    "https://cdn-bucket.example/image/20231023/64eaa2e9ac8b44799182a61f815ed087.png",
    "https://cdn-bucket.example/image/20231023/73e7af6b48d645478797bedd286b5846.png",
    "https://cdn-bucket.example/image/20231023/851c6a03a1c84168897a6df2b00a024d.png",
    "https://cdn-bucket.example/image/20231023/7e29d203373940758faebc99d7850ac9.png",
    "https://cdn-bucket.example/image/20231023/8dd6b3f42f234241a20256b244aec49d.png",
    "https://cdn-bucket.example/image/20231023/6dc11793aa354bf493e3aaff3b195771.png",
    "https://cdn-bucket.example/image/20231023/b516f970578e4c09b681f3f7c10c5137.png",
    "https://cdn-bucket.example/image/20231023/fd63341afd5c4e58bea410d531dd0d3f.png",
    "https://cdn-bucket.example/image/20231023/7757c52d76284f29a034d2e2e336245f.png"


};
    /**
     * Supplies the layout resource for this fragment's root view; initView reads et_keyword and
     * rv_emoji_create_case from mRootView, so this layout must contain both ids.
     */
    @Override
    protected int getLayout() {
        return R.layout.fargment_material_emoji_create_case;
    }

    /**
     * Creates the fragment with an empty argument Bundle; nothing in this class reads the
     * arguments, so callers pass no parameters.
     */
    public static MaterialCaseEmojiCreateFragment newInstance() {
        Bundle args = new Bundle();
        MaterialCaseEmojiCreateFragment fragment = new MaterialCaseEmojiCreateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the grid first and the keyword listener last, because the listener closes over the
     * adapter built here.
     */
    @Override
    protected void initView() {
        EditText et_keyword = (EditText) mRootView.findViewById(R.id.et_keyword);
        RecyclerView rv_emoji_create_case = mRootView.findViewById(R.id.rv_emoji_create_case);
        // Two items per row, so the 30 entries fill 15 rows before any keyword is applied.
        rv_emoji_create_case.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter receives the result of Constants.localUrls rather than the raw emojis array.
        MaterialCaseEmojiCreateAdapter adapter = new MaterialCaseEmojiCreateAdapter(Constants.localUrls(emojis));
        rv_emoji_create_case.setAdapter(adapter);
        // Tells the adapter to redraw every item right after it is attached.
        adapter.notifyDataSetChanged();
        // Only afterTextChanged does any work; the other two callbacks are required by TextWatcher
        // and are left empty.
        et_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole text back from the EditText instead of using s, then trims it,
                // so input "  abc " and "abc" set the same keyword and input of only spaces sets
                // an empty string.
                String keywork = et_keyword.getText().toString().trim();
                adapter.setKeyWord(keywork);
            }
        });
    }

}
