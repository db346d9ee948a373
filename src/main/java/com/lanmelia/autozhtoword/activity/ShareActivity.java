/*
 * Shows an invitation poster, made of a remote background image with a QR code laid over it, and
 * lets the user save it or send it to WeChat. initData creates the WeChat API handle that the
 * share click later uses. initView builds the QR code from the stored user id, loads the
 * background with Glide and wires the two buttons. Save and share both turn the same
 * rl_share_layout view into a bitmap, so the exported image is whatever the poster shows at click
 * time.
 */
package com.lanmelia.autozhtoword.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.QRCodeUtil;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareActivity extends BaseActivity {

    /**
     * Created in initData and used only by the WeChat share click.
     */
    private IWXAPI api;

    @Override
    protected void initData() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initView() {
        tv_title.setText("邀请好友");
        bottom_line_view.setVisibility(View.VISIBLE);

        ImageView iv_qr = findViewById(R.id.iv_qr);
        final ImageView iv_qr_bg = findViewById(R.id.iv_qr_bg);

        try {
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);

            // The invite id is the stored numeric user id plus 100000, so "25" becomes "100025". A
            // missing or non-numeric id throws NumberFormatException, which the catch swallows,
            // leaving the QR view empty.
            String userId = String.valueOf(Integer.parseInt(sharedPreferences.getString("userId", "")) + 100000);

            String url = String.format(Constants.SERVICE_RES_URL + "invite?id=%s", userId);

            // Encodes the invite URL into a 150dp square bitmap, passing the app logo along.
            Bitmap qr = QRCodeUtil.createQRImage(url, DeviceUtil.dip2px(this, 150), DeviceUtil.dip2px(this, 150), logoBitmap, "");
            iv_qr.setImageBitmap(qr);
        } catch (Exception ignored) {}

        // This progress dialog is hidden in both Glide listener callbacks, so a failed load does
        // not leave it on screen.
        ProgressLoadingUtils.showProgress(this, "图片加载中...");
        Glide.with(this)
                .asBitmap()
                .load(Constants.configModel.getShareImageNew())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // 按图片比例设置分享背景的宽高
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_qr_bg.getLayoutParams();
                        // Width is the screen width minus 36dp of margin, and height keeps the
                        // image's aspect ratio using integer math. For example, a 1080px screen at
                        // density 3 gives 1080-108=972, and a 750x1334 image then gets a height of
                        // 972*1334/750 = 1728.
                        params.width = DeviceUtil.getScreenWidth(ShareActivity.this) - DeviceUtil.dip2px(ShareActivity.this, 36);
                        params.height = params.width * resource.getHeight() / resource.getWidth();
                        iv_qr_bg.setLayoutParams(params);

                        ProgressLoadingUtils.hideProgress(ShareActivity.this);

                        // Returning false lets Glide go on and place the bitmap into iv_qr_bg
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        ProgressLoadingUtils.hideProgress(ShareActivity.this);
                        return false;
                    }
                })
                .into(iv_qr_bg);

        TextView tv_save_picture = findViewById(R.id.tv_save_picture);
        LinearLayout ll_wechat_share = findViewById(R.id.ll_wechat_share);

        // 保存海报到相册
        tv_save_picture.setOnClickListener(v -> {
            WordHelper.showPermissionDialog(ShareActivity.this, "用于保存图片到相册", isAllGranted -> {
                ProgressLoadingUtils.showProgress(this, "海报保存中...");
                // The capture runs 800ms after the progress dialog appears. The destroyed check
                // skips it if the user has left the screen during the wait.
                tv_save_picture.postDelayed(() -> {
                    if (isActivityDestroy()){
                        return;
                    }
                    DeviceUtil.saveImageToGallery(ShareActivity.this,
                            DeviceUtil.convertViewToBitmap(findViewById(R.id.rl_share_layout)));

                    ProgressLoadingUtils.hideProgress(this);
                    DeviceUtil.showCustomToast(this, "海报已保存到相册");
                }, 800);
            });
        });

        // 微信分享
        ll_wechat_share.setOnClickListener(v -> {
            // The poster is captured at click time, so it holds the QR code and background exactly
            // as they are rendered then.
            Bitmap bitmap = DeviceUtil.convertViewToBitmap(findViewById(R.id.rl_share_layout));

            WXImageObject imgObj = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The request carries only the image message and is sent through the handle created in
            // initData.
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            api.sendReq(req);
        });

        // 友盟统计点击邀请好友
        UMEventHelper.INSTANCE.onEventObject(this, "click_mine_invite_friend");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_share;
    }
}
