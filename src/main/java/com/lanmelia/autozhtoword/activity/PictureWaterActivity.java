/*
 * Lets the user pick up to 50 gallery images, shows them in a horizontal pager that settles one
 * page at a time with a page counter, and saves each page with its watermark to the gallery.
 * Picking starts straight away in initView; an empty pick or a cancel closes the screen, and so
 * does the picker's second callback. An attach listener keeps references to the watermark views
 * and picture layout of the most recently attached page. The watermark dialog edits those views,
 * and saveBitmap captures that layout after scrolling each page into place. PICTURE_WATER is the
 * prefix given to both the adapter and the dialog.
 */
package com.lanmelia.autozhtoword.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.PictureWaterAdapter;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.dialog.WaterMarkSettingDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

/**
 * 图片添加水印
 */
public class PictureWaterActivity extends BaseActivity {

    private static final String PICTURE_WATER = "PICTURE_WATER";
    /**
     * The adapter was given this same list, so it is cleared and refilled in place.
     */
    private final ArrayList<LocalMedia> localMediaArrayList = new ArrayList<>();
    private PictureWaterAdapter mPictureWaterAdapter;
    private RecyclerView rv_picture_water;
    /**
     * These fields point at the views of the most recently attached page, set by the attach
     * listener; they stay null until the first page attaches.
     */
    private ImageView mCurrentWaterView;
    private TextView mCurrentWaterTextView;
    private TextView tv_page;
    private RelativeLayout rl_picture_layout;

    @Override
    protected int getLayout() {
        return R.layout.activity_picture_water;
    }

    @Override
    public void setData() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        bottom_line_view.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("保存图片");
        tv_title.setText("生成水印");
        tv_page = findViewById(R.id.tv_page);
        rv_picture_water = findViewById(R.id.rv_picture_water);
        mPictureWaterAdapter = new PictureWaterAdapter(this, localMediaArrayList, PICTURE_WATER);
        rv_picture_water.setAdapter(mPictureWaterAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_picture_water.setLayoutManager(linearLayoutManager);
        // Snapping makes scrolling settle on one image at a time, which the page counter reads.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rv_picture_water);
        LinearLayout ll_water_mark = findViewById(R.id.ll_water_mark);
        ll_water_mark.setOnClickListener(view -> showWaterMarkDialog());
        // Opens the picker while the list is still empty; the pager fills when the result arrives.
        selectPicture();
        rv_picture_water.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Counted only when scrolling stops: a first fully visible position of 2 out
                    // of 5 shows 3/5. If no item is fully visible, the position is -1 and the
                    // label reads 0/5.
                    int currentPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    tv_page.setText(String.format("%s/%s", currentPosition + 1, localMediaArrayList.size()));
                    mPictureWaterAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rv_picture_water.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Deferred with post so the attached child's view holder can be read. If several
                // pages attach, the fields end up pointing at whichever one attached last.
                view.post(() -> {
                    PictureWaterAdapter.PictureWaterViewHolder pictureWaterViewHolder = (PictureWaterAdapter.PictureWaterViewHolder) rv_picture_water.getChildViewHolder(view);
                    mCurrentWaterView = pictureWaterViewHolder.iv_water_mark;
                    mCurrentWaterTextView = pictureWaterViewHolder.tv_water_mark;
                    rl_picture_layout = pictureWaterViewHolder.rl_picture_layout;
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });
        tv_right.setOnClickListener(view -> {
            // Saving always starts from the first page, whatever page is showing.
            progress_layout.setVisibility(View.VISIBLE);
            saveBitmap(0);
            UMEventHelper.INSTANCE.onEventObject(this, "ai_add_water_save");
        });
        UMEventHelper.INSTANCE.onEventObject(this, "click_ai_add_water");
    }

    /**
     * Saves the pages one after another. Each step scrolls to the page, waits 800 ms for layout
     * and image loading, captures and saves it, then schedules the next page. Ten images take
     * about 8 s. The chain stops if the activity is destroyed, and an exception ends it, hiding
     * progress_layout and showing a message.
     */
    private void saveBitmap(int currentPosition) {
        tv_page.setText(String.format("%s/%s", currentPosition + 1, localMediaArrayList.size()));
        rv_picture_water.scrollToPosition(currentPosition);
        rv_picture_water.postDelayed(() -> {
            try {
                if (isActivityDestroy()) {
                    return;
                }
                // rl_picture_layout should by now be the page scrolled to above, set by the attach
                // listener during the 800 ms wait.
                Bitmap bitmap = DeviceUtil.convertViewToBitmap(rl_picture_layout);
                DeviceUtil.saveImageToGallery(this, bitmap);
                int goPosition = currentPosition + 1;
                // With 3 images, positions 0, 1 and 2 are saved in turn; the pager then returns to
                // the first page and the counter shows 1/3.
                if (goPosition < localMediaArrayList.size()) {
                    saveBitmap(goPosition);
                } else {
                    tv_right.setClickable(true);
                    rv_picture_water.scrollToPosition(0);
                    progress_layout.setVisibility(View.GONE);
                    tv_page.setText(String.format("%s/%s", 1, localMediaArrayList.size()));
                    DeviceUtil.showCustomToast(this, "所有图片已保存到相册");
                }
            } catch (Exception ignored) {
                tv_right.setClickable(true);
                progress_layout.setVisibility(View.GONE);
                DeviceUtil.showCustomToast(this, "保存图片失败");
            }
        }, 800);
    }

    private void showWaterMarkDialog() {
        // Both the dialog's change callback and its dismissal rebind every page.
        new WaterMarkSettingDialog(this, mCurrentWaterView, mCurrentWaterTextView, PICTURE_WATER, (data) -> mPictureWaterAdapter.notifyDataSetChanged()).setOnDismissListener((dialogInterface) -> mPictureWaterAdapter.notifyDataSetChanged());
    }

    private void selectPicture() {
        // The second callback passed here finishes the activity instead of opening the gallery.
        WordHelper.showPermissionDialog(this, "用于获取相册图片", result -> PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .isDisplayCamera(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(50)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {// 结果回调
                        // Cleared first so a new result replaces earlier picks; an empty result
                        // closes the screen.
                        localMediaArrayList.clear();
                        if (result.isEmpty()) {
                            finish();
                        } else {
                            localMediaArrayList.addAll(result);
                            tv_page.setText(String.format("%s/%s", 1, localMediaArrayList.size()));
                            mPictureWaterAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }), result -> finish());
    }


    @Override
    protected boolean isNeedRegister() {
        // False here; unlike PartTextActivity, this class has no @Subscribe method.
        return false;
    }

}
