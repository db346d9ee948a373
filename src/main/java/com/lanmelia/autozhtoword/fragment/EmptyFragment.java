/*
 * Shows a blank page from the fragment_empty layout and does no view setup; the category pager
 * uses it for any genre it does not map.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;

import com.lanmelia.autozhtoword.R;

public class EmptyFragment extends BaseLazyFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_empty;
    }

    @Override
    protected void initView() {

    }

    public static EmptyFragment newInstance() {
        Bundle args = new Bundle();
        EmptyFragment fragment = new EmptyFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
