/*
 * Shows a four-column grid of the fonts in ResourceManager.fontModels, with the font whose id
 * equals the passed TextStyleModel's font preselected. Tapping a font stores its id through
 * saveSharedPreferences under the model's prefix. It also writes the id into PartTextHelper's
 * shared partTextBean and posts a ViewChangeEvent to EventBus subscribers.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MarketTextFontAdapter;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.model.TextStyleModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.util.ResourceManager;

import org.greenrobot.eventbus.EventBus;

public class CommonSettingTextFontFragment extends BaseLazyFragment {

    @Override
    public void initData() {
        // Prepares the shared font resources held by ResourceManager; initView below iterates its
        // static fontModels list.
        ResourceManager.getInstance().initFontResource();
    }

    @Override
    protected void initView() {
        // The arguments must hold the model under "textStyleModel", which newInstance puts there.
        TextStyleModel textStyleModel = (TextStyleModel) getArguments().getSerializable("textStyleModel");

        // Linear search for the first font whose id matches. If none matches, this empty
        // TextFontModel is handed to the adapter as the selection.
        TextFontModel fontModel = new TextFontModel();
        for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
            if (ResourceManager.fontModels.get(i).id == textStyleModel.getTextFont()) {
                fontModel = ResourceManager.fontModels.get(i);
                break;
            }
        }
        RecyclerView rv_text_font = mRootView.findViewById(R.id.rv_text_font);
        rv_text_font.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The callback receives the tapped item as Object and casts it back to TextFontModel
        // before persisting and posting.
        MarketTextFontAdapter marketTextFontAdapter = new MarketTextFontAdapter(ResourceManager.fontModels, fontModel, object -> {
            TextFontModel textFontModel = (TextFontModel) object;
            saveSharedPreferences("key_text_font", textStyleModel.getPrefix(), textFontModel.id);
            PartTextHelper.getInstance().partTextBean.setTextFont(textFontModel.id);
            EventBus.getDefault().post(new ViewChangeEvent());
        });
        rv_text_font.setAdapter(marketTextFontAdapter);
    }

    /**
     * Puts the model under the key that initView reads, so create the fragment through this
     * method.
     */
    public static CommonSettingTextFontFragment newInstance(TextStyleModel textStyleModel) {
        Bundle args = new Bundle();
        CommonSettingTextFontFragment fragment = new CommonSettingTextFontFragment();
        args.putSerializable("textStyleModel", textStyleModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_text_font;
    }
}
