/*
 * Pairs a WechatContentCacheModel.RoleModel with an AudioModel.ListBean. Both start null and are
 * set and read through plain accessors with no checks, so a receiver must handle either one being
 * absent.
 */
package com.lanmelia.autozhtoword.model;

public class RoleChooseVoiceEvent {

    private WechatContentCacheModel.RoleModel roleModel;
    private AudioModel.ListBean listBean;

    public WechatContentCacheModel.RoleModel getRoleModel() {
        return roleModel;
    }

    public void setRoleModel(WechatContentCacheModel.RoleModel roleModel) {
        this.roleModel = roleModel;
    }

    public AudioModel.ListBean getListBean() {
        return listBean;
    }

    public void setListBean(AudioModel.ListBean listBean) {
        this.listBean = listBean;
    }
}
