/*
 * Loads app-wide resources into static lists that any code can read: a sensitive-word list, a
 * text-font catalog and a voice catalog. Each list is fetched as text from a URL in Constants by
 * an AsyncTask on the thread pool. The task parses the text in doInBackground and publishes the
 * result into the static list in onPostExecute on the main thread. Reading the font catalog can
 * chain into DownloadDefaultTextFontTask, which saves a .ttf into the "Fonts" folder through a
 * temporary file and a rename. Because every load is asynchronous, the lists may still be empty
 * right after an init method returns.
 */
package com.lanmelia.autozhtoword.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.StickerImageModel;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResourceManager {

    /**
     * Filled only by ReadSensitiveWordTask.onPostExecute, from the remote list plus a built-in
     * string, with each new word inserted at index 0.
     */
    public static final ArrayList<String> sensitiveWords = new ArrayList<>();
    /**
     * Replaced wholesale each time ReadTextFontTask finishes, even when the result is empty
     * because the fetch failed.
     */
    public static final ArrayList<TextFontModel> fontModels = new ArrayList<>();
    /**
     * Cleared in ReadVoiceListTask.onPreExecute and appended to in its onPostExecute.
     */
    public static final List<AudioModel> audioModels = new ArrayList<>();
    /**
     * Holds the voice entry with id 100000 from the last parsed voice list; it stays a blank
     * ListBean when no such entry exists or the fetch fails.
     */
    public static AudioModel.ListBean audioModel = new AudioModel.ListBean();

    public static final ArrayList<StickerImageModel> stickerImageModels = new ArrayList<>();

    /**
     * Private, so only SingletonHolder creates the instance; the clear therefore runs once, on the
     * first getInstance call.
     */
    private ResourceManager() {
        stickerImageModels.clear();
    }

    /**
     * Each guard only checks for emptiness, so calling this again before a task has published its
     * result starts another task for the same list.
     */
    public void initAllResource() {
        if (sensitiveWords.isEmpty()) {
            new ReadSensitiveWordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (fontModels.isEmpty()) {
            new ReadTextFontTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (audioModels.isEmpty()) {
            new ReadVoiceListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void initAudioResource() {
        if (audioModels.isEmpty()) {
            new ReadVoiceListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void initFontResource() {
        if (fontModels.isEmpty()) {
            new ReadTextFontTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Scans the list linearly and returns the drawable of the first entry with a matching id; it
     * returns null when nothing matches, including when the list is empty.
     */
    public static Drawable getStickerDrawable(int resourceId) {
        for (int i = 0; i < stickerImageModels.size(); i++) {
            if(stickerImageModels.get(i).getResourceId() == resourceId) {
                return stickerImageModels.get(i).getDrawable();
            }
        }

        return null;
    }


    /**
     * Holder idiom: INSTANCE is created lazily, by JVM class initialization, the first time
     * getInstance touches this class.
     */
    private static class SingletonHolder {
        private final static ResourceManager INSTANCE = new ResourceManager();
    }

    public static ResourceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class ReadSensitiveWordTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            ArrayList<String> data = new ArrayList<>();
            try {
                // The response is read line by line as UTF-8 text.
                URL url = new URL(Constants.TXT_SENSITIVE_WORD_LIST_URL);
                URLConnection urlConnection = url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    if (!TextUtils.isEmpty(line)) {
                        // Splits on the full-width comma, not the ASCII one, so a line "A，B"
                        // yields "A" and "B"; empty pieces from doubled commas are kept here and
                        // dropped in onPostExecute.
                        String[] words = line.split("，");
                        data.addAll(Arrays.asList(words));
                    }
                }
            } catch (Exception ignored) {

            }
            // A failure mid-stream keeps the words read so far; if the connection fails outright
            // the list is empty and only the built-in words get added.
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<String> arrayList) {
            super.onPostExecute(arrayList);

            // Skips empty and already-present words; inserting at index 0 reverses the order, so
            // remote "A" then "B" gives [B, A].
            for (int i = 0; i < arrayList.size(); i++) {
                if (!TextUtils.isEmpty(arrayList.get(i)) && !sensitiveWords.contains(arrayList.get(i))) {
                    sensitiveWords.add(0, arrayList.get(i));
                }
            }

            // The built-in words are merged after the remote ones, so they end up at the front of
            // the list; repeats inside this string are added once because of the contains check.
            String localSensitiveWords = "鬼，杀，葬，毒，吻，唇，死，赌，嫖，娼，操，奸，舔，摸，逼，屄，淫，砍，剁，臀部，毒品，葬礼，自杀，跳楼，离婚，戏谑，出轨，挑逗，鬼神，蕾丝，做爱，制服，含着，变态，小三，丝袜，未成年，小日本，滚床单，特么，胸部，上床，装逼，草泥马，特么，齐B，丢你老母，强奸，尸体，你妹，滚粗，日了狗，屁民，吃翔，强奸，尸体";
            String[] words = localSensitiveWords.split("，");
            for (String word : words) {
                if (!TextUtils.isEmpty(word) && !sensitiveWords.contains(word)) {
                    sensitiveWords.add(0, word);
                }
            }
        }
    }


    private static class ReadTextFontTask extends AsyncTask<Void, Void, ArrayList<TextFontModel>> {
        @Override
        protected ArrayList<TextFontModel> doInBackground(Void... voids) {
            ArrayList<TextFontModel> data = new ArrayList<>();
            try {
                URL url = new URL(Constants.TXT_TEXT_FONT_URL);
                URLConnection urlConnection = url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    if (!TextUtils.isEmpty(line)) {
                        TextFontModel model = null;
                        try {
                            // each line: "<id> <name> <url>"
                            String[] fontInfoImage = line.split(" ");
                            model = new TextFontModel();
                            try {
                                // A line with fewer than three space-separated fields, or a
                                // non-numeric id, throws here, but the model is still added with
                                // the fields set before the throw; for example, "7 Song" gives id
                                // 7 and name "Song" with url left unset.
                                model.id = Integer.parseInt(fontInfoImage[0]);
                                model.name = fontInfoImage[1];
                                model.url = fontInfoImage[2];
                            } catch (Exception ignored) {

                            }
                        } catch (Exception ignored) {
                        }

                        // model is null only if the split or the constructor threw.
                        if (model != null) {
                            data.add(model);
                        }
                    }
                }
            } catch (Exception ignored) {

            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<TextFontModel> textFontModels) {
            super.onPostExecute(textFontModels);

            // The catalog is cleared before it is refilled, so a failed fetch leaves it empty, and
            // a later init call will fetch again.
            fontModels.clear();
            fontModels.addAll(textFontModels);

            try {
                // Only the first entry with id 2 is checked, because of the break. It is
                // downloaded when "<Fonts dir>/2.ttf" is missing, and that path uses the same
                // naming as the download task.
                if (!textFontModels.isEmpty()) {
                    // download the font with id 2 if it is not stored locally yet
                    for (int i = 0; i < fontModels.size(); i++) {
                        if(fontModels.get(i).id == 2) {
                            String fontFilePath = DeviceUtil.getVoiceFile(MyApplication.myApplication, "", "Fonts").getPath() + "/" + fontModels.get(i).id + ".ttf";
                            File fontFile = new File(fontFilePath);
                            if (!(fontFile.exists() && fontFile.isFile())) {
                                new DownloadDefaultTextFontTask(fontModels.get(i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }


    private static class ReadVoiceListTask extends AsyncTask<Void, Void, List<AudioModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the fetch, so readers see an empty list while it is
            // loading.
            audioModels.clear();
        }

        @Override
        protected List<AudioModel> doInBackground(Void... voids) {
            List<AudioModel> data = null;
            try {
                URL url = new URL(Constants.TXT_VOICE_LIST);
                URLConnection urlConnection = url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    if (!TextUtils.isEmpty(line)) {
                        Type type = new TypeToken<List<AudioModel>>() {
                        }.getType();
                        // Each non-empty line is parsed as a complete JSON array and replaces
                        // data, so only the last line counts. A parse exception leaves the loop
                        // through the outer catch, and data keeps the earlier line's result.
                        data = GsonUtils.fromJson(line, type);
                    }
                }
            } catch (Exception ignored) {

            }

            // Checks every entry of every category; if several have id 100000, the last one found
            // is kept.
            if (data != null) {
                // remember the voice with id 100000
                for (int i = 0; i < data.size(); i++) {
                    for (int j = 0; j < data.get(i).getList().size(); j++) {
                        if (data.get(i).getList().get(j).getId() == 100000) {
                            audioModel = data.get(i).getList().get(j);
                        }
                    }
                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(List<AudioModel> audioModels) {
            // audioModels is null when the fetch or parse failed, and the shared list then stays
            // empty.
            if (audioModels != null) {
                ResourceManager.audioModels.addAll(audioModels);
            }
        }
    }


    /**
     * Downloads one font to "<id>.ttf" in the Fonts folder. It returns the local path, or "" on
     * any failure.
     */
    private static class DownloadDefaultTextFontTask extends AsyncTask<Void, Void, String> {

        private final TextFontModel model;

        public DownloadDefaultTextFontTask(TextFontModel model) {
            this.model = model;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String localFontPath = "";

            OkHttpClient okHttpClient = new OkHttpClient();

            // A url starting with "http" is used as is; otherwise it is treated as relative and
            // Constants.SERVICE_RES_URL is prefixed, so "text_fonts/x.ttf" becomes SERVICE_RES_URL
            // + "text_fonts/x.ttf".
            Request request = new Request.Builder().url(model.url.startsWith("http") ? model.url : (Constants.SERVICE_RES_URL + model.url)).build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The body goes to a ".ttftemp" file first and is renamed only after the full
                    // copy, so the ".ttf" existence checks elsewhere see the file only after a
                    // finished download. A leftover temp file from an earlier attempt is deleted
                    // first.
                    String fontFilePathTemp = DeviceUtil.getVoiceFile(MyApplication.myApplication, "", "Fonts").getPath() + "/" + model.id + ".ttftemp";
                    File fontFileTemp = new File(fontFilePathTemp);
                    if (fontFileTemp.exists() && fontFileTemp.isFile()) {
                        fontFileTemp.delete();
                    }

                    InputStream inputStream = response.body().byteStream();
                    FileOutputStream fileOutputStream = new FileOutputStream(fontFilePathTemp);
                    byte[] buffer = new byte[4096];
                    int len;
                    // Copies the body in 4096-byte chunks until read returns -1.
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }

                    fileOutputStream.close();

                    String fontFilePath = DeviceUtil.getVoiceFile(MyApplication.myApplication, "", "Fonts").getPath() + "/" + model.id + ".ttf";
                    DeviceUtil.renameFile(fontFilePathTemp, fontFilePath);

                    localFontPath = fontFilePath;
                    // Sets path on the model passed in; for id 2 this is the same object held in
                    // fontModels, so the catalog entry gains its local path.
                    model.path = localFontPath;
                }
            } catch (Exception ignored) {

            }

            return localFontPath;
        }

        /**
         * Only calls super, so callers learn of the result only through model.path or the file on
         * disk.
         */
        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
        }
    }

    /**
     * Builds the id 43 model directly, with a fixed relative file name under SERVICE_RES_URL,
     * instead of taking it from the catalog, and downloads it only when 43.ttf is not already a
     * file in the Fonts folder.
     */
    public void downloadMixtureDefaultFont() {

        TextFontModel model = new TextFontModel();
        model.id = 43;
        model.url = Constants.SERVICE_RES_URL + "text_fonts/" + 43 + "_新青年体.ttf";
        String fontFilePath = DeviceUtil.getVoiceFile(MyApplication.myApplication, "", "Fonts").getPath() + "/" + model.id + ".ttf";
        File fontFile = new File(fontFilePath);
        if (!(fontFile.exists() && fontFile.isFile())) {
            new DownloadDefaultTextFontTask(model).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
