package com.lanmelia.autozhtoword.model;

/**
 * 添加部分文本
 */

public class AddPartTextEvent {
}
