// Stand-in for the DuPermission helper library: one permission and whether it was granted.
package com.dssaw.permission.bean;

public class PermissionBean {
    public final String name;
    public final boolean granted;

    public PermissionBean(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
