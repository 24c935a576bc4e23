/*
 * Serializable login-user record. The static sToken is shared across all instances and is what
 * requests put in their Token header, separately from the per-instance Token field.
 */
package cn.zalvotec.base.bean;

import java.io.Serializable;

/**
 * 登录用户，整个对象以 JSON 保存在 SP auto_login_key 中
 */
public class User implements Serializable {
    /** 当前登录的 Token，随请求头发送 */
    public static String sToken = "";

    public int UserId;
    public int AgentId;
    public int AccountType;
    public int IndexType;
    public String UserAccount;
    public String UserName;
    public String Token;
    public String ApiDomain;
    /** 本地保存的密码 MD5（即登录时发送的 UserPower），不来自服务器 */
    public String password;

    public User() {
    }

    public User(String account, String password) {
        this.UserAccount = account;
        this.password = password;
    }
}
