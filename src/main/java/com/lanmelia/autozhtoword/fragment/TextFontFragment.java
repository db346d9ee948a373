/*
 * Shows a four-column grid of fonts from ResourceManager and forwards the picked item to a
 * callback. The callback given to newInstance is kept in a static field shared by every instance,
 * so the latest newInstance call wins. onDestroy clears that field.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MarketTextFontAdapter;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ResourceManager;

public class TextFontFragment extends BaseLazyFragment {
    private static ICallBack mCallBack;

    @Override
    public void initData() {
        ResourceManager.getInstance().initFontResource();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_text_font;
    }

    @Override
    protected void initView() {
        // The model handed to newInstance, passed to the adapter as the current selection.
        TextFontModel currentModel = (TextFontModel) getArguments().getSerializable("textFontModel");
        RecyclerView rv_text_font = mRootView.findViewById(R.id.rv_text_font);
        rv_text_font.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The wrapper looks up mCallBack at click time, so a pick goes to the newest callback.
        // After onDestroy it goes nowhere.
        rv_text_font.setAdapter(new MarketTextFontAdapter(ResourceManager.fontModels, currentModel, (ICallBack) o -> {
            if (mCallBack != null)
                mCallBack.callBack(o);
        }));
    }

    public static TextFontFragment newInstance(TextFontModel textFontModel, ICallBack callBack) {
        mCallBack = callBack;
        Bundle bundle = new Bundle();
        TextFontFragment mTextFontFragment = new TextFontFragment();
        bundle.putSerializable("textFontModel", textFontModel);
        mTextFontFragment.setArguments(bundle);
        return mTextFontFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCallBack = null;
    }
}
