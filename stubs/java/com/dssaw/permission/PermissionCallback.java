// Stand-in for the DuPermission helper library's callback.
package com.dssaw.permission;

import com.dssaw.permission.bean.PermissionBean;

import java.util.List;

public interface PermissionCallback {
    void hasPermission();

    void noPermissions(List<PermissionBean> noPermissions, List<PermissionBean> permanentDeniedPermissions);
}
