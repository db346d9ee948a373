/*
 * Singleton draft manager for picture-text editing. Its draft list lives under
 * "PICTURE_TEXT_draft", and each editor setting lives under its own "PICTURE_TEXT_<name>" key.
 * getDraftPictureTextModel snapshots those settings, the sticker cache and the given content into
 * a new model that a caller can pass to saveDraft. resetDraftData writes a model's fields back
 * through the activity's preference helpers, and cleanDraftData removes the per-setting keys.
 * updateDraftTitle renames a stored draft, rewrites the list and posts an EventBus event.
 */
package com.lanmelia.autozhtoword.manager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.DraftPictureTextModel;
import com.lanmelia.autozhtoword.model.DraftTitleChangeEvent;
import com.xiaopo.flying.sticker.StickerCacheHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DraftPictureTextManager extends DraftBaseManager<DraftPictureTextModel> {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile DraftPictureTextManager instance;
    /**
     * Same text as the prefix passed to super, so setting keys share the start of the draft-list
     * key; none of the suffixes used in this class is "_draft", so they never collide with it.
     */
    private final String PICTURE_TEXT = "PICTURE_TEXT";


    private DraftPictureTextManager() {
        // The base constructor reads the stored list, so that happens on the first getInstance
        // call.
        super("PICTURE_TEXT", DraftPictureTextModel.class);
    }

    public static DraftPictureTextManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (DraftPictureTextManager.class) {
                if (instance == null) {
                    instance = new DraftPictureTextManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only per-setting keys are removed; the draft list and the sticker entry that resetDraftData
     * writes with saveSharedPreferencesNoLine stay. Afterwards getDraftPictureTextModel falls back
     * to its defaults, for example text size 17 and layout type 1.
     */
    public void cleanDraftData() {
        // 清除本地文字图片草稿
        sharedPreferences.remove(PICTURE_TEXT + "_text_font");
        sharedPreferences.remove(PICTURE_TEXT + "_water_text_font");
        sharedPreferences.remove(PICTURE_TEXT + "_text_size");
        sharedPreferences.remove(PICTURE_TEXT + "_text_style");
        sharedPreferences.remove(PICTURE_TEXT + "_text_line");
        sharedPreferences.remove(PICTURE_TEXT + "_letter_space");
        sharedPreferences.remove(PICTURE_TEXT + "_line_space");
        sharedPreferences.remove(PICTURE_TEXT + "_top_space");
        sharedPreferences.remove(PICTURE_TEXT + "_bottom_space");
        sharedPreferences.remove(PICTURE_TEXT + "_left_right_space");
        sharedPreferences.remove(PICTURE_TEXT + "_text_color_new");
        sharedPreferences.remove(PICTURE_TEXT + "_first_text_color_new");
        sharedPreferences.remove(PICTURE_TEXT + "_first_text_size");
        sharedPreferences.remove(PICTURE_TEXT + "_first_letter_space");
        sharedPreferences.remove(PICTURE_TEXT + "_first_line_space");
        sharedPreferences.remove(PICTURE_TEXT + "_text_direction");
        // These suffixes mirror the keys read in getDraftPictureTextModel; a key left out of this
        // list keeps its old value in the next snapshot.
        sharedPreferences.remove(PICTURE_TEXT + "_OUT_bg_alpha");
        sharedPreferences.remove(PICTURE_TEXT + "_page_text_size");
        sharedPreferences.remove(PICTURE_TEXT + "_is_show_page");
        sharedPreferences.remove(PICTURE_TEXT + "_page_text_position");
        sharedPreferences.remove(PICTURE_TEXT + "_OUT_bg_alpha_bottom");
        sharedPreferences.remove(PICTURE_TEXT + "_is_single_page");
        sharedPreferences.remove(PICTURE_TEXT + "_OUT_is_multi_pic_mode");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_scale_size");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_rotation_size");
        sharedPreferences.remove(PICTURE_TEXT + "_water_text_font");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_position_size");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_text_size");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_space_size");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_midu_size");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_alpha_size");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_text_color_new");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_text_bg_color_new");
        sharedPreferences.remove(PICTURE_TEXT + "_water_mark_name");
        sharedPreferences.remove(PICTURE_TEXT + "_is_water_tiled");
        sharedPreferences.remove(PICTURE_TEXT + "_OUT_bg_path");
        sharedPreferences.remove(PICTURE_TEXT + "_layout_type");
    }

    /**
     * Each field goes to baseActivity.saveSharedPreferences with a setting name and PICTURE_TEXT,
     * using the same names as the suffixes getDraftPictureTextModel reads, so applying a draft and
     * then snapshotting returns the draft's values. Settings that are skipped keep their current
     * stored value.
     */
    public void resetDraftData(BaseActivity baseActivity, DraftPictureTextModel mDraftPictureTextModel) {
        baseActivity.saveSharedPreferences("text_font", PICTURE_TEXT, mDraftPictureTextModel.getTextFont());
        baseActivity.saveSharedPreferences("text_size", PICTURE_TEXT, mDraftPictureTextModel.getTextSize());
        baseActivity.saveSharedPreferences("text_style", PICTURE_TEXT, mDraftPictureTextModel.getTextStyle());
        baseActivity.saveSharedPreferences("text_line", PICTURE_TEXT, mDraftPictureTextModel.getTextLine());
        baseActivity.saveSharedPreferences("letter_space", PICTURE_TEXT, mDraftPictureTextModel.getLetterSpace());
        baseActivity.saveSharedPreferences("line_space", PICTURE_TEXT, mDraftPictureTextModel.getLineSpace());
        baseActivity.saveSharedPreferences("top_space", PICTURE_TEXT, mDraftPictureTextModel.getTopSpace());
        baseActivity.saveSharedPreferences("bottom_space", PICTURE_TEXT, mDraftPictureTextModel.getBottomSpace());
        baseActivity.saveSharedPreferences("left_right_space", PICTURE_TEXT, mDraftPictureTextModel.getLeftRightSpace());
        baseActivity.saveSharedPreferences("text_color_new", PICTURE_TEXT, mDraftPictureTextModel.getTextColor());
        // A value of -1 (0 for the colour, since -1 is opaque white) marks a first-line setting
        // that was never set. In that case nothing is written, and any value already stored under
        // that key stays.
        if (mDraftPictureTextModel.getFirstTextColor() != 0) {
            baseActivity.saveSharedPreferences("first_text_color_new", PICTURE_TEXT, mDraftPictureTextModel.getFirstTextColor());
        }
        if (mDraftPictureTextModel.getFirstTextSize() != -1) {
            baseActivity.saveSharedPreferences("first_text_size", PICTURE_TEXT, mDraftPictureTextModel.getFirstTextSize());
        }
        if (mDraftPictureTextModel.getFirstLetterSpace() != -1) {
            baseActivity.saveSharedPreferences("first_letter_space", PICTURE_TEXT, mDraftPictureTextModel.getFirstLetterSpace());
        }
        if (mDraftPictureTextModel.getFirstLineSpace() != -1) {
            baseActivity.saveSharedPreferences("first_line_space", PICTURE_TEXT, mDraftPictureTextModel.getFirstLineSpace());
        }
        baseActivity.saveSharedPreferences("text_direction", PICTURE_TEXT, mDraftPictureTextModel.getTextDirection());
        baseActivity.saveSharedPreferences("OUT_bg_alpha", PICTURE_TEXT, mDraftPictureTextModel.getBgAlpha());
        baseActivity.saveSharedPreferences("page_text_size", PICTURE_TEXT, mDraftPictureTextModel.getPageTextSize());


        // The boolean getters go through the same saver as the int ones, matching the getBoolean
        // reads for these keys.
        baseActivity.saveSharedPreferences("is_show_page", PICTURE_TEXT, mDraftPictureTextModel.isShowPage());
        baseActivity.saveSharedPreferences("page_text_position", PICTURE_TEXT, mDraftPictureTextModel.getPageTextPosition());
        baseActivity.saveSharedPreferences("OUT_bg_alpha_bottom", PICTURE_TEXT, mDraftPictureTextModel.getBgAlphaBottom());
        baseActivity.saveSharedPreferences("is_single_page", PICTURE_TEXT, mDraftPictureTextModel.isSinglePageMode());

        baseActivity.saveSharedPreferences("OUT_is_multi_pic_mode", PICTURE_TEXT, mDraftPictureTextModel.isMultiPicMode());


        // The sticker content holds the JSON built in getDraftPictureTextModel and goes through
        // the NoLine variant. The snapshot side reads stickers from StickerCacheHelper, not from a
        // PICTURE_TEXT_ key.
        baseActivity.saveSharedPreferencesNoLine("cacheMarketModel", PICTURE_TEXT, mDraftPictureTextModel.getStickerContent());
        baseActivity.saveSharedPreferences("water_mark_scale_size", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkScaleSize());
        baseActivity.saveSharedPreferences("water_mark_rotation_size", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkRotationSize());
        baseActivity.saveSharedPreferences("water_text_font", PICTURE_TEXT, mDraftPictureTextModel.getWaterTextFont());
        baseActivity.saveSharedPreferences("water_mark_position_size", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkPositionSize());
        baseActivity.saveSharedPreferences("water_mark_text_size", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkTextSize());
        baseActivity.saveSharedPreferences("water_mark_space_size", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkSpaceSize());
        baseActivity.saveSharedPreferences("water_mark_midu_size", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkMiduSize());
        baseActivity.saveSharedPreferences("water_mark_alpha_size", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkAlphaSize());
        baseActivity.saveSharedPreferences("water_mark_text_color_new", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkTextColor());
        baseActivity.saveSharedPreferences("water_mark_text_bg_color_new", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkTextBgColor());
        baseActivity.saveSharedPreferences("water_mark_name", PICTURE_TEXT, mDraftPictureTextModel.getWaterMarkName());
        // The background path is a string; an empty string is what getDraftPictureTextModel reads
        // when none is stored.
        baseActivity.saveSharedPreferences("OUT_bg_path", PICTURE_TEXT, mDraftPictureTextModel.getBgPath());
        baseActivity.saveSharedPreferences("is_water_tiled", PICTURE_TEXT, mDraftPictureTextModel.isWaterTiled());
        baseActivity.saveSharedPreferences("layout_type", PICTURE_TEXT, mDraftPictureTextModel.getLayoutType());
    }

    /**
     * Builds a new draft from the settings as stored now. Each missing key takes the default given
     * here, so untouched settings give line space 4 and top, bottom and side spaces of 40, 40 and
     * 50. The model is not added to the list; the caller passes it to saveDraft.
     */
    public DraftPictureTextModel getDraftPictureTextModel(String mContent) {
        DraftPictureTextModel model = new DraftPictureTextModel();
        model.setTextFont(sharedPreferences.getInt(PICTURE_TEXT + "_text_font", 0));
        model.setTextSize(sharedPreferences.getInt(PICTURE_TEXT + "_text_size", 17));
        model.setTextStyle(sharedPreferences.getInt(PICTURE_TEXT + "_text_style", 0));
        model.setTextLine(sharedPreferences.getInt(PICTURE_TEXT + "_text_line", 0));
        model.setLetterSpace(sharedPreferences.getInt(PICTURE_TEXT + "_letter_space", 0));
        model.setLineSpace(sharedPreferences.getInt(PICTURE_TEXT + "_line_space", 4));
        model.setTopSpace(sharedPreferences.getInt(PICTURE_TEXT + "_top_space", 40));
        model.setBottomSpace(sharedPreferences.getInt(PICTURE_TEXT + "_bottom_space", 40));
        model.setLeftRightSpace(sharedPreferences.getInt(PICTURE_TEXT + "_left_right_space", 50));
        // The default colour is resolved from app resources at call time: black for body text.
        model.setTextColor(sharedPreferences.getInt(PICTURE_TEXT + "_text_color_new", ContextCompat.getColor(MyApplication.myApplication, R.color.black)));
        // The -1 and 0 defaults carry the "not set" marker that resetDraftData checks before
        // writing.
        model.setFirstTextColor(sharedPreferences.getInt(PICTURE_TEXT + "_first_text_color_new", 0));
        model.setFirstTextSize(sharedPreferences.getInt(PICTURE_TEXT + "_first_text_size", -1));
        model.setFirstLetterSpace(sharedPreferences.getInt(PICTURE_TEXT + "_first_letter_space", -1));
        model.setFirstLineSpace(sharedPreferences.getInt(PICTURE_TEXT + "_first_line_space", -1));
        model.setTextDirection(sharedPreferences.getInt(PICTURE_TEXT + "_text_direction", 0));
        model.setBgAlpha(sharedPreferences.getInt(PICTURE_TEXT + "_OUT_bg_alpha", 0));
        model.setPageTextSize(sharedPreferences.getInt(PICTURE_TEXT + "_page_text_size", 8));

        model.setPageTextPosition(sharedPreferences.getInt(PICTURE_TEXT + "_page_text_position", 1));
        model.setBgAlphaBottom(sharedPreferences.getInt(PICTURE_TEXT + "_OUT_bg_alpha_bottom", 0));
        // Page numbers and single-page mode default to true; multi-picture mode and tiled
        // watermark default to false.
        model.setShowPage(sharedPreferences.getBoolean(PICTURE_TEXT + "_is_show_page", true));
        model.setSinglePageMode(sharedPreferences.getBoolean(PICTURE_TEXT + "_is_single_page", true));
        model.setMultiPicMode(sharedPreferences.getBoolean(PICTURE_TEXT + "_OUT_is_multi_pic_mode", false));


        model.setBgPath(sharedPreferences.getString(PICTURE_TEXT + "_OUT_bg_path", ""));


        model.setWaterMarkScaleSize(sharedPreferences.getInt(PICTURE_TEXT + "_water_mark_scale_size", 8));
        // With no stored value, the watermark starts at rotation 340, scale 8 and alpha 3.
        model.setWaterMarkRotationSize(sharedPreferences.getInt(PICTURE_TEXT + "_water_mark_rotation_size", 340));
        model.setWaterTextFont(sharedPreferences.getInt(PICTURE_TEXT + "_water_text_font", 0));
        model.setWaterMarkPositionSize(sharedPreferences.getInt(PICTURE_TEXT + "_water_mark_position_size", 0));
        model.setWaterMarkTextSize(sharedPreferences.getInt(PICTURE_TEXT + "_water_mark_text_size", 16));
        model.setWaterMarkSpaceSize(sharedPreferences.getInt(PICTURE_TEXT + "_water_mark_space_size", 100));
        model.setWaterMarkMiduSize(sharedPreferences.getInt(PICTURE_TEXT + "_water_mark_midu_size", 100));
        model.setWaterMarkAlphaSize(sharedPreferences.getInt(PICTURE_TEXT + "_water_mark_alpha_size", 3));
        // The watermark colours default to resource colours: text_7C7D8A for the text and
        // transparent for its background.
        model.setWaterMarkTextColor(sharedPreferences.getInt(PICTURE_TEXT + "_water_mark_text_color_new", ContextCompat.getColor(MyApplication.myApplication, R.color.text_7C7D8A)));

        model.setWaterMarkTextBgColor(sharedPreferences.getInt(PICTURE_TEXT + "_water_mark_text_bg_color_new", ContextCompat.getColor(MyApplication.myApplication, R.color.transparent)));
        model.setWaterMarkName(sharedPreferences.getString(PICTURE_TEXT + "_water_mark_name", ""));
        model.setWaterTiled(sharedPreferences.getBoolean(PICTURE_TEXT + "_is_water_tiled", false));
        model.setLayoutType(sharedPreferences.getInt(PICTURE_TEXT + "_layout_type", 1));

        // Stickers are taken from StickerCacheHelper's cache and serialized to a JSON string.
        model.setStickerContent(GsonUtils.toJson(StickerCacheHelper.getInstance().getCacheMarketModel()));

        model.setSaveTime(System.currentTimeMillis());
        // The id is a timestamp from a second clock read, so it may differ from saveTime by a
        // millisecond. Two snapshots taken in the same millisecond share one id, and saveDraft
        // keeps only the later one.
        model.setDraftId(System.currentTimeMillis());
        model.setContent(mContent);
        return model;
    }

    /**
     * 更新草稿标题
     * @param draftId 草稿ID
     * @param newTitle 新标题
     */
    public void updateDraftTitle(long draftId, String newTitle) {
        // Only the first draft with this id is changed; if none matches, nothing is written and no
        // event is posted. The list holds the same objects the base class uses, so a current draft
        // with this id shows the new title too.
        if (draftListModel != null) {
            List<DraftPictureTextModel> draftList = draftListModel.getDraftList();
            if (draftList != null) {
                for (DraftPictureTextModel draft : draftList) {
                    if (draft.getDraftId() == draftId) {
                        draft.setTitle(newTitle);
                        // 更新存储的草稿列表
                        String json = GsonUtils.toJson(draftListModel);
                        sharedPreferences.putString(mPrefix, json);
                        // 发送标题修改事件通知
                        EventBus.getDefault().post(new DraftTitleChangeEvent(draft));
                        // The event carries the changed draft object itself, so listeners read the
                        // new title from it.
                        break;
                    }
                }
            }
        }
    }
}
