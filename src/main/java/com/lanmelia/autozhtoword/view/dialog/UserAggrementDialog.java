/*
 * Shows a consent dialog as soon as it is constructed. The dialog has HTML text linking to the
 * user agreement and the privacy policy. Agreeing stores a flag under USER_AGREEMENT, dismisses
 * the dialog and calls the optional callback with null. Cancelling finishes the host activity
 * instead. Tapping a link opens WebViewActivity with the link's URL and title. Touches outside the
 * dialog do not cancel it, and onKeyDown handles key presses.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.WebViewActivity;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.NolineUrlSpanUtils;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class UserAggrementDialog extends Dialog {

    private final BaseActivity mActivity;
    private final ICallBack mCallBack;
    public static final String userVipAgreementUrl = Constants.HTML_USER_VIP_AGGREMENT_URL;
    public static final String userAgreementUrl = Constants.HTML_USER_AGGREMENT_URL;
    public static final String privacyPolicyUrl = Constants.HTML_PRIVACY_POLICY_URL;
    /**
     * Shared-preferences key that the agree button writes; it is public so other code can use the
     * same key.
     */
    public static final String USER_AGREEMENT = "user_agreement";
    /**
     * The HTML is built from the agreement and privacy URL constants, with <br> tags starting each
     * numbered item on a new line.
     */
    private static final String content = "尊敬的用户，您好！感谢您对易推文的信赖！我们非常重视您的隐私和个人信息保护，在您使用易推文前，请先阅读<a href=" + userAgreementUrl + ">《用户服务协议》</a>和<a href=" + privacyPolicyUrl + ">《隐私政策》</a>，经过您的同意后方可开始使用易推文。并特向您说明以下信息：" +
            "<br>1、在您同意协议后易推文将联网，为您提供最新的软件适配数据；" +
            "<br>2、为识别您的设备ID并预防恶意程序及反作弊、提高服务安全性、保障运营质量及效率，我们会收集您的设备信息 (包括IMEI、设备序列号、OAID、MEID、Android ID、MSI、GUID、MAC地址、SIM卡序列号)、已安装APP信息或运行中的进程信息；" +
            "<br>3、接下来我们需要获取「文件存储权限」才可以提供完整功能，此权限将用干下载文件后保存到手机；" +
            "<br>您点击\"同意\"即表示您已阅读完毕并同意以上协议的全部内容。";


    public UserAggrementDialog(BaseActivity activity, ICallBack callBack) {
        super(activity);
        this.mActivity = activity;
        this.mCallBack = callBack;
        initView();
    }

    private void initView() {

        try {
            this.setContentView(R.layout.dialog_user_agreement);
            Window window = this.getWindow();
            // 获取和mActivity关联的当前屏幕管理器
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            //  获取当前对话框的布局参数
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // 宽度设为屏幕宽度
            lp.width = display.getWidth();
            //设置窗口在Gravity中显示的位置。
            window.setGravity(Gravity.CENTER);
            //给当前对话框设置布局参数
            this.getWindow().setAttributes(lp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // 点击空白处不关闭弹窗
            this.setCanceledOnTouchOutside(false);
            // Everything after show() runs inside the surrounding try, so an exception here stops
            // the rest of the setup.
            this.show();
            HtmlTextView tv_content = this.findViewById(R.id.tv_content);
            TextView tv_sure = this.findViewById(R.id.tv_sure);
            TextView tv_cancel = this.findViewById(R.id.tv_cancel);
            // Declining does not just dismiss the dialog; it finishes the whole host activity.
            tv_cancel.setOnClickListener(v -> mActivity.finish());
            tv_sure.setOnClickListener(v -> {
                // Agreement is saved before the callback runs, so code in the callback can already
                // read the stored value.
                mActivity.saveSharedPreferences(USER_AGREEMENT, "", true);
                dismiss();
                // The callback may be null, and it receives null as its argument.
                if (mCallBack != null) mCallBack.callBack(null);
            });
            tv_content.setHtml(content);
            NolineUrlSpanUtils.noUnderline(tv_content, (url, title) -> {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", url);
                // The title has its book-title brackets removed, so "《隐私政策》" becomes "隐私政策".
                intent.putExtra("title", title.replaceAll("《", "").replaceAll("》", ""));
                mActivity.startActivity(intent);
            });

        } catch (Exception e){}
    }

    /**
     * 屏蔽返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so Dialog's default key
        // handling does not run here.
        return false;
    }
}
