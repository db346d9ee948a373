/*
 * Bottom sheet offering three sign-in choices plus cancel. Each choice closes the sheet and then
 * calls the one listener method that matches the tapped row, if a listener was set.
 */
package com.lanmelia.autozhtoword.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanmelia.autozhtoword.R;

/**
 * 其他登录方式底部弹窗：QQ登录、微信扫码登录、账号密码登录。选中后先关闭弹窗再通知宿主
 */
public class OtherLoginBottomDialogFragment extends BottomSheetDialogFragment {

    /**
     * Set only through the setter and not kept in the arguments. A fragment recreated by the
     * system starts with this null, and the choice rows then only close the sheet.
     */
    private OnLoginMethodSelectedListener listener;

    public interface OnLoginMethodSelectedListener {
        void onQQLoginSelected();

        void onWechatScanLoginSelected();

        void onUsernameLoginSelected();
    }

    public static OtherLoginBottomDialogFragment newInstance() {
        return new OtherLoginBottomDialogFragment();
    }

    public void setOnLoginMethodSelectedListener(OnLoginMethodSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sheet is styled from the BottomSheetDialogStyle theme resource.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_other_login_bottom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_qq_login).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onQQLoginSelected();
            }
        });
        view.findViewById(R.id.tv_wechat_scan_login).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onWechatScanLoginSelected();
            }
        });
        view.findViewById(R.id.tv_username_login).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onUsernameLoginSelected();
            }
        });
        // Cancel only closes the sheet; the listener gets no call.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
