/*
 * Loads a course list and optional banners from "api/getTweenCourseList" and shows them as a
 * vertical list under a banner carousel. initView creates the adapter over the list field. The
 * request callback then refills that list in place and notifies the adapter, so the adapter has to
 * exist before the reply arrives. The banner is set up only when the reply has banners and
 * MainActivity.isOpenHeGuiStyle is false; otherwise its visibility stays as the layout sets it.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.adapter.TweenCourseAdapter;
import com.lanmelia.autozhtoword.model.BannerModel;
import com.lanmelia.autozhtoword.model.CourseModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.TweenCourseListModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;

public class TweenCourseFragment extends BaseLazyFragment {
    /**
     * The adapter holds this exact list object, so updates clear and refill it rather than
     * replacing it.
     */
    private final ArrayList<TweenCourseListModel> list = new ArrayList<>();
    private Banner banner;
    private TweenCourseAdapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_tween_course;
    }

    @Override
    protected void initView() {
        banner = mRootView.findViewById(R.id.banner);
        RecyclerView rv_tween_course = mRootView.findViewById(R.id.rv_tween_course);
        rv_tween_course.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_tween_course.setAdapter(adapter = new TweenCourseAdapter(list));
    }

    @Override
    public void initData() {
        // No request body is sent, unlike the overload that takes a JSONObject.
        HttpUtils.getInstance().requestHttp(getActivity(), progress_layout, "api/getTweenCourseList", result -> {
            ResultResponseModel<CourseModel> resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<CourseModel>>() {
            });
            list.clear();
            // getCourses() and getBanners() are used without null checks, so the reply has to
            // contain both.
            list.addAll(resultResponseModel.data.getCourses());
            adapter.notifyDataSetChanged();

            if (!resultResponseModel.data.getBanners().isEmpty() && !MainActivity.isOpenHeGuiStyle) {
                banner.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
                // The banner spans the screen width minus 24 dp with a 125:50 aspect ratio. For
                // example, a width of 1016 px gives 1016 * 50 / 125 = 406 px, because integer
                // division drops the remainder.
                layoutParams.width = DeviceUtil.getScreenWidth(getContext()) - DeviceUtil.dip2px(getContext(), 24);
                layoutParams.height = layoutParams.width * 50 / 125;
                banner.setLayoutParams(layoutParams);

                // The banner is tied to the view lifecycle owner so it follows the fragment's
                // view, and a circle indicator marks the current page.
                banner.setAdapter(new BannerImageAdapter<BannerModel>(resultResponseModel.data.getBanners()) {
                    @Override
                    public void onBindView(BannerImageHolder holder, BannerModel data, int position, int size) {
                        // Each image is loaded with 12 px rounded corners.
                        Glide.with(holder.itemView).load(data.getImage()).apply(RequestOptions.bitmapTransform(new RoundedCorners(12))).into(holder.imageView);
                        holder.itemView.setOnClickListener(v -> {
                            // A banner flagged as needing VIP sends a user without VIP to
                            // VipActivity. Any other banner is handed to DeviceUtil.clickBanner.
                            if (data.isNeedVip() && !MainActivity.isVip) {
                                startActivity(new Intent(getContext(), VipActivity.class));
                            } else {
                                DeviceUtil.clickBanner(holder.itemView.getContext(), data);
                            }
                        });
                    }
                }).addBannerLifecycleObserver(getViewLifecycleOwner()).setIndicator(new CircleIndicator(getContext()));
            }
        });
    }

    /**
     * Sets an empty arguments bundle; this fragment reads no arguments.
     */
    public static TweenCourseFragment newInstance() {
        Bundle bundle = new Bundle();
        TweenCourseFragment mTweenCourseFragment = new TweenCourseFragment();
        mTweenCourseFragment.setArguments(bundle);
        return mTweenCourseFragment;
    }
}
