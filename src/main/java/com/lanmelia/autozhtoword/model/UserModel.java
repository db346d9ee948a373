/*
 * Public-field user profile in which every String starts empty rather than null and every number
 * starts at zero, so fields can be read without null checks until they are reassigned.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class UserModel implements Serializable {


    public String id = "";
    /**
     * user_id and userId, like user_name and userName, are separate fields; setting one does not
     * update the other.
     */
    public String user_id = "";
    public String userId = "";
    public String userName = "";
    public String uniCode = "";
    public String user_name = "";
    public String user_end_time = "";
    public String create_date = "";
    public String user_begin_time = "";
    public String login_type = "";
    public int credits;//积分
    public int vip_type;
    public long vipDate; // Vip到期时间
    public String avatar = "";
    public String vipTime = "";

    public int vipType;
    public String time = "";

    public int myInviteNumber;
    public int otherInviteNumber;
    public int pay_status;
    public int totalRegisterNumber;
    public int totalInviteNumber;
    public String wx_avatar = "";
    public String wx_nickname = "";
    public String pay_platform = "";
    public float totalPrice;//累计收益
}
