/*
 * Supplies shared resources for the content and chat screens: the palette of color resources, the
 * list of remote cover image URLs, and the ordered chat roles built from the current chat model.
 * It also holds a static avatar bitmap cache that onDestroy empties.
 */
package com.lanmelia.autozhtoword.util;

import android.graphics.Bitmap;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.view.WechatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceHelper {

    /**
     * 聊天头像缓存（key 为头像路径）
     */
    public static final Map<String, Bitmap> avatarBitmaps = new HashMap<>();

    /**
     * Number of cover images, numbered from 1.
     */
    private static final int PICTURE_COUNT = 12;

    /**
     * 文字/背景可选颜色（颜色资源 id）
     */
    public static ArrayList<ColorModel> getColors() {
        // List order is the order shown to the user. Each entry is a color resource id, not a
        // color value.
        int[] colors = {
                R.color.util_core_palette_white,
                R.color.util_core_palette_black,
                R.color.util_core_palette_gray,
                R.color.util_core_palette_red,
                R.color.util_core_palette_orange,
                R.color.util_core_palette_yellow,
                R.color.util_core_palette_gold,
                R.color.util_core_palette_green,
                R.color.util_core_palette_wechat_green,
                R.color.util_core_palette_cyan,
                R.color.util_core_palette_blue,
                R.color.util_core_palette_dark_blue,
                R.color.util_core_palette_purple,
                R.color.util_core_palette_pink,
                R.color.util_core_palette_brown,
                R.color.util_core_palette_light_yellow,
        };
        ArrayList<ColorModel> list = new ArrayList<>();
        for (int color : colors) {
            ColorModel model = new ColorModel();
            model.color = color;
            list.add(model);
        }
        return list;
    }

    /**
     * 内容、音乐列表没有封面时随机使用的封面图
     */
    public static List<String> getPictures() {
        // Produces cover_1.jpg through cover_12.jpg under Constants.SERVICE_RES_URL.
        List<String> pictures = new ArrayList<>();
        for (int i = 1; i <= PICTURE_COUNT; i++) {
            pictures.add(Constants.SERVICE_RES_URL + "covers/cover_" + i + ".jpg");
        }
        return pictures;
    }

    /**
     * 聊天角色：第一个是自己（右边，编号 1），第二个是默认对方（左边，编号 2），
     * 之后是添加的角色（编号从 3 开始）
     */
    public static List<WechatContentCacheModel.RoleModel> getRoleModels() {
        // Reads the static WechatView.wechatModel, which must be set before this is called.
        WechatContentCacheModel wechatModel = WechatView.wechatModel;
        List<WechatContentCacheModel.RoleModel> list = new ArrayList<>();

        // Role for the user's own side: type 1, index 1, with the right-side name, avatar and
        // voice settings.
        WechatContentCacheModel.RoleModel right = new WechatContentCacheModel.RoleModel();
        right.setType(1);
        right.setIndex(1);
        right.setNickName(wechatModel.getRightNickName());
        right.setAvatar(wechatModel.getRightAvatar());
        right.setVoiceId(wechatModel.getRightVoiceId());
        right.setVoiceName(wechatModel.getRightVoiceName());
        right.setVoiceEnName(wechatModel.getRightVoiceEnName());
        right.setVoiceSpeed(wechatModel.getRightVoiceSpeed());
        right.setVoicePitch(wechatModel.getRightVoicePitch());
        list.add(right);

        // Default other party: type 0, index 2, with the left-side settings.
        WechatContentCacheModel.RoleModel left = new WechatContentCacheModel.RoleModel();
        left.setType(0);
        left.setLeftRoleType(0);
        left.setIndex(2);
        left.setNickName(wechatModel.getLeftNickName());
        left.setAvatar(wechatModel.getLeftAvatar());
        left.setVoiceId(wechatModel.getLeftVoiceId());
        left.setVoiceName(wechatModel.getLeftVoiceName());
        left.setVoiceEnName(wechatModel.getLeftVoiceEnName());
        left.setVoiceSpeed(wechatModel.getLeftVoiceSpeed());
        left.setVoicePitch(wechatModel.getLeftVoicePitch());
        list.add(left);

        // The added roles are the model's own objects. Their type, index and selection flag are
        // overwritten in place, so the change also shows in the chat model.
        List<WechatContentCacheModel.RoleModel> roleModels = wechatModel.getRoleModels();
        if (roleModels != null) {
            for (int i = 0; i < roleModels.size(); i++) {
                WechatContentCacheModel.RoleModel roleModel = roleModels.get(i);
                roleModel.setType(0);
                // Added roles are numbered from 3, so the first gets 3 and the second gets 4.
                roleModel.setIndex(i + 3);
                roleModel.setSelect(false);
                list.add(roleModel);
            }
        }
        return list;
    }

    /**
     * Empties the avatar cache.
     */
    public static void onDestroy() {
        avatarBitmaps.clear();
    }
}
