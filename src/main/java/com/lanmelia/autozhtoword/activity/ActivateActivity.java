/*
 * Redeems a membership code. The trimmed code is posted to api/activateCodePayment with the
 * current user name and the stored user id. On a success code, the activity logs in again through
 * api/login to read back the updated user record. That record is written to sharedPreferences,
 * MainActivity.isVip is set, a RefreshEvent with isFinishActivity set is posted and this screen
 * closes. Failures show the server message or just hide the progress views.
 */
package com.lanmelia.autozhtoword.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressDialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ActivateActivity extends BaseActivity {

    private EditText et_activate;

    @Override
    protected void initView() {
        tv_title.setText("兑换码");
        TextView tv_activate = findViewById(R.id.tv_activate);
        et_activate = findViewById(R.id.et_activate);

        tv_activate.setOnClickListener(v -> activateCodePayment());
    }

    @Override
    protected void initData() {

    }

    /**
     * Empty or whitespace-only input stops here with a toast, and no request is sent.
     */
    private void activateCodePayment() {
        try {
            String mActivateCodeStr = et_activate.getText().toString().trim();
            if (TextUtils.isEmpty(mActivateCodeStr)) {
                DeviceUtil.showCustomToast(this, "请输入会员兑换码");
                return;
            }

            JSONObject jsonObject = new JSONObject();

            try {
                // userId is stored as a string. If it is empty or not a number, parseInt throws
                // and the catch hides the progress layout. The request below is still sent, with
                // only userName and activateCode, because those were put first.
                String userId = sharedPreferences.getString("userId", "");

                jsonObject.put("userName", MainActivity.userName);
                jsonObject.put("activateCode", mActivateCodeStr);
                jsonObject.put("userId", Integer.parseInt(userId));
            } catch (Exception e) {
                progress_layout.setVisibility(View.GONE);
            }

            HttpUtils.getInstance().requestHttp(this, progress_layout, "api/activateCodePayment", jsonObject, response -> {
                try {
                    progress_layout.setVisibility(View.GONE);
                    ResultResponseModel<UserModel> responseModel = JSON.parseObject(response, new TypeReference<ResultResponseModel<UserModel>>() {
                    });

                    // Code 1 is the only value treated as success; any other code shows the
                    // server's msg as a toast.
                    if (responseModel.code == 1) {
                        doLoginOrRegister();
                        DeviceUtil.showCustomToast(ActivateActivity.this, "激活成功");
                    } else {
                        DeviceUtil.showCustomToast(ActivateActivity.this, responseModel.msg);
                    }
                } catch (Exception e) {
                    progress_layout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request only hides the progress layout;
            // nothing is shown to the user.
            progress_layout.setVisibility(View.GONE);
        }
    }



    /**
     * Logs in with isRegister false, the current user name and the device id from DeviceUtil, so
     * that the user record after activation can be read back.
     */
    private void doLoginOrRegister() {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                String uniCode = DeviceUtil.getUniquePsuedoID(this);
                jsonObject.put("isRegister", false);
                jsonObject.put("loginType", "1");
                jsonObject.put("phoneType", 1);
                jsonObject.put("userName", MainActivity.userName);
                jsonObject.put("uniCode", uniCode);
            } catch (Exception e) {
                progress_layout.setVisibility(View.GONE);
            }

            HttpUtils.getInstance().requestHttp(ActivateActivity.this, progress_layout, "api/login", jsonObject, response -> {

                try {
                    ResultResponseModel<UserModel> responseModel = JSON.parseObject(response, new TypeReference<ResultResponseModel<UserModel>>() {
                    });
                    if (responseModel.code == 1) {
                        // On success, every user field from the response replaces the stored copy,
                        // so later reads of vipDate and vipType get the new values.
                        MainActivity.isVip = true;
                        sharedPreferences.putString("userName", responseModel.data.userName);
                        sharedPreferences.putString("userId", responseModel.data.userId);
                        sharedPreferences.putLong("vipDate", responseModel.data.vipDate);
                        sharedPreferences.putInt("vipType", responseModel.data.vipType);
                        // validTime holds the moment this record was last fetched, in epoch
                        // milliseconds.
                        sharedPreferences.putLong("validTime", System.currentTimeMillis());

                        sharedPreferences.remove("remove_userName");

                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.isFinishActivity = true;
                        EventBus.getDefault().post(refreshEvent);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(responseModel.msg)) {
                            DeviceUtil.showCustomToast(ActivateActivity.this, responseModel.msg);
                        }
                        // Failure paths here hide the dialog from ProgressDialogUtils rather than
                        // progress_layout.
                        ProgressDialogUtils.hideProgressDialog();
                    }
                } catch (Exception e) {
                    ProgressDialogUtils.hideProgressDialog();
                }

            });
        } catch (Exception e) {

        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_activate;
    }
}
