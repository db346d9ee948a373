/*
 * An EditText that notifies one listener when the user pastes from the text context menu. Every
 * other menu action passes through unchanged.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 粘贴后回调的 EditText
 */
public class PasteEditText extends AppCompatEditText {

    public interface OnPasteCallback {
        void onPaste();
    }

    /**
     * Holds a single listener. Setting a new one replaces the old, and null turns notification
     * off.
     */
    private OnPasteCallback mOnPasteCallback;

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasteCallback(OnPasteCallback onPasteCallback) {
        mOnPasteCallback = onPasteCallback;
    }

    /**
     * The callback runs after the paste, so the pasted text is already in the field.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        // Both the normal paste and the plain-text paste count. The callback fires whatever super
        // returned.
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && mOnPasteCallback != null) {
            mOnPasteCallback.onPaste();
        }
        return consumed;
    }
}
