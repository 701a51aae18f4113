package cn.valnetia.gamemaster.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.dalvolin.common.DalvolinLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base abstract class for permission result actions, callbacks are posted to the given looper (main looper by default)
 * 基类抽象类权限结果动作，回调被投递到指定的 looper 上执行（默认为主线程）
 */

public abstract class PermissionResultAction {
    private static final String ACTION_NAME = "PermissionsResultAction";
    private static final String TAG = "Dalvolin";
    /**
     * Permissions still awaiting a result. onPermissionGranted is posted only when this set
     * becomes empty. Because it is a set, adding the same permission twice needs only one result
     * to clear it.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    private Looper looper;

    public PermissionResultAction() {
        // 初始化 looper 为 主线程
        // Initializes looper to main thread
        looper = Looper.getMainLooper();
    }

    public PermissionResultAction(@NonNull Looper looper) {
        Looper.getMainLooper();
        this.looper = looper;
    }

    /**
     * Callback that is executed when permissions are successfully granted
     * 当权限被成功被允许则执行回调
     */
    public abstract void onPermissionGranted();

    /**
     * Callback that is executed when permissions are denied
     * 当权限被拒绝，则执行回调
     *
     * @param permission The permission that is denied, or notfound
     */
    public abstract void onPermissionDenied(String permission);

    /**
     * Called on the looper's thread when a permission has been denied
     * 当权限被拒绝时，在 looper 所在线程上被调用
     *
     * @param permission 被拒绝的权限
     */
    private void notifyDenied(String permission) {
        onPermissionDenied(permission);
    }

    /**
     * Called on the looper's thread when a permission was not found
     * 当权限未找到时，在 looper 所在线程上被调用
     *
     * @param permission 未找到的权限
     */
    private void notifyNotFound(String permission) {
        // A not-found permission is reported through onPermissionDenied, so a subclass cannot tell
        // it apart from a real denial.
        onPermissionDenied(permission);
    }

    /**
     * To be called with the result of a permission request
     * 收到权限请求结果时调用
     *
     * @param permission  the requested permission
     * @param grantResult the grant result of the permission
     */
    @CallSuper
    protected final synchronized boolean onRequestResult(@NonNull String permission,
                                                         int grantResult) {
        // Any result other than PERMISSION_GRANTED, for example PERMISSION_DENIED (-1), is treated
        // as a denial.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            return handlePermissionState(permission, PermissionState.GRANTED);
        } else {
            return handlePermissionState(permission, PermissionState.DENIED);
        }
    }

    /**
     * 处理被改变的权限值
     *
     * @param permission      被改变的权限
     * @param permissionState 新的权限值
     * @return 是否已投递回调
     */
    @CallSuper
    protected final synchronized boolean handlePermissionState(@NonNull String permission,
                                                               PermissionState permissionState) {
        // The permission is removed before the state is checked, so a result for a permission that
        // was never added is still handled. Once the set is empty, every further GRANTED result
        // posts onPermissionGranted again.
        pendingPermissions.remove(permission);
        // 根据新的权限发回不同处理方式
        if (permissionState == PermissionState.GRANTED) {
            /* 已授权
             * Only notify once no other permissions are pending
             * 仅当没有其他待请求的权限时才回调
             */
            if (pendingPermissions.isEmpty()) {
                //传递回调到返回到请求权限的类
                // 发送一个消息到 looper
                new Handler(looper).post(this::onPermissionGranted);
                return true;
            }
        } else if (permissionState == PermissionState.DENIED) {
            /*
             * We received a denied callback, permission has definitely not been granted
             * 已拒绝的回调，权限当然不会被允许
             */
            // 处理拒绝的权限,发送一个消息到 looper
            new Handler(looper).post(() -> notifyDenied(permission));
            return true;
        } else if (permissionState == PermissionState.NOT_FOUND) {
            /*
             * We received a not found callback
             * 我们收到了一个未找到的回调
             */
            if (!onPermissionNotFound(permission)) {
                // 发送一个消息到 looper
                new Handler(looper).post(() -> notifyNotFound(permission));
                return true;
            }

            // Go back to checking for other permissions
            // 继续查看其他权限
            if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(this::onPermissionGranted);
                return true;
            }
        }

        // false means nothing was posted, either because other permissions are still pending or
        // because the state matched no branch.
        return false;
    }

    /**
     * Called whenever a permission is not found
     * 当一个权限未找到时被调用
     *
     * @param permission Permission that was not found
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        DalvolinLog.debug(TAG, String.format("[%s] - Permission not found:%s", ACTION_NAME, permission));
        return true;
    }

    /**
     * Keeps track of permissions still pending at the time this is called
     * 在本方法被调用时记录未决权限
     *
     * @param permissions Permissions that are pending
     */
    @CallSuper
    protected final synchronized void addPendingPermissions(@NonNull String[] permissions) {
        // Call this before any results arrive. A result that comes earlier is checked against an
        // empty set and can post onPermissionGranted too early.
        Collections.addAll(this.pendingPermissions, permissions);
    }
}
