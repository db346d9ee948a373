/*
 * Drives a row of source tiles for mixing videos: an album tile, a link-fetch tile and ordinary
 * selectable items, each rendered from a MixtureVideoModel whose cover string decides its kind. A
 * tap on the album tile opens PictureSelector for up to 100 videos and sends the chosen paths back
 * through the ICallBack, a tap on the link tile starts ClearWatermarkActivity, and a tap on an
 * ordinary item sends the model itself. Selection shown on screen depends on both each model's
 * isSelect flag and the shared clickItemType and lastClickPosition fields, which the tap handlers
 * and refreshSelectStatusWhenFetchUrl update before calling notifyDataSetChanged.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.ClearWatermarkActivity;
import com.lanmelia.autozhtoword.model.MixtureVideoModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.RoundImageView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class MixtureVideoAdapter extends RecyclerView.Adapter<MixtureVideoAdapter.MyColorViewHolder> {
    private final ArrayList<MixtureVideoModel> lists;
    private final ICallBack callBack;
    private final BaseActivity mActivity;
    /**
     * Index of the ordinary item treated as current; starting at 2 means the first ordinary item
     * counts as already chosen, so tapping it first does nothing.
     */
    private int lastClickPosition = 2;
    /**
     * Which special tile owns the selection mark: "ALBUM", "URL", or empty when an ordinary item
     * does.
     */
    public String clickItemType = "";

    public MixtureVideoAdapter(BaseActivity mActivity, ArrayList<MixtureVideoModel> lists, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
        this.mActivity = mActivity;
    }

    @Override
    public MyColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mixture_video_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(MyColorViewHolder holder, final int position) {
        final MixtureVideoModel mixtureVideoModel = lists.get(position);
        // The cover string doubles as a type marker: "URL" and "ALBUM" tiles hide the name and
        // show an icon panel instead of a cover; anything else is treated as a real cover address.
        if (TextUtils.equals(mixtureVideoModel.getCover(), "URL")) {
            holder.tv_name.setVisibility(View.GONE);
            holder.ll_bg_layout.setVisibility(View.VISIBLE);
            holder.tv_tip.setText("链接提取");
            holder.tv_tip.setTextColor(ContextCompat.getColor(mActivity, R.color.time_color_light));
            holder.iv_tip.setImageResource(R.drawable.video_from_url_fetch);
            holder.ll_bg_layout.setBackgroundResource(R.drawable.shape_change_bg_nobg);
            holder.tv_hot.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(mixtureVideoModel.getCover(), "ALBUM")) {
            holder.tv_name.setVisibility(View.GONE);
            holder.ll_bg_layout.setVisibility(View.VISIBLE);
            holder.iv_tip.setImageResource(R.drawable.bg_album);
            holder.ll_bg_layout.setBackgroundResource(R.drawable.shape_change_bg_album);
            holder.tv_tip.setTextColor(ContextCompat.getColor(mActivity, R.color.red_a));
            holder.tv_tip.setText("本地上传");
            holder.tv_hot.setVisibility(View.GONE);
        } else {
            holder.tv_hot.setVisibility(View.GONE);
            holder.ll_bg_layout.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.VISIBLE);
        }

        // The listener closes over this bind's model and position, so taps act on the item as it
        // was at bind time.
        holder.itemView.setOnClickListener(v -> {
            // The link tile only opens the fetch screen; it changes no selection state here.
            if (TextUtils.equals(mixtureVideoModel.getCover(), "URL")) {
                Intent intent = new Intent(mActivity, ClearWatermarkActivity.class);
                intent.putExtra("isFromMixtureVideo", true);
                mActivity.startActivity(intent);
            } else if (TextUtils.equals(mixtureVideoModel.getCover(), "ALBUM")) {//相册视频最多选择100个
                WordHelper.showPermissionDialog(mActivity, "用于获取相册视频", o -> PictureSelector.create(mActivity)
                        .openGallery(SelectMimeType.ofVideo())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                        .setMaxSelectNum(100)
                        .isDisplayCamera(false)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // An empty result leaves the previous selection untouched.
                                if (result.isEmpty()) {
                                    return;
                                }
                                // Album selection always marks position 0, matching the
                                // select-mark rule below that expects the album tile there.
                                clickItemType = "ALBUM";
                                lastClickPosition = 0;
                                refreshSelectStatus(mixtureVideoModel);
                                // The callback payload type differs by count: one pick sends a
                                // String path, several send an ArrayList<String>, so the receiver
                                // must handle both.
                                if (result.size() == 1) {
                                    callBack.callBack(result.get(0).getRealPath());
                                } else {
                                    ArrayList<String> urls = new ArrayList<>();
                                    for (LocalMedia localMedia : result) {
                                        urls.add(localMedia.getRealPath());
                                    }
                                    callBack.callBack(urls);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        }));
            } else {
                // Clearing the special type first hands the selection mark back to the ordinary
                // items' isSelect flags.
                clickItemType = "";
                // Re-tapping the current ordinary item is ignored, so the callback does not fire
                // twice for the same choice.
                if (lastClickPosition == position) {
                    return;
                }
                refreshSelectStatus(mixtureVideoModel);
                callBack.callBack(mixtureVideoModel);
                lastClickPosition = position;
            }
        });
        Glide.with(holder.itemView.getContext()).load(mixtureVideoModel.getCover()).into(holder.iv_cover);
        holder.tv_name.setText(mixtureVideoModel.getName());
        // Ordinary items from index 2 show their own isSelect flag only while no special tile is
        // chosen; once "ALBUM" or "URL" is set, only index 0 or 1 respectively shows the mark and
        // every other row hides it.
        if(position >= 2 && TextUtils.isEmpty(clickItemType)){
            holder.iv_select.setVisibility(mixtureVideoModel.isSelect() ? View.VISIBLE : View.GONE);
        }else if((TextUtils.equals("ALBUM", clickItemType) && position == 0) || (TextUtils.equals("URL", clickItemType) && position == 1)) {
            holder.iv_select.setVisibility(View.VISIBLE);
        }else {
            holder.iv_select.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every flag and sets only the given model, so at most one model is flagged; a full
     * notifyDataSetChanged is used because the previously flagged row is not tracked.
     */
    public void refreshSelectStatus(MixtureVideoModel videoModel) {
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).setSelect(false);
        }
        videoModel.setSelect(true);
        notifyDataSetChanged();
    }

    /**
     * Marks the URL tile without touching any isSelect flag, and moves lastClickPosition off the
     * previous ordinary item so a later tap on that item goes through again.
     */
    public void refreshSelectStatusWhenFetchUrl() {
        clickItemType = "URL";
        lastClickPosition = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class MyColorViewHolder extends RecyclerView.ViewHolder {
        RoundImageView iv_cover;
        TextView tv_name;
        TextView tv_hot;
        ImageView iv_tip;
        TextView tv_tip;
        ImageView iv_select;
        LinearLayout ll_bg_layout;

        public MyColorViewHolder(View itemView) {
            super(itemView);
            iv_select = itemView.findViewById(R.id.iv_select);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_hot = itemView.findViewById(R.id.tv_hot);
            iv_tip = itemView.findViewById(R.id.iv_tip);
            tv_tip = itemView.findViewById(R.id.tv_tip);
            iv_select = itemView.findViewById(R.id.iv_select);
            ll_bg_layout = itemView.findViewById(R.id.ll_bg_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_cover.getLayoutParams();
            // Covers take a sixth of the screen width in a 3:4 frame; e.g. a 1080px screen gives
            // 180px wide and 180 * 4 / 3 = 240px tall.
            params.width = DeviceUtil.getScreenWidth(itemView.getContext()) / 6;
            params.height = params.width * 4 / 3;
            iv_cover.setLayoutParams(params);
        }
    }

}
