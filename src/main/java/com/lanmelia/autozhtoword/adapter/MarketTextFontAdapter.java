/*
 * Lists fonts from TextFontModel entries, highlights the current one, and downloads missing fonts
 * on demand. A tap selects a font that has a local path or no url at all, and reports it through
 * the callback. A tap on a font that has only a url starts a background download instead. The
 * download writes a temp file and renames it to "<id>.ttf" in the Fonts folder, then clears
 * isLoading and rebinds. The next bind finds that file, loads the typeface and fills in
 * model.path, so a later tap selects it. The isLoading flag and the path field on the shared
 * models carry this state between binds and tasks.
 */
package com.lanmelia.autozhtoword.adapter;

import android.annotation.SuppressLint;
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

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MarketTextFontAdapter extends RecyclerView.Adapter<MarketTextFontAdapter.MyTextFontViewHolder> {

    private final ArrayList<TextFontModel> lists;
    /**
     * The currently chosen font, compared by id on every bind. It must be non-null from the
     * constructor on, because bind reads its id unguarded.
     */
    private TextFontModel textFontModel;
    private final ICallBack callBack;

    public MarketTextFontAdapter(ArrayList<TextFontModel> lists, TextFontModel textFontModel, ICallBack callBack) {
        this.lists = lists;
        this.callBack = callBack;
        this.textFontModel = textFontModel;
    }

    @NonNull
    @Override
    public MyTextFontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_text_font_adapter, parent, false);
        return new MyTextFontViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull MyTextFontViewHolder holder, final int position) {
        TextFontModel model = lists.get(position);
        holder.tv_name.setText(model.name);
        holder.rl_font_layout.setOnClickListener(v -> {
            // The order matters: a local path takes priority over a url, so a font that has
            // already been downloaded is selected, not fetched again. An entry with neither is
            // treated as built in and selected directly.
            if (!TextUtils.isEmpty(model.path)) {
                textFontModel = model;
                callBack.callBack(model);
                notifyDataSetChanged();
            } else if (!TextUtils.isEmpty(model.url)) {
                // The isLoading guard keeps repeated taps during a download from starting a second
                // task for the same font. The rebind shows the spinner at once.
                if (!model.isLoading) {
                    model.isLoading = true;
                    new DownloadTextFontTask(holder.itemView.getContext(), model).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                notifyDataSetChanged();
            } else {
                textFontModel = model;
                callBack.callBack(model);
                notifyDataSetChanged();
            }
        });
        // Matching by id rather than by reference means a model from another list with the same id
        // still shows as selected.
        if (textFontModel.id == model.id) {
            holder.rl_font_layout.setBackgroundResource(R.drawable.shape_market_text_style);
        } else {
            holder.rl_font_layout.setBackgroundResource(R.drawable.shape_market_text_font_bg);
        }
        // The first entry never shows download or progress views, and its typeface is never
        // changed here.
        if (position == 0) {
            holder.iv_download.setVisibility(View.GONE);
            holder.pb_download.setVisibility(View.GONE);
        } else {
            if (model.isLoading) {
                holder.tv_name.setTypeface(null);
                holder.iv_download.setVisibility(View.GONE);
                holder.pb_download.setVisibility(View.VISIBLE);
            } else {
                // The file must have the same "<id>.ttf" name the download task renames to.
                // Finding it sets the preview typeface and records the path, which turns the next
                // tap into a selection.
                String path = DeviceUtil.getVoiceFile(holder.itemView.getContext(), "", "Fonts").getPath() + "/" + model.id + ".ttf";
                File file = new File(path);
                if (file.exists() && file.exists()) {
                    holder.iv_download.setVisibility(View.GONE);
                    Typeface typeface = Typeface.createFromFile(path);
                    holder.tv_name.setTypeface(typeface);
                    DeviceUtil.setTextFont(holder.itemView.getContext(), holder.tv_name, model.id);
                    model.path = path;
                } else {
                    holder.tv_name.setTypeface(null);
                    holder.iv_download.setVisibility(View.VISIBLE);
                }
                holder.pb_download.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Downloads one font file off the main thread. onPostExecute runs back on the main thread to
     * clear the loading flag and rebind.
     */
    private class DownloadTextFontTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private TextFontModel model;

        public DownloadTextFontTask(Context context, TextFontModel model) {
            this.model = model;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // An empty path is the result for a failed response or any exception. The click
            // handler then still sees an empty path and offers the download again.
            String path = "";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(model.url.startsWith("http") ? model.url : Constants.SERVICE_RES_URL + model.url)
                    .build();
            Call call = client.newCall(request);
            try (Response response = call.execute()) {//发送请求
                if (response.isSuccessful()) {
                    // Bytes go to a ".ttftemp" file first. A half-written download never has the
                    // ".ttf" name that bind checks for. A leftover temp from an earlier attempt is
                    // deleted before writing.
                    String fileName = DeviceUtil.getVoiceFile(context, "", "Fonts").getPath() + "/" + model.id + ".ttftemp";
                    File f = new File(fileName);
                    if (f.exists() && f.isFile()) {
                        f.delete();
                    }
                    //下面对获取到的输入流进行读取
                    InputStream inputStream;
                    int len;
                    byte[] buf = new byte[4096];
                    inputStream = response.body().byteStream();
                    try (FileOutputStream fos = new FileOutputStream(fileName)) {
                        while ((len = inputStream.read(buf)) != -1) {
                            //下面是把数据写入文件中
                            fos.write(buf, 0, len);
                        }
                    }
                    //网络请求成功
                    path = DeviceUtil.getVoiceFile(context, "", "Fonts").getPath() + "/" + model.id + ".ttf";
                    // The rename happens only after the stream is fully copied and the output
                    // stream closed, which makes the ".ttf" file appear complete.
                    DeviceUtil.renameFile(fileName, path);
                    model.path = path;
                    return path;
                }
            } catch (Exception e) {
            }
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The flag is cleared on success and on failure alike, so the spinner always gives way
            // to either the loaded font or the download icon.
            model.isLoading = false;
            notifyDataSetChanged();
        }
    }

    public static class MyTextFontViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_download;
        ProgressBar pb_download;
        TextView tv_name;
        RelativeLayout rl_font_layout;

        public MyTextFontViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_font_layout = itemView.findViewById(R.id.rl_font_layout);
            iv_download = itemView.findViewById(R.id.iv_download);
            pb_download = itemView.findViewById(R.id.pb_download);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

}
