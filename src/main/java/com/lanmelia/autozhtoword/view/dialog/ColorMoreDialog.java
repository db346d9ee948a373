/*
 * Bottom-anchored, screen-wide colour picker built as a DialogFragment that passes every colour
 * the picker reports, as an int, to the callback given to newInstance. The callback is held in a
 * static field, so all instances share it and the latest newInstance call decides where any open
 * picker reports.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorMoreDialog extends DialogFragment {
    private View mRootView;
    private static ICallBack mCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_color_more, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Window setup runs here, once the view exists, because it works on the fragment's dialog
        // window through getDialog().
        initView();
    }

    private void initView() {
        Window window = getDialog().getWindow();
        Display d = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = d.getWidth();
        window.setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        ColorPickerView colorPickerView = mRootView.findViewById(R.id.color_picker_view);
        colorPickerView.setShowBorder(true);
        colorPickerView.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                if (null != mCallBack) {
                    // The int is turned into hex and parsed back. For 0xFF3366CC this gives
                    // "ff3366cc" and returns the same ARGB value. A colour whose alpha byte is
                    // zero loses its leading zeros, so it arrives as six digits and is read back
                    // as fully opaque.
                    mCallBack.callBack(Color.parseColor(String.format("#%s", Integer.toHexString(selectedColor))));
                }
            }
        });
    }

    public static ColorMoreDialog newInstance(ICallBack callBack) {
        mCallBack = callBack;
        // The Bundle is empty because the callback travels through the static field, not through
        // the arguments.
        Bundle bundle = new Bundle();
        ColorMoreDialog dialog = new ColorMoreDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


}
