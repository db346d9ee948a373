/*
 * Bottom sheet that edits background settings for one picture screen. It reads settings from
 * QuickPreference under keys of the form prefix + "_" + name, and writes them back through the
 * host BaseActivity with prefix as the tag. onViewCreated restores the crop, compress and
 * multi-picture switches, two alpha sliders and an ordered list of local images. It then wires
 * each control to save its value and post a ViewChangeEvent so listeners redraw. A single-image
 * grid is seeded with two marker entries and filled from the server by loadBgImageList. The
 * fragment stays registered on EventBus from onCreate to onDestroyView and redraws that grid on
 * each ViewChangeEvent.
 */
package com.lanmelia.autozhtoword.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.adapter.BgImageAdapter;
import com.lanmelia.autozhtoword.adapter.BgMultiImageAdapter;
import com.lanmelia.autozhtoword.model.ImageModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.reflect.TypeToken;
import com.xiaopo.flying.sticker.QuickPreference;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBgForPictureFragment extends BottomSheetDialogFragment {
    private QuickPreference sharedPreferences;
    private BaseActivity mActivity;
    private RecyclerView rv_bg;
    private RecyclerView rv_bg_multi;
    private BgImageAdapter adapter;
    /**
     * Read from the "prefix" argument; when it is null, onViewCreated skips every
     * preference-backed control.
     */
    private String prefix;
    /**
     * Mirrors the stored multi-picture flag and decides which of the two grids updateMultiPicMode
     * shows.
     */
    private boolean isMultiPicMode = false;
    /**
     * Single-image grid data, seeded with the "NOBG" and "ALBUM" markers in onViewCreated.
     */
    private final ArrayList<String> bgImages = new ArrayList<>();
    /**
     * Multi-image grid data; index 0 holds an album placeholder that drag reordering refuses to
     * move.
     */
    private final ArrayList<ImageModel> bgMultiImages = new ArrayList<>();
    private TextView tv_select_title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);

        if (getArguments() != null) {
            prefix = getArguments().getString("prefix");
        }

        if (getContext() != null) {
            sharedPreferences = new QuickPreference(getContext());
        }

        // Registered before the view exists; onViewChangeEvent copes with that by checking adapter
        // for null.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Clears the window background so only the inflated sheet layout paints, without the
        // default dialog colour.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_bg_for_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            // Dims the content behind the sheet to half strength and makes the decor view
            // transparent as well.
            getDialog().getWindow().setDimAmount(0.5f);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow().getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        // The cast requires the host to be a BaseActivity; its saveSharedPreferences performs
        // every write below.
        mActivity = (BaseActivity) getActivity();
        // 初始化视图
        rv_bg = view.findViewById(R.id.rv_bg);
        rv_bg_multi = view.findViewById(R.id.rv_bg_multi);
        tv_select_title = view.findViewById(R.id.tv_select_title);
        TextView tv_alpha = view.findViewById(R.id.tv_alpha);
        SeekBar sb_alpha = view.findViewById(R.id.sb_alpha);
        CheckBox cb_crop = view.findViewById(R.id.cb_crop);
        CheckBox cb_compress = view.findViewById(R.id.cb_compress);
        Switch switch_multi_pic_mode = view.findViewById(R.id.switch_multi_pic_mode);
        // Without both a preference store and a prefix, the controls keep their layout defaults
        // and only loadBgImageList runs, and its result is dropped because adapter stays null.
        if (sharedPreferences != null && prefix != null) {
            // Crop defaults to off and compress to on when nothing is stored yet.
            boolean isCrop = sharedPreferences.getBoolean(prefix + "_is_bg_crop", false);
            boolean isCompress = sharedPreferences.getBoolean(prefix + "_is_bg_compress", true);
            cb_crop.setChecked(isCrop);
            cb_compress.setChecked(isCompress);
            cb_crop.setOnCheckedChangeListener((compoundButton, b) -> {
                if (mActivity != null && prefix != null) {
                    mActivity.saveSharedPreferences("is_bg_crop", prefix, b);
                }
            });
            cb_compress.setOnCheckedChangeListener((compoundButton, b) -> {
                if (mActivity != null && prefix != null) {
                    mActivity.saveSharedPreferences("is_bg_compress", prefix, b);
                }
            });

            // 初始化多图数据
            String bgMultiImagesJson = sharedPreferences.getString(prefix + "_bg_multi_images", "[]");
            // Entries whose path is no longer an existing file are dropped, e.g. a saved list of
            // three images with one deleted reloads with two.
            List<ImageModel> bgMultiImageModels = GsonUtils.fromJson(bgMultiImagesJson, new TypeToken<ArrayList<ImageModel>>() {
            }.getType());
            bgMultiImages.clear();
            for (ImageModel imageModel : bgMultiImageModels) {
                if (FileUtils.hasExistsAndFile(imageModel.getPath())) {
                    bgMultiImages.add(imageModel);
                }
            }
            ImageModel imageModel = new ImageModel();
            imageModel.setAlbum(true);
            // The placeholder is inserted after filtering, so the real images start at index 1.
            bgMultiImages.add(0, imageModel);

            // 初始化多图适配器
            BgMultiImageAdapter multiAdapter = new BgMultiImageAdapter(mActivity, bgMultiImages, prefix);
            GridLayoutManager multiManager = new GridLayoutManager(getContext(), 4);
            rv_bg_multi.setLayoutManager(multiManager);
            rv_bg_multi.setAdapter(multiAdapter);
            rv_bg_multi.setNestedScrollingEnabled(true);
            rv_bg_multi.setHasFixedSize(false);
            multiAdapter.notifyDataSetChanged();

            // 为多图列表添加拖拽排序
            ItemTouchHelper.Callback multiCallback = new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    // Swipe flags are 0, so onSwiped is never triggered and items can only be
                    // dragged, in any of four directions.
                    return makeMovementFlags(dragFlags, 0);
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    // Example: with [album, A, B, C], dragging A from 1 to 3 removes it to give
                    // [album, B, C], then inserts it at 3 to give [album, B, C, A].
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    // 第一个位置不参与交换
                    if (fromPosition == 0 || toPosition == 0) {
                        return false;
                    }

                    ImageModel fromItem = bgMultiImages.get(fromPosition);

                    bgMultiImages.remove(fromPosition);
                    bgMultiImages.add(toPosition, fromItem);

                    // The list is already reordered, so the adapter only animates the move.
                    multiAdapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                    // 不处理滑动删除
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    return true;
                }

                @Override
                public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);
                    // viewHolder is null in the idle state, so it is dereferenced only while
                    // dragging; the reduced alpha marks the lifted item.
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                        viewHolder.itemView.setAlpha(0.7f);
                    }
                }

                @Override
                public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // Runs when a drag ends, restoring full opacity and saving the order whether
                    // or not the item moved.
                    viewHolder.itemView.setAlpha(1.0f);

                    // 保存新顺序
                    if (mActivity != null && prefix != null) {
                        // The saved JSON includes the placeholder at index 0; on the next open,
                        // entries are filtered by FileUtils.hasExistsAndFile before a fresh
                        // placeholder is inserted.
                        mActivity.saveSharedPreferences("bg_multi_images", prefix, GsonUtils.toJson(bgMultiImages));
                        EventBus.getDefault().post(new ViewChangeEvent());
                    }
                }
            };
            new ItemTouchHelper(multiCallback).attachToRecyclerView(rv_bg_multi);


            adapter = new BgImageAdapter(mActivity, bgImages, prefix);
            // 设置网格布局为4列
            GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
            rv_bg.setLayoutManager(manager);
            rv_bg.setAdapter(adapter);
            rv_bg.setNestedScrollingEnabled(true);
            rv_bg.setHasFixedSize(false);
            bgImages.clear();
            // The two marker strings are added after the adapter is built, and
            // notifyDataSetChanged then makes it show them.
            bgImages.add("NOBG");
            bgImages.add("ALBUM");
            adapter.notifyDataSetChanged();

            // 多图模式开关监听
            isMultiPicMode = sharedPreferences.getBoolean(prefix + "_is_multi_pic_mode", false);
            // The stored value is applied before the listener is attached, so restoring it neither
            // saves nor posts an event.
            switch_multi_pic_mode.setChecked(isMultiPicMode);
            switch_multi_pic_mode.setOnCheckedChangeListener((compoundButton, b) -> {
                isMultiPicMode = b;
                if (mActivity != null && prefix != null) {
                    mActivity.saveSharedPreferences("is_multi_pic_mode", prefix, isMultiPicMode);
                    EventBus.getDefault().post(new ViewChangeEvent());
                }
                updateMultiPicMode();
            });

            // Applies the restored mode once, because setChecked ran before any listener existed.
            updateMultiPicMode();

            int progress = sharedPreferences.getInt(prefix + "_bg_alpha", 0);
            // Also set before the listener is attached; progress is shown as a percentage, e.g. 40
            // becomes "40%".
            sb_alpha.setProgress(progress);
            tv_alpha.setText(String.format("%s%%", progress));
            sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 这里处理透明度变化回调
                    tv_alpha.setText(String.format("%s%%", progress));
                    if (mActivity != null && prefix != null) {
                        // Saves and posts on every step, including while the thumb is being
                        // dragged, so listeners redraw continuously.
                        mActivity.saveSharedPreferences("bg_alpha", prefix, progress);
                        EventBus.getDefault().post(new ViewChangeEvent());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            TextView tv_alpha_bottom = view.findViewById(R.id.tv_alpha_bottom);
            SeekBar sb_alpha_bottom = view.findViewById(R.id.sb_alpha_bottom);
            // A second slider, stored separately under bg_alpha_bottom, with the same 0 default
            // and the same save-on-every-change behaviour.
            int progressBottom = sharedPreferences.getInt(prefix + "_bg_alpha_bottom", 0);
            sb_alpha_bottom.setProgress(progressBottom);
            tv_alpha_bottom.setText(String.format("%s%%", progressBottom));
            sb_alpha_bottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 这里处理透明度变化回调
                    tv_alpha_bottom.setText(String.format("%s%%", progress));
                    if (mActivity != null && prefix != null) {
                        mActivity.saveSharedPreferences("bg_alpha_bottom", prefix, progress);
                        EventBus.getDefault().post(new ViewChangeEvent());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        loadBgImageList();
    }

    private void updateMultiPicMode() {
        if (isMultiPicMode) {
            // Only the shown grid keeps nested scrolling enabled, so it alone works with the
            // bottom sheet's scroll.
            rv_bg.setVisibility(View.INVISIBLE);
            rv_bg_multi.setVisibility(View.VISIBLE);
            tv_select_title.setText("（多图模式，支持长按拖拽排序）");
            rv_bg_multi.setNestedScrollingEnabled(true);
            rv_bg.setNestedScrollingEnabled(false);
        } else {
            rv_bg.setVisibility(View.VISIBLE);
            rv_bg_multi.setVisibility(View.INVISIBLE);
            tv_select_title.setText("（单图模式）");
            rv_bg.setNestedScrollingEnabled(true);
            rv_bg_multi.setNestedScrollingEnabled(false);
        }
    }

    /**
     * 获取背景图片列表
     */
    private void loadBgImageList() {
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(prefix)) {
                // MARKET_TEXT_OUT is tested first, so a prefix containing both markers gets type
                // 1; a null or empty prefix gets type 0.
                if (prefix.contains("MARKET_TEXT_OUT")) {
                    params.put("type", 1);
                } else if (prefix.contains("SCROLL_TEXT_OUT")) {
                    params.put("type", 2);
                } else {
                    params.put("type", 0);
                }
            } else {
                params.put("type", 0);
            }
        } catch (JSONException e) {
        }
        // The server list is handed to adapter.setData; the null check covers a sheet whose setup
        // was skipped, and exceptions from the update are swallowed.
        HttpUtils.getInstance().requestHttp(getActivity(), "api/getBgImageList", params, s -> {
            ResultResponseModel<ArrayList<String>> objectResultResponseModel = JSON.parseObject(s, new TypeReference<ResultResponseModel<ArrayList<String>>>() {
            });
            try {
                if (adapter != null) {
                    adapter.setData(objectResultResponseModel.data);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        });
    }

    public static ChangeBgForPictureFragment newInstance(String prefix) {
        ChangeBgForPictureFragment fragment = new ChangeBgForPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("prefix", prefix);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent viewChangeEvent) {
        // Every ViewChangeEvent, including those this sheet posts itself, redraws the single-image
        // grid on the main thread.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
