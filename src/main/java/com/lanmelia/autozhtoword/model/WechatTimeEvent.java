/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.lanmelia.autozhtoword.model;

public class WechatTimeEvent {
}
