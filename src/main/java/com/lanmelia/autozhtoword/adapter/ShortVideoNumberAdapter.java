/*
 * Lists the chapters of one book and handles taps on them. A tap on a free chapter shows a
 * progress indicator, posts bookId, itemId and contentTab to api/getFanqieContentDetail, and
 * parses the reply into ShortVideoDetailModel. It then opens a video preview, an audio player or a
 * comic viewer according to the book's genre; for comics the images are rebuilt from nested JSON.
 * A tap on a paid chapter routes to the VIP screen or to a contact dialog. Both the lock icons and
 * the paid routing read the static MainActivity.isVip flag, and item contexts are cast to
 * Activity, so the list must be hosted in an Activity.
 */
package com.lanmelia.autozhtoword.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.PreviewCartoonActivity;
import com.lanmelia.autozhtoword.activity.PreviewVideoActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.activity.VoicePlayActivity;
import com.lanmelia.autozhtoword.model.CartoonModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.ShorVideoItemIdModel;
import com.lanmelia.autozhtoword.model.ShortVideoDetailModel;
import com.lanmelia.autozhtoword.model.ShortVideoModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.view.dialog.CompanyWechatDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShortVideoNumberAdapter extends RecyclerView.Adapter<ShortVideoNumberAdapter.MyShortVideoNumberViewHolder> {
    private final ArrayList<ShorVideoItemIdModel.DataBean.ChapterListBean> lists;
    /**
     * The book the chapters belong to. Its id goes into every request, and its genre, cover and
     * name choose and fill the screen that opens.
     */
    private final ShortVideoModel.DataBean.BookListBean bookListBean;

    public ShortVideoNumberAdapter(ArrayList<ShorVideoItemIdModel.DataBean.ChapterListBean> lists, ShortVideoModel.DataBean.BookListBean bookListBean) {
        this.bookListBean = bookListBean;
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyShortVideoNumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyShortVideoNumberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.short_video_number_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyShortVideoNumberViewHolder holder, int position) {
        ShorVideoItemIdModel.DataBean.ChapterListBean chapterListBean = lists.get(position);
        holder.tv_number.setText(chapterListBean.getChapter_name());
        // The lock is visible only when the chapter is paid and MainActivity.isVip is false. The
        // flag is read at bind time, so a row bound before isVip changes keeps its old lock state
        // until it is rebound.
        holder.iv_suo.setVisibility(chapterListBean.isPay_info() && !MainActivity.isVip ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Free chapters load their content. Paid chapters always take the else branch,
            // whatever the VIP status.
            if (!chapterListBean.isPay_info()) {
                JSONObject jsonObject = new JSONObject();
                // A failed put is swallowed, and the request goes out with whichever keys were
                // added.
                try {
                    jsonObject.put("bookId", bookListBean.getBook_id());
                    jsonObject.put("itemId", chapterListBean.getItem_id());
                    jsonObject.put("contentTab", "2");
                } catch (Exception e) {
                }
                // The indicator is hidden at the end of onSuccess and in onFailure.
                ProgressLoadingUtils.showProgress(holder.itemView.getContext(), "加载中，请稍后...");
                HttpUtils.getInstance().requestHttp((Activity) holder.itemView.getContext(), null, "api/getFanqieContentDetail", jsonObject, new HttpUtils.IHttpResult() {
                    @Override
                    public void onSuccess(String result) {
                        // The anonymous TypeReference keeps the full generic type
                        // ResultResponseModel<ShortVideoDetailModel> so that fastjson can parse
                        // into it.
                        ResultResponseModel<ShortVideoDetailModel> resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<ShortVideoDetailModel>>() {
                        });
                        ShortVideoDetailModel data = resultResponseModel.data;
                        //是视频
                        if (TextUtils.equals(String.valueOf(bookListBean.getGenre()), "203")) {
                            Intent intent = new Intent(holder.itemView.getContext(), PreviewVideoActivity.class);
                            intent.putExtra("title", chapterListBean.getChapter_name());
                            intent.putExtra("cover", bookListBean.getThumb_url());
                            // The video preview receives the download URL and a caption made of
                            // the book name followed by the chapter name in parentheses, e.g.
                            // Book(Chapter 1).
                            intent.putExtra("url", data.getData().getVideo_download_url());
                            intent.putExtra("content", String.format("%s(%s)", bookListBean.getBook_name(), chapterListBean.getChapter_name()));
                            holder.itemView.getContext().startActivity(intent);
                        } else if (TextUtils.equals(String.valueOf(bookListBean.getGenre()), "4")) {
                            //是音频
                            Intent intent = new Intent(holder.itemView.getContext(), VoicePlayActivity.class);
                            // The audio player is told to treat the URL as a download and also
                            // receives the chapter's text content.
                            intent.putExtra("isDownloadAudio", true);
                            intent.putExtra("title", chapterListBean.getChapter_name());
                            intent.putExtra("cover", bookListBean.getThumb_url());
                            intent.putExtra("url", data.getData().getAudio_url());
                            intent.putExtra("content", data.getData().getContent());
                            holder.itemView.getContext().startActivity(intent);
                        } else if (TextUtils.equals(String.valueOf(bookListBean.getGenre()), "1")) {
                            try {
                                // The image list is cleared first, so the parsed pages are the
                                // only entries passed to the viewer.
                                data.getData().getCartoonImages().clear();
                                // The content string is JSON whose materials value is itself a
                                // JSON string, holding keys img_0, img_1 and so on.
                                JSONObject jsonObject = new JSONObject(data.getData().getContent());
                                if (jsonObject.has("materials")) {
                                    jsonObject = new JSONObject(jsonObject.getString("materials"));
                                    String key = String.format("img_%s", 0);
                                    JSONObject obj;
                                    int i = 0;
                                    // Keys are walked in order from img_0, and the loop stops at
                                    // the first missing index, so a gap ends the list. Entries
                                    // without data or web_uri are skipped but still advance the
                                    // index.
                                    while (jsonObject.has(key)) {
                                        obj = new JSONObject(jsonObject.getString(key));
                                        if (obj.has("data")) {
                                            obj = new JSONObject(obj.getString("data"));
                                            if (obj.has("web_uri")) {
                                                CartoonModel cartoonModel = new CartoonModel();
                                                cartoonModel.setUrl(obj.getString("web_uri"));
                                                // A missing or non-integer width or height is
                                                // ignored and leaves that field unset; the image is
                                                // still added.
                                                try {
                                                    cartoonModel.setWidth(obj.getInt("width"));
                                                    cartoonModel.setHeight(obj.getInt("height"));
                                                } catch (Exception e) {
                                                }
                                                data.getData().getCartoonImages().add(cartoonModel);
                                            }
                                        }
                                        i++;
                                        key = String.format("img_%s", i);
                                    }
                                }
                                // If the content has no materials key, the viewer still opens,
                                // with an empty image list.
                                Intent intent = new Intent(holder.itemView.getContext(), PreviewCartoonActivity.class);
                                intent.putExtra("data", data.getData());
                                holder.itemView.getContext().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                DeviceUtil.showCustomToast(holder.itemView.getContext(), "获取内容失败");
                            }
                        } else {
                            DeviceUtil.showCustomToast(holder.itemView.getContext(), "获取内容失败");
                        }
                        ProgressLoadingUtils.hideProgress(holder.itemView.getContext());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ProgressLoadingUtils.hideProgress(holder.itemView.getContext());
                    }
                });
            } else {
                ((Activity) holder.itemView.getContext()).runOnUiThread(() -> {
                    if (!MainActivity.isVip) {
                        holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), VipActivity.class));
                        return;
                    }
                    new CompanyWechatDialog(((Activity) holder.itemView.getContext())).show();
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static class MyShortVideoNumberViewHolder extends RecyclerView.ViewHolder {
        TextView tv_number;
        ImageView iv_suo;

        public MyShortVideoNumberViewHolder(View itemView) {
            super(itemView);
            tv_number = itemView.findViewById(R.id.tv_number);
            iv_suo = itemView.findViewById(R.id.iv_suo);
        }
    }
}
