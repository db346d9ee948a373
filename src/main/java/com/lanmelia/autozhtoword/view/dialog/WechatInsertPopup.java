/*
 * Shows a two-option popup over a chat item for inserting either a text message or an aside. It
 * sends INSERT_TXT or INSERT_ASIDE through the callback and then dismisses. The popup is built and
 * shown from the constructor. Positioning follows the same scheme as the action menu popup: type 0
 * items get a horizontal offset, while types 1 and 2 get left padding and a repositioned triangle
 * once the content has been measured. The vertical lift here is dip2px(66).
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.view.WechatView;

@SuppressWarnings("all")
public class WechatInsertPopup extends PopupWindow {

    public static final int INSERT_TXT = 1;
    public static final int INSERT_ASIDE = 2;
    private final BaseActivity mActivity;
    private final ICallBack mCallBack;
    private final View view;
    private final WechatContentModel wechatContentModel;
    /**
     * Shows the popup immediately, so the anchor should already be laid out, because its height
     * feeds the vertical offset.
     */
    public WechatInsertPopup(BaseActivity activity, View view, WechatContentModel wechatContentModel, ICallBack callBack) {
        super(activity);
        mActivity = activity;
        mCallBack = callBack;
        this.view = view;
        this.wechatContentModel = wechatContentModel;
        initView();
    }

    private void initView() {
        View mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popop_wechat_insert, null);
        LinearLayout ll_popup = (LinearLayout) mView.findViewById(R.id.ll_popup_layout);
        ImageView iv_triangle = (ImageView) mView.findViewById(R.id.iv_triangle);
        setContentView(mView);
        // The transparent background with outside touch enabled lets taps outside dismiss the
        // popup without the popup taking focus.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(false);
        setOutsideTouchable(true);
        LinearLayout mLl_txt = mView.findViewById(R.id.ll_txt);
        LinearLayout mLl_aside = mView.findViewById(R.id.ll_aside);
        //插入文字
        mLl_txt.setOnClickListener(v -> {
            mCallBack.callBack(INSERT_TXT);
            dismiss();
        });
        //插入旁白
        mLl_aside.setOnClickListener(v -> {
            mCallBack.callBack(INSERT_ASIDE);
            dismiss();
        });

        // Runs after layout so that getMeasuredWidth returns a real value. For type 2 the triangle
        // is placed dip2px(4) left of the content's middle; for type 1 it sits dip2px(24) short of
        // the right end.
        mView.post(() -> {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_triangle.getLayoutParams();
            if (wechatContentModel.getType() == 1) {
                layoutParams.setMarginStart(mView.getMeasuredWidth() - DeviceUtil.dip2px(mActivity, 24));
            } else if (wechatContentModel.getType() == 2) {
                layoutParams.setMarginStart(mView.getMeasuredWidth() / 2 - DeviceUtil.dip2px(mActivity, 4));
            }
            iv_triangle.setLayoutParams(layoutParams);
        });


        // The offsets mirror the action menu but lift by dip2px(66). For example, with an item
        // vertical space of 10, the popup's top lands dip2px(66) above the anchor's top.
        showAsDropDown(view, wechatContentModel.getType() == 0 ? DeviceUtil.dip2px(mActivity, WechatView.wechatModel.getAvatarSize() + WechatView.wechatModel.getItemHorizontalSpace()) : 0, -(view.getHeight() + DeviceUtil.dip2px(mActivity, 66)) + DeviceUtil.dip2px(mActivity, WechatView.wechatModel.getItemVerticalSpace() - 10), Gravity.NO_GRAVITY);
        if (wechatContentModel.getType() != 0) {
            mView.post(() -> {
                int padding = 0;
                if (wechatContentModel.getType() == 1) {
                    padding = DeviceUtil.getScreenWidth(mActivity) - mView.getMeasuredWidth() - DeviceUtil.dip2px(mActivity, WechatView.wechatModel.getAvatarSize() + WechatView.wechatModel.getItemHorizontalSpace());
                } else if (wechatContentModel.getType() == 2) {
                    // Plain centering with no extra shift. For example, screen 1080 and content
                    // 300 give padding (1080 - 300) / 2 = 390.
                    padding = (DeviceUtil.getScreenWidth(mActivity) - mView.getMeasuredWidth()) / 2;
                }
                ll_popup.setPadding(padding, 0, 0, 0);
            });
        }

    }
}
