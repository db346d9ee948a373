/*
 * Holds one cached chat script: the message list plus the display, scroll, export and voice
 * settings for the left speaker, the right speaker, aside text, the title and role labels, with
 * per-role settings in roleModels. It is a plain Serializable bean whose only logic sits in the
 * color getters. Those treat a stored 0 as unset and resolve a default from the app's color
 * resources on each read, and three of them consult isDark. Because defaults are computed on read
 * rather than stored, changing isDark changes what unset colors return without touching any other
 * field.
 */
package com.lanmelia.autozhtoword.model;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 缓存列表
public class WechatContentCacheModel implements Serializable {

    /**
     * Primitive fields without initializers start at 0, or false for booleans; for the fields
     * ending in New, 0 is the marker that no custom color was chosen, and the getters replace it
     * with a resource color.
     */
    private int startScrollStyle; // 开始滚动类型
    private String title = ""; // 微信聊天标题
    private int titleTextSize = 15; // 标题字体大小
    /**
     * Stored raw as an ARGB int; getTitleTextColorNew maps 0 to white or black by isDark, so a
     * caller that stores ARGB 0 gets that default back instead.
     */
    private int titleTextColorNew; // 标题字体颜色
    private int titleTextFont; // 标题字体
    private int leftTextSize = 15; // 左 文字大小
    /**
     * Same rule as the title color: 0 reads back as white or black depending on isDark.
     */
    private int leftTextColorNew; // 左 文字颜色
    private int leftTextFont; // 左 文字字体
    private int leftTextBgNew; // 左 文字背景颜色
    private int leftLetterSpace; // 左 文字间距
    private int leftLineSpace; // 左 文字行间距
    private int rightTextSize = 15; // 右 文字大小
    private int rightTextColorNew; // 右 文字颜色
    private int rightTextFont; // 右 文字字体
    private int rightTextBgNew; // 右 文字背景颜色
    private int rightLetterSpace; // 右 文字间距
    private int rightLineSpace; // 右 文字行间距
    private int asideTextSize = 11; // 旁白 文字大小
    private int asideTextColorNew; // 旁白 文字颜色
    private int asideTextFont; // 旁白 文字字体
    private int asideTextBgNew; // 旁白 文字背景颜色
    private int asideLetterSpace; // 旁白 文字间距
    private int asideLineSpace; // 旁白 文字行间距
    private int avatarSize = 38; // 头像大小
    /**
     * Both avatar paths start as empty strings, so a fresh instance never returns null here, but
     * the setters accept null without checking.
     */
    private String leftAvatar = ""; // 左 头像地址
    private String rightAvatar = ""; // 右 头像地址
    /**
     * The padding defaults of 10 and the bubble corner default of 30 apply only to instances built
     * with this constructor.
     */
    private int itemVerticalSpace = 10; // 消息框垂直内边距
    private int itemHorizontalSpace = 10; // 消息框水平内边距
    private int popupRoundSize = 30; // 气泡圆角大小
    /**
     * The default nicknames are the literal strings shown; they are not resources and do not
     * follow the device locale.
     */
    private String leftNickName = "副角色"; // 左边昵称
    private String rightNickName = "主角色"; // 右边昵称
    private boolean showLeftNickName = true; // 是否显示左边昵称
    private boolean showRightNickName = true;// 是否显示右边昵称
    private boolean showTitle = true; // 是否显示标题
    private boolean showTitleLayout = true; // 是否显示标题栏
    private boolean showBottomLayout = true; // 是否显示底部栏
    private boolean fullChatBgLayout = false; // 是否全屏聊天背景
    private boolean isAvatarRound; // 头像是否圆角
    private int scrollSpeed = 5; // 滚动速度
    private int stayTime; // 停留时间
    private String chatBg = ""; // 聊天背景
    private int chatBgAlpha; // 聊天背景透明度
    /**
     * Read by getTitleTextColorNew, getLeftTextColorNew and getLeftTextBgNew when their stored
     * value is 0; the right-side and role or aside color getters ignore it.
     */
    private boolean isDark; // 是否黑暗模式
    private int leftRoleType;
    private int exportModeStyle; // 导出模式样式

