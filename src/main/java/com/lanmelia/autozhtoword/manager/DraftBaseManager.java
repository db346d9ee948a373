/*
 * Keeps a newest-first list of drafts of one model type as JSON under a single QuickPreference
 * key, and tracks a current draft. The constructor loads the list once. saveDraft and deleteDraft
 * change the list in memory and then rewrite all of it. checkCurrentDraft and showDraftDialog use
 * the current draft to ask, through an AlertDialog, whether to resume it.
 */
package com.lanmelia.autozhtoword.manager;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.DraftBaseModel;
import com.lanmelia.autozhtoword.model.DraftListModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.google.gson.reflect.TypeToken;
import com.xiaopo.flying.sticker.QuickPreference;

import java.lang.reflect.Type;
import java.util.List;

public class DraftBaseManager<T extends DraftBaseModel> {
    protected final String mPrefix;
    private final Class<T> draftClass;
    protected final QuickPreference sharedPreferences;
    
    protected DraftListModel<T> draftListModel = new DraftListModel<>();
    private T currentDraftModel;
    private boolean isClickSure;

    public DraftBaseManager(String prefix, Class<T> clazz) {
        // A prefix of "PICTURE_TEXT" gives the key "PICTURE_TEXT_draft".
        this.mPrefix = prefix + "_draft";
        this.draftClass = clazz;
        this.sharedPreferences = new QuickPreference(MyApplication.myApplication);
        initDraft();
    }

    private void initDraft() {
        String dataString = sharedPreferences.getString(mPrefix, "");
        if (!dataString.isEmpty()) {
            try {
                // 使用Gson的TypeToken获取带泛型的类型
                Type type = TypeToken.getParameterized(DraftListModel.class, draftClass).getType();
                draftListModel = GsonUtils.fromJson(dataString, type);
                // Gson returns null for the JSON text null, so an empty list replaces it here.
                if (draftListModel == null) {
                    draftListModel = new DraftListModel<>();
                }
                List<T> list = draftListModel.getDraftList();
                if (!list.isEmpty()) {
                    // Index 0 is the last saved draft, since saveDraft inserts at the front, so
                    // that draft becomes current again after a restart.
                    currentDraftModel = list.get(0);
                }
            } catch (Exception e) {
                // The list is reset in memory only; the unreadable string stays stored until the
                // next save or delete overwrites it.
                DeviceUtil.showCustomToast(MyApplication.myApplication, "草稿数据异常");
                draftListModel = new DraftListModel<>();
            }
        }
    }

    public DraftListModel<T> getDraftListModel() {
        return draftListModel;
    }

    // 保存草稿
    public void saveDraft(T model) {
        if (draftListModel != null) {
            List<T> draftList = draftListModel.getDraftList();
            // 移除已存在的相同id的草稿
            draftList.removeIf(m -> m.getDraftId() == model.getDraftId());
            draftList.add(0, model);
        }
        currentDraftModel = model;
        String json = GsonUtils.toJson(draftListModel);
        // 使用前缀保存草稿列表
        sharedPreferences.putString(mPrefix, json);
    }

    // 删除草稿
    public void deleteDraft(long draftId) {
        if (currentDraftModel != null && currentDraftModel.getDraftId() == draftId) {
            // No other draft becomes current here; checkCurrentDraft takes its no-draft branch
            // until another draft is saved.
            currentDraftModel = null;
        }
        if (draftListModel != null) {
            List<T> draftList = draftListModel.getDraftList();
            if (draftList != null) {
                draftList.removeIf(m -> m.getDraftId() == draftId);
                // 更新存储的草稿列表
                String json = GsonUtils.toJson(draftListModel);
                sharedPreferences.putString(mPrefix, json);
            }
        }
    }

    public void checkCurrentDraft(BaseActivity mActivity, ICallBack draftBack,
                                  ICallBack draftContentIsEmpty) {
        if (currentDraftModel != null) {
            // draftBack then gets the model or false from the dialog; in the other branch it gets
            // null, so callers must tell three outcomes apart.
            showDraftDialog(mActivity, o -> {
                if (draftBack != null) {
                    draftBack.callBack(o);
                }
            });
            // show() does not block, so this runs as soon as the dialog appears, before the user
            // answers; draftContentIsEmpty is called without a null check.
            draftContentIsEmpty.callBack(null);
        } else {
            if (draftBack != null) {
                draftBack.callBack(null);
            }
        }
    }

    public void showDraftDialog(BaseActivity mActivity, ICallBack draftBack) {
        isClickSure = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,
                R.style.mAlertDialog);
        builder.setTitle("温馨提示");
        builder.setMessage("检测到您上次有草稿，是否继续使用？");
        builder.setNegativeButton("取消",
                (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("确定", (dialog, which) -> {
            isClickSure = true;
            dialog.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        // The back key can still dismiss the dialog, and that path leaves isClickSure false.
        alertDialog.setCanceledOnTouchOutside(false);
        // Both buttons end in dismiss(), so the result is reported only here: the current model
        // after 确定, Boolean false otherwise.
        alertDialog.setOnDismissListener(dialog -> {
            if (isClickSure) {
                draftBack.callBack(currentDraftModel);
            } else {
                draftBack.callBack(false);
            }
        });
        alertDialog.show();
    }
}
