/*
 * Builds an editable mock-up of a comment section: a header with a search title and a comment
 * count, a RecyclerView of comment models, and an image frame that switches between light and dark
 * looks and can be saved to the gallery as a picture. initView binds the views, restores the last
 * state from preferences JSON via Gson or falls back to a preset, and wires the preset selector.
 * The title and count live in static fields so CommentTitleActivity can change them. onResume
 * redraws them, and onPause serializes the list, title, count and dark flag back to preferences.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.CommentListAdapter;
import com.lanmelia.autozhtoword.model.CommentDescModel;
import com.lanmelia.autozhtoword.model.CommentModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CommentListActivity extends BaseActivity {

    /**
     * Prefix of the preferences key under which the serialized comment state is stored.
     */
    private static final String COMMENT_LIST = "COMMENT_LIST";

    /**
     * Static so that CommentTitleActivity can write it directly. An empty or null value makes
     * onResume show a default count instead.
     */
    public static String commentNumber;
    /**
     * Shared with CommentTitleActivity in the same way. Empty means the placeholder title is
     * shown.
     */
    public static String titleContent;
    public static boolean isDarkStyle;//是否是深夜模式

    /**
     * Backing list handed to the adapter. It is never reassigned, only cleared and refilled, so
     * the adapter keeps seeing the same instance.
     */
    private final ArrayList<CommentModel> list = new ArrayList<>();//评论列表
    private CommentListAdapter mCommentListAdapter;

    private TextView tv_comment;
    private TextView tv_content;
    private ImageView iv_bottom;

    private ImageView iv_line;//线条
    private ImageView iv_top, iv_search, iv_search2;
    private ImageView iv_bg_layout;
    private TextView tv_all_search;

    /**
     * Holds the state restored in initView and is rebuilt from scratch on every onPause.
     */
    private CommentDescModel commentDescModel;

    @Override
    protected int getLayout() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected void initData() {

    }

    /**
     * The order matters here. The checkbox listener is attached before the adapter exists, but
     * nothing checks the box until after the adapter is created, so the listener's
     * notifyDataSetChanged always has an adapter.
     */
    @Override
    protected void initView() {

        tv_title.setText("评论区推文");
        tv_right.setText("保存");
        tv_right.setVisibility(View.VISIBLE);

        bottom_line_view.setVisibility(View.VISIBLE);


        RecyclerView commentRecyclerView = findViewById(R.id.rv_comment);
        tv_comment = findViewById(R.id.tv_comment);
        tv_content = findViewById(R.id.tv_content);
        iv_bottom = findViewById(R.id.iv_bottom);

        TextView tv_vip_mark = findViewById(R.id.tv_vip_mark);
        tv_vip_mark.setVisibility(MainActivity.isVip ? View.GONE : View.VISIBLE);

        RelativeLayout titleLayout = findViewById(R.id.rl_title_layout);

        // Sizes the bottom image to full screen width at a 1170:180 ratio using integer division,
        // e.g. width 1080 gives 1080*180/1170 = 166.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) iv_bottom.getLayoutParams();
        linearLayoutParams.width = DeviceUtil.getScreenWidth(CommentListActivity.this);
        linearLayoutParams.height = linearLayoutParams.width * 180 / 1170;
        iv_bottom.setLayoutParams(linearLayoutParams);

        RelativeLayout rl_content_layout = findViewById(R.id.rl_content_layout);
        // These params are captured by the seek bar listener below and mutated there, so both
        // share one object. Base height is width*510/338, e.g. 1080 gives 1629.
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) rl_content_layout.getLayoutParams();
        relativeLayoutParams.width = DeviceUtil.getScreenWidth(CommentListActivity.this);
        relativeLayoutParams.height = relativeLayoutParams.width * 510 / 338;
        rl_content_layout.setLayoutParams(relativeLayoutParams);


        //滑动条-调整高度
        SeekBar sb_picture_height = findViewById(R.id.sb_picture_height);
        sb_picture_height.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Recomputes from the base height each time rather than adding to the current one,
                // so moving the bar back shrinks the frame again. For width 1080 and progress 20
                // the height is 1629 + 200 = 1829.
                relativeLayoutParams.height = relativeLayoutParams.width * 510 / 338 + progress * 10;
                rl_content_layout.setLayoutParams(relativeLayoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        CheckBox cb_light_dark = findViewById(R.id.cb_light_dark);
        cb_light_dark.setVisibility(View.VISIBLE);

        iv_top = findViewById(R.id.iv_top);
        iv_line = findViewById(R.id.iv_line);
        iv_search = findViewById(R.id.iv_search);
        iv_search2 = findViewById(R.id.iv_search2);
        iv_bg_layout = findViewById(R.id.iv_bg_layout);
        tv_all_search = findViewById(R.id.tv_all_search);

        // Saving happens only inside the permission dialog's callback. It renders
        // rl_content_layout, header and list included, to a bitmap, then stores it, shows a toast
        // and logs an analytics event.
        tv_right.setOnClickListener(v -> WordHelper.showPermissionDialog(CommentListActivity.this, "用于保存图片到相册", result -> {
            DeviceUtil.saveImageToGallery(CommentListActivity.this, DeviceUtil.convertViewToBitmap(rl_content_layout));
            DeviceUtil.showCustomToast(CommentListActivity.this, "图片已保存到相册");
            UMEventHelper.INSTANCE.onEventObject(CommentListActivity.this,"tweet_comment_save");
        }));

        // Also fires when the code calls setChecked, e.g. on restore or preset change, but only if
        // the checked state actually changes.
        cb_light_dark.setOnCheckedChangeListener((buttonView, isChecked) -> {
            //选中，深夜模式；未选中，正常模式
            isDarkStyle = isChecked;
            setDarkAndLightStyle(isChecked);
            mCommentListAdapter.notifyDataSetChanged();
        });


        mCommentListAdapter = new CommentListAdapter(list);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(CommentListActivity.this));
        commentRecyclerView.setAdapter(mCommentListAdapter);

        // A missing key yields the empty default, which skips parsing and leaves commentDescModel
        // null, so the preset path below runs.
        String commentJson = sharedPreferences.getString(COMMENT_LIST + "_" + "commentDescModel", "");
        if (!TextUtils.isEmpty(commentJson)) {
            Gson gson = new Gson();
            commentDescModel = gson.fromJson(commentJson, CommentDescModel.class);
        }
        list.clear();
        // Restores the static fields from the saved snapshot, overwriting whatever an earlier
        // instance left in them.
        if (commentDescModel != null) {
            isDarkStyle = commentDescModel.isDarkStyle;
            titleContent = commentDescModel.titleContent;
            commentNumber = commentDescModel.commentNumber;
            list.addAll(commentDescModel.commentModels);
            // If the saved flag equals the box's current state, no change event fires. The
            // explicit setDarkAndLightStyle call below then still applies the restored style.
            cb_light_dark.setChecked(isDarkStyle);
            setDarkAndLightStyle(isDarkStyle);
        } else {
            // This must come after the adapter is created, because addCommentModel calls
            // notifyDataSetChanged on it.
            addCommentModel("有没有主角非常惨，让人忍不住想哭的，虐主的小说，绿主的就不用了哈。夏天来了，单纯就是想瘦。😭😭😭", "《XXXX》，真的很绝，看完呼吸困难", "我也看过！！！眼睛都哭肿了，男主太惨了", "在XXX平台搜索即可", "https://img0.baidu.com/it/u=167225097,458176092&fm=253&fmt=auto&app=120&f=JPEG?w=1200&h=800");
        }


        // Needed for the restore path, where the list was filled directly rather than through
        // addCommentModel.
        mCommentListAdapter.notifyDataSetChanged();


        // Opens the title editor with the current values. The editor writes the result straight
        // into the static fields, and onResume picks them up on return.
        titleLayout.setOnClickListener(v -> {
            Intent intent = new Intent(CommentListActivity.this, CommentTitleActivity.class);
            intent.putExtra("commentNumber", commentNumber);
            intent.putExtra("titleContent", titleContent);
            startActivity(intent);
        });

        RadioGroup rg_type_layout = findViewById(R.id.rg_type_layout);
        RadioButton rb_type1 = findViewById(R.id.rb_type1);
        RadioButton rb_type2 = findViewById(R.id.rb_type2);
        RadioButton rb_type3 = findViewById(R.id.rb_type3);
        RadioButton rb_type4 = findViewById(R.id.rb_type4);
        // Each preset replaces the whole list, sets the title and the dark flag, and writes the
        // header text immediately instead of waiting for onResume. Toggling the checkbox updates
        // isDarkStyle through its listener.
        rg_type_layout.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rb_type1.getId()) {
                // Clearing the title makes onResume fall back to the same placeholder that is set
                // just below.
                titleContent = "";
                cb_light_dark.setChecked(false);
                addCommentModel("有没有主角非常惨，让人忍不住想哭的，虐主的小说，绿主的就不用了哈。夏天来了，单纯就是想瘦。😭😭😭", "《XXXX》，真的很绝，看完呼吸困难", "我也看过！！！眼睛都哭肿了，男主太惨了", "在XXX平台搜索即可", "https://img0.baidu.com/it/u=167225097,458176092&fm=253&fmt=auto&app=120&f=JPEG?w=1200&h=800");
                tv_content.setText("《XXXXX》");
            } else if (checkedId == rb_type2.getId()) {
                titleContent = "高考志愿给我抄一下";
                cb_light_dark.setChecked(true);
                addCommentModel("姐妹们，就离谱！！我看了番茄的《高考志愿给我抄一下》哭了3天廋了7斤！！终于见到了久违的指关节了。😭😭😭", "你怎么敢的姐妹？我当时看完这本书哭得头皮都发麻了，憔悴的衣服都整整打了俩个码，吓得我妈连夜扛着我去了湘雅", "刚看完差点哭死😭本来我以为对虐文免疫了，没想到还是大意了😭😭", "在XXX平台搜索即可", "https://img2.baidu.com/it/u=1493058116,545565649&fm=253&fmt=auto&app=138&f=JPEG?w=500&h=667");
                tv_content.setText(String.format("《%s》", titleContent));
            } else if (checkedId == rb_type3.getId()) {
                titleContent = "世界太吵了他便静";
                cb_light_dark.setChecked(false);
                addCommentModel("姐妹们，离了个大谱啊，我给闺蜜推荐番茄的《世界太吵了他便静》，结果我被她扛着38米的大刀满世界找😭😭😭", "你的胆子也太大了吧，竟然让我看这个，我看完都有心里阴影了，吓得我连夜跑去医院", "你还比较好，我的闺蜜都和我绝交啦", "在XXX平台搜索即可", "https://5b0988e595225.cdn.sohucs.com/images/20180803/b6941c0e528941539eb1870b6d26f138.jpeg");
                tv_content.setText(String.format("《%s》", titleContent));
            } else if (checkedId == rb_type4.getId()) {
                titleContent = "窗外寒雨潇潇声";
                cb_light_dark.setChecked(true);
                addCommentModel("家人们谁懂啊，本来晚上偷偷窝在被窝里偷偷看《窗外寒雨潇潇声》。谁知第二天早上醒来后嗓子直接哑了，我妈进来后掀开被窝还以为尿床了😭😭😭", "你胆子也太大了晚上还敢看这个，我上次因为这本书被邻居上门问候了😭", "不早说虐的我遍体鳞伤，人是凌晨三点看地缺氧，花了好久才走出来，哭的我体重嘎嘎掉从108掉到98斤后劲太猛了😭", "在XXX平台搜索即可", "https://img0.baidu.com/it/u=4095006874,2886374334&fm=253&fmt=auto&app=138&f=JPEG?w=500&h=889");
                tv_content.setText(String.format("《%s》", titleContent));
            }
        });
        UMEventHelper.INSTANCE.onEventObject(CommentListActivity.this,"click_tweet_comment");
    }

    /**
     * 添加评论数据
     */
    private void addCommentModel(String mainPlotComment, String mainPlotReply1, String mainPlotReply2, String mainPlotReply3, String url) {
        // Clearing first means repeated preset switches never accumulate comments.
        list.clear();
        CommentModel commentModel = new CommentModel();
        commentModel.avatar = "https://img.bugela.com/uploads/2021/12/15/fc0e4b93a3ad62b7c158c24dfdd5bb2c.jpg";
        commentModel.isMainComment = true;
        commentModel.isFirstComment = true;
        commentModel.content = mainPlotComment;
        commentModel.picture = url;
        commentModel.time = "5-20";
        commentModel.address = "北京";
        commentModel.isLike = true;
        commentModel.likeNumber = "23.4万";
        commentModel.isAuthorLike = true;
        commentModel.isAuthorComment = true;

        CommentModel commentModel1 = new CommentModel();
        commentModel1.avatar = "https://img1.baidu.com/it/u=1011211534,515447922&fm=253&fmt=auto&app=138&f=JPEG?w=400&h=400";
        commentModel1.isMainComment = false;
        commentModel1.content = mainPlotReply1;
        commentModel1.time = "5-23";
        commentModel1.address = "广东";
        commentModel1.isLike = false;
        commentModel1.likeNumber = "38";
        commentModel1.isAuthorLike = false;
        commentModel1.isAuthorComment = false;
        commentModel.commentModels.add(commentModel1);

        CommentModel commentModel2 = new CommentModel();
        commentModel2.avatar = "https://img.haote.com/upload/news/20200218/158199034856684.jpg";
        commentModel2.isMainComment = false;
        commentModel2.content = mainPlotReply2;
        commentModel2.time = "5-23";
        commentModel2.address = "山西";
        commentModel2.isLike = false;
        commentModel2.likeNumber = "6";
        commentModel2.isAuthorLike = false;
        commentModel2.isAuthorComment = false;
        commentModel.commentModels.add(commentModel2);

        CommentModel commentModel3 = new CommentModel();
        commentModel3.avatar = "https://lmg.jj20.com/up/allimg/tx27/091520202344.jpg";
        commentModel3.isMainComment = false;
        commentModel3.content = mainPlotReply3;
        commentModel3.time = "6-11";
        commentModel3.address = "内蒙古";
        commentModel3.isLike = false;
        commentModel3.likeNumber = "";
        commentModel3.isAuthorLike = false;
        commentModel3.isAuthorComment = false;
        commentModel3.isLastComment = true;
        commentModel.commentModels.add(commentModel3);


        CommentModel commentModel4 = new CommentModel();
        commentModel4.avatar = "https://p4.itc.cn/q_70/images03/20210720/b87479416f2a4df783362beea64140bd.jpeg";
        commentModel4.isMainComment = true;
        commentModel4.time = "5-21";
        commentModel4.address = "浙江";
        commentModel4.isLike = true;
        commentModel4.likeNumber = "452";
        commentModel4.isAuthorLike = false;
        commentModel4.isAuthorComment = false;

        CommentModel commentModel5 = new CommentModel();
        commentModel5.avatar = "https://img2.baidu.com/it/u=3734161309,911921830&fm=253&fmt=auto&app=138&f=JPEG?w=500&h=501";
        commentModel5.isMainComment = false;
        commentModel5.time = "5-25";
        commentModel5.address = "内蒙古";
        commentModel5.isLike = false;
        commentModel5.likeNumber = "";
        commentModel5.isAuthorLike = false;
        commentModel5.isAuthorComment = false;
        commentModel4.commentModels.add(commentModel5);

        // Only the two main comments go into the list. The replies travel nested in each parent's
        // commentModels.
        list.add(commentModel);
        list.add(commentModel4);

        mCommentListAdapter.notifyDataSetChanged();

    }

    /**
     * true selects dark resources and false light. The two search icons are toggled in opposite
     * directions, so exactly one of them is visible.
     */
    private void setDarkAndLightStyle(boolean isChecked) {
        iv_line.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);

        iv_top.setImageResource(isChecked ? R.drawable.comment_top_dark : R.drawable.comment_top_light);
        iv_bottom.setImageResource(isChecked ? R.drawable.comment_bottom_dark : R.drawable.comment_bottom_light);
        iv_bg_layout.setBackgroundResource(isChecked ? R.drawable.comment_dark_bg : R.drawable.comment_light_bg);
        tv_comment.setTextColor(ContextCompat.getColor(CommentListActivity.this, isChecked ? R.color.white : R.color.black));
        tv_all_search.setTextColor(ContextCompat.getColor(CommentListActivity.this, isChecked ? R.color.white : R.color.black));
        tv_content.setTextColor(ContextCompat.getColor(CommentListActivity.this, isChecked ? R.color.text_color16 : R.color.text_color29));

        iv_search.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        iv_search2.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null checks cover the case where these members have not been assigned yet.
        if (mCommentListAdapter != null) {
            mCommentListAdapter.notifyDataSetChanged();
        }
        if (tv_comment != null) {
            // An empty or null count shows a fixed default figure, not a blank.
            if (TextUtils.isEmpty(commentNumber)) {
                tv_comment.setText("51234条评论");
            } else {
                tv_comment.setText(String.format("%s条评论", commentNumber));
            }
        }

        if (tv_content != null) {
            if (TextUtils.isEmpty(titleContent)) {
                tv_content.setText("《XXXXX》");
            } else {
                tv_content.setText(String.format("《%s》", titleContent));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A new snapshot is taken on every pause, so returning from the title editor or leaving
        // the screen persists the current list, title, count and dark flag.
        commentDescModel = new CommentDescModel();
        commentDescModel.commentModels.clear();
        // Copies the list's elements into the snapshot, so later clears of list do not empty it
        // before serialization.
        commentDescModel.commentModels.addAll(list);
        commentDescModel.commentNumber = commentNumber;
        commentDescModel.titleContent = titleContent;
        commentDescModel.isDarkStyle = isDarkStyle;

        Gson gson = new Gson();
        String commentJson = gson.toJson(commentDescModel);
        saveSharedPreferences("commentDescModel", COMMENT_LIST, commentJson);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static dark flag so it does not carry over. A later launch still reads the
        // persisted flag if saved state exists.
        isDarkStyle = false;
    }
}
