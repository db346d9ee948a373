/*
 * Shows a font picker anchored to the bottom of the screen, as a four-column grid. The constructor
 * runs initView and then initData. initView gives the adapter the ResourceManager.fontModels
 * reference, and initData then calls initFontResource. Picking a font forwards that model to the
 * callback and dismisses the dialog. The dialog never calls show(), so the caller must.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.TextFontAdapter;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ResourceManager;

public class TextFontDialog extends Dialog {
    private final ICallBack callBack;
    private final TextFontModel textFontModel;

    public TextFontDialog(FragmentActivity activity, TextFontModel textFontModel, ICallBack callBack) {
        super(activity);
        this.callBack = callBack;
        this.textFontModel = textFontModel;
        initView();
        initData();
    }

    private void initData() {
        ResourceManager.getInstance().initFontResource();

    }

    private void initView() {
        this.setContentView(R.layout.dialog_text_font);
        Window window = this.getWindow();
        // 获取和窗口关联的当前屏幕管理器
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        //  获取当前对话框的布局参数
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // 宽度为屏幕宽度，高度为宽度的1.5倍
        lp.width = display.getWidth();
        // Height is 1.5 times the screen width, using integer math; for example, a width of 1080
        // gives 1080 * 3 / 2 = 1620.
        lp.height = lp.width * 3 / 2;
        //设置窗口在Gravity中显示的位置。
        window.setGravity(Gravity.BOTTOM);
        //给当前对话框设置布局参数
        this.getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        RecyclerView rv_text_font = this.findViewById(R.id.rv_text_font);
        rv_text_font.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The adapter also receives the current textFontModel. Its item-click lambda is the only
        // path that reports a choice; closing with iv_close reports nothing.
        rv_text_font.setAdapter(new TextFontAdapter(ResourceManager.fontModels, textFontModel, fontModel -> {
            callBack.callBack(fontModel);
            this.dismiss();
        }));

        ImageView iv_close = this.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v->dismiss());
    }
}
