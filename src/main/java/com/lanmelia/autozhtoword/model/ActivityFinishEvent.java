package com.lanmelia.autozhtoword.model;

/**
 * 页面销毁事件
 */

public class ActivityFinishEvent {
}
