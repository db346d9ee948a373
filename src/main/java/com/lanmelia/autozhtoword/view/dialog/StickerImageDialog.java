/*
 * Presents a bottom sheet that lists sticker images in a four-column grid, with an album entry
 * placed first, and closes itself once the user picks an item. The list is filled by a request to
 * "api/getStickerImageList" sending type 0 and the prefix from the arguments; each returned string
 * becomes a StickerImageModel appended after the album entry, and then the adapter is refreshed.
 * The grid and adapter are built in onCreateView, but only when the host activity is a
 * BaseActivity and the layout has the grid view. The chosen item goes to the listener set through
 * setOnStickerImageSelectedListener, if there is one.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.adapter.StickerImageAdapter;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.StickerImageModel;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerImageDialog extends BottomSheetDialogFragment {
    
    private OnStickerImageSelectedListener listener;
    private StickerImageAdapter adapter;
    /**
     * Holds the album entry at index 0, followed by the fetched images; it is handed to the
     * adapter, which is notified after network additions.
     */
    private ArrayList<StickerImageModel> stickerImageModels = new ArrayList<>();
    /**
     * Stays "" when the dialog was made without arguments.
     */
    private String prefix = "";
    
    public interface OnStickerImageSelectedListener {
        void onStickerImageSelected(StickerImageModel item);
    }
    
    /**
     * No arguments are set, so the prefix sent to the server stays "".
     */
    public static StickerImageDialog newInstance() {
        return new StickerImageDialog();
    }
    
    public static StickerImageDialog newInstance(String prefix) {
        StickerImageDialog dialog = new StickerImageDialog();
        Bundle args = new Bundle();
        args.putString("prefix", prefix);
        dialog.setArguments(args);
        return dialog;
    }
    
    public void setOnStickerImageSelectedListener(OnStickerImageSelectedListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        if (getArguments() != null) {
            prefix = getArguments().getString("prefix", "");
        }
    }
    
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sticker_image, container, false);
        // Views and the data request are set up here, before onViewCreated adjusts the window.
        initView(view);
        return view;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setDimAmount(0.5f);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    private void initView(View view) {
        RecyclerView rvSticker = view.findViewById(R.id.rv_sticker);
        // Without a BaseActivity host or the grid view, no adapter is built, yet the request below
        // still runs and its results only fill the list.
        BaseActivity mActivity = null;
        if (getActivity() instanceof BaseActivity) {
            mActivity = (BaseActivity) getActivity();
        }

        if (mActivity != null && rvSticker != null) {
            StickerImageModel albumItem = new StickerImageModel();
            albumItem.setAlbum(true);
            stickerImageModels.add(0, albumItem);
            // Each pick casts the adapter's item to StickerImageModel, passes it to the listener
            // if one is set, and then closes the sheet.
            adapter = new StickerImageAdapter(mActivity, prefix, stickerImageModels, item -> {
                if (listener != null) {
                    listener.onStickerImageSelected((StickerImageModel) item);
                }
                // 安全地关闭 Dialog，避免状态保存后调用 dismiss 抛出 IllegalStateException
                if (isAdded() && !isStateSaved()) {
                    dismiss();
                } else {
                    // 如果 Activity 状态已保存，使用 dismissAllowingStateLoss
                    dismissAllowingStateLoss();
                }
            });
            rvSticker.setLayoutManager(new GridLayoutManager(getContext(), 4));
            rvSticker.setAdapter(adapter);
        }
        
        // 加载数据
        loadStickerImageList();
    }
    
    private void loadStickerImageList() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Any JSONException here is ignored, and the request is sent with whatever fields were
            // added.
            jsonObject.put("type", 0);
            jsonObject.put("prefix", prefix);
        } catch (JSONException ignored) {
        }
        HttpUtils.getInstance().requestHttp(getActivity(), "api/getStickerImageList", jsonObject, response -> {
            TypeReference<ResultResponseModel<ArrayList<String>>> typeReference =
                    new TypeReference<ResultResponseModel<ArrayList<String>>>() {
                    };

            // The response is parsed into a wrapper whose data is a list of image URL strings.
            ResultResponseModel<ArrayList<String>> resultResponseModel = JSON.parseObject(response, typeReference);
            try {
                // Any exception, such as a null result or null data, is swallowed, leaving the
                // list with whatever was appended before the failure.
                for (int i = 0; i < resultResponseModel.data.size(); i++) {
                    StickerImageModel stickerImageModel = new StickerImageModel();
                    stickerImageModel.setImageUrl(resultResponseModel.data.get(i));
                    stickerImageModels.add(stickerImageModel);
                }
                // The adapter is null when initView built no grid, in which case nothing is
                // refreshed.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // 忽略异常
            }
        });
    }
}
