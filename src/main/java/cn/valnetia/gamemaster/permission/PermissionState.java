package cn.valnetia.gamemaster.permission;

/**
 * Per-permission outcome passed to PermissionResultAction.handlePermissionState. NOT_FOUND means
 * the name is not a Manifest.permission constant.
 */
enum PermissionState {
    GRANTED,  // 已授权
    DENIED,   // 不允许
    NOT_FOUND // 未找到该权限项
}
