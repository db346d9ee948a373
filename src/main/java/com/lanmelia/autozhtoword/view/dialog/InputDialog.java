/*
 * Hosts a full-screen, transparent dialog. Its EditText edits a sticker's text, and a three-page
 * ViewPager below it switches between the soft keyboard, a font picker and a style picker. Each
 * text change goes out through mCallBack, the font page receives mFontCallBack, and closing the
 * dialog fires mDismissCallBack with null. Tab taps, page swipes and the keyboard-visibility
 * listener all run through clickTab and onPageSelected, which keep the highlighted tab, the
 * current page and the keyboard in step. Create it with newInstance, because initView reads the
 * arguments bundle that newInstance fills.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.MarketTextStyleFragment;
import com.lanmelia.autozhtoword.fragment.TextFontFragment;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.SoftInputLayout;
import com.xiaopo.flying.sticker.StickerCacheHelper;
import com.xiaopo.flying.sticker.StickerModel;

/**
 * Text-entry dialog for a sticker with three pages: keyboard, font and style. The callbacks are
 * static, so only one set exists at a time. Each newInstance call replaces them, and only the
 * instance created by the latest newInstance call clears them in its onDestroy.
 */
public class InputDialog extends DialogFragment {
    private View mRootView;
    private EditText et_sticker;

