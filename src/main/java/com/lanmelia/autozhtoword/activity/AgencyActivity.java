/*
 * Shows a user's commission totals and lets them open a withdrawal dialog. On start it fetches
 * api/getAgencyInfo for either the user name passed in the intent or MainActivity.userName. It
 * formats four amounts to two decimals and caches the balance, which decides whether the
 * withdrawal button opens CompanyWechatDialog or shows a toast. A banner image is sized to the
 * screen width, and a repeating CountDownTimer flips a ViewAnimator until onDestroy cancels it.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.AgencyModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.dialog.CompanyWechatDialog;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class AgencyActivity extends BaseActivity {
    /**
     * Always two decimals with at least one integer digit: 3.5 becomes "3.50" and 0.456 becomes
     * "0.46".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    private TextView tv_total_money;
    private TextView tv_today_money;
    private TextView tv_yesterday_money;
    private TextView tv_balance_money;

    /**
     * Last balance from the server. It stays 0 until a response is parsed, so tapping withdrawal
     * before that only shows the toast.
     */
    private float balanceMoney;

    private String mUserName;

    /**
     * With 6000 ms in total and a 3000 ms interval, onTick runs at start and about 3000 ms later,
     * then onFinish restarts the timer, so the animator moves on roughly every 3 seconds.
     */
    private static final long FUTURE = 6000;
    private static final long INTERVAL = 3000;
    private ViewAnimator view_animator;
    private CountDownTimer mCountDownTimer;

    @Override
    protected void initData() {
        // Without the extra, mUserName stays null and the request falls back to
        // MainActivity.userName.
        if (getIntent().hasExtra("mUserName")) {
            mUserName = getIntent().getStringExtra("mUserName");
        }
    }

    @Override
    protected void initView() {
        tv_title.setText("邀请佣金");
        tv_right.setText("我的邀请");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(v -> {
            Intent intent = new Intent(this, InviteListActivity.class);
            intent.putExtra("isFromMyInvite", true);
            startActivity(intent);
        });
        tv_total_money = findViewById(R.id.tv_total_money);
        tv_today_money = findViewById(R.id.tv_today_money);
        tv_yesterday_money = findViewById(R.id.tv_yesterday_money);
        tv_balance_money = findViewById(R.id.tv_balance_money);
        TextView tv_tixian = findViewById(R.id.tv_tixian);

        tv_tixian.setOnClickListener(v -> {
            // Exact float comparison: any non-zero balance, even a tiny or negative one, opens the
            // dialog.
            if (balanceMoney != 0) {
                new CompanyWechatDialog(this).show();
            } else {
                DeviceUtil.showCustomToast(this, "您还没有任何余额哦，赶快邀请朋友获取佣金吧");
            }
        });

        bottom_line_view.setVisibility(View.VISIBLE);

        ImageView iv_agency_bg = findViewById(R.id.iv_agency_bg);
        Glide.with(this)
                .asBitmap()
                .load(Constants.IMAGE_YONGJIN_URL)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) iv_agency_bg.getLayoutParams();
                        // Width is the screen width minus 24dp, and height keeps the bitmap's
                        // aspect ratio. For example, a 1080 px screen at density 3 gives 1080 - 72
                        // = 1008, and a 750x1000 bitmap then gives 1008 * 1000 / 750 = 1344.
                        // Multiplying before dividing keeps integer precision, and the cast
                        // requires the image to sit in a LinearLayout.
                        imgParams.width = DeviceUtil.getScreenWidth(AgencyActivity.this) - DeviceUtil.dip2px(AgencyActivity.this, 24);
                        imgParams.height = imgParams.width * resource.getHeight() / resource.getWidth();
                        iv_agency_bg.setLayoutParams(imgParams);
                        // Returning false lets Glide still put the bitmap into the view after the
                        // size change.
                        return false;
                    }
                }).into(iv_agency_bg);

        TextView tv_go_share = findViewById(R.id.tv_go_share);

        tv_go_share.setOnClickListener(v -> startActivity(new Intent(this, ShareActivity.class)));

        getAgencyInfo();

        view_animator = findViewById(R.id.view_animator);
        view_animator.setInAnimation(this, R.anim.anim_in);
        view_animator.setOutAnimation(this, R.anim.anim_out);
        startCountDownTimer();

        UMEventHelper.INSTANCE.onEventObject(this, "click_mine_agency_center");
    }


    private void startCountDownTimer() {
        mCountDownTimer = new CountDownTimer(FUTURE, INTERVAL) {
            @Override
            public void onTick(long l) {
                view_animator.showNext();
            }

            @Override
            public void onFinish() {
                // Restarting from onFinish makes the cycle endless; only onDestroy stops it.
                mCountDownTimer.start();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps ticks from reaching view_animator after the activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }


    private void getAgencyInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userName", TextUtils.isEmpty(mUserName) ? MainActivity.userName : mUserName);
            } catch (Exception e) {
                progress_layout.setVisibility(View.GONE);
            }

            HttpUtils.getInstance().requestHttp(this, progress_layout, "api/getAgencyInfo", jsonObject, response -> {
                try {
                    ResultResponseModel<AgencyModel> resultResponseModel = JSON.parseObject(response, new TypeReference<ResultResponseModel<AgencyModel>>() {
                    });

                    String totalMoney = decimalFormat.format(resultResponseModel.data.getTotalMoney());
                    String todayMoney = decimalFormat.format(resultResponseModel.data.getTodayMoney());
                    String yesterdayMoney = decimalFormat.format(resultResponseModel.data.getYesterdayMoney());
                    String balanceMoneyStr = decimalFormat.format(resultResponseModel.data.getBalanceMoney());

                    tv_total_money.setText(String.format("￥%s", totalMoney));
                    tv_today_money.setText(String.format("￥%s", todayMoney));
                    tv_yesterday_money.setText(String.format("￥%s", yesterdayMoney));
                    // The balance is shown without the ￥ prefix used for the other three amounts.
                    tv_balance_money.setText(String.format("%s", balanceMoneyStr));

                    // Set after the texts, so if any earlier step throws, for example when data is
                    // null, the cached balance keeps its previous value.
                    balanceMoney = resultResponseModel.data.getBalanceMoney();
                } catch (Exception e) {
                    progress_layout.setVisibility(View.GONE);
                }

            });
        } catch (Exception e) {
            progress_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_agency;
    }
}
