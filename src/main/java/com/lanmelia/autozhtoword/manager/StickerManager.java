/*
 * Links a StickerView to the shared StickerCacheHelper store so that text and image stickers can
 * be created, rebuilt from cached StickerModel entries, edited through dialogs and restyled
 * through EventBus events. The constructor builds a small daemon thread pool. initSticker then
 * hooks the view's touch callbacks, restores every cached sticker and registers for
 * TextStyleChangeEvent. Image stickers come from a resource id, a local file, a Glide request or a
 * downloaded SVG; the file and SVG paths decode on the pool and hand the bitmap to runOnUiThread
 * before the sticker is added with its saved matrix. The host is expected to forward onPause,
 * onResume and onDestroy so that GIF animations, the event subscription and the pool are managed.
 */
package com.lanmelia.autozhtoword.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVG;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.StickerImageModel;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.model.TextStyleChangeEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.view.dialog.InputDialog;
import com.lanmelia.autozhtoword.view.dialog.StickerAlphaDialog;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerCacheHelper;
import com.xiaopo.flying.sticker.StickerModel;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.net.HttpURLConnection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickerManager {
    /**
     * Public so the host can reach the view. Its stickers list is also read and reordered directly
     * by bringStickerToFront and by the GIF start and stop loops.
     */
    public final StickerView view_sticker;
    private final BaseActivity mActivity;
    /**
     * Handed unchanged to StickerCacheHelper.init when the manager starts.
     */
    private final String mPrefix;
    /**
     * When true, onDestroy also calls the singleton cache's onDestroy. When false, the cache is
     * left as it is on teardown.
     */
    private final boolean isNeedClearPrefix;
    /**
     * Latest text typed in the input dialog. The dismiss callback reads it to decide whether the
     * edited sticker is removed, so it is reset to the opening text each time the dialog is shown.
     */
    private String inputContent = "";
    /**
     * Optional reference TextView whose paint flags are the base for underline and strike-through.
     * When it is null, those line settings are skipped both on restore and on style events.
     */
    private final TextView tv_content;
    
    // 图片加载线程池，避免频繁创建线程
    private final java.util.concurrent.ExecutorService imageLoadExecutor;


    /**
     * Builds the loader pool before initSticker runs, because restoring cached stickers may
     * already queue file and SVG decodes. The pool keeps two core threads, grows to four and lets
     * idle extra threads end after sixty seconds. It queues at most ten tasks; when all four
     * threads are busy and the queue is full, CallerRunsPolicy runs the task on the submitting
     * thread, which here is usually the main thread.
     */
    public StickerManager(BaseActivity activity, StickerView view_sticker, TextView tv_content, String mPrefix, boolean isNeedClearPrefix) {
        this.view_sticker = view_sticker;
        this.mActivity = activity;
        this.tv_content = tv_content;
        this.mPrefix = mPrefix;
        this.isNeedClearPrefix = isNeedClearPrefix;
        // 创建图片加载线程池
        this.imageLoadExecutor = new java.util.concurrent.ThreadPoolExecutor(
                2, 4, 60L, java.util.concurrent.TimeUnit.SECONDS,
                new java.util.concurrent.LinkedBlockingQueue<>(10),
                new java.util.concurrent.ThreadFactory() {
                    // Numbers threads from 1, so they appear as Image-Loader-1, Image-Loader-2 and
                    // so on. The threads are daemons, so a running decode does not keep the
                    // process alive.
                    private final java.util.concurrent.atomic.AtomicInteger threadNumber = new java.util.concurrent.atomic.AtomicInteger(1);
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread thread = new Thread(r, "Image-Loader-" + threadNumber.getAndIncrement());
                        thread.setDaemon(true);
                        return thread;
                    }
                },
                new java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy()
        );
        // Kept last in the constructor because it uses every field set above, including the
        // executor and tv_content.
        initSticker();
    }




    private void initSticker() {
        // The cache is initialised before anything reads it, since resetTetStickerView at the end
        // of this method iterates its stored models.
        StickerCacheHelper.getInstance().init(mActivity, mPrefix);
        view_sticker.setLocked(false);
        view_sticker.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

                // Restarts every animatable drawable sticker after a drag, not only the one that
                // was dragged.
                ensureGifStickersRunning();
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                // 贴纸被点击时，将其移到最上层
                bringStickerToFront(sticker);
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

                // Same restart of all animatable drawable stickers once a zoom gesture finishes.
                ensureGifStickersRunning();
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                // Double tap opens the editor that fits the sticker kind. Text stickers get the
                // text dialog seeded with their current text, and drawable stickers get the alpha,
                // angle and scale dialog; other sticker types are ignored.
                if (sticker instanceof TextSticker) {
                    showTextStickerDialog(((TextSticker) sticker).getText());
                } else if (sticker instanceof DrawableSticker) {
                    showImageStickerAlphaDialog((DrawableSticker) sticker);
                }
            }
        });
        // Clears the view and re-adds every cached model. Image stickers from files, URLs and GIFs
        // arrive later, when their background loads finish.
        resetTetStickerView();
        // The isRegistered guard means a second initSticker call on the same instance does not
        // register twice. EventBus throws on a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 显示图片贴纸透明度调整对话框
     */
    private void showImageStickerAlphaDialog(DrawableSticker sticker) {
        // Returns early for a missing sticker or a destroyed activity, since the dialog is shown
        // on the activity's FragmentManager.
        if (sticker == null || mActivity == null || mActivity.isActivityDestroy()) {
            return;
        }
        
        // 获取当前绘制属性（用于对话框初始值）
        int currentAlpha = sticker.getAlpha();
        float currentAngle = sticker.getCurrentAngle(); // 当前角度
        float currentScale = sticker.getCurrentScale(); // 当前缩放比例
        
        // 从缓存中获取对应的StickerModel，如果存在则更新其属性
        StickerModel stickerModel = StickerCacheHelper.getInstance()
                .getStickerModel(sticker.getStickerPosition());
        // The cached alpha wins over the sticker's own value when a model exists for the sticker's
        // position. The same model is captured by the alpha callback; when no model matches, alpha
        // changes reach the sticker but not a cache model.
        if (stickerModel != null) {
            // 使用StickerModel中保存的alpha值（如果存在）
            currentAlpha = stickerModel.getAlpha();
        }
        
        // 创建透明度调整对话框
        StickerAlphaDialog dialog = StickerAlphaDialog.newInstance(
                currentAlpha,
                currentAngle,
                currentScale,
                (newAlpha) -> {
                    // 透明度变化回调
                    if (sticker != null && mActivity != null && !mActivity.isActivityDestroy()) {
                        // Runs for each alpha change from the dialog, applying it at once and
                        // redrawing. Exceptions are printed and not rethrown.
                        try {
                            // 即时更新贴纸透明度
                            sticker.setAlpha(newAlpha);
                            view_sticker.invalidate();
                            
                            // 更新缓存中的StickerModel
                            if (stickerModel != null) {
                                // The model's alpha is what resetTetStickerView restores later, so
                                // it is kept in step with the sticker. The matrix cache is
                                // refreshed at the same time.
                                stickerModel.setAlpha(newAlpha);
                                // 更新贴纸矩阵到缓存
                                StickerCacheHelper.getInstance().updateMatrixCache(sticker);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                (newAngle) -> {
                    // 角度变化回调（即时变化）
                    if (sticker != null && mActivity != null && !mActivity.isActivityDestroy()) {
                        // The dialog reports an absolute angle, but Matrix composes relative
                        // rotations. So only the difference from the sticker's current angle is
                        // applied, on top of a copy of its matrix.
                        try {
                            // 基于 Matrix 进行角度变换，更新贴纸的矩阵
                            Matrix matrix = new Matrix(sticker.getMatrix());
                            // 计算角度差：新角度 - 当前角度
                            float currentAngle1 = sticker.getCurrentAngle();
                            // 标准化角度到 0-360 范围
                            float normalizedNewAngle = (newAngle % 360 + 360) % 360;
                            // Both angles are wrapped into the range 0 to 360 first. Adding 360
                            // before the second modulo keeps negative inputs positive, so -30
                            // becomes 330.
                            float normalizedCurrentAngle = (currentAngle1 % 360 + 360) % 360;
                            // 计算需要旋转的角度（确保旋转方向正确）
                            float angleDiff = normalizedNewAngle - normalizedCurrentAngle;
                            // 处理角度跳跃（例如从360度跳回0度）
                            if (angleDiff > 180) {
                                // Keeps the step within plus or minus 180 so the sticker turns the
                                // short way. For example, a current angle of 350 and a new angle
                                // of 10 give 10 − 350 = −340, which becomes +20.
                                angleDiff -= 360;
                            } else if (angleDiff < -180) {
                                angleDiff += 360;
                            }
                            
                            // 获取贴纸的中心点（在绘制坐标系中）
                            PointF center = new PointF();
                            // Rotation pivots on the sticker's mapped center, so its place on
                            // screen stays put while it turns.
                            sticker.getMappedCenterPoint(center, new float[2], new float[2]);
                            // 使用 Matrix 绕中心点旋转
                            matrix.postRotate(angleDiff, center.x, center.y);
                            // 直接更新贴纸的 Matrix，触发重绘
                            sticker.setMatrix(matrix);
                            // Setting the matrix and invalidating redraws the sticker. The cache
                            // update after it keeps the restored transform in line with what is
                            // shown.
                            view_sticker.invalidate();
                            
                            // 更新矩阵缓存
                            StickerCacheHelper.getInstance().updateMatrixCache(sticker);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                (newScale) -> {
                    // 缩放比例变化回调（即时变化）
                    if (sticker != null && mActivity != null && !mActivity.isActivityDestroy()) {
                        // The dialog gives an absolute scale while postScale multiplies, so the
                        // factor is new over current: a current scale of 2.0 and a new scale of
                        // 3.0 give 1.5. A current scale of zero or less is treated as 1 so it is
                        // never divided by.
                        try {
                            // 基于 Matrix 进行缩放变换，更新贴纸的矩阵
                            Matrix matrix = new Matrix(sticker.getMatrix());
                            // 获取当前缩放比例
                            float currentScale1 = sticker.getCurrentScale();
                            // 计算缩放因子：新缩放值 / 当前缩放值
                            float scaleFactor = newScale / (currentScale1 <= 0 ? 1.0f : currentScale1);
                            
                            // 获取贴纸的中心点（在绘制坐标系中）
                            PointF center = new PointF();
                            // Scaling also pivots on the mapped center, so the sticker grows or
                            // shrinks in place.
                            sticker.getMappedCenterPoint(center, new float[2], new float[2]);
                            // 使用 Matrix 绕中心点缩放
                            matrix.postScale(scaleFactor, scaleFactor, center.x, center.y);
                            // 直接更新贴纸的 Matrix，触发重绘
                            sticker.setMatrix(matrix);
                            view_sticker.invalidate();
                            
                            // 更新矩阵缓存
                            StickerCacheHelper.getInstance().updateMatrixCache(sticker);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        
        // Shown with a fixed tag on the activity's FragmentManager. The callbacks above recheck
        // the activity because they run later, on user input.
        dialog.show(mActivity.getSupportFragmentManager(), "StickerAlphaDialog");
    }

    /**
     * 显示文字贴纸编辑对话框
     */
    private void showTextStickerDialog(String text) {
        // Edits whatever the view reports as the current sticker rather than a sticker passed in,
        // so the target must be current before this is called. A null current sticker returns
        // early.
        Sticker sticker = view_sticker.getCurrentSticker();
        TextSticker selectedTextSticker = (TextSticker) sticker;
        if (selectedTextSticker == null) return;
        // inputContent starts as the opening text. So dismissing without typing keeps a sticker
        // opened with text, and removes one opened with an empty string, as addTextStickerView
        // does.
        inputContent = text;
        InputDialog.newInstance(text, selectedTextSticker.getStickerPosition(), value -> {
                    inputContent = (String) value;
                    // Blank input still shows placeholder text on the sticker. Because
                    // inputContent stays blank, the dismiss check below will still treat the
                    // sticker as empty.
                    if (TextUtils.isEmpty(inputContent.trim())) {
                        selectedTextSticker.setText("请输入文本");
                    } else {
                        selectedTextSticker.setText(inputContent);
                    }
                    // resizeText recomputes the layout for the new text before the redraw. The
                    // cached copy is updated so that a later restore shows the same text.
                    selectedTextSticker.resizeText();
                    view_sticker.invalidate();
                    // 更新缓存中的文本
                    StickerCacheHelper.getInstance().updateTextCache(selectedTextSticker);
                }, value -> {
                    // 字体变化回调：更新字体缓存和贴纸字体
                    TextFontModel model = (TextFontModel) value;
                    // The font id is written to the cache for the edited sticker, while the
                    // typeface is applied to the current sticker only if that is still a text
                    // sticker.
                    StickerCacheHelper.getInstance().updateFontCache(selectedTextSticker, model.id);
                    if (view_sticker.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) view_sticker.getCurrentSticker()).setTextFont(DeviceUtil.getTextFont(mActivity, model.id));
                        view_sticker.invalidate();
                    }
                },
                value -> {
                    // Dismiss callback: when the last input was blank, it removes the current
                    // sticker and its cached text. The cache entry is dropped first, while the
                    // sticker is still current.
                    if (TextUtils.isEmpty(inputContent.trim())) {
                        StickerCacheHelper.getInstance().removeTextCache(view_sticker.getCurrentSticker());
                        view_sticker.removeCurrentSticker();
                    }
                })
                .show(mActivity.getSupportFragmentManager(), "getInputDialog");
    }


    /**
     * Delivered on the main thread, so the view can be changed directly. It acts only when the
     * current sticker is a text sticker. The event type picks which property changes; types
     * without a case still reach the shared resize and redraw at the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextStyleChangeEvent(TextStyleChangeEvent event) {
        if (view_sticker.getCurrentSticker() instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) view_sticker.getCurrentSticker();
            switch (event.getType()) {
                case 1: // 文字颜色
                    if (view_sticker.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) view_sticker.getCurrentSticker()).setTextColor(event.getColor());
                        view_sticker.invalidate();
                    }
                    break;
                case 2: // 背景颜色
                    if (view_sticker.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) view_sticker.getCurrentSticker()).setTextBackgroundColor(event.getColor());
                        view_sticker.invalidate();
                    }
                    break;
                case 4: // 对齐方式
                    // Direction values 0, 1 and 2 map to normal, center and opposite alignment.
                    // Other values leave the alignment unchanged.
                    if (event.getDirection() == 0) {
                        textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                    } else if (event.getDirection() == 1) {
                        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    } else if (event.getDirection() == 2) {
                        textSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                    }
                    break;
                case 5: // 下划线 / 删除线

                    // Line styles start from the reference TextView's flags plus one decoration,
                    // so underline and strike-through replace each other rather than adding up.
                    // Any other line value clears every paint flag on the sticker.
                    if (tv_content != null) {
                        if (event.getLine() == 1) {
                            textSticker.setPaintFlags(tv_content.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        } else if (event.getLine() == 2) {
                            textSticker.setPaintFlags(tv_content.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            textSticker.setPaintFlags(0);
                        }
                    }
                    break;
                case 6: // 粗体 / 斜体
                    // Bold and skew are exclusive. Style 0 clears both, 1 sets only fake bold and
                    // 2 sets only skew; other values change nothing.
                    if (event.getStyle() == 0) {
                        textSticker.setFakeBoldText(false);
                        textSticker.setTextSkewX(false);
                    } else if (event.getStyle() == 1) {
                        textSticker.setFakeBoldText(true);
                        textSticker.setTextSkewX(false);
                    } else if (event.getStyle() == 2) {
                        textSticker.setTextSkewX(true);
                        textSticker.setFakeBoldText(false);
                    }
                    break;
                case 7: // 描边颜色
                    if (view_sticker.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) view_sticker.getCurrentSticker()).setTextStrokeColor(event.getColor());
                        view_sticker.invalidate();
                    }
                    break;
                case 8: // 描边宽度
                    if (view_sticker.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) view_sticker.getCurrentSticker()).setTextStrokeWidth(event.getStrokeWidth());
                        view_sticker.invalidate();
                    }
                    break;
                case 9: // 透明度
                    if (view_sticker.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) view_sticker.getCurrentSticker()).setAlpha(event.getAlpha());
                        view_sticker.invalidate();
                    }
                    break;
                case 10: // 圆角
                    if (view_sticker.getCurrentSticker() instanceof TextSticker) {
                        // 圆角以 dp 给出，转换为像素
                        float cornerRadiusDp = event.getCornerRadius();
                        ((TextSticker) view_sticker.getCurrentSticker()).setCornerRadius(SizeUtils.dp2px(cornerRadiusDp));
                        view_sticker.invalidate();
                    }
                    break;

            }
            // Every event on a text sticker ends with a resize and redraw. This covers the cases
            // that call no invalidate of their own: alignment, lines and style.
            textSticker.resizeText();
            view_sticker.invalidate();
        }
    }

    public void resetTetStickerView(){
        // Does nothing for a destroyed activity. Otherwise the view is emptied first, so calling
        // this again rebuilds the stickers rather than duplicating them.
        if( mActivity.isActivityDestroy()) return;
        view_sticker.removeAllStickers();
        // Walks the cached models in list order. The list is fetched from the cache on each pass
        // rather than held in a variable.
        for (int i = 0; i < StickerCacheHelper.getInstance().getCacheMarketModel().getStickerModels().size(); i++) {
            StickerModel stickerModel = StickerCacheHelper.getInstance().getCacheMarketModel().getStickerModels().get(i);
            // Type 1 models are rebuilt as image stickers, chosen by source: a local path wins
            // over a URL, and the resource id is used only when both are empty. Any other type
            // goes down the text branch.
            if (stickerModel.getType() == 1) {
                // 检查是否有本地路径或网络URL
                if (!TextUtils.isEmpty(stickerModel.getImagePath())) {
                    // 从本地路径加载图片贴纸，添加后应用矩阵
                    loadLocalImageStickerWithMatrix(stickerModel);
                } else if (!TextUtils.isEmpty(stickerModel.getImageUrl())) {
                    // 从网络URL加载图片贴纸，添加后应用矩阵
                    loadNetworkImageStickerWithMatrix(stickerModel);
                } else {
                    // 从资源ID加载图片贴纸
                    Drawable startDrawable = ResourceManager.getStickerDrawable(stickerModel.getResourceId());
                    // The resource branch adds its sticker right away, unlike the file and URL
                    // loaders, whose stickers are appended when decoding finishes. A resource that
                    // yields no drawable is skipped silently.
                    if (startDrawable != null) {
                        DrawableSticker imageSticker = new DrawableSticker(startDrawable);
                        imageSticker.setParentStickerView(view_sticker);
                        // The position copied from the model is the key that the alpha dialog and
                        // the cache later use to find this sticker's model.
                        imageSticker.setStickerPosition(stickerModel.getPosition());
                        imageSticker.setStickType(stickerModel.getType());
                        imageSticker.setAlpha(stickerModel.getAlpha());
                        // 如果是 GIF，启动动画
                        startGifAnimation(startDrawable);
                        // A saved matrix restores the earlier placement by copying its nine values
                        // into a fresh Matrix. With no saved matrix, or if adding with it throws,
                        // the sticker is added through addSticker(sticker, 1).
                        try {
                            Matrix matrix = new Matrix();
                            if (stickerModel.getMatrix() != null) {
                                matrix.setValues(stickerModel.getMatrix().getValues());
                                view_sticker.addSticker(imageSticker, matrix);
                            } else {
                                view_sticker.addSticker(imageSticker, 1);
                            }
                        } catch (Exception e) {
                            view_sticker.addSticker(imageSticker, 1);
                        }
                    }
                }
                
            } else {
                // Text models with empty content are skipped, so they leave no sticker in the
                // view.
                if (!TextUtils.isEmpty(stickerModel.getContent())) {
                    TextSticker textSticker = getTextSticker(stickerModel);
                    // The font is applied by id after getTextSticker builds the base sticker. The
                    // saved line and style values are then replayed with the same rules as cases 5
                    // and 6 of onTextStyleChangeEvent.
                    textSticker.setTextFont(DeviceUtil.getTextFont(mActivity, stickerModel.getTextFont()));
                    if (tv_content != null) {
                        if (stickerModel.getTextLine() == 1) {
                            textSticker.setPaintFlags(tv_content.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        } else if (stickerModel.getTextLine() == 2) {
                            textSticker.setPaintFlags(tv_content.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            textSticker.setPaintFlags(0);
                        }
                    }

                    if (stickerModel.getTextStyle() == 0) {
                        textSticker.setFakeBoldText(false);
                        textSticker.setTextSkewX(false);
                    } else if (stickerModel.getTextStyle() == 1) {
                        textSticker.setFakeBoldText(true);
                        textSticker.setTextSkewX(false);
                    } else if (stickerModel.getTextStyle() == 2) {
                        textSticker.setTextSkewX(true);
                        textSticker.setFakeBoldText(false);
                    }
                    // Same matrix restore and fallback as for resource images.
                    try {
                        Matrix matrix = new Matrix();
                        if (stickerModel.getMatrix() != null) {
                            matrix.setValues(stickerModel.getMatrix().getValues());
                            view_sticker.addSticker(textSticker, matrix);
                        } else {
                            view_sticker.addSticker(textSticker, 1);
                        }

                    } catch (Exception e) {
                        view_sticker.addSticker(textSticker, 1);
                    }

                }
            }
        }



    }


    public void addTextStickerView(String text) {
        // Builds a cache model with white text, a black stroke of width 6, a transparent
        // background and 50 as the upper text size. It appends the model to the cache list, then
        // adds the sticker.
        if( mActivity.isActivityDestroy()) return;
        StickerModel stickerModel = new StickerModel();
        stickerModel.setContent(text);
        stickerModel.setTextColor(Color.WHITE);
        stickerModel.setTextStrokeColor(ContextCompat.getColor(mActivity,R.color.black));
        stickerModel.setTextStrokeWidth(6);
        stickerModel.setTextSize(50);
        stickerModel.setTextBgColor(ContextCompat.getColor(mActivity,R.color.transparent));
        // The position comes from the cache and becomes the key that later lookups use to find
        // this model again.
        stickerModel.setPosition(StickerCacheHelper.getInstance().getStickerPosition());
        StickerCacheHelper.getInstance().getCacheMarketModel().getStickerModels().add(stickerModel);
        TextSticker textSticker = getTextSticker(stickerModel);
        view_sticker.addSticker(textSticker, 1);
        // Opens the editor with empty text, acting on the current sticker. If the user leaves
        // without typing, the dismiss callback removes that sticker and its cache entry.
        showTextStickerDialog("");
        
    }



    public void addImageStickerView(StickerImageModel model) {
        // Registers the cache model first, with type 1 and the resource id. It then picks the
        // source in the same order as resetTetStickerView: local path, then URL, then resource id.
        if( mActivity.isActivityDestroy()) return;
        StickerModel stickerModel = new StickerModel();
        stickerModel.setPosition(StickerCacheHelper.getInstance().getStickerPosition());
        stickerModel.setType(1);
        stickerModel.setResourceId(model.getResourceId());
        StickerCacheHelper.getInstance().getCacheMarketModel().getStickerModels().add(stickerModel);
        
        // 检查是否有本地路径
        if (!TextUtils.isEmpty(model.getImagePath())) {
            // A local path that does not point to an existing file ends the call with no sticker
            // added.
            if(!FileUtils.hasExistsAndFile(model.getImagePath())){
                return;
            }
            // 从本地路径加载
            stickerModel.setImagePath(model.getImagePath());
            // File and URL sources add the sticker asynchronously, so it is not yet in the view
            // when this method returns.
            loadLocalImageStickerWithMatrix(stickerModel);
        } else if (!TextUtils.isEmpty(model.getImageUrl())) {
            // 从网络URL加载
            stickerModel.setImageUrl(model.getImageUrl());
            loadNetworkImageStickerWithMatrix(stickerModel);
        }
        else {
            // 从资源ID加载
            DrawableSticker imageSticker = getImageSticker(stickerModel);
            if (imageSticker != null) {
                view_sticker.addSticker(imageSticker, 1);
            }
        }
    }
    
    /**
     * 将贴纸移到最上层：移到内部 stickers 列表的末尾，并更新缓存中的位置
     */
    private void bringStickerToFront(@NonNull Sticker sticker) {
        // Works on the view's own stickers list, where the end of the list is the top layer.
        try {
            List<Sticker> stickers = view_sticker.stickers;
            
            // 查找贴纸在内部列表中的位置
            int internalIndex = stickers.indexOf(sticker);
            // An unknown sticker, or one already last, needs no change. This also skips a needless
            // cache update.
            if (internalIndex < 0) return;
            
            // 如果已经在最上层，不需要移动
            if (internalIndex >= stickers.size() - 1) return;
            
            // 从内部列表中移除并添加到末尾（最上层）
            stickers.remove(sticker);
            stickers.add(sticker);
            
            // 重新绘制
            view_sticker.invalidate();
            
            // The cache records the new order after the move. Any exception here is swallowed,
            // leaving the layer order as it stands.
            StickerCacheHelper.getInstance().updateStickerPosition(sticker);
        } catch (Exception e) {
            // 层级调整失败不影响正常功能
        }
    }

    @NonNull
    private TextSticker getTextSticker(StickerModel stickerModel) {
        // Text starts at size 16, with 10 as the minimum and the model's size as the maximum.
        // Alignment is always centered at creation. resizeText runs last, so every setting,
        // including the dp-to-pixel corner radius, is in place before the text is measured.
        TextSticker textSticker = new TextSticker(mActivity);
        textSticker.setText(stickerModel.getContent());
        textSticker.setTextColor(stickerModel.getTextColor());
        textSticker.setTextSize(16);
        textSticker.setMinTextSize(10);
        textSticker.setMaxTextSize(stickerModel.getTextSize());
        textSticker.setTextStrokeColor(stickerModel.getTextStrokeColor());
        textSticker.setTextStrokeWidth(stickerModel.getTextStrokeWidth());
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTextBackgroundColor(stickerModel.getTextBgColor());
        textSticker.setStickerPosition(stickerModel.getPosition());
        textSticker.setAlpha(stickerModel.getAlpha());
        // 恢复圆角设置
        textSticker.setCornerRadius(SizeUtils.dp2px(stickerModel.getCornerRadius()));
        textSticker.resizeText();
        return textSticker;
    }

    @Nullable
    private DrawableSticker getImageSticker(StickerModel stickerModel) {
        // Returns null when the resource id yields no drawable, so callers must check for null.
        // The resource id is also recorded on the sticker itself.
        Drawable startDrawable = ResourceManager.getStickerDrawable(stickerModel.getResourceId());
        if (startDrawable == null) {
            return null;
        }

        DrawableSticker imageSticker = new DrawableSticker(startDrawable);
        imageSticker.setParentStickerView(view_sticker);
        imageSticker.setStickerPosition(stickerModel.getPosition());
        imageSticker.setStickResourceId(stickerModel.getResourceId());
        imageSticker.setStickType(stickerModel.getType());
        imageSticker.setAlpha(stickerModel.getAlpha());
        // 如果是 GIF，启动动画
        startGifAnimation(startDrawable);

        return imageSticker;
    }
    
    /**
     * 判断文件是否是 GIF 格式
     */
    private boolean isGifFile(String imagePath) {
        // Case-insensitive suffix test on the whole string. photo.GIF counts as a GIF, but a URL
        // ending in a query, such as a.gif?v=2, does not.
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        return imagePath.toLowerCase().endsWith(".gif");
    }
    
    /**
     * 判断 URL 是否是 SVG 格式
     */
    private boolean isSvgFile(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        String lowerUrl = imageUrl.toLowerCase();
        // Same suffix rule as isGifFile, applied to the full URL string.
        return lowerUrl.endsWith(".svg");
    }
    
    /**
     * 启动 GIF 动画（如果是 GIF）
     */
    private void startGifAnimation(Drawable drawable) {
        // Works for any Animatable drawable, not just GIFs. Static drawables are left alone, so
        // callers can call it unconditionally.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
    
    /**
     * 从本地路径加载图片贴纸，添加后应用矩阵
     */
    private void loadLocalImageStickerWithMatrix(StickerModel stickerModel) {
        // Missing files are dropped. GIF paths go to Glide, which can keep the animation; every
        // other file is decoded here on the pool.
        if(!FileUtils.hasExistsAndFile(stickerModel.getImagePath())){
            return;
        }
        // 判断是否是 GIF
        if (isGifFile(stickerModel.getImagePath())) {
            // 使用 Glide 加载本地 GIF
            loadLocalGifStickerWithMatrix(stickerModel);
            return;
        }
        
        // 在后台线程解码图片，避免阻塞主线程和内存溢出
        imageLoadExecutor.execute(() -> {
            Bitmap bitmap = null;
            try {
                // 检查图片尺寸，避免加载过大的图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the header, giving width and height without allocating
                // pixels. A non-positive size means the file could not be read as an image, and
                // nothing is added.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(stickerModel.getImagePath(), options);
                
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                
                if (imageWidth <= 0 || imageHeight <= 0) {
                    return;
                }
                
                // 计算 inSampleSize，降低采样率以节省内存
                int inSampleSize = 1;
                int maxDimension = 2048; // 最大允许尺寸
                if (imageWidth > maxDimension || imageHeight > maxDimension) {
                    // Integer division picks the sample size. A 5000×3000 image gives max(2, 1) =
                    // 2, so it decodes at 2500×1500.
                    inSampleSize = Math.max(imageWidth / maxDimension, imageHeight / maxDimension);
                }
                
                // 实际加载图片（带异常捕获，自动降低采样率重试）
                try {
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Decodes at full color depth. On OutOfMemoryError, one retry doubles the
                    // sample size, and a second failure gives up without a sticker.
                    bitmap = BitmapFactory.decodeFile(stickerModel.getImagePath(), options);
                } catch (OutOfMemoryError e) {
                    // 如果内存溢出，进一步降低采样率重试
                    Log.e("StickerManager", "OutOfMemoryError when decoding file, trying with larger sample size", e);
                    try {
                        options.inSampleSize = inSampleSize * 2;
                        bitmap = BitmapFactory.decodeFile(stickerModel.getImagePath(), options);
                    } catch (OutOfMemoryError e2) {
                        // 再次失败，放弃加载
                        Log.e("StickerManager", "OutOfMemoryError even with larger sample size", e2);
                        return;
                    }
                }
                
                if (bitmap == null) {
                    return;
                }
                // Copied into an effectively final variable so the UI lambda can capture it.
                Bitmap finalBitmap = bitmap;
                // 在主线程中创建Drawable和Sticker
                mActivity.runOnUiThread(() -> {
                    try {
                        // The activity may have been destroyed while decoding. The bitmap is then
                        // recycled because no sticker will own it.
                        if (mActivity.isActivityDestroy()) {
                            // 如果Activity已销毁，回收Bitmap避免内存泄漏
                            if (!finalBitmap.isRecycled()) {
                                finalBitmap.recycle();
                            }
                            return;
                        }
                        
                        Drawable startDrawable = new BitmapDrawable(mActivity.getResources(), finalBitmap);
                        DrawableSticker imageSticker = new DrawableSticker(startDrawable);
                        imageSticker.setParentStickerView(view_sticker);
                        imageSticker.setStickerPosition(stickerModel.getPosition());
                        imageSticker.setStickResourceId(stickerModel.getResourceId());
                        imageSticker.setStickType(stickerModel.getType());
                        imageSticker.setAlpha(stickerModel.getAlpha());
                        // 恢复 GIF 动画
                        startGifAnimation(startDrawable);
                        // 设置 drawable 的 bounds，确保有正确的尺寸
                        float width = startDrawable.getIntrinsicWidth();
                        float height = startDrawable.getIntrinsicHeight();
                        // Bounds match the drawable's intrinsic size, so the sticker measures the
                        // decoded image. The matrix restore that follows uses the same steps as
                        // the resource path.
                        imageSticker.getDrawable().setBounds(0, 0, (int) width, (int) height);
                        // 应用矩阵信息
                        if (stickerModel.getMatrix() != null) {
                            try {
                                Matrix matrix = new Matrix();
                                matrix.setValues(stickerModel.getMatrix().getValues());
                                view_sticker.addSticker(imageSticker, matrix);
                            } catch (Exception e) {
                                // 如果设置矩阵失败，使用默认位置
                                Log.e("StickerManager", "Failed to add sticker with matrix", e);
                                view_sticker.addSticker(imageSticker, 1);
                            }
                        } else {
                            view_sticker.addSticker(imageSticker, 1);
                        }
                    } catch (Exception e) {
                        // Any failure after the bitmap exists recycles it, so its pixels are
                        // released.
                        Log.e("StickerManager", "Error in UI thread for local image", e);
                        // 发生异常时回收Bitmap
                        if (!finalBitmap.isRecycled()) {
                            try {
                                finalBitmap.recycle();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                
            } catch (OutOfMemoryError e) {
                // The outer catches cover the whole background task. Errors are only logged, so a
                // failed load simply leaves no sticker.
                Log.e("StickerManager", "OutOfMemoryError when loading local image", e);
                // 内存溢出时记录错误，但不影响应用继续运行
            } catch (Throwable e) {
                Log.e("StickerManager", "Unexpected error when loading local image", e);
                // 捕获所有异常，避免应用崩溃
            }
        });
    }
    
    /**
     * 从本地路径加载 GIF 贴纸，添加后应用矩阵
     */
    private void loadLocalGifStickerWithMatrix(StickerModel stickerModel) {
        // 使用 Glide 加载本地 GIF
        loadImageWithGlide(stickerModel, stickerModel.getImagePath());
    }
    
    /**
     * 从网络URL加载图片贴纸，添加后应用矩阵
     */
    private void loadNetworkImageStickerWithMatrix(StickerModel stickerModel) {
        // Checks the activity and the URL, then sends .svg URLs to the SVG loader and everything
        // else to Glide.
        if (mActivity.isActivityDestroy() || TextUtils.isEmpty(stickerModel.getImageUrl())) {
            return;
        }
        
        // 判断是否是 SVG
        if (isSvgFile(stickerModel.getImageUrl())) {
            loadSvgStickerWithMatrix(stickerModel);
            return;
        }
        
        // 使用 Glide 加载网络图片（支持 GIF）
        loadImageWithGlide(stickerModel, stickerModel.getImageUrl());
    }
    
    /**
     * 使用 Glide 加载图片（支持网络和本地）
     *
     * 实现思路：
     * 1. 根据图片路径后缀判断是否是 GIF（.gif 结尾）
     * 2. 如果是 GIF，使用 asDrawable() 加载
     * 3. 静态图片使用默认加载方式
     */
    private void loadImageWithGlide(StickerModel stickerModel, String imagePath) {
        // Shared by local GIF files and network images. The GIF branch loads as a plain Drawable
        // so that an animated result is kept; it caps size at 1024, prefers RGB_565, caches only
        // the source data and raises the priority. Static images cap at 2048 and use automatic
        // disk caching.
        if (mActivity.isActivityDestroy() || TextUtils.isEmpty(imagePath)) {
            return;
        }
        
        // 使用 Glide 加载图片（支持 GIF），添加内存优化和异常捕获
        try {
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> builder;
            
            // 根据路径后缀判断是否是 GIF
            boolean isGif = isGifFile(imagePath);
            
            if (isGif) {
                // 加载 GIF：使用 asDrawable()，并添加内存优化选项
                com.bumptech.glide.request.RequestOptions gifOptions = new com.bumptech.glide.request.RequestOptions()
                        .downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.AT_MOST) // 降低采样率，节省内存
                        .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565) // 使用 RGB_565 格式，减少内存占用
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA) // 只缓存原始数据，不缓存变换后的数据
                        .priority(com.bumptech.glide.Priority.HIGH) // 设置加载优先级
                        .override(1024, 1024); // 限制最大尺寸，避免加载过大的GIF
                // Glide.with(mActivity) ties the request to the activity's lifecycle.
                builder = Glide.with(mActivity)
                        .asDrawable()
                        .load(imagePath)
                        .apply(gifOptions);
            } else {
                // 加载静态图片：使用默认加载方式
                // 添加内存优化选项
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC) // 自动选择缓存策略
                        .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565) // 使用 RGB_565 格式，减少内存占用
                        .override(2048, 2048); // 限制最大尺寸
                builder = Glide.with(mActivity)
                        .load(imagePath)
                        .apply(options);
            }
            
            // 使用 CustomTarget 接收加载结果（GIF 或静态图片）
            builder.into(new com.bumptech.glide.request.target.CustomTarget<android.graphics.drawable.Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                try {
                                    // Glide delivers the result on the main thread, so the sticker
                                    // is built here after the activity is checked again.
                                    if (mActivity.isActivityDestroy()) {
                                        return;
                                    }

                                    // 统一处理 GIF 和静态图片的 Drawable
                                    float width = resource.getIntrinsicWidth();
                                    // A drawable without a positive intrinsic width and height is
                                    // skipped, since the sticker bounds are set from those values.
                                    float height = resource.getIntrinsicHeight();

                                    // 确保尺寸有效
                                    if (width <= 0 || height <= 0) {
                                        // 如果尺寸无效，跳过处理
                                        return;
                                    }

                                    // 显式启动动画（如果支持）
                                    try {
                                        // The animation is started before the sticker exists. If
                                        // starting it fails, the error is logged and the sticker
                                        // is still added.
                                        startGifAnimation(resource);
                                    } catch (Exception e) {
                                        // 如果启动动画失败，不影响应用继续运行
                                        Log.e("StickerManager", "Failed to start GIF animation", e);
                                    }

                                    // 创建贴纸
                                    DrawableSticker imageSticker = new DrawableSticker(resource);
                                    imageSticker.setParentStickerView(view_sticker);
                                    imageSticker.setStickerPosition(stickerModel.getPosition());
                                    imageSticker.setStickResourceId(stickerModel.getResourceId());
                                    imageSticker.setStickType(stickerModel.getType());
                                    imageSticker.setAlpha(stickerModel.getAlpha());

                                    // 设置 drawable 的 bounds，确保有正确的尺寸
                                    imageSticker.getDrawable().setBounds(0, 0, (int) width, (int) height);

                                    // 应用矩阵信息
                                    if (stickerModel.getMatrix() != null) {
                                        try {
                                            Matrix matrix = new Matrix();
                                            matrix.setValues(stickerModel.getMatrix().getValues());
                                            view_sticker.addSticker(imageSticker, matrix);
                                        } catch (Exception e) {
                                            // 如果设置矩阵失败，使用默认位置
                                            Log.e("StickerManager", "Failed to add sticker with matrix", e);
                                            view_sticker.addSticker(imageSticker, 1);
                                        }
                                    } else {
                                        view_sticker.addSticker(imageSticker, 1);
                                    }
                                } catch (Exception e) {
                                    Log.e("StickerManager", "Error in onResourceReady", e);
                                }
                            }

                            // Nothing to release here: the drawable was handed to the sticker, and
                            // the target keeps no reference of its own.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
        } catch (Exception e) {
                // Errors while building or starting the request are logged and produce no sticker.
                Log.e("StickerManager", "Failed to load image with Glide", e);
        }
    }
    
    /**
     * 从网络URL加载SVG贴纸，添加后应用矩阵
     */
    private void loadSvgStickerWithMatrix(StickerModel stickerModel) {
        // Downloads, parses and rasterises the SVG on the pool, then adds it on the UI thread. The
        // URL is checked again inside the task before it is parsed.
        if (mActivity.isActivityDestroy() || TextUtils.isEmpty(stickerModel.getImageUrl())) {
            return;
        }
        
        // 在后台线程加载SVG，避免阻塞主线程
        imageLoadExecutor.execute(() -> {
            java.io.InputStream inputStream = null;
            HttpURLConnection connection = null;
            Bitmap bitmap = null;
            
            try {
                // 验证URL有效性
                if (TextUtils.isEmpty(stickerModel.getImageUrl())) {
                    return;
                }
                
                java.net.URL url;
                try {
                    url = new java.net.URL(stickerModel.getImageUrl());
                } catch (Exception e) {
                    Log.e("StickerManager", "Invalid URL: " + stickerModel.getImageUrl(), e);
                    return;
                }
                
                // 连接网络（带异常捕获）
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    // Timeouts are 15 seconds to connect and 30 seconds to read, so an
                    // unresponsive server holds a pool thread only for a bounded time.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.connect();
                    inputStream = connection.getInputStream();
                } catch (Exception e) {
                    Log.e("StickerManager", "Failed to connect: " + stickerModel.getImageUrl(), e);
                    return;
                }
                
                // 解析SVG（带异常捕获）
                SVG svg = null;
                try {
                    // A parse failure leaves svg null and ends the task. The finally block still
                    // closes the stream and the connection.
                    svg = SVG.getFromInputStream(inputStream);
                } catch (Exception e) {
                    Log.e("StickerManager", "Failed to parse SVG (direct): " + stickerModel.getImageUrl(), e);
                }
                
                if (svg == null) {
                    return;
                }
                
                // 获取SVG尺寸
                float width = svg.getDocumentWidth();
                float height = svg.getDocumentHeight();
                
                if (width <= 0 || height <= 0) {
                    // The size falls back from the document size to the viewBox, then to 512×512
                    // when neither is positive.
                    width = svg.getDocumentViewBox() != null ? svg.getDocumentViewBox().width() : 512;
                    height = svg.getDocumentViewBox() != null ? svg.getDocumentViewBox().height() : 512;
                }
                
                if (width <= 0 || height <= 0) {
                    width = 512;
                    height = 512;
                }
                
                // 计算合适的渲染尺寸，限制最大尺寸，避免内存溢出
                int maxSize = 2048; // 最大尺寸限制
                int viewWidth = view_sticker.getWidth();
                int viewHeight = view_sticker.getHeight();
                
                // 根据视图尺寸计算目标尺寸（保持宽高比）
                if (viewWidth > 0 && viewHeight > 0) {
                    // The raster cap is twice the view's larger side, at most 2048. An 800×1200
                    // view gives min(2400, 2048) = 2048, and a 400×600 view gives 1200. The view
                    // size is read from this background thread; before layout it is 0, which
                    // leaves the cap at 2048.
                    maxSize = Math.min(Math.max(viewWidth, viewHeight) * 2, 2048); // 使用2倍视图尺寸，但不超过2048
                }
                
                float aspectRatio = width / (height > 0 ? height : 1);
                int targetWidth, targetHeight;
                
                // Documents larger than the cap are scaled to fit it while keeping the aspect
                // ratio. For example, 3000×1500 with a cap of 2048 has a ratio of 2, so it renders
                // at 2048×1024. Smaller documents render at their own size.
                if ((int) width > maxSize || (int) height > maxSize) {
                    // 需要缩小
                    if ((int) width > (int) height) {
                        targetWidth = maxSize;
                        targetHeight = (int) (maxSize / aspectRatio);
                        if (targetHeight <= 0) targetHeight = 1;
                    } else {
                        targetHeight = maxSize;
                        targetWidth = (int) (maxSize * aspectRatio);
                        if (targetWidth <= 0) targetWidth = 1;
                    }
                } else {
                    // 不需要缩小
                    targetWidth = (int) width;
                    targetHeight = (int) height;
                }
                
                // 确保尺寸有效
                if (targetWidth <= 0) targetWidth = 512;
                // A side that truncates to 0, such as a width of 0.5, would fail in createBitmap,
                // so a zero side becomes 512.
                if (targetHeight <= 0) targetHeight = 512;
                
                // 渲染SVG为Picture（使用计算后的尺寸，带异常捕获）
                Picture picture = null;
                try {
                    picture = svg.renderToPicture(targetWidth, targetHeight);
                } catch (Exception e) {
                    Log.e("StickerManager", "Failed to render SVG to picture", e);
                    return;
                }
                
                if (picture != null) {
                    // 创建 ARGB_8888 位图并绘制 Picture
                    try {
                        // The Picture is drawn into an ARGB_8888 bitmap. On OutOfMemoryError, one
                        // retry uses half of each side and renders the SVG again at that size.
                        bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawPicture(picture);
                    } catch (OutOfMemoryError e) {
                        Log.e("StickerManager", "OutOfMemoryError when creating bitmap: " + targetWidth + "x" + targetHeight, e);
                        // 如果内存不足，尝试使用更小的尺寸
                        try {
                            int reducedWidth = targetWidth / 2;
                            int reducedHeight = targetHeight / 2;
                            if (reducedWidth > 0 && reducedHeight > 0) {
                                bitmap = Bitmap.createBitmap(reducedWidth, reducedHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                Picture reducedPicture = svg.renderToPicture(reducedWidth, reducedHeight);
                                if (reducedPicture != null) {
                                    canvas.drawPicture(reducedPicture);
                                }
                            }
                        } catch (Exception e2) {
                            Log.e("StickerManager", "Failed to create reduced bitmap", e2);
                            return;
                        }
                    } catch (Exception e) {
                        Log.e("StickerManager", "Failed to create bitmap", e);
                        return;
                    }
                }
                
                Bitmap finalBitmap = bitmap;
                if (finalBitmap != null) {
                    // The display bounds use the SVG's document size rather than the bitmap's
                    // size. So a downscaled raster is drawn stretched to the document's footprint.
                    float displayWidth = width;
                    float displayHeight = height;
                    try {
                        // 在主线程中创建Drawable和Sticker
                        mActivity.runOnUiThread(() -> {
                            try {
                                // The same rule as the local loader applies: if the activity is
                                // gone, the bitmap is recycled because no sticker will take it.
                                if (mActivity.isActivityDestroy()) {
                                    // 如果Activity已销毁，回收Bitmap避免内存泄漏
                                    if (finalBitmap != null && !finalBitmap.isRecycled()) {
                                        finalBitmap.recycle();
                                    }
                                    return;
                                }
                                
                                BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), finalBitmap);
                                drawable.setBounds(0, 0, (int) displayWidth, (int) displayHeight);
                                
                                DrawableSticker imageSticker = new DrawableSticker(drawable);
                                imageSticker.setParentStickerView(view_sticker);
                                imageSticker.setStickerPosition(stickerModel.getPosition());
                                imageSticker.setStickResourceId(stickerModel.getResourceId());
                                imageSticker.setStickType(stickerModel.getType());
                                imageSticker.setAlpha(stickerModel.getAlpha());
                                
                                // 应用矩阵信息
                                if (stickerModel.getMatrix() != null) {
                                    try {
                                        Matrix matrix = new Matrix();
                                        matrix.setValues(stickerModel.getMatrix().getValues());
                                        view_sticker.addSticker(imageSticker, matrix);
                                    } catch (Exception e) {
                                        Log.e("StickerManager", "Failed to add sticker with matrix", e);
                                        view_sticker.addSticker(imageSticker, 1);
                                    }
                                } else {
                                    view_sticker.addSticker(imageSticker, 1);
                                }
                            } catch (Exception e) {
                                Log.e("StickerManager", "Error in UI thread", e);
                                // 发生异常时回收Bitmap
                                if (finalBitmap != null && !finalBitmap.isRecycled()) {
                                    try {
                                        finalBitmap.recycle();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // If posting to the UI thread throws, the bitmap is recycled here, since
                        // the lambda never received it.
                        Log.e("StickerManager", "Failed to run on UI thread", e);
                        // 无法切换到主线程时回收Bitmap
                        if (finalBitmap != null && !finalBitmap.isRecycled()) {
                            try {
                                finalBitmap.recycle();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // Returns once the bitmap has been handed over. A null bitmap, for example
                    // when there is no picture, falls through to the finally block without adding
                    // anything.
                    return;
                }
                
            } catch (OutOfMemoryError e) {
                Log.e("StickerManager", "OutOfMemoryError in SVG loading", e);
                // 内存溢出时记录错误，但不影响应用继续运行
            } catch (Throwable e) {
                Log.e("StickerManager", "Unexpected error in SVG loading", e);
                // 捕获所有异常，避免应用崩溃
            } finally {
                // 确保资源被释放
                if (inputStream != null) {
                    // The stream and the connection are released on every exit path, including the
                    // early returns above, because finally runs for those too.
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
    
    /**
     * Stops the animation on each animatable drawable sticker. It pairs with onResume, and both
     * must be called from the host's lifecycle.
     */
    public void onPause() {
        // 暂停所有GIF动画
        if (view_sticker != null && view_sticker.stickers != null) {
            for (Sticker sticker : view_sticker.stickers) {
                if (sticker instanceof DrawableSticker) {
                    DrawableSticker drawableSticker = (DrawableSticker) sticker;
                    if (drawableSticker.isAnimatable()) {
                        drawableSticker.stopAnimation();
                    }
                }
            }
        }
    }
    
    public void onResume() {
        // 恢复时重新启动GIF动画
        ensureGifStickersRunning();
    }

    /**
     * 拖动、缩放结束或恢复时确保所有 GIF 贴纸动画持续运行。
     */
    private void ensureGifStickersRunning() {
        // Restarts every animatable drawable sticker, not just the one touched; text stickers are
        // skipped. Called from onResume and at the end of drag and zoom gestures.
        if (view_sticker == null || view_sticker.stickers == null) {
            return;
        }
        for (Sticker sticker : view_sticker.stickers) {
            if (sticker instanceof DrawableSticker) {
                DrawableSticker drawableSticker = (DrawableSticker) sticker;
                if (drawableSticker.isAnimatable()) {
                    drawableSticker.startAnimation();
                }
            }
        }
    }

    public void onDestroy() {
        // Unregisters first, so no style event reaches a manager that is being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        
        // The cache is a process-wide singleton, so it is cleared only when this manager was
        // created with the flag set.
        if (isNeedClearPrefix) {
            StickerCacheHelper.getInstance().onDestroy();
        }
        
        // 关闭线程池
        if (imageLoadExecutor != null && !imageLoadExecutor.isShutdown()) {
            // shutdownNow interrupts the worker threads and drops queued tasks. Later execute
            // calls are rejected, and CallerRunsPolicy discards tasks once the pool is shut down,
            // so any load requested after this adds nothing.
            imageLoadExecutor.shutdownNow();
        }
    }


}