    /**
     * Each of the three voice groups starts with empty names, id 0 and speed and pitch 50;
     * RoleModel repeats the 50 defaults but leaves its names null.
     */
    private String asideVoiceName = ""; // 旁白 声音名称
    private String asideVoiceEnName = ""; // 旁白 声音英文名称
    private int asideVoiceId; // 旁白 声音id
    private int asideVoiceSpeed = 50; // 旁白 声音速度
    private int asideVoicePitch = 50; // 旁白 声音音调
    private String leftVoiceName = ""; // 左 声音名称
    private String leftVoiceEnName = ""; // 左 声音英文名称
    private int leftVoiceId; // 左 声音id
    private int leftVoiceSpeed = 50; // 左 声音速度
    private int leftVoicePitch = 50; // 左 声音音调
    private String rightVoiceName = ""; // 右 声音名称
    private String rightVoiceEnName = ""; // 右 声音英文名称
    private int rightVoiceId; // 右 声音id
    private int rightVoiceSpeed = 50; // 右 声音速度
    private int rightVoicePitch = 50; // 右 声音音调

    /**
     * Starts empty and non-null, but setRoleModels can replace it with null, and getRoleModels has
     * no null guard, unlike getList.
     */
    private List<RoleModel> roleModels = new ArrayList<>();

    public int getPopupRoundSize() {
        return popupRoundSize;
    }

    public void setPopupRoundSize(int popupRoundSize) {
        this.popupRoundSize = popupRoundSize;
    }

    public int getAsideVoicePitch() {
        return asideVoicePitch;
    }

    public void setAsideVoicePitch(int asideVoicePitch) {
        this.asideVoicePitch = asideVoicePitch;
    }

    public int getLeftVoicePitch() {
        return leftVoicePitch;
    }

    public void setLeftVoicePitch(int leftVoicePitch) {
        this.leftVoicePitch = leftVoicePitch;
    }

    public int getRightVoicePitch() {
        return rightVoicePitch;
    }

    public void setRightVoicePitch(int rightVoicePitch) {
        this.rightVoicePitch = rightVoicePitch;
    }

    public boolean isFullChatBgLayout() {
        return fullChatBgLayout;
    }

    public void setFullChatBgLayout(boolean fullChatBgLayout) {
        this.fullChatBgLayout = fullChatBgLayout;
    }

    public int getExportModeStyle() {
        return exportModeStyle;
    }

    public void setExportModeStyle(int exportModeStyle) {
        this.exportModeStyle = exportModeStyle;
    }

    public String getAsideVoiceEnName() {
        return asideVoiceEnName;
    }

    public void setAsideVoiceEnName(String asideVoiceEnName) {
        this.asideVoiceEnName = asideVoiceEnName;
    }

    public String getLeftVoiceEnName() {
        return leftVoiceEnName;
    }

    public void setLeftVoiceEnName(String leftVoiceEnName) {
        this.leftVoiceEnName = leftVoiceEnName;
    }

    public String getRightVoiceEnName() {
        return rightVoiceEnName;
    }

    public void setRightVoiceEnName(String rightVoiceEnName) {
        this.rightVoiceEnName = rightVoiceEnName;
    }


    public int getAsideVoiceId() {
        return asideVoiceId;
    }

    public void setAsideVoiceId(int asideVoiceId) {
        this.asideVoiceId = asideVoiceId;
    }

    public String getAsideVoiceName() {
        return asideVoiceName;
    }

    public void setAsideVoiceName(String asideVoiceName) {
        this.asideVoiceName = asideVoiceName;
    }

    public int getAsideVoiceSpeed() {
        return asideVoiceSpeed;
    }

    public void setAsideVoiceSpeed(int asideVoiceSpeed) {
        this.asideVoiceSpeed = asideVoiceSpeed;
    }

    public int getLeftVoiceId() {
        return leftVoiceId;
    }

    public void setLeftVoiceId(int leftVoiceId) {
        this.leftVoiceId = leftVoiceId;
    }

    public String getLeftVoiceName() {
        return leftVoiceName;
    }

    public void setLeftVoiceName(String leftVoiceName) {
        this.leftVoiceName = leftVoiceName;
    }

    public int getLeftVoiceSpeed() {
        return leftVoiceSpeed;
    }

    public void setLeftVoiceSpeed(int leftVoiceSpeed) {
        this.leftVoiceSpeed = leftVoiceSpeed;
    }

    public int getRightVoiceId() {
        return rightVoiceId;
    }

    public void setRightVoiceId(int rightVoiceId) {
        this.rightVoiceId = rightVoiceId;
    }

    public String getRightVoiceName() {
        return rightVoiceName;
    }

    public void setRightVoiceName(String rightVoiceName) {
        this.rightVoiceName = rightVoiceName;
    }

    public int getRightVoiceSpeed() {
        return rightVoiceSpeed;
    }

