/*
 * Lists fonts, marks the one currently chosen, and reports a choice through the callback. A font
 * with a local path, or with neither path nor url, is chosen at once. A font with only a url is
 * first downloaded on the AsyncTask thread pool into the Fonts folder as <id>.ttf, and its
 * isLoading flag drives a progress bar. Binding a row whose <id>.ttf exists fills in the model's
 * path and previews the face, so a later tap selects it without downloading. Every state change
 * redraws the whole list.
 */
package com.lanmelia.autozhtoword.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TextFontAdapter extends RecyclerView.Adapter<TextFontAdapter.MyTextFontViewHolder> {
    private final ArrayList<TextFontModel> lists;
    private final ICallBack callBack;
    /**
     * The current selection, compared by id on every bind. It starts as the model passed in and is
     * replaced on each selection.
     */
    private TextFontModel textFontModel;

    public TextFontAdapter(ArrayList<TextFontModel> lists,
                           TextFontModel originalTextFontModel, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
        this.textFontModel = originalTextFontModel;
    }

    @NonNull
    @Override
    public MyTextFontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_font_adapter, parent, false);
        return new MyTextFontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyTextFontViewHolder holder, int position) {
        // Shadows the field; the click lambda below captures this row's model, not the selection.
        TextFontModel textFontModel = lists.get(position);
        holder.tv_name.setText(textFontModel.name);
        holder.rl_font_layout.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(textFontModel.path)) {
                this.textFontModel = textFontModel;
                callBack.callBack(textFontModel);
                notifyDataSetChanged();
            } else if (!TextUtils.isEmpty(textFontModel.url)) {
                // isLoading stops a second tap from starting a second download of the same font.
                // The tap does not select the font; once the download ends, a later tap takes the
                // path branch.
                if (!textFontModel.isLoading) {
                    textFontModel.isLoading = true;
                    new DownloadTextFontTask(holder.itemView.getContext(), textFontModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                notifyDataSetChanged();
            } else {
                this.textFontModel = textFontModel;
                callBack.callBack(textFontModel);
                notifyDataSetChanged();
            }
        });
        // Compares ids, so a different object with the same id as the selection is still
        // highlighted.
        if (this.textFontModel.id == textFontModel.id) {
            holder.rl_font_layout.setBackgroundResource(R.drawable.shape_text_style);
            holder.tv_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_a));
        } else {
            holder.rl_font_layout.setBackgroundResource(R.drawable.shape_text_font_bg);
            holder.tv_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
        }
        // The first row never shows a download icon, a progress bar or a preview face.
        if (position == 0) {
            holder.iv_download.setVisibility(View.GONE);
            holder.pb_download.setVisibility(View.GONE);
        } else {
            if (textFontModel.isLoading) {
                // The typeface is reset because the holder may have shown another font before it
                // was recycled.
                holder.tv_name.setTypeface(null);
                holder.iv_download.setVisibility(View.GONE);
                holder.pb_download.setVisibility(View.VISIBLE);
            }else {
                // The same <id>.ttf path the download task writes, so a finished download is found
                // here on the next bind.
                String path = DeviceUtil.getVoiceFile(holder.itemView.getContext(), "", "Fonts").getPath() + "/" + textFontModel.id + ".ttf";
                File fontFile = new File(path);
                if (fontFile.exists() && fontFile.exists()) {
                    holder.iv_download.setVisibility(View.GONE);
                    Typeface typeface = Typeface.createFromFile(path);
                    holder.tv_name.setTypeface(typeface);
                    DeviceUtil.setTextFont(holder.itemView.getContext(), holder.tv_name, textFontModel.id);
                    // Setting path here makes the next tap take the first branch and select the
                    // font directly.
                    textFontModel.path = path;
                } else {
                    holder.tv_name.setTypeface(null);
                    holder.iv_download.setVisibility(View.VISIBLE);
                }
                holder.pb_download.setVisibility(View.GONE);
            }
        }
    }

    public static class MyTextFontViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_font_layout;
        ImageView iv_download;
        ProgressBar pb_download;
        TextView tv_name;
        public MyTextFontViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_font_layout = itemView.findViewById(R.id.rl_font_layout);
            iv_download = itemView.findViewById(R.id.iv_download);
            pb_download = itemView.findViewById(R.id.pb_download);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Inner, not static, so onPostExecute can call notifyDataSetChanged on this adapter.
     */
    private class DownloadTextFontTask extends AsyncTask<Void, Void, String> {
        private TextFontModel model;
        private Context context;
        public DownloadTextFontTask(Context context, TextFontModel model) {
            this.model = model;
            this.context = context;
        }
        @Override
        protected String doInBackground(Void... voids) {
            // Stays empty when the response fails or an exception is thrown. model.path is then
            // left unset, so the row shows the download icon again.
            String path = "";
            OkHttpClient client = new OkHttpClient();
            // Relative urls are prefixed with the service base from Constants.
            Request request = new Request.Builder().url(model.url.startsWith("http") ? model.url :
                    Constants.SERVICE_RES_URL + model.url).build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    // The font is written to a .ttftemp file and renamed to .ttf only after the
                    // copy ends, so a half-written download is never found by onBindViewHolder.
                    String path1 = DeviceUtil.getVoiceFile(context, "", "Fonts").getPath() + "/" + model.id + ".ttftemp";
                    File file = new File(path1);
                    // A temp file left by an earlier failed attempt is deleted first.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    InputStream inputStream = response.body().byteStream();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(path1)) {
                        byte[] buffer = new byte[4096];
                        int len;

                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                    }

                    path = DeviceUtil.getVoiceFile(context, "", "Fonts").getPath() + "/" + model.id + ".ttf";
                    DeviceUtil.renameFile(path1, path);
                    model.path = path;
                }
            } catch (Exception e) {
                DeviceUtil.showCustomToast(context, "e=" + e.toString());
            }
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // Runs on the main thread whether or not the download worked, so the progress bar
            // always clears.
            model.isLoading = false;
            notifyDataSetChanged();
        }
    }
}
