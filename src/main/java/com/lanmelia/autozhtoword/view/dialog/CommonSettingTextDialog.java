/*
 * A full-screen dialog anchored to the bottom edits one piece of text and offers keyboard, font
 * and style tabs. initView decodes the tab list that newInstance stored as JSON. That list decides
 * which tab headers are visible, which pages MyPagerAdapter builds and which header clickTab
 * highlights. Each edit is saved to the activity's shared preferences and to PartTextHelper's
 * partTextBean, and then a ViewChangeEvent is posted. The dialog subscribes to that event itself
 * and redraws its preview from partTextBean. dismiss() resets PartTextHelper, and the EventBus
 * registration made at the end of initView is released in onDestroy.
 */
package com.lanmelia.autozhtoword.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.fragment.CommonSettingTextFontFragment;
import com.lanmelia.autozhtoword.fragment.CommonSettingTextStyleFragment;
import com.lanmelia.autozhtoword.model.AddPartTextEvent;
import com.lanmelia.autozhtoword.model.TextStyleModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.util.SoftInputLayout;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通用的设置文字弹窗
 */
public class CommonSettingTextDialog extends DialogFragment {

    /**
     * The inflated dialog layout; every view lookup in initView goes through it.
     */
    private View mRootView;
    private BaseActivity baseActivity;
    private ViewPager mViewPager;
    /**
     * Decoded from the arguments. Its order is the page order. Entry 0 is used as the primary tab:
     * its prefix is the preference key, its flag controls the preview, and it is the tab selected
     * first. At least one entry is required, because tabList.get(0) is read unconditionally.
     */
    private List<TextStyleModel> tabList;
    private TextView tv_font, tv_style, tv_keyboard, tv_content, tv_add;
    private EditText et_input;
    private ImageView iv_bottom_font, iv_bottom_style, iv_bottom_keyboard, iv_font, iv_style, iv_keyboard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating against the dialog window's content view with attachToRoot false lets the root
        // resolve its layout params without being attached. getDialog() must already exist at this
        // point.
        mRootView = inflater.inflate(R.layout.dialog_common_setting_text, (ViewGroup) getDialog().getWindow().findViewById(android.R.id.content), false);
        initView();
        return mRootView;
    }

    private void initView() {
        baseActivity = (BaseActivity) getActivity();
        // The TypeToken keeps the generic element type so Gson can rebuild List<TextStyleModel>.
        // The "tabList" argument must be present, as newInstance guarantees.
        tabList = GsonUtils.fromJson(getArguments().getString("tabList"), new TypeToken<List<TextStyleModel>>() {
        }.getType());
        View viewMark = mRootView.findViewById(R.id.view_mark);
        SoftInputLayout softInputLayout = mRootView.findViewById(R.id.soft_input_layout);
        LinearLayout ll_keyboard = mRootView.findViewById(R.id.ll_keyboard);
        LinearLayout ll_font = mRootView.findViewById(R.id.ll_font);
        LinearLayout ll_style = mRootView.findViewById(R.id.ll_style);
        tv_add = mRootView.findViewById(R.id.tv_add);
        tv_content = mRootView.findViewById(R.id.tv_content);
        iv_bottom_keyboard = mRootView.findViewById(R.id.iv_bottom_keyboard);
        iv_bottom_font = mRootView.findViewById(R.id.iv_bottom_font);
        iv_bottom_style = mRootView.findViewById(R.id.iv_bottom_style);
        tv_keyboard = mRootView.findViewById(R.id.tv_keyboard);
        tv_font = mRootView.findViewById(R.id.tv_font);
        tv_style = mRootView.findViewById(R.id.tv_style);
        iv_keyboard = mRootView.findViewById(R.id.iv_keyboard);
        iv_font = mRootView.findViewById(R.id.iv_font);
        iv_style = mRootView.findViewById(R.id.iv_style);
        et_input = mRootView.findViewById(R.id.et_input);

        // Each entry reveals its own header. Only the keyboard entry also fills the input, the
        // hint and the optional preview, and it seeds PartTextHelper with the starting text.
        boolean hasKeyboard = false;
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).getTabIndex() == TextStyleModel.TAB_INPUT_KEYBOARD) {
                hasKeyboard = true;
                String inputContent = tabList.get(i).getInputContent();
                et_input.setText(inputContent);
                et_input.setVisibility(View.VISIBLE);
                ll_keyboard.setVisibility(View.VISIBLE);
                PartTextHelper.getInstance().originContent = inputContent;
                if (!TextUtils.isEmpty(tabList.get(i).getHintContent())) {
                    et_input.setHint(tabList.get(i).getHintContent());
                }
                if (tabList.get(i).isShowPartTextView()) {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_add.setVisibility(View.VISIBLE);
                    tv_content.setText(inputContent);
                    // A blank content after trimming gives the red normal background with black_b
                    // text; anything else gives the selected background with white text. The text
                    // watcher applies the same rule on every edit.
                    tv_add.setBackgroundResource(TextUtils.isEmpty(inputContent.trim()) ? R.drawable.shape_fetch_normal_red_bg : R.drawable.shape_fetch_select_bg);
                    tv_add.setTextColor(ContextCompat.getColor(getContext(), TextUtils.isEmpty(inputContent.trim()) ? R.color.black_b : R.color.white));
                    // The label checks the untrimmed string while the colours check the trimmed
                    // one. For example, "  " shows 修改 on the red background.
                    if (TextUtils.isEmpty(inputContent)) {
                        tv_add.setText("添加");
                    } else {
                        tv_add.setText("修改");
                    }
                    refreshPartTextView();
                }
            } else if (tabList.get(i).getTabIndex() == TextStyleModel.TAB_TEXT_FONT) {
                ll_font.setVisibility(View.VISIBLE);
            } else if (tabList.get(i).getTabIndex() == TextStyleModel.TAB_TEXT_STYLE) {
                ll_style.setVisibility(View.VISIBLE);
            }
        }
        // Without a keyboard tab there is no input to type into, so the emoji panel opens in place
        // of the soft keyboard.
        if (!hasKeyboard) {//默认显示emoji
            softInputLayout.showEmojiLayout();
        }
        //隐藏
        viewMark.setOnClickListener(v -> dismiss());
        // Only text that is non-empty after trimming passes this check. The add step must run
        // before dismiss(), because dismiss() resets PartTextHelper.
        tv_add.setOnClickListener(v -> {
            String inputText = et_input.getText().toString();
            if (!TextUtils.isEmpty(inputText.trim())) {
                PartTextHelper.getInstance().addOrDeletePartTextContent(true);
                EventBus.getDefault().post(new AddPartTextEvent());
                dismiss();
            } else {
                DeviceUtil.showCustomToast(getContext(), "请输入内容");
            }
        });
        // The keyboard is raised 150 ms after setup and the cursor is placed at the end of the
        // text. The activity check skips this when the activity was destroyed during the delay.
        et_input.postDelayed(() -> {
            if (baseActivity.isActivityDestroy()) {
                return;
            }
            et_input.requestFocus();
            DeviceUtil.showKeyboard(getActivity(), et_input);//拉起键盘
            et_input.setSelection(et_input.getText().toString().length());
        }, 150);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String newText = et_input.getText().toString();
                    // Every keystroke is saved under the "keyword_text" preferences with the first
                    // tab's prefix as the key. An exception anywhere in this block is caught and
                    // ignored, so the steps after it are skipped for that change.
                    baseActivity.saveSharedPreferences("keyword_text", tabList.get(0).getPrefix(), newText);
                    tv_add.setBackgroundResource(TextUtils.isEmpty(newText.trim()) ? R.drawable.shape_fetch_normal_red_bg : R.drawable.shape_fetch_select_bg);
                    tv_add.setTextColor(ContextCompat.getColor(getContext(), TextUtils.isEmpty(newText.trim()) ? R.color.black_b : R.color.white));
                    // The bean is updated before the event is posted, because onViewChangeEvent
                    // reads partTextBean to redraw the preview.
                    PartTextHelper.getInstance().partTextBean.setContent(newText);
                    EventBus.getDefault().post(new ViewChangeEvent());
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The window is sized and set to resize for the keyboard before the pager is built.
        initDialog();
        mViewPager = mRootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), tabList));
        // A limit of size minus one keeps every page alive. With three tabs the limit is 2, so the
        // font and style fragments keep their state while the user switches tabs.
        mViewPager.setOffscreenPageLimit(tabList.size() - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to the keyboard page raises the soft keyboard; any other page shows the
                // emoji layout. clickTab then updates the headers to match the new page.
                if (tabList.get(position).getTabIndex() == TextStyleModel.TAB_INPUT_KEYBOARD) {//键盘
                    DeviceUtil.showKeyboard(getActivity(), et_input);//拉起键盘
                    et_input.requestFocus();
                } else {
                    softInputLayout.showEmojiLayout();
                }
                clickTab(tabList.get(position).getTabIndex());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tv_keyboard.setOnClickListener(v -> clickTab(TextStyleModel.TAB_INPUT_KEYBOARD));
        tv_font.setOnClickListener(v -> clickTab(TextStyleModel.TAB_TEXT_FONT));
        tv_style.setOnClickListener(v -> clickTab(TextStyleModel.TAB_TEXT_STYLE));
        // Whenever the soft keyboard appears and the first tab is the keyboard, the pager jumps
        // back to page 0 so the page and the keyboard agree.
        softInputLayout.setOnSoftInputChangeListener((isSoftInputVisible, keyboardHeight, emojiHeight) -> {
            if (isSoftInputVisible) {
                if (tabList.get(0).getTabIndex() == TextStyleModel.TAB_INPUT_KEYBOARD) {//键盘
                    mViewPager.setCurrentItem(0, true);
                }
            }
        });
        // The first entry's tab is selected at startup. This also sets the initial header
        // highlight.
        clickTab(tabList.get(0).getTabIndex());
        // The isRegistered check keeps a repeated initView from registering this fragment twice,
        // which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * All three headers are reset to the normal state, and only the header matching tabIndex is
     * highlighted. The pager then moves to the first list position with that tabIndex, or to 0 if
     * none matches. For example, with [KEYBOARD, STYLE], clickTab(TAB_TEXT_STYLE) selects position
     * 1.
     */
    private void clickTab(int tabIndex) {
        tv_keyboard.setTextColor(ContextCompat.getColor(getContext(), R.color.text_8C8C8C));
        tv_style.setTextColor(ContextCompat.getColor(getContext(), R.color.text_8C8C8C));
        tv_font.setTextColor(ContextCompat.getColor(getContext(), R.color.text_8C8C8C));
        iv_keyboard.setImageResource(R.drawable.market_keyboard_normal);
        iv_style.setImageResource(R.drawable.market_style_normal);
        iv_font.setImageResource(R.drawable.market_font_normal);
        iv_bottom_keyboard.setVisibility(View.INVISIBLE);
        iv_bottom_style.setVisibility(View.INVISIBLE);
        iv_bottom_font.setVisibility(View.INVISIBLE);
        int setCurrentItem = 0;
        for (int i = 0; i < tabList.size(); i++) {
            if (tabIndex == tabList.get(i).getTabIndex()) {
                setCurrentItem = i;
                break;
            }
        }
        if (tabIndex == TextStyleModel.TAB_INPUT_KEYBOARD) {//键盘
            iv_bottom_keyboard.setVisibility(View.VISIBLE);
            iv_keyboard.setImageResource(R.drawable.market_keyboard_select);
            tv_keyboard.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if (tabIndex == TextStyleModel.TAB_TEXT_FONT) {//字体效果
            iv_bottom_font.setVisibility(View.VISIBLE);
            iv_font.setImageResource(R.drawable.market_font_select);
            tv_font.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if (tabIndex == TextStyleModel.TAB_TEXT_STYLE) {//风格选择
            iv_bottom_style.setVisibility(View.VISIBLE);
            iv_style.setImageResource(R.drawable.market_style_select);
            tv_style.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        mViewPager.setCurrentItem(setCurrentItem, true);
    }

    /**
     * Delivered on the main thread. It fires for the dialog's own posts from the text watcher and
     * for any other ViewChangeEvent sender, such as the tab fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent viewChangeEvent) {
        refreshPartTextView();
    }

    /**
     * The preview copies content, line, bold, font, blur mark and colours from partTextBean, but
     * only when the first tab enables it. A stored colour of 0 falls back to white text or a
     * transparent background.
     */
    private void refreshPartTextView() {
        if (tabList.get(0).isShowPartTextView()) {
            tv_content.setText(PartTextHelper.getInstance().partTextBean.getContent());
            DeviceUtil.setTextLine(tv_content, PartTextHelper.getInstance().partTextBean.getTextLine());
            DeviceUtil.setTextBold(tv_content, PartTextHelper.getInstance().partTextBean.getTextStyle());
            DeviceUtil.setTextFont(getContext(), tv_content, PartTextHelper.getInstance().partTextBean.getTextFont());
            DeviceUtil.setTextBlurMark(tv_content, PartTextHelper.getInstance().partTextBean.getTextBlurMarkStyle(), PartTextHelper.getInstance().partTextBean.getTextBlurMarkSize());
            tv_content.setTextColor(PartTextHelper.getInstance().partTextBean.getTextColor() == 0 ? ContextCompat.getColor(getContext(), R.color.white) : PartTextHelper.getInstance().partTextBean.getTextColor());
            tv_content.setBackgroundColor(PartTextHelper.getInstance().partTextBean.getTextBgColor() == 0 ? ContextCompat.getColor(getContext(), R.color.transparent) : PartTextHelper.getInstance().partTextBean.getTextBgColor());
        }

    }

    /**
     * The transparent background and MATCH_PARENT size let the layout draw its own dimmed area,
     * which viewMark uses to dismiss. SOFT_INPUT_ADJUST_RESIZE shrinks the window when the
     * keyboard opens so the input stays visible.
     */
    private void initDialog() {
        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAttributes(lp);
    }

    /**
     * The shared PartTextHelper state is cleared after every dismiss() call, whether from viewMark
     * or the add button.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        PartTextHelper.getInstance().resetData();
    }

    /**
     * This releases the subscription taken at the end of initView so the event bus no longer
     * refers to the destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only font and style tabs get real pages. The keyboard tab, or any other tabIndex, gets an
     * empty Fragment, because the input field lives in the dialog's own layout.
     */
    static class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<TextStyleModel> list;

        public MyPagerAdapter(FragmentManager fm, List<TextStyleModel> list) {
            super(fm);
            this.list = list;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (list.get(position).getTabIndex() == TextStyleModel.TAB_TEXT_FONT) {//字体效果
                return CommonSettingTextFontFragment.newInstance(list.get(position));
            } else if (list.get(position).getTabIndex() == TextStyleModel.TAB_TEXT_STYLE) {//风格选择
                return CommonSettingTextStyleFragment.newInstance(list.get(position));
            }
            return new Fragment();
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * The list is serialized to JSON under "tabList", which initView decodes. Callers must use
     * this factory rather than the bare constructor.
     */
    public static CommonSettingTextDialog newInstance(List<TextStyleModel> tabList) {
        Bundle args = new Bundle();
        CommonSettingTextDialog fragment = new CommonSettingTextDialog();
        args.putString("tabList", GsonUtils.toJson(tabList));
        fragment.setArguments(args);
        return fragment;
    }

}
