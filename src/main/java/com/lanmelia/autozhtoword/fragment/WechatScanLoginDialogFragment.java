/*
 * A full-screen, transparent-background dialog that shows a loading panel until a QR bitmap
 * arrives, then shows the image, with a confirmation panel that callers can reveal after a scan.
 * updateQRCode and onQrcodeScanned change only views that initViews has already found, so calls
 * made before the view exists have no effect. A tap outside the central card reports a cancel and
 * dismisses, while taps on the card are absorbed. The host activity's status bar colour and
 * light-status-bar flag are saved in onViewCreated and written back in onDestroyView.
 */
package com.lanmelia.autozhtoword.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanmelia.autozhtoword.R;

public class WechatScanLoginDialogFragment extends DialogFragment {

    private ImageView iv_wechat_login;
    private TextView tv_title;
    private TextView tv_hint;
    private TextView tv_subtitle;
    private LinearLayout loading_layout;
    private LinearLayout scan_confirm_layout;
    
    /**
     * Optional. When it is null, an outside tap simply dismisses the dialog.
     */
    private OnScanLoginListener listener;
    /**
     * These two fields are filled only on Lollipop and later. The restore in onDestroyView is
     * skipped under the same condition, so their defaults are never written back.
     */
    private int originalStatusBarColor;
    private boolean originalLightStatusBar;
    
    public interface OnScanLoginListener {
        void onScanLoginSuccess();
        void onScanLoginCancel();
    }
    
    public static WechatScanLoginDialogFragment newInstance() {
        return new WechatScanLoginDialogFragment();
    }
    
    public void setOnScanLoginListener(OnScanLoginListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because setStyle affects only dialogs built afterwards, and
        // onCreateDialog runs later.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must run before the window gets its content, which onCreateDialog
        // precedes.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen insets, so the transparent
        // backdrop also covers the status bar area.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
                                   WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        return dialog;
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wechat_scan_login, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // 保存状态栏原始状态
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            originalStatusBarColor = window.getStatusBarColor();
            // 保存原始的 light status bar 状态
            originalLightStatusBar = (window.getDecorView().getSystemUiVisibility() & 
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        }
        
        initViews(view);
        setupClickListeners();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // 恢复状态栏原始状态和light status bar状态
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(originalStatusBarColor);
            
            // 恢复原始的 light status bar 状态
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            // Only that one bit is put back. Every other system UI flag keeps its current value.
            if (originalLightStatusBar) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }
    
    private void initViews(View view) {
        iv_wechat_login = view.findViewById(R.id.iv_wechat_login);
        tv_title = view.findViewById(R.id.tv_title);
        tv_hint = view.findViewById(R.id.tv_hint);
        tv_subtitle = view.findViewById(R.id.tv_subtitle);
        loading_layout = view.findViewById(R.id.loading_layout);
        scan_confirm_layout = view.findViewById(R.id.scan_confirm_layout);
    }
    
    /**
     * Called from onViewCreated, where getView already returns the inflated view. The null check
     * covers any call made before that point.
     */
    private void setupClickListeners() {
        View view = getView();
        if (view == null) return;
        
        // 外层整个视图点击关闭弹窗
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onScanLoginCancel();
            }
            dismiss();
        });
        
        // 中间卡片拦截点击事件，阻止事件传递到外层
        View card = view.findViewById(R.id.card_view);
        // Uses findViewById without a null check, so the layout must contain card_view.
        card.setOnClickListener(v -> {
            // 空实现，拦截点击事件，阻止传递到外层
        });
    }
    
    
    
    /**
     * Only ever makes the panel visible; nothing in this class hides it again.
     */
    public void onQrcodeScanned() {
        if (scan_confirm_layout != null) {
            scan_confirm_layout.setVisibility(View.VISIBLE);
        }
    }
     
    public void updateQRCode(Bitmap qrBitmap) {
        // Both views must exist, or the bitmap is dropped rather than kept for later. On success,
        // the loading panel is hidden and the image is shown.
        if (iv_wechat_login != null && loading_layout != null) {
            loading_layout.setVisibility(View.GONE);
            iv_wechat_login.setVisibility(View.VISIBLE);
            iv_wechat_login.setImageBitmap(qrBitmap);
        }
    }
}
