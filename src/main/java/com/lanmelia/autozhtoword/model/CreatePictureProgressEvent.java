package com.lanmelia.autozhtoword.model;

/**
 * 生成图片进度
 */

public class CreatePictureProgressEvent {
}
