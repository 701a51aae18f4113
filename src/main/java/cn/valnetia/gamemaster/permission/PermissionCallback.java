package cn.valnetia.gamemaster.permission;

/**
 * The outcome of a runtime permission request: granted, or the permission that was denied.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(String permission);
}
