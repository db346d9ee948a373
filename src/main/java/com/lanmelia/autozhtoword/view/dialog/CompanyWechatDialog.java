/*
 * A dialog shows a QR image that Glide loads from Constants.COMPANY_WECHAT_QR, centred and as wide
 * as the display. It shows itself from the constructor. A long press on the image layout first
 * goes through WordHelper's permission dialog; the callback then renders the layout to a bitmap,
 * saves it to the gallery, shows a toast and dismisses.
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

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.WordHelper;

public class CompanyWechatDialog extends Dialog {

    private final Activity mActivity;

    public CompanyWechatDialog(Activity context) {
        super(context);
        mActivity = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_connect_qr);
        Window window = getWindow();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The window width is set to the full display width, and the layout sits centred on a
        // transparent background.
        lp.width = display.getWidth();
        window.setGravity(Gravity.CENTER);
        this.getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        show();
        ImageView iv_qr = findViewById(R.id.iv_qr);
        Glide.with(getContext())
                .load(Constants.COMPANY_WECHAT_QR)
                .into(iv_qr);
        RelativeLayout company_wechat_qr_layout = findViewById(R.id.company_wechat_qr_layout);
        // The whole layout is rendered, not just the image, so whatever surrounds the QR in that
        // layout is saved too. Returning false leaves the long press unconsumed.
        company_wechat_qr_layout.setOnLongClickListener(v -> {
            WordHelper.showPermissionDialog(mActivity, "用于保存图片到相册", isGranted -> {
                Bitmap bitmap = DeviceUtil.convertViewToBitmap(company_wechat_qr_layout);
                DeviceUtil.saveImageToGallery(getContext(), bitmap);
                DeviceUtil.showCustomToast(mActivity, "二维码已保存到相册");
                dismiss();
            });
            return false;
        });
        DeviceUtil.showCustomToast(mActivity, "扫码添加客服");
    }
}
