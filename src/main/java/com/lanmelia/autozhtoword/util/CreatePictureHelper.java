package com.lanmelia.autozhtoword.util;

/**
 * Numbers shared by the scroll-to-video renderers. The content scrolls FRAME_PER_PIXEL pixels per
 * frame of a 120 fps timeline; one captured frame covers FRAME_RATE_NUMBER of those frames, so the
 * picture video runs at 120 / FRAME_RATE_NUMBER fps. A scroll speed equal to SPEED_PER plays at
 * normal speed (setpts factor 1).
 */
public class CreatePictureHelper {

    // 每帧滚动的像素
    public static int FRAME_PER_PIXEL = 2;

    // 每张截图跨越的帧数，4 即 30 帧/秒
    public static int FRAME_RATE_NUMBER = 4;

    // 默认滚动速度
    public static float SPEED_PER = 5f;

    // 需要滚动的总高度
    public static int VERTICAL_SCROLL_RANGE = 0;
}
