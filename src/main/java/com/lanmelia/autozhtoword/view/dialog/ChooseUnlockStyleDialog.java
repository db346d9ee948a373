/*
 * Dialog offering two choices. Both report through the ICallBack and then dismiss: the once option
 * passes false and the forever option passes true. It shows itself after the listeners are set, so
 * constructing it is enough.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.ICallBack;

public class ChooseUnlockStyleDialog extends Dialog {

    private final Activity mActivity;
    private final ICallBack callBack;

    public ChooseUnlockStyleDialog(Activity mActivity, ICallBack callBack) {
        // The TransparentDialog style passed here stands in for any window setup in this class.
        super(mActivity, R.style.TransparentDialog);
        this.mActivity = mActivity;
        this.callBack = callBack;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_vip_unlock);

        TextView tvOnce = findViewById(R.id.tv_once);
        TextView tvForever = findViewById(R.id.tv_forever);

        tvOnce.setOnClickListener(v -> {
            callBack.callBack(false);
            dismiss();
        });

        tvForever.setOnClickListener(v -> {
            callBack.callBack(true);
            dismiss();
        });

        show();
    }
}
