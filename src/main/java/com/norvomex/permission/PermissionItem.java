/*
 * Plain data row for one permission: its identifier, display texts and current granted state.
 */
package com.norvomex.permission;

public class PermissionItem {
    public String permissionName;
    public String title;
    public String description;
    public boolean granted;
}
