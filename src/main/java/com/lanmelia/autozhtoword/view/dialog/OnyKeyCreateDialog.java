/*
 * A bottom-sheet fragment that lets the user pick one of eight creation modes for a ContentModel
 * and opens the matching activity with that model. newInstance stores the model as a serializable
 * argument, and onCreate reads it back and applies the sheet style. onViewCreated takes the host
 * activity when it is a BaseActivity before wiring the views. The eight rows act as a
 * single-choice group that writes the chosen mode into mCurrentRatioType. The confirm button maps
 * that mode to an activity class, starts it with the model as the "mContentModel" extra and
 * dismisses the sheet.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.ChatGptPrintActivity;
import com.lanmelia.autozhtoword.activity.LivePhotoActivity;
import com.lanmelia.autozhtoword.activity.MarketTextActivity;
import com.lanmelia.autozhtoword.activity.MixtureVideoActivity;
import com.lanmelia.autozhtoword.activity.PictureTextActivity;
import com.lanmelia.autozhtoword.activity.ScrollLongPictureActivity;
import com.lanmelia.autozhtoword.activity.SettingScrollTextActivity;
import com.lanmelia.autozhtoword.activity.WechatChatActivity;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class OnyKeyCreateDialog extends BottomSheetDialogFragment {
    private static final String ARG_CONTENT_MODEL = "content_model";

    /**
     * Mode values 0 to 7, in the same order as the rows rb_type1 to rb_type8 and the activity
     * classes chosen on confirm.
     */
    public static final int MODE_PICTURE_TYPE = 0;
    public static final int MODE_SCROLL_TYPE = 1;
    public static final int MODE_CHAT_TYPE = 2;
    public static final int MODE_MARKET_TYPE = 3;
    public static final int MODE_LIVE_TYPE = 4;
    public static final int MODE_GPT_TYPE = 5;
    public static final int MODE_MIXTURE_VIDEO_TYPE = 6;
    public static final int MODE_LONG_PICTURE_TYPE = 7;


    /**
     * Set only when the host is a BaseActivity; if it stays null the confirm button does nothing.
     */
    private BaseActivity mActivity;
    private ContentModel contentModel;
    /**
     * Starts at MODE_PICTURE_TYPE to match the first row, which is selected when the views are set
     * up.
     */
    private int mCurrentRatioType = MODE_PICTURE_TYPE;

    /**
     * Passing the model through arguments lets the fragment manager restore it when it recreates
     * the fragment.
     */
    public static OnyKeyCreateDialog newInstance(ContentModel contentModel) {
        OnyKeyCreateDialog fragment = new OnyKeyCreateDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTENT_MODEL, contentModel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        // Leaves contentModel null when no arguments are present, which also makes the confirm
        // button do nothing.
        if (getArguments() != null) {
            contentModel = (ContentModel) getArguments().getSerializable(ARG_CONTENT_MODEL);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window background is cleared here and again in onViewCreated, together with the
        // decor view, so the layout's rounded corners show.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_layout_create_mode, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof BaseActivity) {
            mActivity = (BaseActivity) getActivity();
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // 1. 设置背景变暗的程度
            // 范围是 0.0f (不变暗) 到 1.0f (完全黑暗)
            getDialog().getWindow().setDimAmount(0.5f);

            // 2. window 背景透明，以显示圆角
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // 3. decorView 必须是透明的才能显示圆角
            getDialog().getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        initView(view);
    }


    private void initView(View view) {
        RelativeLayout rbType1 = view.findViewById(R.id.rb_type1);
        RelativeLayout rbType2 = view.findViewById(R.id.rb_type2);
        RelativeLayout rbType3 = view.findViewById(R.id.rb_type3);
        RelativeLayout rbType4 = view.findViewById(R.id.rb_type4);
        RelativeLayout rbType5 = view.findViewById(R.id.rb_type5);
        RelativeLayout rbType6 = view.findViewById(R.id.rb_type6);
        RelativeLayout rbType7 = view.findViewById(R.id.rb_type7);
        RelativeLayout rbType8 = view.findViewById(R.id.rb_type8);

        // Rows missing from the layout come back as null and are skipped both when clearing the
        // selection and when attaching listeners.
        RelativeLayout layouts[] = new RelativeLayout[]{rbType1, rbType2, rbType3, rbType4,
                rbType5, rbType6, rbType7, rbType8};
        rbType1.setSelected(true);
        // Clears the selection on every visible row, selects the tapped one and records its mode;
        // e.g. tapping rb_type5 sets MODE_LIVE_TYPE, which confirm turns into LivePhotoActivity.
        View.OnClickListener listener = v -> {
            for (RelativeLayout layout : layouts) {
                if (layout != null && layout.getVisibility() == View.VISIBLE) {
                    layout.setSelected(false);
                }
            }
            RelativeLayout layout = (RelativeLayout) v;
            layout.setSelected(true);
            if (layout == rbType1) {
                mCurrentRatioType = MODE_PICTURE_TYPE;
            } else if (layout == rbType2) {
                mCurrentRatioType = MODE_SCROLL_TYPE;
            } else if (layout == rbType3) {
                mCurrentRatioType = MODE_CHAT_TYPE;
            } else if (layout == rbType4) {
                mCurrentRatioType = MODE_MARKET_TYPE;
            } else if (layout == rbType5) {
                mCurrentRatioType = MODE_LIVE_TYPE;
            } else if (layout == rbType6) {
                mCurrentRatioType = MODE_GPT_TYPE;
            } else if (layout == rbType7) {
                mCurrentRatioType = MODE_MIXTURE_VIDEO_TYPE;
            } else if (layout == rbType8) {
                mCurrentRatioType = MODE_LONG_PICTURE_TYPE;
            }
        };
        for (RelativeLayout layout : layouts) {
            if (layout != null) {
                layout.setOnClickListener(listener);
            }
        }
        TextView tv_sure = view.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(v -> {
            // Without a host BaseActivity or a model there is nothing to launch, so the click is
            // ignored and the sheet stays open.
            if (mActivity == null || contentModel == null) {
                return;
            }
            Class<?> clazz = null;
            if (mCurrentRatioType == MODE_PICTURE_TYPE) {
                clazz = PictureTextActivity.class;
            } else if (mCurrentRatioType == MODE_SCROLL_TYPE) {
                clazz = SettingScrollTextActivity.class;
            } else if (mCurrentRatioType == MODE_CHAT_TYPE) {
                clazz = WechatChatActivity.class;
            } else if (mCurrentRatioType == MODE_MARKET_TYPE) {
                clazz = MarketTextActivity.class;
            } else if (mCurrentRatioType == MODE_LIVE_TYPE) {
                clazz = LivePhotoActivity.class;
            } else if (mCurrentRatioType == MODE_GPT_TYPE) {
                clazz = ChatGptPrintActivity.class;
            } else if (mCurrentRatioType == MODE_MIXTURE_VIDEO_TYPE) {
                clazz = MixtureVideoActivity.class;
            } else if (mCurrentRatioType == MODE_LONG_PICTURE_TYPE) {
                clazz = ScrollLongPictureActivity.class;
            }
            // clazz stays null only for a mode outside 0 to 7; then nothing starts and the sheet
            // stays open.
            if (clazz != null) {
                Intent intent = new Intent(mActivity, clazz);
                intent.putExtra("mContentModel", contentModel);
                mActivity.startActivity(intent);
                dismiss();
            }
        });
    }
}
