/*
 * Generic holder for an int code, a message string and a data payload of type T.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class ResultResponseModel<T> implements Serializable {

    public int code;
    public String msg;
    public T data;
}
