/*
 * Shows a header image sized to the screen width, with a two-column grid of fixed image URLs under
 * it. initView first resizes iv_header from DeviceUtil measurements. It then builds a
 * MaterialCaseEmojiAdapter from the emojis array passed through Constants.localUrls and attaches
 * it to rv_emoji_case. Both steps run inside one try block, so an exception in the header step
 * also stops the grid from being set up.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MaterialCaseEmojiAdapter;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.Constants;

public class MaterialCaseEmojiFragment extends BaseLazyFragment {

    /**
     * The 24 image URLs for the grid, in the order handed to the adapter.
     */
    private final String[] emojis = {"https://cdn-bucket.example/image/20231024/3092cde727da4fdd8edabea57512383f.png",
    "https://cdn-bucket.example/image/20231024/f0db6d703495483eac0b0cd7abf0abc9.png",
    "https://cdn-bucket.example/image/20231024/ed75c2944251435c877e641bf3274024.png",
    "https://cdn-bucket.example/image/20231024/ca99b6c5e9f842d8baef16ee5326ac5c.png",
    "https://cdn-bucket.example/image/20231024/2ae17af7f3e74f759fa462a75ece1d7c.png",
    "https://cdn-bucket.example/image/20231024/e680f9367396494ead21853596180302.png",
    "https://cdn-bucket.example/image/20231024/72371cc4c95548438bfa5054f56718dd.png",
    "https://cdn-bucket.example/image/20231024/83c010dc10f04964860f8844b883d3fa.png",
    "https://cdn-bucket.example/image/20231024/2532301dee254123ba307e2b76b2aa68.png",
    "https://cdn-bucket.example/image/20231024/9cb3fda62aa243ed92e978f0ea523126.png",
    "https://cdn-bucket.example/image/20231024/f510c28d0be84613912346fa307c9c72.png",
    "https://cdn-bucket.example/image/20231024/ebc1561bd0b94c2588b2e080ecfe9130.png",
    "https://cdn-bucket.example/image/20231024/391abfd1179743e0a62e5a0b35928981.png",
    "https://cdn-bucket.example/image/20231024/4e8a41d6f62e4bb7be6599b3a554fe86.png",
    "https://cdn-bucket.example/image/20231024/40b913a177874f3c95fa0869fc236604.png",
    "https://cdn-bucket.example/image/20231024/1c91dc6b3bf04f01860a4723c4cd9d9a.png",
    "https://cdn-bucket.example/image/20231024/ce03bdca28b9425cb9e1a11b73d6787b.png",
    "https://cdn-bucket.example/image/20231024/78f33504f1874ab2952a5e00defda12c.png",
    "https://cdn-bucket.example/image/20231024/c78bf0f90bba461d87e7c8037867b13c.png",
    "https://cdn-bucket.example/image/20231024/fe0636306b2e48e88368969eb1058fee.png",
    "https://cdn-bucket.example/image/20231024/08b5400f412c486dbb0100ccd0d4e20f.png",
    "https://cdn-bucket.example/image/20231024/71f6b22bed4a4b5e801d100eff814ae6.png",
    "https://cdn-bucket.example/image/20231024/5bc6c880ceb845e2a89492d2530380f1.png",
    "https://cdn-bucket.example/image/20231024/a180939f30c24d1b9f7ddba13441e16d.png"};

    @Override
    protected int getLayout() {
        // Layout for the root view; it must hold iv_header and rv_emoji_case for initView.
        return R.layout.fargment_material_emoji_case;
    }

    /**
     * Creates the fragment with an empty argument Bundle that nothing in this class reads.
     */
    public static MaterialCaseEmojiFragment newInstance() {
        Bundle args = new Bundle();
        MaterialCaseEmojiFragment fragment = new MaterialCaseEmojiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        try {
            ImageView iv_header = mRootView.findViewById(R.id.iv_header);
            ViewGroup.LayoutParams layoutParams = iv_header.getLayoutParams();
            // Header width is the screen width minus 24dp converted to pixels; if
            // DeviceUtil.dip2px returns 72 for 24dp, a 1080px screen gives a width of 1008.
            int screenWidth = DeviceUtil.getScreenWidth(getContext());
            int marginWidth = DeviceUtil.dip2px(getContext(), 24);
            layoutParams.width = screenWidth - marginWidth;
            // The multiplication comes before the division so integer math keeps the ratio: 1008 *
            // 345 = 347760, and 347760 / 1029 truncates to 337. Dividing first would compute 345 /
            // 1029 = 0 and give a height of 0.
            layoutParams.height = layoutParams.width * 345 / 1029; //需要设置控件的高度。宽高比一般为 1029 * 345
            // Assigning the params back makes the view lay itself out again with the new size.
            iv_header.setLayoutParams(layoutParams);
            RecyclerView rv_emoji_case = mRootView.findViewById(R.id.rv_emoji_case);
            // Two items per row, so the 24 entries make 12 rows.
            rv_emoji_case.setLayoutManager(new GridLayoutManager(getContext(), 2));
            MaterialCaseEmojiAdapter adapter = new MaterialCaseEmojiAdapter(Constants.localUrls(emojis));
            rv_emoji_case.setAdapter(adapter);
            // Asks the adapter to redraw every item right after it is attached.
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
    }
}
