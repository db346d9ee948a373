/*
 * Event wrapping one DraftPictureTextModel set in the constructor; the reference is kept, not
 * copied, so the receiver sees the same draft object the sender holds and any later edits to it.
 */
package com.lanmelia.autozhtoword.model;

/**
 * 草稿标题改变事件
 */

public class DraftTitleChangeEvent {

    private DraftPictureTextModel draftPictureTextModel;

    public DraftTitleChangeEvent(DraftPictureTextModel pDraftPictureTextModel) {
        draftPictureTextModel = pDraftPictureTextModel;
    }

    public DraftPictureTextModel getDraftPictureTextModel() {
        return draftPictureTextModel;
    }

    public void setDraftPictureTextModel(DraftPictureTextModel draftPictureTextModel) {
        this.draftPictureTextModel = draftPictureTextModel;
    }
}
