/*
 * Public mutable fields hold a success flag and a code string.
 */
package com.lanmelia.autozhtoword.model;

public class WxLoginEvent {

    public boolean isSuccess;

    public String code;

}
