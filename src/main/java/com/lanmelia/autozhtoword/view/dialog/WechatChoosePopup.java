/*
 * Shows a floating action menu next to a chat item view, with options to insert above, insert
 * below, edit text, delete, change role and change aside. The constructor builds the popup and
 * shows it at once. Each option sends its constant through the callback and then dismisses, so the
 * caller does the actual work. Placement depends on the item model's type. Type 0 shifts the popup
 * right by the avatar size plus the horizontal spacing. Types 1 and 2 get left padding and a moved
 * pointer triangle, computed after layout from the sizes in WechatView.wechatModel.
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
public class WechatChoosePopup extends PopupWindow {

    public static final int INSERT_TOP = 1;//插入顶部
    public static final int INSERT_BOTTOM = 2;//插入底部
    public static final int EDIT_TXT = 3;//编辑文字
    public static final int DELETE_CONTENT = 4;//删除内容
    public static final int CHANGE_ROLE = 5;//切换人物
    public static final int CHANGE_ASIDE = 6;//切换旁白
    private final BaseActivity mActivity;
    /**
     * The anchor item view that the popup is shown against. Inside initView a local variable named
     * view shadows this field, so the anchor is reached as this.view there.
     */
    private final View view;
    private final WechatContentModel wechatContentModel;
    /**
     * Only the value 2 changes the menu: it hides the change-aside option.
     */
    private final int insertType;
    private final ICallBack mCallBack;

    public WechatChoosePopup(BaseActivity activity, View view, WechatContentModel wechatContentModel, int insertType, ICallBack callBack) {
        super(activity);
        mActivity = activity;
        mCallBack = callBack;
        this.insertType = insertType;
        this.view = view;
        this.wechatContentModel = wechatContentModel;
        initView();
    }

    private void initView() {
        View view = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wechat_choose, null);
        setContentView(view);
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup_layout);
        ImageView iv_triangle = (ImageView) view.findViewById(R.id.iv_triangle);
        LinearLayout rl_insert_top = view.findViewById(R.id.rl_insert_top);
        LinearLayout rl_insert_bottom = view.findViewById(R.id.rl_insert_bottom);
        LinearLayout rl_edit_txt = view.findViewById(R.id.rl_edit_txt);
        LinearLayout rl_change_role = view.findViewById(R.id.rl_change_role);
        LinearLayout rl_delete_content = view.findViewById(R.id.rl_delete_content);
        LinearLayout rl_change_aside = view.findViewById(R.id.rl_change_aside);


        // A transparent background with outside touch enabled lets a tap outside the popup dismiss
        // it. Because the popup is not focusable, focus stays with the activity window.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(false);
        setOutsideTouchable(true);


        if (insertType == 2) {
            rl_change_aside.setVisibility(View.GONE);
        }

        // Every option follows the same pattern: send the action constant first, then dismiss.
        rl_change_aside.setOnClickListener(v -> {
            mCallBack.callBack(CHANGE_ASIDE);
            dismiss();
        });

        rl_insert_top.setOnClickListener(v -> {
            mCallBack.callBack(INSERT_TOP);
            dismiss();
        });

        rl_insert_bottom.setOnClickListener(v -> {
            mCallBack.callBack(INSERT_BOTTOM);
            dismiss();
        });

        rl_edit_txt.setOnClickListener(v -> {
            mCallBack.callBack(EDIT_TXT);
            dismiss();
        });

        rl_change_role.setOnClickListener(v -> {
            mCallBack.callBack(CHANGE_ROLE);
            dismiss();
        });

        rl_delete_content.setOnClickListener(v -> {
            mCallBack.callBack(DELETE_CONTENT);
            dismiss();
        });

        // Deferred with post because the content's measured width is known only after layout. For
        // type 1 the triangle sits dip2px(24) short of the right end, and for type 2 at the
        // middle. Type 0 keeps the layout's own position.
        view.post(() -> {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_triangle.getLayoutParams();
            if (wechatContentModel.getType() == 1) {
                layoutParams.setMarginStart(view.getMeasuredWidth() - DeviceUtil.dip2px(mActivity, 24));
            } else if (wechatContentModel.getType() == 2) {
                layoutParams.setMarginStart(view.getMeasuredWidth() / 2);
            }
            iv_triangle.setLayoutParams(layoutParams);
        });


        // The y offset lifts the popup from below the anchor to above its top. For example, an
        // item vertical space of 16 gives -(anchorHeight + dip2px(135)) + dip2px(6), which puts
        // the menu about dip2px(129) above the anchor's top edge. A vertical space of 10 adds
        // nothing.
        showAsDropDown(this.view, wechatContentModel.getType() == 0 ? DeviceUtil.dip2px(mActivity, WechatView.wechatModel.getAvatarSize() + WechatView.wechatModel.getItemHorizontalSpace()) : 0, -(this.view.getHeight() + DeviceUtil.dip2px(mActivity, 135)) + DeviceUtil.dip2px(mActivity, WechatView.wechatModel.getItemVerticalSpace() - 10), Gravity.NO_GRAVITY);
        if (wechatContentModel.getType() != 0) {
            view.post(() -> {
                int padding = 0;
                if (wechatContentModel.getType() == 1) {
                    // Right-aligns the menu against the avatar column. For example, screen 1080,
                    // content 400 and avatar offset 150 give padding 1080 - 400 - 150 = 530.
                    padding = DeviceUtil.getScreenWidth(mActivity) - view.getMeasuredWidth() - DeviceUtil.dip2px(mActivity, WechatView.wechatModel.getAvatarSize() + WechatView.wechatModel.getItemHorizontalSpace());
                } else if (wechatContentModel.getType() == 2) {
                    // Centers the menu on screen, then shifts it dip2px(4) to the left. For
                    // example, (1080 - 400) / 2 = 340, minus dip2px(4).
                    padding = (DeviceUtil.getScreenWidth(mActivity) - view.getMeasuredWidth()) / 2 - DeviceUtil.dip2px(mActivity, 4);
                }
                ll_popup.setPadding(padding, 0, 0, 0);
            });
        }

    }
}
