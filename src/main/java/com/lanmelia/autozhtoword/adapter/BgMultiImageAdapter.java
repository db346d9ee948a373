/*
 * Shows a four-column grid of ImageModel entries in which any number can be marked selected at
 * once, plus an album tile that opens a multi-select photo picker. Every change (toggling,
 * deleting or adding picked images) saves the whole list as JSON through the activity's
 * saveSharedPreferences under "bg_multi_images" with the prefix. It then posts a ViewChangeEvent
 * on the default EventBus and rebinds every row. The list is the caller's own object and is
 * changed in place.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.ImageModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.ImageLoaderUtils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BgMultiImageAdapter extends RecyclerView.Adapter<BgMultiImageAdapter.MyHotContentViewHolder> {

    private final int mScreenWidth;
    /**
     * Each entry carries its own selected flag, and entries flagged as album act as the upload
     * tile; the flags are persisted along with the paths.
     */
    private final ArrayList<ImageModel> bgMultiImages;
    private final BaseActivity mActivity;
    private final String prefix;

    public BgMultiImageAdapter(BaseActivity mActivity, ArrayList<ImageModel> bgMultiImages, String prefix) {
        mScreenWidth = DeviceUtil.getScreenWidth(mActivity);
        this.bgMultiImages = bgMultiImages;
        this.mActivity = mActivity;
        this.prefix = prefix;
    }


    @NonNull
    @Override
    public MyHotContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHotContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bg_image_multi, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyHotContentViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Captured by the listeners below, so a tap acts on the model this row was bound to.
        ImageModel imageModel = bgMultiImages.get(position);
        Glide.with(mActivity).load(imageModel.getPath()).placeholder(R.color.white).into(holder.iv_bg);
        holder.iv_select.setVisibility(imageModel.isSelected() ? View.VISIBLE : View.GONE);
        // The album tile can't be deleted and shows the upload overlay in place of an image.
        if (imageModel.isAlbum()) {
            holder.iv_delete.setVisibility(View.GONE);
            holder.ll_bg_layout.setVisibility(View.VISIBLE);
            holder.iv_tip.setImageResource(R.drawable.bg_album);
            holder.ll_bg_layout.setBackgroundResource(R.drawable.shape_change_bg_album);
            holder.tv_tip.setTextColor(ContextCompat.getColor(mActivity, R.color.red_a));
            holder.tv_tip.setText("本地上传");
        } else {
            holder.ll_bg_layout.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.VISIBLE);
        }
        // Toggles only this entry, so several can be selected together, and stores the whole list
        // so the flag survives restarts.
        holder.iv_bg.setOnClickListener(view -> {
            imageModel.setSelected(!imageModel.isSelected());
            mActivity.saveSharedPreferences("bg_multi_images", prefix, GsonUtils.toJson(bgMultiImages));
            EventBus.getDefault().post(new ViewChangeEvent());
            notifyDataSetChanged();
        });
        holder.iv_delete.setOnClickListener(view -> {
            // Removes by the position this row was bound with; the full rebind that follows gives
            // every row its new position.
            bgMultiImages.remove(position);
            mActivity.saveSharedPreferences("bg_multi_images", prefix, GsonUtils.toJson(bgMultiImages));
            EventBus.getDefault().post(new ViewChangeEvent());
            notifyDataSetChanged();
        });
        holder.ll_bg_layout.setOnClickListener(view -> {
            if (imageModel.isAlbum()) {
                boolean isCrop = mActivity.sharedPreferences.getBoolean(prefix + "_is_bg_crop", false);
                // Compress defaults to on here while crop defaults to off; a null engine skips
                // that step.
                boolean isCompress = mActivity.sharedPreferences.getBoolean(prefix + "_is_bg_compress", true);
                CompressFileEngine compressEngine = null;
                if (isCompress) {
                    compressEngine = new ImageLoaderUtils.ImageFileCompressEngine();
                }
                CropFileEngine cropEngine = null;
                if (isCrop) {
                    cropEngine = new ImageLoaderUtils.ImageFileCropEngine();
                }
                // Copies needed because the lambda may capture only effectively final locals.
                CompressFileEngine finalCompressEngine = compressEngine;
                CropFileEngine finalCropEngine = cropEngine;
                WordHelper.showPermissionDialog(mActivity, "用于获取相册图片", o -> {
                    // Switches the picker to numbered selection badges in both grid and preview,
                    // drawn with the app's badge background and white text.
                    PictureSelectorStyle style = new PictureSelectorStyle();
                    SelectMainStyle selectMainStyle = style.getSelectMainStyle();
                    selectMainStyle.setSelectNumberStyle(true);
                    selectMainStyle.setPreviewSelectNumberStyle(true);
                    selectMainStyle.setSelectBackground(R.drawable.selector_number_badge);
                    selectMainStyle.setPreviewSelectBackground(R.drawable.selector_number_badge);
                    selectMainStyle.setAdapterSelectTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    style.setSelectMainStyle(selectMainStyle);
                    // Up to 50 images can be picked in one go, with a camera entry shown in the
                    // grid.
                    PictureSelector.create(mActivity)
                            .openGallery(SelectMimeType.ofImage())
                            .setSelectorUIStyle(style)
                            .setCompressEngine(finalCompressEngine)
                            .setCropEngine(finalCropEngine)
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setSelectionMode(SelectModeConfig.MULTIPLE)
                            .setMaxSelectNum(50)
                            .isDisplayCamera(true)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    if (!result.isEmpty()) {
                                        // Walks the results backwards and inserts each at index 1,
                                        // so they keep the picked order after the first entry. For
                                        // example, picks [A, B, C] on [X] give [X, C], then [X, B,
                                        // C], then [X, A, B, C].
                                        for (int i = result.size() - 1; i >= 0; i--) {
                                            ImageModel imageModel = new ImageModel();
                                            String path;
                                            // Prefers the cropped path, then the compressed one,
                                            // then the original.
                                            if (!TextUtils.isEmpty(result.get(i).getCutPath())) {
                                                path = result.get(i).getCutPath();
                                            } else if (!TextUtils.isEmpty(result.get(i).getCompressPath())) {
                                                path = result.get(i).getCompressPath();
                                            } else {
                                                path = result.get(i).getRealPath();
                                            }
                                            imageModel.setPath(path);
                                            // Newly added images start selected, so they take
                                            // effect at once.
                                            imageModel.setSelected(true);
                                            // Index 1 requires the list to hold at least one
                                            // entry; the entry at index 0 stays first.
                                            bgMultiImages.add(1, imageModel);
                                        }
                                        // Saved once after the loop, so the stored JSON gets the
                                        // whole batch at a time.
                                        mActivity.saveSharedPreferences("bg_multi_images", prefix, GsonUtils.toJson(bgMultiImages));
                                        EventBus.getDefault().post(new ViewChangeEvent());
                                        notifyDataSetChanged();
                                    }
                                }

                                // A cancelled pick leaves the list and the preferences unchanged.
                                @Override
                                public void onCancel() {

                                }
                            });
                });

            }
        });
    }


    @Override
    public int getItemCount() {
        return bgMultiImages.size();
    }

    public class MyHotContentViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_bg, iv_tip;
        TextView tv_tip;
        View iv_delete, iv_select;
        LinearLayout ll_bg_layout;

        public MyHotContentViewHolder(View itemView) {
            super(itemView);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            iv_tip = itemView.findViewById(R.id.iv_tip);
            iv_tip = itemView.findViewById(R.id.iv_tip);
            tv_tip = itemView.findViewById(R.id.tv_tip);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_select = itemView.findViewById(R.id.iv_select);
            ll_bg_layout = itemView.findViewById(R.id.ll_bg_layout);
            RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            // Same sizing as the single-choice grid: four tiles with five 12dp gaps, and the next
            // line sets a 3:4 width-to-height ratio.
            fl.width = (mScreenWidth - DeviceUtil.dip2px(itemView.getContext(), 12) * 5) / 4;
            fl.height = fl.width * 4 / 3;
            iv_bg.setLayoutParams(fl);
        }
    }

}
