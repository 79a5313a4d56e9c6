/*
 * Plain holder pairing a permission string with its display name and icon resource id; the
 * constructor sets all three public fields.
 */
package unnamed;

/**
 * 权限说明对话框里的一项：权限、说明文字、图标
 */
public class PermissionItem {
    public String permission;
    public String permissionName;
    public int permissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
