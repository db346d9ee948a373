/*
 * Public mutable fields hold a success flag and two code strings.
 */
package com.lanmelia.autozhtoword.model;

public class WxPayEvent {

    public boolean isSuccess; // 是否支付成功
    public String code;
    public String pageCode;

}
