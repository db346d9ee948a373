/*
 * Shows a three-column grid of music entries, each with a randomly picked cover image, and opens
 * the track behind the tapped entry. Access depends on the static flags MainActivity.isVip and
 * isOpenHeGuiStyle. VIPs see and open everything. With HeGui style on, non-VIPs get the first
 * three rows free and are sent to VipActivity for the rest; otherwise non-VIPs open any item after
 * a reward ad. jumpToDouYin reads the redirect target of the entry URL on a background thread and
 * passes the target's last path segment to DeviceUtil.jumpDouyinMusic.
 */
package com.lanmelia.autozhtoword.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ResourceHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class MaterialMusicAdapter extends RecyclerView.Adapter<MaterialMusicAdapter.MyMaterialMusicViewHolder> {

    private final List<ContentModel> lists;
    private final Activity activity;

    public MaterialMusicAdapter(Activity activity, List<ContentModel> lists) {
        this.activity = activity;
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyMaterialMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyMaterialMusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.material_music_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyMaterialMusicViewHolder holder, int position) {

        ContentModel model = lists.get(position);
        // A new random cover is picked on every bind, so a row can show a different picture each
        // time it scrolls back into view or the list is refreshed.
        Random random = new Random();
        // nextInt throws when the bound is zero, so ResourceHelper.getPictures() must hold at
        // least one picture.
        int index = random.nextInt(ResourceHelper.getPictures().size());
        Glide.with(holder.itemView.getContext()).load(ResourceHelper.getPictures().get(index)).into(holder.iv_cover);
        // Non-VIPs see a masked title here; the HeGui branch further down overwrites it for the
        // free rows.
        if (MainActivity.isVip) {
            holder.tv_name.setText(String.format("《%s》", model.name));
        } else {
            holder.tv_name.setText("《XXXXXXXX》");
        }
        holder.itemView.setOnClickListener(v -> {
            if (MainActivity.isVip) {
                jumpToDouYin(holder.itemView.getContext(), model.url);
            } else {
                // position <= 2 means rows 0, 1 and 2, the same rows that get the free badge
                // below.
                if (MainActivity.isOpenHeGuiStyle) {
                    //非会员可以看前3个
                    if (position <= 2) {
                        jumpToDouYin(holder.itemView.getContext(), model.url);
                    } else {
                        holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), VipActivity.class));
                    }
                } else {
                    // The ad callback's Boolean is not checked; the track opens whenever the
                    // callback runs.
                    AdHelper.loadRewardAd(activity, aBoolean -> {
                        jumpToDouYin(holder.itemView.getContext(), model.url);
                    });
                }
            }
        });

        // The free badge shows only for non-VIPs in HeGui style on the first three rows, where the
        // real name also replaces the masked one, without the brackets VIPs get.
        if (MainActivity.isVip) {
            holder.tv_free.setVisibility(View.GONE);
        } else {
            if (MainActivity.isOpenHeGuiStyle) {
                //非会员可以看前3个
                if (position <= 2) {
                    holder.tv_free.setVisibility(View.VISIBLE);
                    holder.tv_name.setText(model.name);
                } else {
                    holder.tv_free.setVisibility(View.GONE);
                }
            } else {
                holder.tv_free.setVisibility(View.GONE);
            }
        }
    }

    private void jumpToDouYin(Context context, String url) {
        // Android does not allow network I/O on the main thread, so the lookup runs on a plain
        // thread.
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are not followed, so getHeaderField connects and returns the Location
                // header of the first response.
                conn.setInstanceFollowRedirects(false);
                String targetURL = conn.getHeaderField("Location");
                // For a target ending in a/b/123?x=1, the last "/" and the first "?" bracket
                // "123", which is passed on. With no Location header, targetURL is null and the
                // call throws into the empty catch. If either character is missing, nothing
                // happens.
                int index = targetURL.lastIndexOf("/");
                int index2 = targetURL.indexOf("?");
                if (index != -1 && index2 != -1) {
                    String musicUrl = targetURL.substring(index + 1, index2);
                    DeviceUtil.jumpDouyinMusic(context, musicUrl);
                }
            } catch (Exception ex) {
            } finally {
                // Running in finally releases the connection whether or not the lookup succeeded.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class MyMaterialMusicViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_cover;
        TextView tv_name, tv_free;

        public MyMaterialMusicViewHolder(@NonNull View itemView) {
            super(itemView);

            int width = DeviceUtil.getScreenWidth(itemView.getContext());
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_free = itemView.findViewById(R.id.tv_free);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_cover.getLayoutParams();//获取RelativeLayout的布局参数
            // Three columns less three 12 dp gaps: a 1080 px screen with dip2px(12) returning 36
            // gives (1080 - 108) / 3 = 324 px wide and 324 * 4 / 3 = 432 px tall.
            layoutParams.width = (width - DeviceUtil.dip2px(itemView.getContext(), 12) * 3) / 3;//每行三列
            layoutParams.height = layoutParams.width * 4 / 3;//高为宽的4/3
            iv_cover.setLayoutParams(layoutParams);
        }
    }
}
