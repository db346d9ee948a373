/*
 * Shows a grid of sticker choices and reports the one the user picks through the callback. An
 * album entry opens a single-image gallery picker after a permission dialog, then reports a new
 * model carrying the picked file's path. Other entries show a local path, a URL or a drawable.
 * Sources ending in .svg, ignoring any query string, are rendered to bitmaps on a two-thread pool
 * and cached by source string; other images go through Glide. A tag on each ImageView records
 * which SVG source it currently wants, so late results meant for a row that has since been rebound
 * are dropped.
 */
package com.lanmelia.autozhtoword.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVG;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.StickerImageModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ImageLoaderUtils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StickerImageAdapter extends RecyclerView.Adapter<StickerImageAdapter.MyHotContentViewHolder> {

    /**
     * Serves as the Glide lifecycle owner and as the host for the permission dialog and the
     * picker.
     */
    private final BaseActivity mActivity;
    private final ICallBack mCallBack;

    /**
     * Backing list, held by reference and only read here, so a caller who edits it must notify the
     * adapter.
     */
    private final ArrayList<StickerImageModel> stickerImageModels;
    /**
     * Only checked with startsWith("SCROLL_TEXT"), to decide whether GIFs may be picked from the
     * album.
     */
    private final String prefix;
    /**
     * Read once at construction and used to size every sticker cell.
     */
    private final int mScreenWidth;

    public StickerImageAdapter(BaseActivity activity,
                               String prefix, ArrayList<StickerImageModel> stickerImageModels, ICallBack callBack) {
        this.mActivity = activity;
        this.mCallBack = callBack;
        this.prefix = prefix;
        this.stickerImageModels = stickerImageModels;
        this.mScreenWidth = DeviceUtil.getScreenWidth(activity);
        // Lets the SVG pool's core threads end when idle. The pool already exists here because
        // field initialisers run before the constructor body.
        svgLoadExecutor.allowCoreThreadTimeOut(true);
    }

    @NonNull
    @Override
    public MyHotContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sticker_image, parent, false);
        return new MyHotContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHotContentViewHolder holder, int position) {
        StickerImageModel stickerImageModel = stickerImageModels.get(position);
        // Rows are recycled, so each branch sets both visibilities and its own click listener on
        // every bind.
        if (stickerImageModel.isAlbum()) {
            holder.ll_bg_layout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the sized ImageView taking up space in the album
            // cell.
            holder.iv_sticker.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(view -> {
                CompressFileEngine compressFileEngine = new ImageLoaderUtils.ImageFileCompressEngine();
                CropFileEngine cropFileEngine = new ImageLoaderUtils.ImageFileCropEngine();
                // The picker is opened from the dialog's callback, so nothing happens until that
                // callback fires.
                WordHelper.showPermissionDialog(mActivity, "用于获取相册图片", result -> {
                    PictureSelector.create(mActivity)
                            .openGallery(SelectMimeType.ofImage())
                            .isGif(prefix.startsWith("SCROLL_TEXT"))
                            .setSkipCropMimeType(PictureMimeType.ofGIF())
                            .setCompressEngine(compressFileEngine)
                            .setCropEngine(cropFileEngine)
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .isDisplayCamera(true)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    // An empty result, like onCancel, sends nothing to the
                                    // callback.
                                    if (!result.isEmpty()) {
                                        LocalMedia media = result.get(0);
                                        // Takes the most processed file: crop output first, then
                                        // compressed output, then the real path. For example, a
                                        // GIF with no compressed copy yields its real path.
                                        String path = !TextUtils.isEmpty(media.getCutPath()) ? media.getCutPath() :
                                                !TextUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath() :
                                                        media.getRealPath();
                                        if (mCallBack != null) {
                                            // A fresh model with only the image path set is sent,
                                            // not the album entry itself.
                                            StickerImageModel stickerImageModel = new StickerImageModel();
                                            stickerImageModel.setImagePath(path);
                                            mCallBack.callBack(stickerImageModel);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {}
                            });
                });
            });
        } else {
            holder.ll_bg_layout.setVisibility(View.GONE);
            holder.iv_sticker.setVisibility(View.VISIBLE);

            // 重置SVG状态
            holder.iv_sticker.setTag(R.id.tag_svg_url, null);

            // Clearing the tag first makes any pending SVG result for this view's earlier row skip
            // it; loadSvgIntoImageView sets the tag again. A local path wins over a URL, and a URL
            // over the model's drawable.
            if (!TextUtils.isEmpty(stickerImageModel.getImagePath())) {
                loadImage(holder.iv_sticker, stickerImageModel.getImagePath());
            } else if (!TextUtils.isEmpty(stickerImageModel.getImageUrl())) {
                loadImage(holder.iv_sticker, stickerImageModel.getImageUrl());
            } else {
                Drawable drawable = stickerImageModels.get(position).getDrawable();
                // With no drawable either, the view keeps whatever image it showed for its
                // previous row.
                if (drawable != null) {
                    holder.iv_sticker.setImageDrawable(drawable);
                }
            }
            // Non-album clicks hand back the list's own model object.
            holder.itemView.setOnClickListener(view -> {
                mCallBack.callBack(stickerImageModel);
            });
        }
    }

    /**
     * Inner, not static, so it can read mScreenWidth.
     */
    public class MyHotContentViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_sticker;
        LinearLayout ll_bg_layout;
        public MyHotContentViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_sticker = itemView.findViewById(R.id.iv_sticker);
            ll_bg_layout = itemView.findViewById(R.id.ll_bg_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_sticker.getLayoutParams();
            // Fits four square cells and five 12dp gaps across the screen. A 1080px screen at
            // density 3 gives (1080 - 5 * 36) / 4 = 225px. The cast needs the ImageView's parent
            // in the layout to be a RelativeLayout.
            params.width = (mScreenWidth - 5 * DeviceUtil.dip2px(itemView.getContext(), 12)) / 4;
            params.height = params.width;
            iv_sticker.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        return stickerImageModels.size();
    }

    /**
     * The layer type is set on each call because a recycled view may still have the software layer
     * set for an earlier SVG.
     */
    private void loadImage(ImageView imageView, String source) {
        if (isSvgSource(source)) {
            loadSvgIntoImageView(imageView, source);
        } else {
            // 重置为硬件加速
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            Glide.with(mActivity).load(source).into(imageView);
        }
    }

    /**
     * Case-insensitive check that drops a query string. "a/B.SVG?v=2" counts as SVG, but "a.svg#x"
     * does not, because only the part after '?' is removed.
     */
    private boolean isSvgSource(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        String lowerSource = source.toLowerCase();
        int queryIndex = lowerSource.indexOf("?");
        String lastSegment = queryIndex != -1 ? lowerSource.substring(0, queryIndex) : lowerSource;
        return lastSegment.endsWith(".svg");
    }

    /**
     * Two worker threads, which end after 30 s without work so a closed sheet leaves none behind.
     * The cache is keyed by the exact source string and is concurrent because workers write to it
     * while the main thread reads it.
     */
    private final ThreadPoolExecutor svgLoadExecutor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final Map<String, Drawable> svgCache = new ConcurrentHashMap<>();

    /**
     * Clearing Glide first cancels any request still running for this recycled view, so it cannot
     * overwrite the SVG later.
     */
    private void loadSvgIntoImageView(ImageView imageView, String source) {
        Glide.with(mActivity).clear(imageView);
        imageView.setImageDrawable(null);
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 确保软件渲染

        // The tag is set before any async work so the posted callback can check it still matches.
        imageView.setTag(R.id.tag_svg_url, source);
        // A cache hit is shown at once. The same Drawable instance may then be shared by several
        // ImageViews.
        Drawable cachedDrawable = svgCache.get(source);
        if (cachedDrawable != null) {
            imageView.setImageDrawable(cachedDrawable);
            return;
        }

        // A miss renders on the pool. Two binds of the same uncached source both render, and the
        // later put replaces the earlier drawable.
        svgLoadExecutor.execute(() -> {
            Drawable drawable = renderSvgDrawable(source);
            // A failed render is not cached, so the next bind of that source tries again.
            if (drawable != null) {
                svgCache.put(source, drawable);
                // The posted block runs on the main thread. If the view was rebound to another
                // source, or to a non-SVG (which clears the tag), the result is only cached and
                // not shown.
                imageView.post(() -> {
                    Object tag = imageView.getTag(R.id.tag_svg_url);
                    if (tag != null && TextUtils.equals(source, tag.toString())) {
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        });
    }

    /**
     * 渲染SVG为Drawable
     */
    private Drawable renderSvgDrawable(String source) {
        // Reads the SVG from a URL or a file path and renders it to a bitmap between 256 and 1024
        // px per side. Returns null on any exception, a missing file or a null picture. Runs on a
        // pool thread, never the main thread.
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            // Any source starting with "http" is fetched over the network; anything else is
            // treated as a file path.
            if (source.startsWith("http")) {
                URL url = new URL(source);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000); // 10秒连接超时
                connection.setReadTimeout(15000);    // 15秒读取超时
                connection.connect();
                inputStream = connection.getInputStream();
            } else {
                File file = new File(source);
                // The finally block still runs after this early return, with nothing opened yet.
                if (!file.exists()) {
                    return null;
                }
                inputStream = new FileInputStream(file);
            }

            SVG svg = SVG.getFromInputStream(inputStream);

            // 获取SVG原始尺寸
            float svgWidth = svg.getDocumentWidth();
            float svgHeight = svg.getDocumentHeight();

            // 如果svgWidth或svgHeight小于等于0，则尝试从viewBox获取
            if (svgWidth <= 0 || svgHeight <= 0) {
                if (svg.getDocumentViewBox() != null) {
                    svgWidth = svg.getDocumentViewBox().width();
                    svgHeight = svg.getDocumentViewBox().height();
                } else {
                    svgWidth = 512; // 默认宽度
                    svgHeight = 512; // 默认高度
                }
            }

            // 设置最大宽度和高度（避免过大）
            int maxWidth = 1024; // 最大限制1024像素
            int maxHeight = 1024;

            // 确保最小尺寸
            int minWidth = 256;
            int minHeight = 256;

            // 调整尺寸到合理范围，无效尺寸按512处理
            int targetWidth = (int) Math.max(Math.min(svgWidth <= 0 ? 512 : svgWidth, maxWidth), minWidth);
            int targetHeight = (int) Math.max(Math.min(svgHeight <= 0 ? 512 : svgHeight, maxHeight), minHeight);

            Picture picture = svg.renderToPicture(targetWidth, targetHeight);
            if (picture != null) {
                // ARGB_8888 keeps transparency. A 1024x1024 bitmap takes 4 MB, and each cached one
                // stays in memory as long as the adapter.
                Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                canvas.drawPicture(picture);

                return new BitmapDrawable(mActivity.getResources(), bitmap);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return and the catch, closing the stream and
            // the connection.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only when renderToPicture returns null.
        return null;
    }
}
