/*
 * Serializable base for drafts that holds only a long draftId, zero until setDraftId is called.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class DraftBaseModel implements Serializable {
    private long draftId;

    public long getDraftId() {
        return draftId;
    }

    public void setDraftId(long draftId) {
        this.draftId = draftId;
    }
}