    public void setRightVoiceSpeed(int rightVoiceSpeed) {
        this.rightVoiceSpeed = rightVoiceSpeed;
    }

    /**
     * Returns the live list, so adding or removing roles through it changes this model directly.
     */
    public List<RoleModel> getRoleModels() {
        return roleModels;
    }

    /**
     * Stores the given reference as is, including null.
     */
    public void setRoleModels(List<RoleModel> roleModels) {
        this.roleModels = roleModels;
    }

    public int getLeftRoleType() {
        return leftRoleType;
    }

    public void setLeftRoleType(int leftRoleType) {
        this.leftRoleType = leftRoleType;
    }

    public int getStartScrollStyle() {
        return startScrollStyle;
    }

    public void setStartScrollStyle(int startScrollStyle) {
        this.startScrollStyle = startScrollStyle;
    }

    public int getItemHorizontalSpace() {
        return itemHorizontalSpace;
    }

    public void setItemHorizontalSpace(int itemHorizontalSpace) {
        this.itemHorizontalSpace = itemHorizontalSpace;
    }

    public int getItemVerticalSpace() {
        return itemVerticalSpace;
    }

    public void setItemVerticalSpace(int itemVerticalSpace) {
        this.itemVerticalSpace = itemVerticalSpace;
    }

    /**
     * Declared mid-class; the role label size defaults to 11, the same as the aside text.
     */
    private int roleTextSize = 11; // 角色 文字大小
    private int roleTextColorNew; // 角色 文字颜色
    private int roleTextFont; // 角色 文字字体
    private int roleTextBgNew; // 角色 文字背景颜色

    public int getRoleTextSize() {
        return roleTextSize;
    }

    public void setRoleTextSize(int roleTextSize) {
        this.roleTextSize = roleTextSize;
    }

    /**
     * A stored 0 resolves to the time_color_light resource whatever isDark is. Any nonzero value,
     * for example 0xFF336699, is returned unchanged and the resource lookup is skipped.
     */
    public int getRoleTextColorNew() {
        return roleTextColorNew == 0 ?
                ContextCompat.getColor(MyApplication.myApplication, R.color.time_color_light)
                : roleTextColorNew;
    }

    public void setRoleTextColorNew(int roleTextColorNew) {
        this.roleTextColorNew = roleTextColorNew;
    }

    public int getRoleTextFont() {
        return roleTextFont;
    }

    public void setRoleTextFont(int roleTextFont) {
        this.roleTextFont = roleTextFont;
    }

    /**
     * Same fallback as the role color: 0 becomes time_color_light, independent of isDark.
     */
    public int getAsideTextColorNew() {
        return asideTextColorNew == 0 ?
                ContextCompat.getColor(MyApplication.myApplication, R.color.time_color_light) : asideTextColorNew;
    }

    public void setAsideTextColorNew(int asideTextColorNew) {
        this.asideTextColorNew = asideTextColorNew;
    }

    public int getAsideTextFont() {
        return asideTextFont;
    }

    public void setAsideTextFont(int asideTextFont) {
        this.asideTextFont = asideTextFont;
    }

    public int getAsideTextSize() {
        return asideTextSize;
    }

    public void setAsideTextSize(int asideTextSize) {
        this.asideTextSize = asideTextSize;
    }

    public int getAsideLetterSpace() {
        return asideLetterSpace;
    }

    public void setAsideLetterSpace(int asideLetterSpace) {
        this.asideLetterSpace = asideLetterSpace;
    }

    public int getAsideLineSpace() {
        return asideLineSpace;
    }

    public void setAsideLineSpace(int asideLineSpace) {
        this.asideLineSpace = asideLineSpace;
    }

    public int getChatBgAlpha() {
        return chatBgAlpha;
    }

    public void setChatBgAlpha(int chatBgAlpha) {
        this.chatBgAlpha = chatBgAlpha;
    }

    public String getChatBg() {
        return chatBg;
    }

