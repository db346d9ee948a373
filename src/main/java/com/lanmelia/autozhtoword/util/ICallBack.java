/*
 * Single-method callback taking any object; the credit check passes true through it.
 */
package com.lanmelia.autozhtoword.util;

public interface ICallBack {
    public void callBack(Object obj);
}
