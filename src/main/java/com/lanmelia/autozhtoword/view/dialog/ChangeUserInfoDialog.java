/*
 * Centered dialog that adds a chat role or edits the nickname and avatar of an existing one, all
 * stored in the shared WechatView.wechatModel. A null role means add mode. Otherwise the role's
 * fields pick where its data lives: type 1 is the right-side pair of model fields, leftRoleType 0
 * is the default left-side pair, and any other leftRoleType is an entry in the model's role list,
 * found by matching that value. The avatar picker stores its result in avatarPath, which the
 * confirm handler reads later. Confirming with a non-empty trimmed nickname writes the model,
 * calls back with null and dismisses.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ImageLoaderUtils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.WechatView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class ChangeUserInfoDialog extends Dialog {

    private final BaseActivity mActivity;
    /**
     * Role being edited, or null to add a new one. It serves only as a key into the model; its own
     * setters are never called.
     */
    private final WechatContentCacheModel.RoleModel roleModel;
    private final ICallBack callBack;
    /**
     * Path of the picked image. It stays null until an image is chosen, and confirm keeps an
     * existing role's avatar while it is null.
     */
    private String avatarPath;

    public ChangeUserInfoDialog(BaseActivity mActivity, WechatContentCacheModel.RoleModel roleModel, ICallBack callBack) {
        super(mActivity);
        this.mActivity = mActivity;
        this.callBack = callBack;
        this.roleModel = roleModel;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_change_user_info);
        Window window = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = d.getWidth();
        window.setGravity(Gravity.CENTER);
        getWindow().setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        show();

        LinearLayout llChangeAvatar = findViewById(R.id.ll_change_avatar);
        EditText etNickName = findViewById(R.id.et_nick_name);
        ImageView ivAvatar = findViewById(R.id.iv_avatar);
        ImageView ivClose = findViewById(R.id.iv_close);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvSure = findViewById(R.id.tv_sure);

        ivClose.setOnClickListener(v -> dismiss());

        // In add mode the nickname field starts empty and the preview shows the default left-side
        // picture.
        if (roleModel == null) {
            tvTitle.setText("添加角色");
            Glide.with(mActivity).load(R.drawable.icon_chat_default_photo_left).into(ivAvatar);
        } else {
            if (roleModel.getType() == 1) {
                etNickName.setText(WechatView.wechatModel.getRightNickName());
                Glide.with(mActivity)
                        .load(WechatView.wechatModel.getRightAvatar())
                        .placeholder(R.drawable.icon_chat_default_photo_right)
                        .into(ivAvatar);
            } else {
                if (roleModel.getLeftRoleType() == 0) { //默认
                    etNickName.setText(WechatView.wechatModel.getLeftNickName());
                    Glide.with(mActivity)
                            .load(WechatView.wechatModel.getLeftAvatar())
                            .placeholder(R.drawable.icon_chat_default_photo_left)
                            .into(ivAvatar);
                } else {
                    // Linear search for the first list entry with the same leftRoleType. If none
                    // matches, the nickname field and the preview stay empty.
                    for (int i = 0; i < WechatView.wechatModel.getRoleModels().size(); i++) {
                        if (roleModel.getLeftRoleType() == WechatView.wechatModel.getRoleModels().get(i).getLeftRoleType()) {
                            Glide.with(mActivity)
                                    .load(WechatView.wechatModel.getRoleModels().get(i).getAvatar())
                                    .placeholder(R.drawable.icon_chat_default_photo_left)
                                    .into(ivAvatar);

                            etNickName.setText(WechatView.wechatModel.getRoleModels().get(i).getNickName());
                            break;
                        }
                    }
                }
            }
        }

        llChangeAvatar.setOnClickListener(v -> {
            // The picker opens from the permission dialog's callback. It asks for a single image,
            // offers no camera option, and runs the image through the compress and crop engines.
            WordHelper.showPermissionDialog(mActivity, "用于获取相册图片", isAuth -> {
                PictureSelector.create(mActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                        .setCropEngine(new ImageLoaderUtils.ImageFileCropEngine())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isDisplayCamera(false)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // An empty result leaves avatarPath and the preview as they were.
                                if (!result.isEmpty()) {
                                    // The compressed file is preferred, and the real path is used
                                    // when compression left no path.
                                    if (!TextUtils.isEmpty(result.get(0).getCompressPath())) {
                                        avatarPath = result.get(0).getCompressPath();
                                    } else {
                                        avatarPath = result.get(0).getRealPath();
                                    }
                                    // The placeholder side follows the role: the right-side
                                    // picture only for type 1, the left-side one for add mode and
                                    // every other role.
                                    Glide.with(mActivity)
                                            .load(avatarPath)
                                            .placeholder(roleModel != null && roleModel.getType() == 1 ? R.drawable.icon_chat_default_photo_right : R.drawable.icon_chat_default_photo_left)
                                            .into(ivAvatar);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            });
        });

        tvSure.setOnClickListener(v -> {
            String nickName = etNickName.getText().toString().trim();

            // A nickname that is blank after trimming shows a toast and keeps the dialog open,
            // with nothing written.
            if (!TextUtils.isEmpty(nickName)) {
                if (roleModel == null) {
                    WechatContentCacheModel.RoleModel newRole = getRoleModel(nickName);
                    WechatView.wechatModel.getRoleModels().add(newRole);
                } else {
                    if (roleModel.getType() == 1) { //我方
                        WechatView.wechatModel.setRightNickName(nickName);
                        if (avatarPath != null) {
                            WechatView.wechatModel.setRightAvatar(avatarPath);
                        }
                    } else { //对方
                        if (roleModel.getLeftRoleType() == 0) { //默认
                            WechatView.wechatModel.setLeftNickName(nickName);
                            if (avatarPath != null) {
                                WechatView.wechatModel.setLeftAvatar(avatarPath);
                            }
                        } else {
                            // Same leftRoleType search as during setup. With no match nothing is
                            // written, yet the callback below still fires and the dialog closes.
                            for (int i = 0; i < WechatView.wechatModel.getRoleModels().size(); i++) {
                                if (roleModel.getLeftRoleType() == WechatView.wechatModel.getRoleModels().get(i).getLeftRoleType()) {
                                    if (avatarPath != null) {
                                        WechatView.wechatModel.getRoleModels().get(i).setAvatar(avatarPath);
                                    }
                                    WechatView.wechatModel.getRoleModels().get(i).setNickName(nickName);
                                    break;
                                }
                            }
                        }
                    }
                }

                // The callback argument is always null, so the caller reads the updated role data
                // from the model.
                callBack.callBack(null);
                dismiss();
            } else {
                DeviceUtil.showCustomToast(mActivity, "请输入角色名称");
            }
        });
    }

    /**
     * Builds a role for add mode. The nickname comes from the field and the avatar from
     * avatarPath, which is null if no image was picked. The leftRoleType is the model's counter
     * after it is raised by one: a counter of 2 becomes 3, and the new role gets 3. The raised
     * counter is stored in the shared model, so the next call starts from the value this call
     * handed out.
     */
    private WechatContentCacheModel.RoleModel getRoleModel(String nickName) {
        WechatContentCacheModel.RoleModel newRole = new WechatContentCacheModel.RoleModel();
        newRole.setNickName(nickName);
        newRole.setAvatar(avatarPath);
        WechatView.wechatModel.setLeftRoleType(WechatView.wechatModel.getLeftRoleType() + 1);
        newRole.setLeftRoleType(WechatView.wechatModel.getLeftRoleType());
        return newRole;
    }
}
