/*
 * Serializable generic holder of drafts typed to DraftBaseModel subclasses; the list starts empty,
 * and the setter keeps the given reference without copying.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DraftListModel<T extends DraftBaseModel> implements Serializable {

    private List<T> draftList = new ArrayList<>();

    public List<T> getDraftList() {
        return draftList;
    }

    public void setDraftList(List<T> pDraftList) {
        draftList = pDraftList;
    }
}
