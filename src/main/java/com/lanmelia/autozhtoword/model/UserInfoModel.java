/*
 * Holds one account record: a numeric id, a user name, a login type, three separate token strings,
 * start, end, update and create times as longs, and payment fields such as amount, price, status,
 * platform, type and order number, plus a vip type and a create count. Each field is private
 * behind a getter and setter that store and return the value unchanged. Any field no setter has
 * touched reads as null, 0 or 0.0.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class UserInfoModel implements Serializable {


    /**
     * The three tokens are independent strings; setting one leaves the other two as they were.
     */
    private String qingFengToken;


    private String user_name;


    /**
     * user_begin_time, user_end_time, update_time and create_date are longs whose unit this class
     * does not fix; it only stores them.
     */
    private long user_begin_time;


    private String fanQieToken;


    /**
     * pay_money is a double while pay_price is a String, so the two amounts are held in different
     * forms and nothing here converts between them.
     */
    private double pay_money;

    private String zhuShouToken;

    /**
     * login_type is an int here, while UserModel keeps login_type as a String, so copying between
     * the two needs a conversion.
     */
    private int login_type;

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    /**
     * pay_status and vip_type are ints, and no allowed range is checked here.
     */
    private int pay_status;


    private String phone_type;

    public String getPhone_type() {
        return phone_type;
    }

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    //价格
    private String pay_price;

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getQingFengToken() {
        return qingFengToken;
    }

    public void setQingFengToken(String qingFengToken) {
        this.qingFengToken = qingFengToken;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public long getUser_begin_time() {
        return user_begin_time;
    }

    public void setUser_begin_time(long user_begin_time) {
        this.user_begin_time = user_begin_time;
    }

    public String getFanQieToken() {
        return fanQieToken;
    }

    public void setFanQieToken(String fanQieToken) {
        this.fanQieToken = fanQieToken;
    }

    public double getPay_money() {
        return pay_money;
    }

    public void setPay_money(double pay_money) {
        this.pay_money = pay_money;
    }

    public String getZhuShouToken() {
        return zhuShouToken;
    }

    public void setZhuShouToken(String zhuShouToken) {
        this.zhuShouToken = zhuShouToken;
    }

    /**
     * uni_code is a free string with no format enforced.
     */
    private String uni_code;
    private long update_time;
    private String out_trade_no;

    public String getUni_code() {
        return uni_code;
    }

    public void setUni_code(String uni_code) {
        this.uni_code = uni_code;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getPay_platform() {
        return pay_platform;
    }

    public void setPay_platform(String pay_platform) {
        this.pay_platform = pay_platform;
    }

    private String pay_platform;

    private int vip_type;

    public int getVip_type() {
        return vip_type;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    private long user_end_time;

    public long getUser_end_time() {
        return user_end_time;
    }

    public void setUser_end_time(long user_end_time) {
        this.user_end_time = user_end_time;
    }

    private String pay_type;

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    /**
     * id and create_number default to 0, and create_date to 0L, until set.
     */
    private int id;
    private int create_number;
    private long create_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCreate_number() {
        return create_number;
    }

    public void setCreate_number(int create_number) {
        this.create_number = create_number;
    }

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }
}
