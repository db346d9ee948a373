/*
 * Shows a centered dialog, at construction, with a QR image that Glide loads from
 * Constants.GROUP_WECHAT_QR. The save button and a long press on the QR layout both call
 * saveAlbum. saveAlbum asks for permission through WordHelper. In its result callback, it renders
 * the layout to a bitmap, saves it to the gallery, shows a toast and dismisses. initView and
 * saveAlbum share company_wechat_qr_layout.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.WordHelper;

public class VideoPlayErrorDialog extends Dialog {

    private final Activity mActivity;
    /**
     * Assigned late in initView; saveAlbum reads it, which only works once initView has returned
     * and a user can click.
     */
    private RelativeLayout company_wechat_qr_layout;

    public VideoPlayErrorDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    private void initView() {
        this.setContentView(R.layout.dialog_video_play_error);
        Window window = this.getWindow();
        // 获取和mActivity关联的当前屏幕管理器
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        //  获取当前对话框的布局参数
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        //设置窗口在Gravity中显示的位置。
        window.setGravity(Gravity.CENTER);
        //给当前对话框设置布局参数
        this.getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 点击空白处不关闭弹窗
        this.setCanceledOnTouchOutside(false);
        this.show();
        ImageView iv_qr = this.findViewById(R.id.iv_qr);
        TextView tv_save = this.findViewById(R.id.tv_save);
        TextView tv_cancel = this.findViewById(R.id.tv_cancel);
        tv_save.setOnClickListener(v->saveAlbum());
        tv_cancel.setOnClickListener(v->{
            dismiss();
        });
        // The image loads asynchronously, so saving before it arrives captures the layout without
        // the QR.
        Glide.with(getContext()).load(Constants.GROUP_WECHAT_QR).into(iv_qr);
        company_wechat_qr_layout = this.findViewById(R.id.company_wechat_qr_layout);
        company_wechat_qr_layout.setOnLongClickListener(v -> {
            saveAlbum();
            // Returning false leaves the long press unconsumed, so it can still pass on to other
            // handlers.
            return false;
        });
    }

    private void saveAlbum() {
        WordHelper.showPermissionDialog(mActivity, "用于保存图片到相册", result -> {
            // The bitmap covers the whole layout, including anything around the QR image.
            Bitmap bitmap = DeviceUtil.convertViewToBitmap(company_wechat_qr_layout);
            DeviceUtil.saveImageToGallery(getContext(),bitmap);
            DeviceUtil.showCustomToast(mActivity,"二维码已保存到相册");
            dismiss();
        });
    }
}
