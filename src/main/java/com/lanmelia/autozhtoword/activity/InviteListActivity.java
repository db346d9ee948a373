/*
 * Shows the user's invitees in a RecyclerView backed by the static list, which is filled from a
 * server query. When the isFromMyInvite extra is set, initView derives an invite code from the
 * stored userId and calls searchInvite. The response handler orders and filters the returned users
 * and copies them into list. On the UI thread it then toggles the empty view and refreshes the
 * adapter. allList keeps the unfiltered response, and onDestroy clears both static lists, which
 * every instance shares.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.InviteListAdapter;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class InviteListActivity extends BaseActivity {
    private InviteListAdapter inviteListAdapter;
    /**
     * Backing list given to the adapter. searchInvite refills it in place and then calls
     * notifyDataSetChanged instead of handing over a new list.
     */
    public static final ArrayList<UserModel> list = new ArrayList<>();
    /**
     * Holds the full response before ordering and filtering. Being public and static, it outlives
     * the activity until onDestroy clears it.
     */
    public static final ArrayList<UserModel> allList = new ArrayList<>();
    private LinearLayout ll_empty;
    private boolean isFromMyInvite;
    private long startTime;

    @Override
    protected int getLayout() {
        return R.layout.activity_invite_list;
    }

    /**
     * Always returns 0, so the create_date filter in searchInvite keeps any entry whose
     * create_date parses to a non-negative number.
     */
    private long getStartTime() {
        long startTime = 0;
        return startTime;
    }

    @Override
    protected void initData() {
        // Defaults to false, in which case initView sends no query.
        isFromMyInvite = getIntent().getBooleanExtra("isFromMyInvite", false);
    }

    @Override
    protected void initView() {
        tv_title.setText("我的邀请");

        tv_right.setText("提现");
        tv_right.setVisibility(View.GONE);

        bottom_line_view.setVisibility(View.VISIBLE);

        ll_empty = findViewById(R.id.ll_empty);

        RecyclerView rv_invite_list = findViewById(R.id.rv_invite_list);
        rv_invite_list.setLayoutManager(new LinearLayoutManager(this));
        inviteListAdapter = new InviteListAdapter(list);
        rv_invite_list.setAdapter(inviteListAdapter);
        findViewById(R.id.tv_share).setOnClickListener(v -> startActivity(new Intent(this, ShareActivity.class)));

        startTime = getStartTime();

        if (isFromMyInvite) {
            try {
                // The invite code is userId plus 100000 as a string, e.g. userId "25" gives
                // "100025", which is non-zero and so goes to the per-code endpoint. An empty or
                // non-numeric userId throws NumberFormatException, which is swallowed, so no
                // request is made.
                searchInvite(Integer.parseInt(sharedPreferences.getString("userId", "")) + 100000 + "");
            } catch (Exception e) {
            }
        }

        UMEventHelper.INSTANCE.onEventObject(InviteListActivity.this, "click_mine_my_invite");
    }

    /**
     * Falls back to the currently focused view when parentView is null. If nothing has focus, the
     * resulting exception is swallowed and the keyboard is left as is.
     */
    private void hideKeyboard(Activity activityToHide, View parentView) {
        try {
            if (parentView == null) parentView = activityToHide.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) activityToHide.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * 查询邀请列表
     *
     * @param inviteCode 邀请码，为 0 时查询全部
     */
    private void searchInvite(final String inviteCode) {
        // The outer catch covers failures before the request is sent, such as a non-numeric
        // inviteCode, and hides the progress shown on the next line.
        try {
            ProgressLoadingUtils.showProgress(this, "数据加载中...");
            // A code that parses to 0 selects the all-codes endpoint; any other number queries
            // that single code.
            String url = Integer.parseInt(inviteCode) == 0 ? "api/findUserAllInviteCode" : "api/queryByInviteCode";
            JSONObject jsonObject = new JSONObject();
            try {
                // The invite code goes under the loginType key, with payType fixed at "1". A
                // failing put is ignored.
                jsonObject.put("loginType", inviteCode);
                jsonObject.put("payType", "1");
            } catch (Exception e) {
            }

            HttpUtils.getInstance().requestHttp(this, progress_layout, url, jsonObject, response -> {
                try {
                    ResultResponseModel<List<UserModel>> resultResponseModel = JSON.parseObject(response, new TypeReference<ResultResponseModel<List<UserModel>>>() {
                    });
                    // Only code 1 counts as success. Any other code shows the server's msg as a
                    // toast and leaves both lists unchanged.
                    if (resultResponseModel.code == 1) {
                        allList.clear();
                        allList.addAll(resultResponseModel.data);

                        // list1 takes users with a non-empty user_begin_time and list2 the rest,
                        // each keeping response order.
                        ArrayList<UserModel> list1 = new ArrayList<>();
                        ArrayList<UserModel> list2 = new ArrayList<>();
                        for (int i = 0; i < resultResponseModel.data.size(); i++) {
                            if (!TextUtils.isEmpty(resultResponseModel.data.get(i).user_begin_time)) {
                                list1.add(resultResponseModel.data.get(i));
                            } else {
                                list2.add(resultResponseModel.data.get(i));
                            }
                        }

                        // Every entry in list1 has a non-empty user_begin_time, so each pair is
                        // ordered by descending string comparison, e.g. "b" before "a". The -1
                        // fallback is not reached for these entries.
                        Collections.sort(list1, (o1, o2) -> {
                            if (!TextUtils.isEmpty(o1.user_begin_time)
                                    && !TextUtils.isEmpty(o2.user_begin_time)) {
                                return o2.user_begin_time.compareTo(o1.user_begin_time);
                            }
                            return -1;
                        });

                        // Users with a begin time come first, in descending order, followed by
                        // those without one in server order.
                        ArrayList<UserModel> list3 = new ArrayList<>();
                        list3.addAll(list1);
                        list3.addAll(list2);

                        ArrayList<UserModel> list4 = new ArrayList<>();
                        // 按创建时间过滤
                        for (int i = 0; i < list3.size(); i++) {
                            try {
                                if (!TextUtils.isEmpty(list3.get(i).create_date)) {
                                    // Entries with an empty create_date are dropped. A non-numeric
                                    // value throws and is skipped by the inner catch, so one bad
                                    // row does not stop the rest.
                                    long time = Long.parseLong(list3.get(i).create_date);
                                    if (time >= startTime) {
                                        list4.add(list3.get(i));
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        list.clear();
                        list.addAll(list4);

                        runOnUiThread(() -> {
                            // Visibility follows the filtered list shown by the adapter.
                            ll_empty.setVisibility(list4.isEmpty() ? View.VISIBLE : View.GONE);
                            inviteListAdapter.notifyDataSetChanged();
                        });
                    } else {
                        runOnUiThread(() -> DeviceUtil.showCustomToast(InviteListActivity.this,
                                resultResponseModel.msg));
                    }
                } catch (Exception e) {
                    // A failure while parsing or handling the response only updates the empty view
                    // from whatever list already holds.
                    runOnUiThread(() -> ll_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE));
                }
                // Runs after both the success and the failure branch, so the loading indicator is
                // hidden once per response.
                runOnUiThread(() -> ProgressLoadingUtils.hideProgress(this));
            });
        } catch (Exception e) {
            ProgressLoadingUtils.hideProgress(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static lists stops results from carrying over into the next instance.
        allList.clear();
        list.clear();
    }

}
