package com.obvalin.bidaai.mvp.model;

/**
 * The account as the server knows it. expireTime is in epoch seconds, 0 when never paid; token comes only with logins.
 */
public class UserBean {
    public String userId;
    public String idcode;
    public String openid;
    public String head;
    public long expireTime;
    public boolean isForever;
    public int activiteFlag;
    public String token;
}
