/*
 * Wires twelve text views, in three groups of four, to DeviceUtil.jumpDouyinVideo, each with its
 * own fixed id string. initView looks up every view in mRootView and sets a click listener that
 * passes getContext() and that view's id. No other state is loaded or kept.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;

public class MaterialCaseTweenFragment extends BaseLazyFragment {
    @Override
    protected int getLayout() {
        // The fragment_case layout must contain all twelve view ids looked up in initView, since
        // each result is used straight away with no null check.
        return R.layout.fragment_case;
    }

    /**
     * Creates the fragment with an empty argument Bundle that nothing in this class reads.
     */
    public static MaterialCaseTweenFragment newInstance() {
        Bundle args = new Bundle();
        MaterialCaseTweenFragment fragment = new MaterialCaseTweenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // First group: tv_chat_case1 to tv_chat_case4, each opening its own id.
        TextView tv_chat_case1 = mRootView.findViewById(R.id.tv_chat_case1);
        TextView tv_chat_case2 = mRootView.findViewById(R.id.tv_chat_case2);
        TextView tv_chat_case3 = mRootView.findViewById(R.id.tv_chat_case3);
        TextView tv_chat_case4 = mRootView.findViewById(R.id.tv_chat_case4);
        // getContext() is evaluated when the view is clicked, not when the listener is set.
        tv_chat_case1.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7163199916565646605");
        });
        tv_chat_case2.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7186079058625580344");
        });
        tv_chat_case3.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7235237300043599119");
        });
        tv_chat_case4.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7188160792947117369");
        });

        // Second group: tv_picture_case1 to tv_picture_case4, set up the same way as the first.
        TextView tv_picture_case1 = mRootView.findViewById(R.id.tv_picture_case1);
        TextView tv_picture_case2 = mRootView.findViewById(R.id.tv_picture_case2);
        TextView tv_picture_case3 = mRootView.findViewById(R.id.tv_picture_case3);
        TextView tv_picture_case4 = mRootView.findViewById(R.id.tv_picture_case4);
        tv_picture_case1.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7216289521581690145");
        });
        tv_picture_case2.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7192430581693549836");
        });
        tv_picture_case3.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7200681628581088572");
        });
        tv_picture_case4.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7067743585386515716");
        });

        // Third group: tv_video_scroll_case1 to tv_video_scroll_case4, set up the same way;
        // changing an id here changes only that one view's target.
        TextView tv_video_scroll_case1 = mRootView.findViewById(R.id.tv_video_scroll_case1);
        TextView tv_video_scroll_case2 = mRootView.findViewById(R.id.tv_video_scroll_case2);
        TextView tv_video_scroll_case3 = mRootView.findViewById(R.id.tv_video_scroll_case3);
        TextView tv_video_scroll_case4 = mRootView.findViewById(R.id.tv_video_scroll_case4);
        tv_video_scroll_case1.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7302765381591026981");
        });
        tv_video_scroll_case2.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7192623891758583077");
        });
        tv_video_scroll_case3.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7216302885896850744");
        });
        tv_video_scroll_case4.setOnClickListener(v -> {
            DeviceUtil.jumpDouyinVideo(getContext(), "7212862120256425271");
        });
    }
}
