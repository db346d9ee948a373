/*
 * Describes one vip offer: a type number, name, description, bottom tip, product id and two float
 * prices. Nothing links vipNewPrice to vipOldPrice; each is set and read on its own, and any unset
 * field reads as null or 0.
 */
package com.lanmelia.autozhtoword.model;

public class VipModel {

    private String vipBottomTip;

    private String productId;

    public String getVipBottomTip() {
        return vipBottomTip;
    }

    public void setVipBottomTip(String vipBottomTip) {
        this.vipBottomTip = vipBottomTip;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    private int vipType;

    private String vipName;

    /**
     * Prices are floats, so a value such as 9.9 is held as the nearest float, not as an exact
     * decimal.
     */
    private float vipNewPrice;

    private float vipOldPrice;

    private String vipDesc;

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public float getVipNewPrice() {
        return vipNewPrice;
    }

    public void setVipNewPrice(float vipNewPrice) {
        this.vipNewPrice = vipNewPrice;
    }

    public float getVipOldPrice() {
        return vipOldPrice;
    }

    public void setVipOldPrice(float vipOldPrice) {
        this.vipOldPrice = vipOldPrice;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    public void setVipDesc(String vipDesc) {
        this.vipDesc = vipDesc;
    }
}
