/*
 * Displays one long image from a path in a subsampling, zoomable image view, with an optional
 * delete area overlaid. fillView loads the image and decides whether the delete area is shown. A
 * tap on that area is forwarded to the listener passed to the latest fillView call.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanmelia.autozhtoword.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * 加载长文本的图片
 */
public class LongPictureView extends FrameLayout {
    private SubsamplingScaleImageView iv_image;
    private RelativeLayout rl_delete_layout;
    private ILongPictureListener longPictureListener;

    public LongPictureView(Context context) {
        this(context, null);
    }

    public LongPictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with no parent and then added, so the layout's root becomes a single child of
        // this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_long_picture, null);
        rl_delete_layout = view.findViewById(R.id.rl_delete_layout);
        iv_image = view.findViewById(R.id.iv_image);
        addView(view);
        // The listener is read at tap time, so taps before fillView do nothing.
        rl_delete_layout.setOnClickListener(v -> {
            if (longPictureListener != null) {
                longPictureListener.deletePicture();
            }
        });
    }

    public void fillView(String picturePath, boolean showAddButton, ILongPictureListener longPictureListener) {
        iv_image.setImage(ImageSource.uri(picturePath));
        this.longPictureListener = longPictureListener;
        // The delete area is shown only when showAddButton is true.
        rl_delete_layout.setVisibility(showAddButton ? VISIBLE : GONE);
    }

    public interface ILongPictureListener {
        /**
         * 删除图片
         */
        void deletePicture();
    }
}
