/*
 * Builds the chat editor's bottom toolbar and a secondary "other settings" panel, and opens the
 * matching dialog, fragment or activity when an entry is tapped. The constructor only inflates the
 * shell and caches the containers, so both rows stay empty until setBottomView runs; each call
 * clears and rebuilds them. Which entries appear depends on the shared WechatView.wechatModel
 * export mode style and on MainActivity.isOpenHeGuiStyle. Each entry is a BottomSettingModel that
 * getBottomView turns into a child view, and its click listener dispatches on the model's type id.
 * The role-swap confirmation edits the shared model in place and posts a WechatChangeEvent on the
 * default EventBus.
 */
package com.lanmelia.autozhtoword.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.PartTextActivity;
import com.lanmelia.autozhtoword.activity.RoleManagerActivity;
import com.lanmelia.autozhtoword.activity.WechatEditContentActivity;
import com.lanmelia.autozhtoword.fragment.BackMusicFragment;
import com.lanmelia.autozhtoword.model.BottomSettingModel;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.dialog.ChangeAvatarStyleDialog;
import com.lanmelia.autozhtoword.view.dialog.ChangeBgNewDialog;
import com.lanmelia.autozhtoword.view.dialog.ChangeChatBgDialog;
import com.lanmelia.autozhtoword.view.dialog.ChangeChatTimeDialog;
import com.lanmelia.autozhtoword.view.dialog.ChangeStartStyleDialog;
import com.lanmelia.autozhtoword.view.dialog.ChangeStyleDialog;
import com.lanmelia.autozhtoword.view.dialog.ChangeSwitchDialog;
import com.lanmelia.autozhtoword.view.dialog.LayoutRatioDialog;
import com.lanmelia.autozhtoword.view.dialog.WechatModeDialog;
import com.lanmelia.autozhtoword.view.dialog.WechatTextDialog;
import com.lanmelia.autozhtoword.view.dialog.WechatVoiceDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * The three constructors chain down to the three-argument one, so creation from XML and creation
 * in code both reach initView exactly once.
 */
public class BottomSettingView extends FrameLayout {

    /**
     * Host activity, used for fragment managers, starting activities and dp-to-pixel conversions
     * in the entries.
     */
    private BaseActivity mActivity;

    /**
     * Main toolbar row, refilled by setBottomView with entries that use the full-size item
     * styling.
     */
    private LinearLayout ll_bottom_setting;

    /**
     * Row inside the secondary panel that holds the entries built with the "other" flag set.
     */
    private LinearLayout ll_other_setting;

    /**
     * Wrapper of the secondary panel. A tap on OTHER_SETTING makes it VISIBLE, and a tap on its
     * title makes it INVISIBLE, so it keeps its space in the layout.
     */
    private LinearLayout ll_other_setting_layout;

    public BottomSettingView(Context context) {
        this(context, null);
    }

