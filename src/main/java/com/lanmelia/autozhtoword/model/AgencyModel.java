/*
 * Serializable record of one user's money figures: an int user id and four float amounts for
 * today, yesterday, total and balance, each reached only through a plain getter and setter with no
 * checks and no derived values.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class AgencyModel implements Serializable{

    private int userId;
    /**
     * Amounts are float, so decimal values such as 0.1 are held only approximately.
     */
    private float todayMoney;
    private float totalMoney;
    private float balanceMoney;
    private float yesterdayMoney;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public float getTodayMoney() {
        return todayMoney;
    }

    public void setTodayMoney(float todayMoney) {
        this.todayMoney = todayMoney;
    }

    public float getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(float totalMoney) {
        this.totalMoney = totalMoney;
    }

    public float getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(float balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public float getYesterdayMoney() {
        return yesterdayMoney;
    }

    public void setYesterdayMoney(float yesterdayMoney) {
        this.yesterdayMoney = yesterdayMoney;
    }
}
