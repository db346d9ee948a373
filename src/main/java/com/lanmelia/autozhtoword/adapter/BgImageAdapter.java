/*
 * Shows a four-column grid of background choices backed by a list of strings. Each entry is an
 * image URL, a local path, or one of two marker values: NOBG for no background, or ALBUM for a
 * tile that opens the photo picker. On every bind the chosen entry is read from the activity's
 * shared preferences to draw the check mark; a tap saves the new choice through
 * saveSharedPreferences, posts a ViewChangeEvent on the default EventBus and rebinds the whole
 * list. Images picked from the album are also kept as ImageModel records stored as JSON, so
 * setData can restore them ahead of the entries it is given.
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
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.ImageLoaderUtils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.RoundRelativeLayout;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BgImageAdapter extends RecyclerView.Adapter<BgImageAdapter.MyHotContentViewHolder> {

    /**
     * Marker entry for the upload tile; NOBG below marks the no-background tile, and both are
     * compared by string equality.
     */
    public static final String ALBUM = "ALBUM";
    public static final String NOBG = "NOBG";
    /**
     * Screen width in pixels, read once here and used by every view holder to size its tile.
     */
    private final int mScreenWidth;
    /**
     * The caller's own list, not a copy, so additions and removals here are visible to the caller.
     */
    private final ArrayList<String> bgImages;
    private final BaseActivity mActivity;
    /**
     * Only user-picked images, newest first because picks are inserted at index 0; this list is
     * what gets written back as JSON.
     */
    private final ArrayList<ImageModel> bgLocalImages = new ArrayList<>();

    /**
     * Prepended to the preference keys read here, so separate screens can keep separate settings.
     */
    private final String prefix;

    public BgImageAdapter(BaseActivity mActivity, ArrayList<String> bgImages, String prefix) {
        mScreenWidth = DeviceUtil.getScreenWidth(mActivity);
        this.bgImages = bgImages;
        this.mActivity = mActivity;
        this.prefix = prefix;
        bgLocalImages.clear();
    }

    /**
     * Reads the stored JSON, defaulting to an empty array, and appends local images whose file
     * still exists, then the given entries. Nothing is cleared, so entries already in the list
     * stay in front. bgLocalImages keeps every stored record, including ones whose file is gone,
     * so they survive the next write of the JSON.
     */
    public void setData(ArrayList<String> bgImages) {
        String sharedPreferences = mActivity.sharedPreferences.getString(prefix + "_bg_local_images", "[]");
        List<ImageModel> list = GsonUtils.fromJson(
                sharedPreferences, new TypeToken<ArrayList<ImageModel>>() {
                }.getType());
        if (list != null && !list.isEmpty()) {
            bgLocalImages.addAll(list);
            for (ImageModel i : list) {
                if (FileUtils.hasExistsAndFile(i.getPath())) {
                    this.bgImages.add(i.getPath());
                }
            }
        }
        this.bgImages.addAll(bgImages);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public MyHotContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHotContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bg_image, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyHotContentViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Read on each bind so that the full rebind after a tap moves the check mark to the newly
        // chosen tile.
        String currentBgPath = mActivity.sharedPreferences.getString(prefix + "_bg_path", "");
        Glide.with(mActivity).load(bgImages.get(position)).placeholder(R.color.white).into(holder.iv_bg);
        holder.iv_select.setVisibility(TextUtils.equals(bgImages.get(position), currentBgPath) ? View.VISIBLE : View.GONE);

        // The two marker entries cover the image with an icon and caption; every other entry hides
        // that overlay.
        if (TextUtils.equals(bgImages.get(position), NOBG)) {
            holder.ll_bg_layout.setVisibility(View.VISIBLE);
            holder.tv_tip.setText("无背景");
            holder.tv_tip.setTextColor(ContextCompat.getColor(mActivity, R.color.time_color_light));
            holder.iv_tip.setImageResource(R.drawable.bg_no);
            holder.ll_bg_layout.setBackgroundResource(R.drawable.shape_change_bg_nobg);
            holder.iv_delete.setVisibility(View.GONE);
        } else if (TextUtils.equals(bgImages.get(position), ALBUM)) {
            holder.ll_bg_layout.setVisibility(View.VISIBLE);
            holder.iv_tip.setImageResource(R.drawable.bg_album);
            holder.ll_bg_layout.setBackgroundResource(R.drawable.shape_change_bg_album);
            holder.tv_tip.setTextColor(ContextCompat.getColor(mActivity, R.color.red_a));
            holder.tv_tip.setText("本地上传");
            holder.iv_delete.setVisibility(View.GONE);
        } else {
            holder.ll_bg_layout.setVisibility(View.GONE);
            // Remote images cannot be deleted; any other path gets a delete button.
            if (bgImages.get(position).startsWith("http")) {
                holder.iv_delete.setVisibility(View.GONE);
            } else {
                holder.iv_delete.setVisibility(View.VISIBLE);
            }
        }
        // Removes every entry equal to this tile's path from both lists, so duplicates go too,
        // then rewrites the stored JSON. The saved current choice is left as it is.
        holder.iv_delete.setOnClickListener(view -> {
            bgLocalImages.removeIf(item -> TextUtils.equals(item.getPath(), bgImages.get(position)));
            bgImages.removeIf(item -> TextUtils.equals(item, bgImages.get(position)));
            mActivity.saveSharedPreferences("bg_local_images", prefix, GsonUtils.toJson(bgLocalImages));
            notifyDataSetChanged();
        });
        // Tapping an image makes its path the current background and tells listeners to redraw.
        holder.iv_bg.setOnClickListener(view -> {
            mActivity.saveSharedPreferences("bg_path", prefix, bgImages.get(position));
            EventBus.getDefault().post(new ViewChangeEvent());
            notifyDataSetChanged();
        });
        // Only the two marker tiles act on a tap here, because the overlay is hidden for every
        // other entry.
        holder.ll_bg_layout.setOnClickListener(view -> {
            if (TextUtils.equals(bgImages.get(position), NOBG)) {
                mActivity.saveSharedPreferences("bg_path", prefix, NOBG);
                EventBus.getDefault().post(new ViewChangeEvent());
                notifyDataSetChanged();
            } else if (TextUtils.equals(bgImages.get(position), ALBUM)) {
                // Crop and compress are both off unless enabled under this prefix; an engine left
                // null means that step is skipped.
                boolean isCrop = mActivity.sharedPreferences.getBoolean(prefix + "_is_bg_crop", false);
                boolean isCompress = mActivity.sharedPreferences.getBoolean(prefix + "_is_bg_compress", false);
                CompressFileEngine compressEngine = null;
                if (isCompress) {
                    compressEngine = new ImageLoaderUtils.ImageFileCompressEngine();
                }
                CropFileEngine cropEngine = null;
                if (isCrop) {
                    cropEngine = new ImageLoaderUtils.ImageFileCropEngine();
                }
                // Copies are needed because the lambda below may capture only effectively final
                // locals, and the originals are reassigned.
                CompressFileEngine finalCompressEngine = compressEngine;
                CropFileEngine finalCropEngine = cropEngine;
                WordHelper.showPermissionDialog(mActivity, "用于获取相册图片", o -> {
                    PictureSelector.create(mActivity)
                            .openGallery(SelectMimeType.ofImage())
                            .setCompressEngine(finalCompressEngine)
                            .setCropEngine(finalCropEngine)
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .isDisplayCamera(true)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    // Single selection mode, so only the first result is used. The
                                    // cropped path is preferred, then the compressed one, then the
                                    // original.
                                    if (!result.isEmpty()) {
                                        String path;
                                        if (!TextUtils.isEmpty(result.get(0).getCutPath())) {
                                            path = result.get(0).getCutPath();
                                        } else if (!TextUtils.isEmpty(result.get(0).getCompressPath())) {
                                            path = result.get(0).getCompressPath();
                                        } else {
                                            path = result.get(0).getRealPath();
                                        }
                                        // Dropping any existing copy first means picking the same
                                        // image again moves it rather than duplicating it.
                                        bgLocalImages.removeIf(item -> TextUtils.equals(item.getPath(), path));
                                        bgImages.removeIf(item -> TextUtils.equals(item, path));
                                        ImageModel imageModel = new ImageModel();
                                        imageModel.setPath(path);
                                        bgLocalImages.add(0, imageModel);
                                        mActivity.saveSharedPreferences("bg_local_images", prefix, GsonUtils.toJson(bgLocalImages));
                                        mActivity.saveSharedPreferences("bg_path", prefix, path);
                                        // Inserted at index 2, after the first two entries. The
                                        // list must still hold at least two entries here, or add
                                        // throws IndexOutOfBoundsException.
                                        bgImages.add(2, path);
                                        EventBus.getDefault().post(new ViewChangeEvent());
                                        notifyDataSetChanged();
                                    }
                                }

                                // A cancelled pick leaves both lists and the preferences
                                // unchanged.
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
        return bgImages.size();
    }

    public class MyHotContentViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_bg, iv_tip;
        TextView tv_tip;
        RoundRelativeLayout iv_delete, iv_select;
        LinearLayout ll_bg_layout;

        public MyHotContentViewHolder(View itemView) {
            super(itemView);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            iv_tip = itemView.findViewById(R.id.iv_tip);
            tv_tip = itemView.findViewById(R.id.tv_tip);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_select = itemView.findViewById(R.id.iv_select);
            ll_bg_layout = itemView.findViewById(R.id.ll_bg_layout);
            RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            // Four tiles with five 12dp gaps. For example, a 1080px screen where 12dp is 36px
            // gives (1080 - 180) / 4 = 225px wide; the next line makes it 300px high for a 3:4
            // tile.
            fl.width = (mScreenWidth - DeviceUtil.dip2px(itemView.getContext(), 12) * 5) / 4;
            fl.height = fl.width * 4 / 3;
            iv_bg.setLayoutParams(fl);
        }
    }

}