    private ImageView iv_bottom_keyboard;
    private ImageView iv_bottom_font;
    private ImageView iv_bottom_style;
    private ViewPager mViewPager;
    /**
     * Only the length of this array is read. It sets the adapter's page count (3) and the
     * offscreen limit (2). The adapter has no getPageTitle, so the pager never shows these
     * strings.
     */
    private final String[] titles = {"键盘输入", "文本字体", "文本样式"};
    private TextView tv_keyboard;
    private TextView tv_font;
    private TextView tv_style;
    private ImageView iv_keyboard;
    private ImageView iv_style;
    private ImageView iv_font;
    private static ICallBack mCallBack;
    /**
     * The TYPE_ values serve as both tab ids and page indices, so clickTab(TYPE_TEXT_FONT) moves
     * to page 1, and getItem(1) builds the font page.
     */
    private static final int TYPE_KEYBOARD = 0;
    private static final int TYPE_TEXT_FONT = 1;
    private static final int TYPE_TEXT_STYLE = 2;
    /**
     * Index of the sticker being edited. The adapter looks it up in StickerCacheHelper to seed the
     * font and style pages.
     */
    private int stickerPosition;
    private static ICallBack mDismissCallBack;
    private static InputDialog sCallBackOwner;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates against the dialog window's content view without attaching to it, so the
        // layout's root params resolve for that parent.
        mRootView = inflater.inflate(R.layout.dialog_input_text, (ViewGroup) getDialog().getWindow().findViewById(android.R.id.content), false);
        initView();
        return mRootView;
    }

    /**
     * Handed to TextFontFragment when the adapter builds page 1, so the fragment gets whatever
     * value the field holds at that moment.
     */
    public static ICallBack mFontCallBack;

    private void initView() {
        // Missing keys fall back to empty text and sticker position 0.
        String content = getArguments().getString("content", "");
        stickerPosition = getArguments().getInt("stickerPosition", 0);

        View view_mark = mRootView.findViewById(R.id.view_mark);
        SoftInputLayout soft_input_layout = mRootView.findViewById(R.id.soft_input_layout);
        iv_bottom_keyboard = mRootView.findViewById(R.id.iv_bottom_keyboard);
        iv_bottom_font = mRootView.findViewById(R.id.iv_bottom_font);
        iv_bottom_style = mRootView.findViewById(R.id.iv_bottom_style);
        tv_keyboard = mRootView.findViewById(R.id.tv_keyboard);
        tv_font = mRootView.findViewById(R.id.tv_font);
        tv_style = mRootView.findViewById(R.id.tv_style);
        iv_keyboard = mRootView.findViewById(R.id.iv_keyboard);
        iv_font = mRootView.findViewById(R.id.iv_font);
        iv_style = mRootView.findViewById(R.id.iv_style);
        et_sticker = mRootView.findViewById(R.id.et_sticker);
        et_sticker.setText(content);

        view_mark.setOnClickListener(v -> {
            dismiss();
        });

        // Focus, keyboard and cursor are set 150 ms later, not during onCreateView, when the
        // EditText is not yet attached to a window. The cursor goes to the end, so for "abc" it
        // sits at index 3.
        et_sticker.postDelayed(()->{
            et_sticker.requestFocus();
            DeviceUtil.showKeyboard(getActivity(), et_sticker);
            et_sticker.setSelection(et_sticker.getText().toString().length());
        }, 150);

        et_sticker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Sends the whole current text on every edit, not just the changed range. The null
                // check covers callbacks already cleared by onDestroy or passed as null.
                if(mCallBack != null) {
                    mCallBack.callBack(et_sticker.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        initDialog();
        mViewPager = mRootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), titles));
        // Keeps all three pages alive (3 - 1 = 2 offscreen), so the font and style fragments are
        // built once and not torn down when the user swipes away.
        mViewPager.setOffscreenPageLimit(titles.length - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    DeviceUtil.showKeyboard(getActivity(), et_sticker);
                    et_sticker.requestFocus();
                } else {
                    soft_input_layout.showEmojiLayout();
                }
                clickTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A tab tap only calls clickTab. Its setCurrentItem triggers onPageSelected, which then
        // handles the keyboard for that page.
        tv_keyboard.setOnClickListener(v -> {
            clickTab(TYPE_KEYBOARD);
        });
        tv_font.setOnClickListener(v -> {
            clickTab(TYPE_TEXT_FONT);
        });
        tv_style.setOnClickListener(v -> {
            clickTab(TYPE_TEXT_STYLE);
        });

        // Whenever the keyboard appears, for example when the user taps the EditText while on the
        // style page, the pager returns to page 0, and its onPageSelected highlights the keyboard
        // tab.
        soft_input_layout.setOnSoftInputChangeListener((visible, softHeight, emojHeight) -> {
            if(visible) {
                mViewPager.setCurrentItem(0, true);
            }
        });

    }

    /**
     * First greys out all three tabs and hides their indicators, then highlights only the matching
     * tab and moves the pager there. A type outside 0 to 2 leaves every tab unselected and the
     * page unchanged.
     */
    private void clickTab(int type) {
        tv_keyboard.setTextColor(ContextCompat.getColor(getContext(), R.color.text_8C8C8C));
        tv_style.setTextColor(ContextCompat.getColor(getContext(), R.color.text_8C8C8C));
        tv_font.setTextColor(ContextCompat.getColor(getContext(), R.color.text_8C8C8C));
        iv_keyboard.setImageResource(R.drawable.market_keyboard_normal);
        iv_style.setImageResource(R.drawable.market_style_normal);
        iv_font.setImageResource(R.drawable.market_font_normal);
        iv_bottom_keyboard.setVisibility(View.INVISIBLE);
        iv_bottom_style.setVisibility(View.INVISIBLE);
        iv_bottom_font.setVisibility(View.INVISIBLE);
        if(type == TYPE_KEYBOARD) {
            iv_bottom_keyboard.setVisibility(View.VISIBLE);
            iv_keyboard.setImageResource(R.drawable.market_keyboard_select);
            tv_keyboard.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mViewPager.setCurrentItem(TYPE_KEYBOARD, true);
        } else if(type == TYPE_TEXT_FONT) {
            iv_bottom_font.setVisibility(View.VISIBLE);
            iv_font.setImageResource(R.drawable.market_font_select);
            tv_font.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mViewPager.setCurrentItem(TYPE_TEXT_FONT, true);
        }  else if(type == TYPE_TEXT_STYLE) {
            iv_bottom_style.setVisibility(View.VISIBLE);
            iv_style.setImageResource(R.drawable.market_style_select);
            tv_style.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mViewPager.setCurrentItem(TYPE_TEXT_STYLE, true);
        }
    }

    /**
     * Fills the screen with a transparent window pinned to the bottom. SOFT_INPUT_ADJUST_RESIZE
     * makes the window shrink above the keyboard instead of being covered by it. The edited
     * attributes take effect only at setAttributes.
     */
    private void initDialog(){
        Window window = getDialog().getWindow();
        final WindowManager.LayoutParams wmlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAttributes(wmlp);
    }

    class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] list;

        public MyPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            list = titles;
        }
        /**
         * Position 0 gets an empty Fragment because typing happens in et_sticker. For page 1 it
         * scans fontModels for the id equal to the sticker's text font; with no cached sticker or
         * no match, it passes a new, empty TextFontModel. Page 2 gets the cached StickerModel,
         * which may be null.
         */
        @Override
        public Fragment getItem(int position) {
            TextFontModel textFontModel = new TextFontModel();
            StickerModel stickerModel = StickerCacheHelper.getInstance().getStickerModel(stickerPosition);
            if(position == TYPE_TEXT_FONT) {
                for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
                    if(stickerModel != null) {
                        if(ResourceManager.fontModels.get(i).id == stickerModel.getTextFont()) {
                            textFontModel = ResourceManager.fontModels.get(i);
                            break;
                        }
                    }
                }
                return TextFontFragment.newInstance(textFontModel, mFontCallBack);
            } else if(position == TYPE_TEXT_STYLE) {
                return MarketTextStyleFragment.newInstance(stickerModel);
            }
            return new Fragment();
        }

        @Override
        public int getCount() {
            return list.length;
        }

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for every dismissal, including the mask tap.
        super.onDismiss(dialog);
        if(mDismissCallBack != null) mDismissCallBack.callBack(null);
    }

    public static InputDialog newInstance(String content, int stickerPosition, ICallBack callBack, ICallBack fontCallBack, ICallBack dismissCallBack) {
        mCallBack = callBack;
        mFontCallBack = fontCallBack;
        mDismissCallBack = dismissCallBack;
        Bundle args = new Bundle();
        InputDialog fragment = new InputDialog();
        sCallBackOwner = fragment;
        args.putString("content", content);
        args.putInt("stickerPosition", stickerPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Example: dialog A is created, then dialog B. When A is destroyed it returns here and
        // leaves B's callbacks in place; only B's destruction clears them.
        if (sCallBackOwner != this) return;
        sCallBackOwner = null;
        mCallBack = null;
        mFontCallBack = null;
        mDismissCallBack = null;
    }
}
