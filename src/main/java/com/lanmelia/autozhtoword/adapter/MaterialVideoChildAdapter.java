/*
 * Binds video category children to cards that show orientation, name, hours and cover, and gates a
 * tap on a card behind membership checks before opening MaterialVideoListActivity for that child.
 * The checks read shared static state owned elsewhere: MainActivity.isVip, Constants.isTiYanVip
 * and MaterialVideoFragmentNew.isDataLoadSuccess. getWechatConnect applies the same VIP gate
 * before it shows CompanyWechatDialog.
 */
package com.lanmelia.autozhtoword.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.MaterialVideoListActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.fragment.MaterialVideoFragmentNew;
import com.lanmelia.autozhtoword.model.CategoryVideoModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.dialog.CompanyWechatDialog;

import java.util.List;

public class MaterialVideoChildAdapter extends RecyclerView.Adapter<MaterialVideoChildAdapter.MaterialVideoChildViewHolder> {

    private final List<CategoryVideoModel.ChildrenDTO> lists;

    public MaterialVideoChildAdapter(List<CategoryVideoModel.ChildrenDTO> lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MaterialVideoChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MaterialVideoChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_material_video_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialVideoChildViewHolder holder, int position) {
        // Screen type 1 gets one orientation label; every other value, including 0 or any unknown
        // code, gets the other.
        if (lists.get(position).getScreenType() == 1) {
            holder.tv_type.setText("横屏");
        } else {
            holder.tv_type.setText("竖屏");
        }

        holder.tv_name.setText(lists.get(position).getTypeName());
        // String.valueOf turns the hours into text; if getHours returns an int, passing it
        // straight to setText would be read as a string resource id.
        holder.tv_time.setText(String.valueOf(lists.get(position).getHours()));

        Glide.with(holder.itemView.getContext()).load(lists.get(position).getImgUrl()).into(holder.iv_cover);
        holder.itemView.setOnClickListener(v -> {
            // Checks run in order. A non-VIP goes to VipActivity. A VIP flagged as trial gets a
            // toast and the same screen. A full VIP gets a wait toast until the fragment reports
            // its data loaded. Only after that does the list screen open.
            if (!MainActivity.isVip) {
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), VipActivity.class));
            } else if (Constants.isTiYanVip) {
                DeviceUtil.showCustomToast(holder.itemView.getContext(), "亲，体验会员不能获取视频，请开通会员获取哦");
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), VipActivity.class));
            } else if (!MaterialVideoFragmentNew.isDataLoadSuccess) {
                DeviceUtil.showCustomToast(holder.itemView.getContext(), "数据正在加载，请稍后...");
            } else {
                Intent intent = new Intent(holder.itemView.getContext(), MaterialVideoListActivity.class);
                // The child is passed whole as an extra, so ChildrenDTO must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("model", lists.get(position));
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Non-VIPs are sent to VipActivity; VIPs get the dialog, shown over the given activity.
     */
    private void getWechatConnect(Activity activity) {
        if (!MainActivity.isVip) {
            activity.startActivity(new Intent(activity, VipActivity.class));
        } else {
            CompanyWechatDialog companyWechatDialog = new CompanyWechatDialog(activity);
            companyWechatDialog.show();
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MaterialVideoChildViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_cover;
        TextView tv_type, tv_name, tv_time;

        public MaterialVideoChildViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);

        }
    }
}
