/*
 * Supplies the single footer row of a paged list, switching it between blank, a loading spinner
 * and a "no more data" text. The owner calls refreshBottomView whenever the load state changes,
 * and the next bind picks one of the three states from the two flags. The defaults start the
 * footer blank until the first refresh.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;

public class LoadingViewAdapter extends RecyclerView.Adapter<LoadingViewAdapter.MyHotContentGridViewHolder> {
    //没有数据了
    private boolean isNoMoreData = false;

    //是否是空数据
    private boolean isEmptyData = true;

    @NonNull
    @Override
    public MyHotContentGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_loading_view, parent, false);
        return new MyHotContentGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHotContentGridViewHolder holder, int position) {
        // Emptiness wins over the no-more flag: with emptyData true, both views are hidden
        // whatever noMoreData says. This keeps an empty list from showing "no more" under nothing.
        if (isEmptyData) {
            holder.tv_no_more.setVisibility(View.GONE);
            holder.pb_loading.setVisibility(View.GONE);
        } else {
            if (isNoMoreData) {
                holder.tv_no_more.setVisibility(View.VISIBLE);
                holder.pb_loading.setVisibility(View.GONE);
            } else {
                holder.tv_no_more.setVisibility(View.GONE);
                holder.pb_loading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores both flags and rebinds. A full data-set notify is enough here because the adapter
     * only ever has one item.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshBottomView(boolean noMoreData, boolean emptyData) {
        isNoMoreData = noMoreData;
        isEmptyData = emptyData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 1, so the footer row exists even when the list it sits under is
        // empty.
        return 1;
    }

    public class MyHotContentGridViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar pb_loading;
        private final TextView tv_no_more;

        public MyHotContentGridViewHolder(@NonNull View itemView) {
            super(itemView);
            pb_loading = itemView.findViewById(R.id.pb_loading);
            tv_no_more = itemView.findViewById(R.id.tv_no_more);
        }
    }
}
