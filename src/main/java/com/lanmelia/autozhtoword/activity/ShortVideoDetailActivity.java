/*
 * Shows the details of one short video passed in through the intent, lets the user add it to or
 * remove it from a local Room collection, and shows a promotion link whose token only VIP users
 * can see. initData opens the database and DAO that the collect queries in initView depend on, and
 * onDestroy closes the database. The collect state is read once on an io thread at start, then
 * toggled by taps, with isCollected and isCollecting written only in main-thread callbacks. After
 * the views are bound, getFanqieToken fetches a token into the shared Constants field and rewrites
 * the link text.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.ShortVideoTagAdapter;
import com.lanmelia.autozhtoword.db.CollectVideoDB;
import com.lanmelia.autozhtoword.db.CollectVideoDao;
import com.lanmelia.autozhtoword.model.CollectVideo;
import com.lanmelia.autozhtoword.model.ResultStringModel;
import com.lanmelia.autozhtoword.model.VideoParam;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.view.dialog.CompanyWechatDialog;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ShortVideoDetailActivity extends BaseActivity {

    /**
     * Read from the "bookListBean" extra in initView and used unchecked by every later handler, so
     * the extra must be present.
     */
    private VideoParam videoParam;
    private CollectVideoDao collectVideoDao;
    /**
     * Last collect state confirmed by a database call; only changed in main-thread onNext
     * callbacks.
     */
    private boolean isCollected;
    /**
     * True while an insert or delete is in flight so that repeated taps are dropped; cleared in
     * onComplete or onError.
     */
    private boolean isCollecting;
    private CollectVideoDB collectVideoDB;
    /**
     * Kept as a field because the token response and the delayed browser launch use its text after
     * initView returns.
     */
    private TextView tv_tuiguang_url;

    @Override
    protected void initData() {
        // The DAO must exist before initView's queries run on the io scheduler; the database is
        // closed again in onDestroy.
        collectVideoDB = Room.databaseBuilder(this, CollectVideoDB.class, "collectVideo-db")
                .build();
        collectVideoDao = collectVideoDB.collectVideoDao();
    }

    @Override
    protected void initView() {
        videoParam = (VideoParam) getIntent().getSerializableExtra("bookListBean");
        tv_history.setVisibility(View.VISIBLE);
        tv_history.setText("短剧教程");
        tv_history.setOnClickListener(v -> {
            AdHelper.loadRewardAd(ShortVideoDetailActivity.this, object -> {
                Intent intent = new Intent(ShortVideoDetailActivity.this, HelpActivity.class);
                intent.putExtra("title", "短剧素材获取教程");
                intent.putExtra("url", Constants.TEACH_VIDEO_FETCH_CONTENT_URL);
                startActivity(intent);
            });
        });

        bottom_line_view.setVisibility(View.VISIBLE);

        tv_title.setText(videoParam.getVideo_name());

        TextView tvTuiguang = findViewById(R.id.tv_tuiguang);
        TextView tvBookId = findViewById(R.id.tv_book_id);

        ImageView ivCover = findViewById(R.id.iv_cover);
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvAuthor = findViewById(R.id.tv_author);
        TextView tvContent = findViewById(R.id.iv_content);
        TextView tv_collect = findViewById(R.id.tv_collect);
        ImageView iv_collect = findViewById(R.id.iv_collect);
        LinearLayout llCollect = findViewById(R.id.ll_collect);

        TextView tvVipTip = findViewById(R.id.tv_vip_tip);
        tv_tuiguang_url = findViewById(R.id.tv_tuiguang_url);
        ImageView ivTuiguangUrl = findViewById(R.id.iv_tuiguang_url);
        RelativeLayout.LayoutParams ivTuiGuangUrlParam = (RelativeLayout.LayoutParams) ivTuiguangUrl.getLayoutParams();
        // The banner fills the screen width less 24dp and keeps a 500:213 aspect ratio; e.g. a
        // 1080px screen at density 3 gives 1080-72=1008 wide and 213*1008/500=429 tall,
        // multiplying first so integer division loses less.
        ivTuiGuangUrlParam.width = DeviceUtil.getScreenWidth(ShortVideoDetailActivity.this) - DeviceUtil.dip2px(ShortVideoDetailActivity.this, 24);
        ivTuiGuangUrlParam.height = 213 * ivTuiGuangUrlParam.width / 500;
        ivTuiguangUrl.setLayoutParams(ivTuiGuangUrlParam);
        // Non-VIP users see asterisks in place of the token; getFanqieToken formats the same
        // string again once the token arrives, so the two format strings must stay identical.
        tv_tuiguang_url.setText(String.format("https://promoter.fanqieopen.com/page/share/rank?token=%s&tab_type=6&key=22"
                , MainActivity.isVip ? Constants.TOUTIAO_TOKEN : "************"));
        // VIP users get neither the upsell tip nor the banner, which only opens VipActivity.
        if (MainActivity.isVip) {
            tvVipTip.setVisibility(View.GONE);
            ivTuiguangUrl.setVisibility(View.GONE);
        }

        // 检查是否已收藏
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // Runs on an io thread because Room rejects main-thread queries by default; a null row
            // means the video is not collected.
            CollectVideo collectVideo = collectVideoDao.findCollectVideoByBookId(videoParam.getVideo_id());
            emitter.onNext(collectVideo != null);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean isCollect) {
                        isCollected = isCollect;
                        iv_collect.setImageResource(isCollected ? R.drawable.more_collect : R.drawable.more_uncollect);
                        tv_collect.setText(isCollected ? "取消收藏" : "收藏短剧");
                    }

                    // Errors are ignored, which leaves isCollected at its default of false.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        llCollect.setOnClickListener(view -> {
            // Drops taps while a previous toggle is still running, so an insert and a delete can't
            // race.
            if (isCollecting) {
                return;
            }
            isCollecting = true;
            // This captured value decides between insert and delete; isCollected itself only
            // changes in onNext, after the write has succeeded.
            boolean collected = isCollected;
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                // The collected state is read on the main thread before this io work starts.
                if (collected) {
                    collectVideoDao.deleteCollectVideoByBookId(videoParam.getVideo_id());
                    emitter.onNext(false);
                } else {
                    CollectVideo collectVideo = new CollectVideo();
                    collectVideo.id = videoParam.getVideo_id();
                    // The whole VideoParam is stored as JSON under the video id, so the row holds
                    // everything the intent carried.
                    collectVideo.content = GsonUtils.toJson(videoParam);
                    collectVideoDao.insertCollectVideo(collectVideo);
                    emitter.onNext(true);
                }
                emitter.onComplete();
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Boolean isCollect) {
                            isCollected = isCollect;
                            iv_collect.setImageResource(isCollected ? R.drawable.more_collect : R.drawable.more_uncollect);
                            tv_collect.setText(isCollected ? "取消收藏" : "收藏短剧");
                            DeviceUtil.showCustomToast(ShortVideoDetailActivity.this, isCollected ? "收藏成功" : "收藏已取消");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure isCollected stays unchanged, so the UI still matches the
                            // database, and the guard is released so the user can retry.
                            isCollecting = false;
                            DeviceUtil.showCustomToast(ShortVideoDetailActivity.this, "操作失败，请重试");
                        }

                        @Override
                        public void onComplete() {
                            // The guard is cleared only after onNext has updated the state, so the
                            // next tap reads the new value.
                            isCollecting = false;
                        }
                    });
        });

        tvBookId.setText(String.format("ID：%s", videoParam.getVideo_id()));
        tvName.setOnClickListener(view -> {
            DeviceUtil.copyText(ShortVideoDetailActivity.this, videoParam.getVideo_name(), "名称已复制");
        });
        tvBookId.setOnClickListener(view -> {
            DeviceUtil.copyText(ShortVideoDetailActivity.this, videoParam.getVideo_id(), "内容ID已复制");
        });
        // 添加标签列表
        if (!TextUtils.isEmpty(videoParam.getVideo_tag())) {
            RecyclerView rv_tag = findViewById(R.id.rv_tag);
            ShortVideoTagAdapter tagAdapter = new ShortVideoTagAdapter(videoParam.getVideo_tag().split(","));
            // Flexbox wraps the tags onto centered rows rather than one line.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(ShortVideoDetailActivity.this);
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setAlignItems(AlignItems.STRETCH);
            layoutManager.setJustifyContent(JustifyContent.CENTER);
            rv_tag.setLayoutManager(layoutManager);
            rv_tag.setAdapter(tagAdapter);
            rv_tag.setVisibility(View.VISIBLE);
        }

        Glide.with(this).load(videoParam.getVideo_cover())
                .into(ivCover);
        tvName.setText(String.format("%s", videoParam.getVideo_name()));
        tvAuthor.setText(String.format("作者：%s", videoParam.getVideo_author()));

        tvContent.setText(videoParam.getVideo_content());

        // Non-VIP users are sent to VipActivity, and VIP users get the contact dialog.
        tvTuiguang.setOnClickListener(view -> {
            if (!MainActivity.isVip) {
                startActivity(new Intent(ShortVideoDetailActivity.this, VipActivity.class));
            } else {
                new CompanyWechatDialog(ShortVideoDetailActivity.this).show();
            }
        });
        ivTuiguangUrl.setOnClickListener(view -> {
            startActivity(new Intent(ShortVideoDetailActivity.this, VipActivity.class));
        });
        tv_tuiguang_url.setOnClickListener(view -> {
            // For non-VIP users the text holds only the masked link, so it is not opened.
            if (!MainActivity.isVip) {
                startActivity(new Intent(ShortVideoDetailActivity.this, VipActivity.class));
                return;
            }
            DeviceUtil.showCustomToast(ShortVideoDetailActivity.this, "即将跳转到浏览器获取素材");
            // The launch waits 800 ms after the toast. The destroy check stops startActivity from
            // running on a finished activity, and the URL is read at that moment, so a token that
            // arrived in the meantime is used.
            tv_tuiguang_url.postDelayed(() -> {
                if (isActivityDestroy()) {
                    return;
                }
                Uri uri = Uri.parse(tv_tuiguang_url.getText().toString());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }, 800);
        });

        getFanqieToken();
    }

    private void getFanqieToken() {
        // The response's data overwrites the static token shared across the app, then the link
        // text is rebuilt; for VIP users a null data field would print as "null" in the URL.
        HttpUtils.getInstance().requestHttp(this, "api/getFanqieToken", response -> {
            ResultStringModel stringObjectData = GsonUtils.fromJson(response, ResultStringModel.class);
            Constants.TOUTIAO_TOKEN = stringObjectData.getData();
            tv_tuiguang_url.setText(String.format("https://promoter.fanqieopen.com/page/share/rank?token=%s&tab_type=6&key=22"
                    , MainActivity.isVip ? Constants.TOUTIAO_TOKEN : "************"));
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (collectVideoDB != null) {
            // Closes the database opened in initData.
            collectVideoDB.close();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_short_video_detail;
    }
}
