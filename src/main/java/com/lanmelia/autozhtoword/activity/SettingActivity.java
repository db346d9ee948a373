/*
 * Builds the settings screen. initView looks up each row of the layout and attaches a click
 * handler to it. Those handlers open web pages, check for updates, clear external storage on a
 * worker thread, log out, delete local account data or show a filing-number dialog. The red-dot
 * badge reads and writes the static MainActivity.hasNewVersion flag, so its state is shared with
 * other screens. Logout ends through TimeSingleton.quitLogin whether the server call succeeds or
 * fails. Account removal ends by clearing the task and restarting at LoginActivity.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.TimeSingleton;
import com.lanmelia.autozhtoword.view.dialog.UserAggrementDialog;

import java.io.File;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    /**
     * Update badge. It is kept as a field because the update-check callback changes it after
     * initView has returned.
     */
    private ImageView iv_red;

    @Override
    protected int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("系统设置");

        iv_red = findViewById(R.id.iv_red);
        LinearLayout ll_remove_layout = findViewById(R.id.ll_remove_layout);
        LinearLayout ll_quit_layout = findViewById(R.id.ll_quit_layout);
        LinearLayout ll_private_layout = findViewById(R.id.ll_private_layout);
        LinearLayout ll_cache_layout = findViewById(R.id.ll_cache_layout);
        LinearLayout ll_agreement_layout = findViewById(R.id.ll_agreement_layout);
        LinearLayout ll_update_layout = findViewById(R.id.ll_update_layout);
        LinearLayout ll_beian_layout = findViewById(R.id.ll_beian_layout);

        TextView tv_version_name = findViewById(R.id.tv_version_name);

        // 显示小红点
        iv_red.setVisibility(MainActivity.hasNewVersion ? View.VISIBLE : View.INVISIBLE);

        // 注销账号
        ll_remove_layout.setOnClickListener(v -> {
            doRemoveAccount();
        });

        // 检查更新
        ll_update_layout.setOnClickListener(v -> {
            // The result arrives through a callback and is cast to boolean. A non-boolean value
            // throws before the flag is assigned, and the catch swallows it, so the flag and badge
            // stay as they were.
            DeviceUtil.checkUpdate(SettingActivity.this, null, result -> {
                try {
                    // Stored in the shared static flag so the badge shown when this screen opens
                    // matches the latest check.
                    MainActivity.hasNewVersion = (boolean) result;
                    if (!(boolean) result) {
                        // Only the no-update case shows a toast here.
                        DeviceUtil.showCustomToast(SettingActivity.this, "当前无版本更新");
                    }
                    // 显示小红点
                    iv_red.setVisibility(MainActivity.hasNewVersion ? View.VISIBLE : View.INVISIBLE);
                } catch (Exception ignored) {}
            });
        });

        // 显示版本号
        tv_version_name.setText(DeviceUtil.getVersionNameAndLoginType(this));

        // 隐私政策点击
        ll_private_layout.setOnClickListener(v -> {
            // Both policy rows reuse WebViewActivity and pass the page address and title as the
            // "url" and "title" extras.
            Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
            intent.putExtra("url", UserAggrementDialog.privacyPolicyUrl);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        });

        // 用户协议点击
        ll_agreement_layout.setOnClickListener(v -> {
            Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
            intent.putExtra("url", UserAggrementDialog.userAgreementUrl);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        });

        // 清除缓存素材
        ll_cache_layout.setOnClickListener(v -> {
            // The progress dialog is shown on the UI thread before the worker starts. It is hidden
            // through runOnUiThread once both deletions have finished.
            ProgressLoadingUtils.showProgress(this, "清除缓存中，请稍后...");
            new Thread(() -> {
                // getExternalFilesDir("") is the app's external files root, so everything the app
                // stored there is deleted along with the cache. Either directory can be null when
                // external storage is unavailable, and the null checks below skip that case.
                File file = getExternalFilesDir("");
                File cacheFile = getExternalCacheDir();

                if (file != null) {
                    FileUtils.delFolder(file.getPath());
                }

                if (cacheFile != null) {
                    FileUtils.delFolder(cacheFile.getPath());
                }

                // Toast and dialog calls must run on the UI thread, hence the hop back from the
                // worker thread.
                runOnUiThread(() -> {
                    DeviceUtil.showCustomToast(SettingActivity.this, "清除缓存成功");
                    ProgressLoadingUtils.hideProgress(this);
                });
            }).start();
        });

        // 退出登录
        ll_quit_layout.setOnClickListener(v -> {
            doQuit();
        });

        // 备案号点击
        ll_beian_layout.setOnClickListener(v -> {
            showBeianDialog(SettingActivity.this);
        });
    }

    /**
     * 退出登录
     */
    private void doQuit() {
        // Sends the user name to api/quit. Both onSuccess and onFailure then call quitLogin, so a
        // failed request still logs the user out on the device.
        ProgressLoadingUtils.showProgress(SettingActivity.this, "请稍后...");

        JSONObject jsonObject = new JSONObject();
        try {
            // If put fails, the request still goes out, with an empty JSON body.
            jsonObject.put("userName", MainActivity.userName);
        } catch (Exception ignored) {}

        HttpUtils.getInstance().requestHttp(SettingActivity.this, null, "api/quit", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String response) {
                ProgressLoadingUtils.hideProgress(SettingActivity.this);
                // 退出
                TimeSingleton.getInstance().quitLogin(SettingActivity.this);
            }

            @Override
            public void onFailure(Exception e) {
                ProgressLoadingUtils.hideProgress(SettingActivity.this);
                // 退出
                TimeSingleton.getInstance().quitLogin(SettingActivity.this);
            }
        });
    }

    /**
     * 注销账号
     */
    private void doRemoveAccount() {
        // Confirming deletes the stored user name, VIP date and user id. It then records the
        // removed name under "remove_userName" and restarts at LoginActivity with that name as an
        // extra.
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(SettingActivity.this, R.style.mAlertDialog);
        normalDialog.setTitle("提示：");
        normalDialog.setMessage("注销账号是极其危险且不可逆行为，会导致会员资格被取消，所有数据将无法找回，请谨慎操作！！");
        // Both builder buttons get empty listeners. The positive button's click handling is
        // replaced below so that it runs the removal.
        normalDialog.setNegativeButton("取消", (dialog, which) -> {
        });
        normalDialog.setPositiveButton("确认", (dialog, which) -> {
        });

        // 显示
        AlertDialog alertDialog = normalDialog.create();
        // Touches outside the dialog are ignored, so the user has to pick a button or press back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // 在show()方法调用后，使用getButton()方法就可以获取指定Button。
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting a listener directly on the button replaces the dialog's own click handler, so
        // this click does not dismiss the dialog. The screen is torn down by finishAffinity
        // instead.
        button.setOnClickListener(v -> {
            sharedPreferences.remove("userName");
            sharedPreferences.remove("vipDate");
            sharedPreferences.remove("userId");
            sharedPreferences.putString("remove_userName", MainActivity.userName);

            // 退出到登录界面
            Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
            intent.putExtra("userName", MainActivity.userName);
            // CLEAR_TASK together with NEW_TASK starts LoginActivity as the root of a fresh task,
            // dropping every screen that was behind it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Finishes this activity and every activity below it in the same task.
            finishAffinity();
        });
    }

    /**
     * 备案对话框
     */
    private static void showBeianDialog(BaseActivity activity) {
        // Any exception while building or showing the dialog is swallowed, so a failed click
        // simply shows nothing.
        try {
            Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
            dialog.setCanceledOnTouchOutside(true);

            // Inflated with a null parent because setContentView attaches it. Tapping outside the
            // dialog or tapping tv_sure closes it.
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_beian, null);
            dialog.setContentView(view);

            TextView tv_sure = view.findViewById(R.id.tv_sure);

            tv_sure.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        } catch (Exception ignored) {}
    }
}
