/*
 * Shows the bitmaps collected in PictureLongActivity as one vertical strip and auto-scrolls it
 * during screen capture. Margins, theme colours, dwell time and scroll step all come from
 * PictureLongActivity's static fields. In auto-record mode initView starts recording and scrolling
 * begins from startScreenRecord; otherwise scrolling starts at once. When the strip can scroll no
 * further, checkNeedMergeMusic runs after 300 ms.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.StatusBarController;
import com.lanmelia.autozhtoword.view.LongPictureView;

public class AutoRecordPictureLongActivity extends CommonScreenRecordActivity {



    private NestedScrollView sv_content_layout;
    private boolean isAutoRecord;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            isAutoRecord = getIntent().getBooleanExtra("isAutoRecord", false);
        }catch (Exception e){
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    void startScreenRecord() {
        super.startScreenRecord();
        startScrollContent();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_picture_long;
    }

    @Override
    public boolean isAutoRecord() {
        return false;
    }

    @Override
    protected String getPrefixStr() {
        return "PICTURE_LONG";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        RelativeLayout rl_back_layout=findViewById(R.id.rl_back_layout);
        rl_back_layout.setVisibility(View.GONE);


        LinearLayout ll_long_picture = findViewById(R.id.ll_long_picture);
        sv_content_layout = findViewById(R.id.sv_content_layout);
        RelativeLayout rl_content_layout = findViewById(R.id.rl_content_layout);
        // Adds one LongPictureView per bitmap, in list order.
        for(int i=0;i<PictureLongActivity.bitmapList.size();i++){
            LongPictureView longPictureView = new LongPictureView(this);
            longPictureView.fillView(PictureLongActivity.bitmapList.get(i),false,null);
            ll_long_picture.addView(longPictureView);
        }
        // The cast truncates before dp conversion: a space of 3 gives 1.4 × 3 = 4.2, so 4 dp top
        // and bottom.
        int marginTopBottom =DeviceUtil.dip2px(this, (int) (1.4 * PictureLongActivity.mTopBottomSpace));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sv_content_layout.getLayoutParams();
        layoutParams.setMargins(0,marginTopBottom,0,marginTopBottom);
        sv_content_layout.setLayoutParams(layoutParams);

        // Dark mode paints the content and status bar black, with the matching status bar mode;
        // otherwise both are white.
        if(PictureLongActivity.isDark){
            StatusBarController.getInstance().setStatusBarMode(this, true);
            rl_content_layout.setBackgroundColor(ContextCompat.getColor(this,R.color.black));
            StatusBarController.getInstance().setStatusBarColor(this, ContextCompat.getColor(this,R.color.black));
        }else{
            StatusBarController.getInstance().setStatusBarMode(this,false);
            rl_content_layout.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
            StatusBarController.getInstance().setStatusBarColor(this, ContextCompat.getColor(this,R.color.white));
        }
        if(isAutoRecord){
            this.startRecord();
        }else{
            startScrollContent();
        }

    }

    private void startScrollContent() {
        // Waits for layout, then dwells mStayTime seconds before scrolling (3 gives 3000 ms); a
        // zero stay time still waits 200 ms.
        sv_content_layout.post(()-> new Handler().postDelayed(() -> sv_content_layout.post(new MyAutoScrollRunnable()), PictureLongActivity.mStayTime*1000L==0?200:PictureLongActivity.mStayTime*1000L));
    }

    class MyAutoScrollRunnable implements Runnable {
        @Override
        public void run() {
            // Scrolls mScrollSpeed px every 10 ms while there is content below; at the bottom it
            // stops rescheduling and, unless the activity is destroyed, runs checkNeedMergeMusic.
            if(sv_content_layout.canScrollVertically(1)){
                sv_content_layout.scrollBy(0, PictureLongActivity.mScrollSpeed);
                sv_content_layout.postDelayed(this, 10);
            }else{
                new Handler().postDelayed(()->{
                    if(isActivityDestroy()){
                        return;
                    }
                    checkNeedMergeMusic();
                },300);
            }
        }
    }
}