    public BottomSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Any inflation or casting error in initView surfaces here, during construction.
     */
    public BottomSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The view must be created with a BaseActivity context, or this cast throws
        // ClassCastException and the view cannot be built.
        mActivity = (BaseActivity) getContext();
        // Inflating with this view as the root attaches the layout directly, so the later
        // findViewById calls search inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_setting, this);
        ll_other_setting_layout = view.findViewById(R.id.ll_other_setting_layout);
        ll_bottom_setting = view.findViewById(R.id.ll_bottom_setting);
        ll_other_setting = view.findViewById(R.id.ll_other_setting);
        TextView tv_title = view.findViewById(R.id.tv_title);
        // The panel title acts as its close control; nothing else in this view hides the panel.
        tv_title.setOnClickListener(v -> ll_other_setting_layout.setVisibility(View.INVISIBLE));
    }

    public void setBottomView() {
        // Both rows are cleared first, so repeated calls replace the entries instead of appending
        // duplicates.
        ll_bottom_setting.removeAllViews();
        ll_other_setting.removeAllViews();
        // When MainActivity.isOpenHeGuiStyle is set, the mode entry is left out in every style. In
        // style 0 the music entry is also left out, while style 1 adds it regardless.
        if (!MainActivity.isOpenHeGuiStyle)
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_MODE, R.drawable.edit_mode, "切换模式")));
        ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_BACKGROUND, R.drawable.edit_bg, "聊天背景")));
        // Styles 0, 1 and 2 each get their own set. Any other value leaves both rows empty apart
        // from the optional mode entry and the background entry added above.
        if (WechatView.wechatModel.getExportModeStyle() == 0) {
            if (!MainActivity.isOpenHeGuiStyle)
                ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_MUSIC, R.drawable.edit_music, "背景音乐")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_CONTENT, R.drawable.edit_content, "编辑内容")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_TEXT, R.drawable.edit_text, "文字设置")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(TIME_TIME, R.drawable.edit_time, "时长设置")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_ROLE, R.drawable.edit_role, "编辑角色")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(PART_TEXT, R.drawable.edit_part_text, "局部文字")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(OTHER_SETTING, R.drawable.edit_other_setting, "其他设置")));

            ll_other_setting.addView(getBottomView(new BottomSettingModel(STYLE_SETTING, R.drawable.edit_style, "主题模式", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(LAYOUT_SETTING, R.drawable.edit_layout, "布局比例", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_CHAT_BACKGROUND, R.drawable.edit_chat_color, "对话框设置", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_SWITCH, R.drawable.edit_switch, "功能开关", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_HEAD, R.drawable.edit_avatar, "头像设置", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(START_SETTING, R.drawable.edit_start, "开头设置", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_ROLE_OPPOSITE, R.drawable.edit_change_role, "角色互换", true)));
        } else if (WechatView.wechatModel.getExportModeStyle() == 1) {
            // Style 1 swaps the duration entry for the dubbing entry, and its secondary panel has
            // no start-settings entry.
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_MUSIC, R.drawable.edit_music, "背景音乐")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_CONTENT, R.drawable.edit_content, "编辑内容")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_VOICE, R.drawable.edit_voice, "配音设置")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_TEXT, R.drawable.edit_text, "文字设置")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_ROLE, R.drawable.edit_role, "编辑角色")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(PART_TEXT, R.drawable.edit_part_text, "局部文字")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(OTHER_SETTING, R.drawable.edit_other_setting, "其他设置")));

            ll_other_setting.addView(getBottomView(new BottomSettingModel(STYLE_SETTING, R.drawable.edit_style, "主题模式", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(LAYOUT_SETTING, R.drawable.edit_layout, "布局比例", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_CHAT_BACKGROUND, R.drawable.edit_chat_color, "对话框设置", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_SWITCH, R.drawable.edit_switch, "功能开关", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_HEAD, R.drawable.edit_avatar, "头像设置", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_ROLE_OPPOSITE, R.drawable.edit_change_role, "角色互换", true)));
        } else if (WechatView.wechatModel.getExportModeStyle() == 2) {
            // In style 2 the layout-ratio and switch entries move from the secondary panel to the
            // main row, so they get full-size styling there. The secondary panel keeps only four
            // entries.
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_CONTENT, R.drawable.edit_content, "编辑内容")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_TEXT, R.drawable.edit_text, "文字设置")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(LAYOUT_SETTING, R.drawable.edit_layout, "布局比例")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_SWITCH, R.drawable.edit_switch, "功能开关")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(MTE_ROLE, R.drawable.edit_role, "编辑角色")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(PART_TEXT, R.drawable.edit_part_text, "局部文字")));
            ll_bottom_setting.addView(getBottomView(new BottomSettingModel(OTHER_SETTING, R.drawable.edit_other_setting, "其他设置")));

            ll_other_setting.addView(getBottomView(new BottomSettingModel(STYLE_SETTING, R.drawable.edit_style, "主题模式", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_CHAT_BACKGROUND, R.drawable.edit_chat_color, "对话框设置", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_HEAD, R.drawable.edit_avatar, "头像设置", true)));
            ll_other_setting.addView(getBottomView(new BottomSettingModel(MTE_ROLE_OPPOSITE, R.drawable.edit_change_role, "角色互换", true)));

        }


    }

    /**
     * Type ids stored in BottomSettingModel and matched in getBottomView's click switch. They must
     * stay distinct, and a new entry needs both a constant here and a case there, or a tap on it
     * does nothing.
     */
    private static final int MTE_MODE = 1;             // 模式切换
    private static final int STYLE_SETTING = 2;        // 主题模式
    private static final int MTE_BACKGROUND = 3;       // 聊天背景
    private static final int MTE_MUSIC = 4;            // 背景音乐
    private static final int MTE_VOICE = 5;            // 配音设置
    private static final int MTE_CONTENT = 6;          // 编辑内容
    private static final int MTE_TEXT = 7;             // 文字设置
    private static final int MTE_ROLE = 8;             // 编辑角色
    private static final int MTE_CHAT_BACKGROUND = 9;  // 对话框设置
    private static final int MTE_SWITCH = 10;          // 功能开关
    private static final int LAYOUT_SETTING = 11;      // 布局比例
    private static final int MTE_HEAD = 12;            // 头像设置
    private static final int TIME_TIME = 13;           // 时间设置
    private static final int START_SETTING = 14;       // 开头设置
    private static final int MTE_ROLE_OPPOSITE = 15;   // 角色反转
    private static final int OTHER_SETTING = 16;       // 其他设置
    private static final int PART_TEXT = 17;           // 局部文字

    /**
     * Builds one toolbar item from the model and wires its click to the action for the model's
     * type.
     */
    private View getBottomView(BottomSettingModel model) {
        // Inflated without a parent, so the root's layout params are replaced below. The children
        // keep the params from the XML, which the branches below cast to
        // LinearLayout.LayoutParams.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_child, null);
        ImageView iv_icon = view.findViewById(R.id.iv_icon);
        TextView tv_title = view.findViewById(R.id.tv_title);
        LinearLayout ll_bottom_layout = view.findViewById(R.id.ll_bottom_layout);
        // A failure while setting the icon is swallowed, so the item still appears with its title
        // and click action, just without the image.
        try {
            iv_icon.setImageResource(model.getIcon());
        } catch (Exception ignored) {
        }
        // Secondary-panel items get a 20dp icon and 5dp padding on the left, top and right, with
        // none at the bottom.
        if (model.isOther()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_icon.getLayoutParams();
            layoutParams.width = DeviceUtil.dip2px(mActivity, 20);
            layoutParams.height = DeviceUtil.dip2px(mActivity, 20);
            iv_icon.setLayoutParams(layoutParams);
            ll_bottom_layout.setPadding(DeviceUtil.dip2px(mActivity, 5), DeviceUtil.dip2px(mActivity, 5), DeviceUtil.dip2px(mActivity, 5), 0);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_bottom_layout.getLayoutParams();
            // Main-row items are sized to a fifth of the screen width minus 8dp. For example, on a
            // 1080 px screen where 8dp converts to 24 px, each item is 216 − 24 = 192 px wide, and
            // the row shows about five items at a time.
            layoutParams.width = (DeviceUtil.getScreenWidth(mActivity) / 5) - DeviceUtil.dip2px(mActivity, 8);
            ll_bottom_layout.setLayoutParams(layoutParams);
        }
        tv_title.setText(model.getTitle());
        // Width 0 with weight 1 makes items share their parent row's width equally whenever the
        // row measures them by weight.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        view.setLayoutParams(layoutParams);
        // The listener is on the inner layout rather than the root, so only taps inside the sized
        // inner area trigger the action.
        ll_bottom_layout.setOnClickListener(v -> {
            switch (model.getType()) {
                case MTE_MODE: //模式选择
                    new WechatModeDialog((BaseActivity) getContext());
                    break;
                case STYLE_SETTING: //主题模式
                    new ChangeStyleDialog((BaseActivity) getContext());
                    break;
                case MTE_BACKGROUND:// 聊天背景
                    showChangeBgDialog();
                    break;
                case MTE_MUSIC: //背景音乐
                    BackMusicFragment.newInstance("WECHAT_VIEW").show(mActivity.getSupportFragmentManager(), "");
                    break;
                case MTE_VOICE: //配音设置
                    new WechatVoiceDialog().show(mActivity.getSupportFragmentManager(), "showVoiceDialog");
                    break;
                case MTE_CONTENT: //编辑内容
                    mActivity.startActivity(new Intent(mActivity, WechatEditContentActivity.class));
                    break;
                case MTE_TEXT: //文字设置
                    new WechatTextDialog().show(mActivity.getSupportFragmentManager(), "showTextSettingDialog");
                    break;
                case MTE_ROLE: //编辑角色
                    mActivity.startActivity(new Intent(mActivity, RoleManagerActivity.class));
                    break;
                case MTE_CHAT_BACKGROUND: //对话框背景
                    new ChangeChatBgDialog((BaseActivity) getContext());
                    break;
                case MTE_SWITCH: //功能开关
                    new ChangeSwitchDialog((BaseActivity) getContext());
                    break;
                case LAYOUT_SETTING: { //布局比例
                    // When the ratio dialog reports a choice, a WechatChangeEvent is posted so
                    // EventBus subscribers can redraw with the new layout.
                    LayoutRatioDialog dialog = LayoutRatioDialog.newInstance("WECHAT_VIEW", s -> EventBus.getDefault().post(new WechatChangeEvent()));
                    BaseActivity mActivity = this.mActivity;
                    // The dialog is shown only when an activity is held, since it needs the
                    // activity's fragment manager.
                    if (null != mActivity)
                        dialog.show(mActivity.getSupportFragmentManager(), "LayoutRatioDialog");
                    break;
                }
                case MTE_HEAD: //头像设置
                    new ChangeAvatarStyleDialog((BaseActivity) getContext());
                    break;
                case TIME_TIME: //聊天时间
                    new ChangeChatTimeDialog((BaseActivity) getContext());
                    break;
                case START_SETTING: //开头设置
                    new ChangeStartStyleDialog((BaseActivity) getContext());
                    break;
                case MTE_ROLE_OPPOSITE: //全局左右互换
                    showChangeRoleDialog();
                    break;
                case OTHER_SETTING:
                    // Only reveals the panel. The panel's entries were already built by
                    // setBottomView.
                    ll_other_setting_layout.setVisibility(View.VISIBLE);
                    break;
                case PART_TEXT:
                    mActivity.startActivity(new Intent(mActivity, PartTextActivity.class));
                    break;
            }
        });
        return view;
    }

    /**
     * Opens the background picker through the host activity's fragment manager, tagged so it can
     * be found by that tag.
     */
    private void showChangeBgDialog() {
        ChangeBgNewDialog dialog = ChangeBgNewDialog.newInstance("WECHAT_VIEW");
        dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "ChangeBgNewDialog");
    }

    /**
     * Asks for confirmation before swapping every message's side in the shared model.
     */
    private void showChangeRoleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.mAlertDialog);
        builder.setTitle("温馨提示");
        builder.setMessage("所有内容全局左右互换，是否继续？");
        // The cancel button keeps the builder's empty listener, so the dialog's default handling
        // dismisses it.
        builder.setNegativeButton("取消", (dialogInterface, i) -> {

        });
        builder.setPositiveButton("确定", (dialogInterface, i) -> {

        });
        AlertDialog dialog = builder.create();
        // Touching outside does not close it, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The positive handler is replaced after show(), which removes the dialog's automatic
        // dismissal. That is why the handler calls dismiss itself after the model is updated.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Every item has its leftRoleType reset to 0. Type 0 and type 1 are swapped, and every
            // other type is left as it is.
            for (int j = 0; j < WechatView.wechatModel.getList().size(); j++) {
                WechatView.wechatModel.getList().get(j).setLeftRoleType(0);
                // For example, items with types 0, 1 and 2 end up with types 1, 0 and 2.
                if (0 == WechatView.wechatModel.getList().get(j).getType()) {
                    WechatView.wechatModel.getList().get(j).setType(1);
                } else if (1 == WechatView.wechatModel.getList().get(j).getType()) {
                    WechatView.wechatModel.getList().get(j).setType(0);
                }
            }
            // Posted after the whole list is updated, so subscribers see only the finished swap
            // and never a partly swapped list.
            EventBus.getDefault().post(new WechatChangeEvent());
            dialog.dismiss();
        });
    }

}
