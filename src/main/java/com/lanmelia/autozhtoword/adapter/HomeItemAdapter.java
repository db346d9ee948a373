/*
 * Builds the home feed from a list of models whose getType value picks each row's layout. Type 0
 * is a titled three-column grid, 1 is a single featured card reusing HomeItemChildAdapter's
 * holder, 2 is an image banner, 3 is a two-column case grid, 4 is a four-column tools grid and 5
 * is a tutorial title row. Any other type falls back to the type 0 layout. Binding dispatches on
 * the holder's class and creates a new nested adapter for each grid row on every bind. The whole
 * bind is wrapped in a catch-all, so a row whose data throws is left as it was.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MediaToolActivity;
import com.lanmelia.autozhtoword.activity.TutorialListActivity;
import com.lanmelia.autozhtoword.model.BannerModel;
import com.lanmelia.autozhtoword.model.HomeItemModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;

public class HomeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<HomeItemModel> homeItemModels;
    /**
     * Used only to attach the banner's autoplay lifecycle to the fragment's view lifecycle.
     */
    private final Fragment mFragment;

    public HomeItemAdapter(Fragment fragment, ArrayList<HomeItemModel> homeItemModels) {
        this.homeItemModels = homeItemModels;
        this.mFragment = fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These numbers must match the values returned by HomeItemModel.getType through
        // getItemViewType. Unknown values get the type 0 holder and are then bound as a type 0
        // row.
        if (viewType == 1) {
            return new HomeItemChildAdapter.MyHomeItemChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_item_child_new, parent, false));
        } else if (viewType == 0) {
            return new MyHomeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_item, parent, false));
        } else if (viewType == 2) {
            return new MyHomeBannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_banner, parent, false));
        } else if (viewType == 3) {
            return new MyHomeItemCaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_item_case, parent, false));
        } else if (viewType == 4) {
            return new MyHomeToolsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_tools, parent, false));
        } else if (viewType == 5) {
            return new MyHomeTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_title, parent, false));
        } else {
            return new MyHomeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_item, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof HomeItemChildAdapter.MyHomeItemChildViewHolder) {

                HomeItemChildAdapter.MyHomeItemChildViewHolder myHomeItemChildViewHolder = (HomeItemChildAdapter.MyHomeItemChildViewHolder) holder;
                // Type 1 rows show only the first element of their list. Any further elements are
                // ignored.
                myHomeItemChildViewHolder.iv_icon.setImageResource(homeItemModels.get(position).getList().get(0).getIcon());
                // The background image reuses the same icon resource as the foreground icon.
                myHomeItemChildViewHolder.iv_bg.setImageResource(homeItemModels.get(position).getList().get(0).getIcon());
                myHomeItemChildViewHolder.tv_title.setText(homeItemModels.get(position).getList().get(0).getTitle());
                myHomeItemChildViewHolder.tv_desc.setText(homeItemModels.get(position).getList().get(0).getDesc());
                myHomeItemChildViewHolder.tv_flag.setText(homeItemModels.get(position).getList().get(0).getFlag());

                // The flag badge is hidden when the flag text is null or empty.
                myHomeItemChildViewHolder.tv_flag.setVisibility(TextUtils.isEmpty(homeItemModels.get(position).getList().get(0).getFlag()) ? View.GONE : View.VISIBLE);

                myHomeItemChildViewHolder.ll_image_layout.setBackgroundResource(homeItemModels.get(position).getList().get(0).getBackground());

                // The model is looked up by the bound position when the tap happens. A null intent
                // does nothing, and any exception, such as an empty list, is swallowed.
                myHomeItemChildViewHolder.ll_image_layout.setOnClickListener(v -> {
                    try {
                        if (homeItemModels.get(position).getList().get(0).getContentIntent() != null) {
                            holder.itemView.getContext().startActivity(homeItemModels.get(position).getList().get(0).getContentIntent());
                        }
                    } catch (Exception ignored) {
                    }
                });

                // Forces the icon to a 30 dp square whatever the layout says. At density 3 that is
                // 90 × 90 px.
                ViewGroup.LayoutParams layoutParams = myHomeItemChildViewHolder.iv_icon.getLayoutParams();
                layoutParams.width = DeviceUtil.dip2px(holder.itemView.getContext(), 30);
                layoutParams.height = layoutParams.width;
                myHomeItemChildViewHolder.iv_icon.setLayoutParams(layoutParams);

            } else if (holder instanceof MyHomeItemViewHolder) {

                MyHomeItemViewHolder myHomeItemViewHolder = (MyHomeItemViewHolder) holder;

                myHomeItemViewHolder.tv_title.setText(homeItemModels.get(position).getTitle());

                // The "more" link appears only when the model sets hasMore. When tapped it always
                // opens MediaToolActivity, whichever row it belongs to.
                myHomeItemViewHolder.ll_more_layout.setVisibility(homeItemModels.get(position).isHasMore() ? View.VISIBLE : View.GONE);

                myHomeItemViewHolder.tv_title.setVisibility(TextUtils.isEmpty(homeItemModels.get(position).getTitle()) ? View.GONE : View.VISIBLE);

                // A new adapter and layout manager are set on every bind. This replaces whatever a
                // recycled holder showed before.
                HomeItemChildAdapter homeItemChildAdapter = new HomeItemChildAdapter(homeItemModels.get(position).getList());
                myHomeItemViewHolder.rv_home_item_child.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), 3));
                myHomeItemViewHolder.rv_home_item_child.setAdapter(homeItemChildAdapter);

                myHomeItemViewHolder.ll_more_layout.setOnClickListener(v -> {
                    holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), MediaToolActivity.class));
                });

            } else if (holder instanceof MyHomeItemCaseViewHolder) {

                MyHomeItemCaseViewHolder myHomeItemCaseViewHolder = (MyHomeItemCaseViewHolder) holder;

                myHomeItemCaseViewHolder.tv_title.setText(homeItemModels.get(position).getTitle());

                myHomeItemCaseViewHolder.tv_title.setVisibility(TextUtils.isEmpty(homeItemModels.get(position).getTitle()) ? View.GONE : View.VISIBLE);

                // Same pattern as the item grid, but with two columns and the case child adapter.
                HomeItemCaseChildAdapter homeItemCaseChildAdapter = new HomeItemCaseChildAdapter(homeItemModels.get(position).getList());
                myHomeItemCaseViewHolder.rv_home_item_case_child.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), 2));
                myHomeItemCaseViewHolder.rv_home_item_case_child.setAdapter(homeItemCaseChildAdapter);

            } else if (holder instanceof MyHomeBannerViewHolder) {

                MyHomeBannerViewHolder myHomeBannerViewHolder = (MyHomeBannerViewHolder) holder;

                // The cast requires the banner's parent to be a LinearLayout. Otherwise the outer
                // catch skips binding this row. Width is the screen minus 34 dp. For 1080 px at
                // density 3 that is 978 px, giving a height of 978 * 50 / 125 = 391 px for a top
                // banner or 978 * 186 / 1264 = 143 px otherwise.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myHomeBannerViewHolder.banner.getLayoutParams();
                layoutParams.width = DeviceUtil.getScreenWidth(holder.itemView.getContext()) - DeviceUtil.dip2px(holder.itemView.getContext(), 34);
                if (homeItemModels.get(position).isTopBanner()) {
                    layoutParams.height = layoutParams.width * 50 / 125;
                } else {
                    layoutParams.height = layoutParams.width * 186 / 1264;
                }
                myHomeBannerViewHolder.banner.setLayoutParams(layoutParams);

                // Images come from the global config's home banners, not from the row's own list,
                // so top and lower banners show the same set. Each image gets 12 px rounded
                // corners, and a tap is handed to DeviceUtil.clickBanner with that banner's model.
                myHomeBannerViewHolder.banner.setAdapter(new BannerImageAdapter<BannerModel>(Constants.configModel.getHomeBanners()) {
                    @Override
                    public void onBindView(BannerImageHolder holder, BannerModel data, int position, int size) {
                        Glide.with(holder.itemView).load(data.getImage()).
                                apply(RequestOptions.bitmapTransform(new RoundedCorners(12))).into(holder.imageView);
                        holder.itemView.setOnClickListener(v -> DeviceUtil.clickBanner(holder.itemView.getContext(), data));
                    }
                }).addBannerLifecycleObserver(mFragment.getViewLifecycleOwner()).setIndicator(new CircleIndicator(holder.itemView.getContext()));

            } else if (holder instanceof MyHomeToolsViewHolder) {

                MyHomeToolsViewHolder homeToolsViewHolder = (MyHomeToolsViewHolder) holder;

                // Four columns of tools, built from the row's list with a fresh adapter each bind.
                homeToolsViewHolder.rv_tools.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), 4));
                HomeToolsAdapter homeToolsAdapter = new HomeToolsAdapter(homeItemModels.get(position).getList());
                homeToolsViewHolder.rv_tools.setAdapter(homeToolsAdapter);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The value must be one of the codes handled in onCreateViewHolder. Anything else is shown
        // with the type 0 layout.
        return homeItemModels.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return homeItemModels.size();
    }

    public static class MyHomeItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        LinearLayout ll_more_layout;
        RecyclerView rv_home_item_child;

        public MyHomeItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            ll_more_layout = itemView.findViewById(R.id.ll_more_layout);
            rv_home_item_child = itemView.findViewById(R.id.rv_home_item_child);
        }
    }

    public static class MyHomeItemCaseViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        RecyclerView rv_home_item_case_child;

        public MyHomeItemCaseViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            rv_home_item_case_child = itemView.findViewById(R.id.rv_home_item_case_child);
        }
    }

    /**
     * Not static, so each instance holds a reference to the enclosing adapter.
     */
    public class MyHomeBannerViewHolder extends RecyclerView.ViewHolder {

        Banner banner;

        public MyHomeBannerViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
        }
    }

    public class MyHomeToolsViewHolder extends RecyclerView.ViewHolder {

        RecyclerView rv_tools;

        public MyHomeToolsViewHolder(@NonNull View itemView) {
            super(itemView);
            rv_tools = itemView.findViewById(R.id.rv_tools);
        }
    }

    public static class MyHomeTitleViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_title_layout;

        public MyHomeTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_title_layout = itemView.findViewById(R.id.ll_title_layout);

            // The listener is set once in the constructor because it does not depend on the bound
            // data. Every title row opens the tutorial list.
            ll_title_layout.setOnClickListener(v -> {
                Intent intent = new Intent(itemView.getContext(), TutorialListActivity.class);
                itemView.getContext().startActivity(intent);
            });
        }
    }
}
