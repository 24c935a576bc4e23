/*
 * Plain holder for one row of UserDatabase: account, password, user id and account type, all
 * public and set through the constructor.
 */
package cn.zalvotec.user.data.local.entiry;

/**
 * 本地保存的登录账号
 */
public class UserBean {
    public String account;
    public String password;
    public String userId;
    public int accountType;

    public UserBean(String account, String password, String userId, int accountType) {
        this.account = account;
        this.password = password;
        this.userId = userId;
        this.accountType = accountType;
    }
}
