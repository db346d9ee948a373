// Stand-in for the StickerView fork's StickerCacheHelper: the sticker and text cache of a screen prefix, kept as JSON in QuickPreference.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

public class StickerCacheHelper {
    private static final StickerCacheHelper instance = new StickerCacheHelper();
    private final Gson gson = new Gson();
    private QuickPreference preference;
    private String prefix;
    private CacheMarketModel cacheMarketModel;

    public static StickerCacheHelper getInstance() {
        return instance;
    }

    /** Loads the cache saved under the prefix; the same prefix again keeps the loaded models. */
    public void init(Context context, String prefix) {
        preference = new QuickPreference(context);
        if (cacheMarketModel != null && TextUtils.equals(this.prefix, prefix)) return;
        this.prefix = prefix;
        cacheMarketModel = null;
        String json = preference.getString(key(), "");
        if (!TextUtils.isEmpty(json)) {
            try {
                cacheMarketModel = gson.fromJson(json, CacheMarketModel.class);
            } catch (Exception ignored) {
            }
        }
        if (cacheMarketModel == null) cacheMarketModel = new CacheMarketModel();
        if (cacheMarketModel.getStickerModels() == null) cacheMarketModel.setStickerModels(new java.util.ArrayList<>());
    }

    private String key() {
        return prefix + "_sticker_cache";
    }

    private void save() {
        if (preference != null && prefix != null && cacheMarketModel != null) {
            preference.putString(key(), gson.toJson(cacheMarketModel));
        }
    }

    /** Saves and forgets the loaded cache; the saved one stays for the next init. */
    public void onDestroy() {
        save();
        preference = null;
        prefix = null;
        cacheMarketModel = null;
    }

    public CacheMarketModel getCacheMarketModel() {
        if (cacheMarketModel == null) cacheMarketModel = new CacheMarketModel();
        return cacheMarketModel;
    }

    /** The next free sticker id: one above the highest in the cache. */
    public int getStickerPosition() {
        int max = 0;
        for (StickerModel model : getCacheMarketModel().getStickerModels()) max = Math.max(max, model.getPosition());
        return max + 1;
    }

    public StickerModel getStickerModel(int position) {
        for (StickerModel model : getCacheMarketModel().getStickerModels()) {
            if (model.getPosition() == position) return model;
        }
        return null;
    }

    public void updateContentCache(String content, String voicePath, String srtPath) {
        CacheMarketModel model = getCacheMarketModel();
        model.setContent(content);
        model.setVoicePath(voicePath);
        model.setSubtitlePath(srtPath);
        save();
    }

    public void updateTextCache(TextSticker sticker) {
        StickerModel model = sticker == null ? null : getStickerModel(sticker.getStickerPosition());
        if (model == null) return;
        model.setContent(sticker.getText());
        save();
    }

    public void removeTextCache(Sticker sticker) {
        StickerModel model = sticker == null ? null : getStickerModel(sticker.getStickerPosition());
        if (model == null) return;
        getCacheMarketModel().getStickerModels().remove(model);
        save();
    }

    public void updateFontCache(TextSticker sticker, int fontId) {
        StickerModel model = sticker == null ? null : getStickerModel(sticker.getStickerPosition());
        if (model == null) return;
        model.setTextFont(fontId);
        save();
    }

    /** Stores the sticker's matrix (and whatever else was changed on its model). */
    public void updateMatrixCache(Sticker sticker) {
        StickerModel model = sticker == null ? null : getStickerModel(sticker.getStickerPosition());
        if (model == null) return;
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        model.setMatrix(new StickerModel.MatrixModel(values));
        save();
    }

    /** Moves the sticker's model to the end of the list (drawn on top when restored). */
    public void updateStickerPosition(Sticker sticker) {
        StickerModel model = sticker == null ? null : getStickerModel(sticker.getStickerPosition());
        if (model == null) return;
        List<StickerModel> models = getCacheMarketModel().getStickerModels();
        models.remove(model);
        models.add(model);
        save();
    }


    public void updateColorCache(int position, int value) {
        StickerModel model = getStickerModel(position);
        if (model != null) model.setTextColor(value);
        save();
    }

    public void updateTextBgColorCache(int position, int value) {
        StickerModel model = getStickerModel(position);
        if (model != null) model.setTextBgColor(value);
        save();
    }

    public void updateTextStrokeColorCache(int position, int value) {
        StickerModel model = getStickerModel(position);
        if (model != null) model.setTextStrokeColor(value);
        save();
    }

    public void updateTextStrokeWidthCache(int position, int value) {
        StickerModel model = getStickerModel(position);
        if (model != null) model.setTextStrokeWidth(value);
        save();
    }

    public void updateAlphaCache(int position, int value) {
        StickerModel model = getStickerModel(position);
        if (model != null) model.setAlpha(value);
        save();
    }

    public void updateCornerRadiusCache(int position, int value) {
        StickerModel model = getStickerModel(position);
        if (model != null) model.setCornerRadius(value);
        save();
    }

    public void updateDirectionCache(int position, int value) {
        StickerModel model = getStickerModel(position);
        if (model != null) model.setTextDirection(value);
        save();
    }

    public void updateLineCache(int position, int value) {
        StickerModel model = getStickerModel(position);
        if (model != null) model.setTextLine(value);
        save();
    }

    public void updateStyleCache(int position, int value) {
        StickerModel model = getStickerModel(position);
        if (model != null) model.setTextStyle(value);
        save();
    }
}
