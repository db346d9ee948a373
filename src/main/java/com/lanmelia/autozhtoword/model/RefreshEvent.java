/*
 * Carries one public flag, isFinishActivity, which is false until a caller sets it.
 */
package com.lanmelia.autozhtoword.model;

public class RefreshEvent {

    public boolean isFinishActivity;
}
