package cn.zalvotec.base.utils;

import cn.zalvotec.base.bean.User;

/**
 * 账号类型判断。AccountType：1 代理商，2 普通用户，3 设备账号（账号就是设备 IMEI）。
 */
public class UserUtil {
    private static final int ACCOUNT_TYPE_AGENT = 1;

    private UserUtil() {
    }

    /** 代理商账号（AccountType == 1）：有首页、轮询报警、可切换下级代理；null 为 false */
    public static boolean isAgent(User user) {
        return user != null && user.AccountType == ACCOUNT_TYPE_AGENT;
    }

    /** 账号是否为设备 IMEI：正好 15 位数字 */
    public static boolean isIMEI(String account) {
        if (account == null || account.length() != 15) return false;
        for (int i = 0; i < account.length(); i++) {
            char c = account.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    /** 个人版（设备账号）：用户的 UserAccount 是 IMEI；null 为 false */
    public static boolean isIMEI(User user) {
        return user != null && isIMEI(user.UserAccount);
    }
}