    public void setChatBg(String chatBg) {
        this.chatBg = chatBg;
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public int getStayTime() {
        return stayTime;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    public int getAvatarSize() {
        return avatarSize;
    }

    public void setAvatarSize(int avatarSize) {
        this.avatarSize = avatarSize;
    }

    public boolean isShowTitleLayout() {
        return showTitleLayout;
    }

    public void setShowTitleLayout(boolean showTitleLayout) {
        this.showTitleLayout = showTitleLayout;
    }

    public boolean isShowBottomLayout() {
        return showBottomLayout;
    }

    public void setShowBottomLayout(boolean showBottomLayout) {
        this.showBottomLayout = showBottomLayout;
    }

    public boolean isAvatarRound() {
        return isAvatarRound;
    }

    /**
     * Assigns without this because the parameter name differs from the field.
     */
    public void setAvatarRound(boolean avatarRound) {
        isAvatarRound = avatarRound;
    }

    public String getLeftNickName() {
        return leftNickName;
    }

    public void setLeftNickName(String leftNickName) {
        this.leftNickName = leftNickName;
    }

    public String getRightNickName() {
        return rightNickName;
    }

    public void setRightNickName(String rightNickName) {
        this.rightNickName = rightNickName;
    }

    public boolean isShowLeftNickName() {
        return showLeftNickName;
    }

    public void setShowLeftNickName(boolean showLeftNickName) {
        this.showLeftNickName = showLeftNickName;
    }

    public boolean isShowRightNickName() {
        return showRightNickName;
    }

    public void setShowRightNickName(boolean showRightNickName) {
        this.showRightNickName = showRightNickName;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public int getLeftLetterSpace() {
        return leftLetterSpace;
    }

    public void setLeftLetterSpace(int leftLetterSpace) {
        this.leftLetterSpace = leftLetterSpace;
    }

    public int getRightLetterSpace() {
        return rightLetterSpace;
    }

    public void setRightLetterSpace(int rightLetterSpace) {
        this.rightLetterSpace = rightLetterSpace;
    }

    public int getLeftLineSpace() {
        return leftLineSpace;
    }

    public void setLeftLineSpace(int leftLineSpace) {
        this.leftLineSpace = leftLineSpace;
    }

    public int getRightLineSpace() {
        return rightLineSpace;
    }

    public void setRightLineSpace(int rightLineSpace) {
        this.rightLineSpace = rightLineSpace;
    }

    public String getRightAvatar() {
        return rightAvatar;
    }

    public void setRightAvatar(String rightAvatar) {
        this.rightAvatar = rightAvatar;
    }

    public String getLeftAvatar() {
        return leftAvatar;
    }

    public void setLeftAvatar(String leftAvatar) {
        this.leftAvatar = leftAvatar;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    /**
     * When the field is 0, the color is fetched through the static MyApplication.myApplication
     * context, which must already be set. Example: field 0 and isDark true give the white
     * resource, field 0 and isDark false give black, and a stored 0xFF112233 is returned as is.
     */
    public int getTitleTextColorNew() {
        return titleTextColorNew == 0 ?
                ContextCompat.getColor(MyApplication.myApplication, isDark ? R.color.white : R.color.black) :
                titleTextColorNew;
    }

    public void setTitleTextColorNew(int titleTextColorNew) {
        this.titleTextColorNew = titleTextColorNew;
    }

    public int getTitleTextFont() {
        return titleTextFont;
    }

    public void setTitleTextFont(int titleTextFont) {
        this.titleTextFont = titleTextFont;
    }

    /**
     * Same dark-aware default as the title color, so left message text stays readable against the
     * dark left bubble default.
     */
    public int getLeftTextColorNew() {
        return leftTextColorNew == 0 ?
                ContextCompat.getColor(MyApplication.myApplication, isDark ? R.color.white : R.color.black) :
                leftTextColorNew;
    }

    public void setLeftTextColorNew(int leftTextColorNew) {
        this.leftTextColorNew = leftTextColorNew;
    }

    /**
     * Unlike the left side, the default is always the black resource, because the right bubble
     * default color does not change with isDark.
     */
    public int getRightTextColorNew() {
        return rightTextColorNew == 0 ?
                ContextCompat.getColor(MyApplication.myApplication, R.color.black)
                : rightTextColorNew;
    }

    public void setRightTextColorNew(int rightTextColorNew) {
        this.rightTextColorNew = rightTextColorNew;
    }

    public boolean isDark() {
        return isDark;
    }

    /**
     * Changing this alone flips the defaults seen by the title color, left text color and left
     * bubble getters on their next read; explicitly stored colors stay as they are.
     */
    public void setDark(boolean dark) {
        isDark = dark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLeftTextSize() {
        return leftTextSize;
    }

    public void setLeftTextSize(int leftTextSize) {
        this.leftTextSize = leftTextSize;
    }

    public int getRightTextSize() {
        return rightTextSize;
    }

    public void setRightTextSize(int rightTextSize) {
        this.rightTextSize = rightTextSize;
    }

    /**
     * A stored 0 yields the transparent color resource, so role labels get no visible background
     * unless one is set.
     */
    public int getRoleTextBgNew() {
        return roleTextBgNew == 0 ?
                ContextCompat.getColor(MyApplication.myApplication, R.color.transparent)
                : roleTextBgNew;
    }

    public void setRoleTextBgNew(int roleTextBgNew) {
        this.roleTextBgNew = roleTextBgNew;
    }

    /**
     * Same transparent fallback as the role background.
     */
    public int getAsideTextBgNew() {
        return asideTextBgNew == 0 ?
                ContextCompat.getColor(MyApplication.myApplication, R.color.transparent)
                : asideTextBgNew;
    }

    public void setAsideTextBgNew(int asideTextBgNew) {
        this.asideTextBgNew = asideTextBgNew;
    }

    /**
     * Default bubble color depends on isDark: color_343434 when true, white when false; a nonzero
     * stored value wins in both modes.
     */
    public int getLeftTextBgNew() {
        return leftTextBgNew == 0 ?
                ContextCompat.getColor(MyApplication.myApplication, isDark ? R.color.color_343434 : R.color.white) :
                leftTextBgNew;
    }

    public void setLeftTextBgNew(int leftTextBgNew) {
        this.leftTextBgNew = leftTextBgNew;
    }

    /**
     * The right bubble default is color_B1E880 in both light and dark mode.
     */
    public int getRightTextBgNew() {
        return rightTextBgNew == 0 ?
                ContextCompat.getColor(MyApplication.myApplication, R.color.color_B1E880) :
                rightTextBgNew;
    }

    public void setRightTextBgNew(int rightTextBgNew) {
        this.rightTextBgNew = rightTextBgNew;
    }

    public int getLeftTextFont() {
        return leftTextFont;
    }

    public void setLeftTextFont(int leftTextFont) {
        this.leftTextFont = leftTextFont;
    }

    public int getRightTextFont() {
        return rightTextFont;
    }

    public void setRightTextFont(int rightTextFont) {
        this.rightTextFont = rightTextFont;
    }

    /**
     * Declared near the end but serialized with everything else; it holds the chat messages in
     * order.
     */
    private List<WechatContentModel> list = new ArrayList<>();

    /**
     * Replaces a null field with a new empty list before returning, so callers can always iterate
     * or add, for example after setList(null). The same live list is returned each time, so edits
     * through it persist in this model.
     */
    public List<WechatContentModel> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * No copy is made, so later changes to the caller's list show up here.
     */
    public void setList(List<WechatContentModel> list) {
        this.list = list;
    }

    /**
     * Static so it can be serialized without an outer instance; it must implement Serializable
     * because Java serialization of a populated roleModels list would otherwise throw
     * NotSerializableException.
     */
    public static class RoleModel implements Serializable {

        private int voiceId;
        /**
         * voiceName, voiceEnName, nickName and avatar default to null, not the empty string used
         * by the outer class.
         */
        private String voiceName;
        private String voiceEnName;
        private int voiceSpeed = 50;
        private int voicePitch = 50;

        public int getVoicePitch() {
            return voicePitch;
        }

        public void setVoicePitch(int voicePitch) {
            this.voicePitch = voicePitch;
        }

        /**
         * Declared between methods; starts false.
         */
        private boolean isTimeOut;

        /**
         * Set only through setIndex; nothing here keeps it in step with the role's position in
         * roleModels.
         */
        private int index; // 位置
        private boolean select; // 是否选中
        private int type;
        private int leftRoleType;
        private String nickName;
        private String avatar;

        public boolean isTimeOut() {
            return isTimeOut;
        }

        /**
         * Assigns without this because the parameter name differs from the field.
         */
        public void setTimeOut(boolean timeOut) {
            isTimeOut = timeOut;
        }

        public String getVoiceEnName() {
            return voiceEnName;
        }

        public void setVoiceEnName(String voiceEnName) {
            this.voiceEnName = voiceEnName;
        }

        public int getVoiceId() {
            return voiceId;
        }

        public void setVoiceId(int voiceId) {
            this.voiceId = voiceId;
        }

        public String getVoiceName() {
            return voiceName;
        }

        public void setVoiceName(String voiceName) {
            this.voiceName = voiceName;
        }

        public int getVoiceSpeed() {
            return voiceSpeed;
        }

        public void setVoiceSpeed(int voiceSpeed) {
            this.voiceSpeed = voiceSpeed;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLeftRoleType() {
            return leftRoleType;
        }

        public void setLeftRoleType(int leftRoleType) {
            this.leftRoleType = leftRoleType;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
