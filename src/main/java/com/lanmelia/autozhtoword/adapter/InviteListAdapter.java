/*
 * Fills rows of a numbered table of invited users, one UserModel per row, from a list that the
 * adapter holds but never changes. Each bind formats two timestamps from string fields and picks a
 * membership label and color from the end time, the begin time and vip_type. Parsing is wrapped in
 * try/catch at every step, so a malformed field falls back to raw or placeholder text and binding
 * never aborts.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.UserModel;
import com.lanmelia.autozhtoword.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class InviteListAdapter extends RecyclerView.Adapter<InviteListAdapter.MyColorViewHolder> {

    private final ArrayList<UserModel> lists;

    public InviteListAdapter(ArrayList<UserModel> lists) {
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_list_adapter, parent, false);
        return new MyColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyColorViewHolder holder, int position) {
        UserModel userModel = lists.get(position);
        // Row numbers are 1-based, so position 0 shows "1".
        holder.tv_number.setText(String.valueOf(position + 1));
        holder.tv_user_name.setText(userModel.user_name);
        try {
            // create_date is read as a compact 12-character digit string and split at indexes 0–4,
            // 4–6, 6–8, 8–10 and 10–12 into "year-month-day", a newline, then "hour:minute". A
            // shorter value or a null throws, and the catch shows the raw string instead.
            holder.tv_create_time.setText(String.format("%s-%s-%s\n%s:%s",
                    userModel.create_date.substring(0, 4),
                    userModel.create_date.substring(4, 6),
                    userModel.create_date.substring(6, 8),
                    userModel.create_date.substring(8, 10),
                    userModel.create_date.substring(10, 12)));

        } catch (Exception e) {
            holder.tv_create_time.setText(userModel.create_date);
        }

        try {
            // user_begin_time is taken as epoch milliseconds. A null or non-numeric value makes
            // parseLong throw, and the cell shows the literal text "null".
            holder.user_begin_time.setText(getTime(Long.parseLong(userModel.user_begin_time)));
        } catch (Exception e) {
            holder.user_begin_time.setText("null");
        }

        holder.tv_invite_code.setText(userModel.login_type);
        // An empty or null end time means no membership ("否", black). Any other value is compared
        // against the begin time below.
        if (TextUtils.isEmpty(userModel.user_end_time)) {
            holder.tv_is_vip.setText("否");
            holder.tv_is_vip.setTextColor(Color.BLACK);
        } else {
            try {
                // An end time less than begin + Constants.ti_yan_time counts as the trial period.
                // With begin 1000 and a window of 500, an end of 1400 is trial and an end of 1500
                // is a paid membership.
                boolean isDefaultTime = Long.parseLong(userModel.user_end_time) < Long.parseLong(userModel.user_begin_time) + Constants.ti_yan_time;
                if (isDefaultTime) {
                    holder.tv_is_vip.setText("体验");
                    holder.tv_is_vip.setTextColor(Color.BLACK);
                } else {
                    // vip_type picks the paid label: 4 and 1 have their own suffixes, and every
                    // other value, including 0, gets the yearly one.
                    if (userModel.vip_type == 4) {
                        holder.tv_is_vip.setText("是(终)");
                    } else if (userModel.vip_type == 1) {
                        holder.tv_is_vip.setText("是(季)");
                    } else {
                        holder.tv_is_vip.setText("是(年)");
                    }
                    holder.tv_is_vip.setTextColor(Color.RED);
                }
            } catch (Exception e) {
                // Reached when either time fails to parse, for example a non-empty end time with
                // an empty begin time. The row is still labelled as a member, in red.
                holder.tv_is_vip.setText("是");
                holder.tv_is_vip.setTextColor(Color.RED);
            }
        }

    }

    /**
     * Formats epoch milliseconds in the device's default time zone with a newline between date and
     * time, matching the create_date layout. If formatting throws, the bare number is returned.
     */
    public static String getTime(long time) {
        try {
            //创建SimpleDateFormat,并指定字符串的格式
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\nHH:mm");
            //调用format将时间戳转换成字符串
            return sdf.format(time);
        } catch (Exception e) {
            return String.valueOf(time);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class MyColorViewHolder extends RecyclerView.ViewHolder {

        TextView tv_user_name, tv_create_time, user_begin_time, tv_invite_code, tv_is_vip, tv_number;

        public MyColorViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_create_time = itemView.findViewById(R.id.tv_create_time);
            user_begin_time = itemView.findViewById(R.id.user_begin_time);
            tv_invite_code = itemView.findViewById(R.id.tv_invite_code);
            tv_is_vip = itemView.findViewById(R.id.tv_is_vip);
            tv_number = itemView.findViewById(R.id.tv_number);
        }
    }

}
