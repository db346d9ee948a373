/*
 * Hosts a TweenCourseFragment in fl_tween_course_layout under the title "推文教程". isPrepared is set
 * on the fragment before the replace transaction commits.
 */
package com.lanmelia.autozhtoword.activity;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.TweenCourseFragment;

/**
 * 推文教程
 *
 */
public class TweenCourseActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_tween_course;
    }

    @Override
    protected void initView() {
        tv_title.setText("推文教程");
        TweenCourseFragment tweenCourseFragment = TweenCourseFragment.newInstance();
        tweenCourseFragment.isPrepared = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_tween_course_layout, tweenCourseFragment).commit();
    }

    @Override
    protected void initData() {

    }
}
