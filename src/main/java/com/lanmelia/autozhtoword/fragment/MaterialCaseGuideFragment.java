/*
 * Shows a two-column grid of six fixed image URLs. initView attaches a GridLayoutManager to
 * rv_guide_case and fills it with a MaterialCaseGuideAdapter built from the guides array after
 * passing it through Constants.localUrls.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MaterialCaseGuideAdapter;
import com.lanmelia.autozhtoword.util.Constants;

public class MaterialCaseGuideFragment extends BaseLazyFragment {

    /**
     * Six image URLs, in the order handed to the adapter.
     */
    private final String[] guides = {"https://cdn-bucket.example/image/20231024/988a960165124a30b13a61e2d8d2606b.png",
            "https://cdn-bucket.example/image/20231024/2196a5dfc1374d1080c60c68e813973c.png",
            "https://cdn-bucket.example/image/20231024/d65d7e8457604164910b36005a7d9713.png",
            "https://cdn-bucket.example/image/20231024/fbf442cc6d7f41a396df76926be89c78.png",
            "https://cdn-bucket.example/image/20231024/cc870f833f474f88b9f659768214aae1.png",
            "https://cdn-bucket.example/image/20231024/33ac8ecb7cf3476785df7943903ccd94.png"};



    @Override
    protected int getLayout() {
        // The layout must contain rv_guide_case, which initView looks up.
        return R.layout.fragment_materia_guide_case;
    }

    /**
     * Creates the fragment with an empty argument Bundle that nothing in this class reads.
     */
    public static MaterialCaseGuideFragment newInstance() {
        Bundle args = new Bundle();
        MaterialCaseGuideFragment fragment = new MaterialCaseGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        try {
            RecyclerView rv_guide_case = mRootView.findViewById(R.id.rv_guide_case);
            // Two items per row, so the six entries make three rows.
            rv_guide_case.setLayoutManager(new GridLayoutManager(getContext(), 2));
            MaterialCaseGuideAdapter adapter = new MaterialCaseGuideAdapter(Constants.localUrls(guides));
            rv_guide_case.setAdapter(adapter);
            // Asks the adapter to redraw every item right after it is attached.
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
    }
}
