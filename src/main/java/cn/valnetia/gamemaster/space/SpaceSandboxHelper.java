/*
 * Wraps calls into the sandbox core behind static methods. Most public methods catch any
 * Throwable, log it through SpaceDialogHelper and fall back to a default: false, null, or no
 * action. initSandbox registers a post-onCreate callback and attaches the host context, and
 * createSpace calls doCreate. initSandbox, createSpace, isBlackProcess and isServerProcess return
 * early or false when DalvolinEnvUtils reports the space disabled. Installs run on a background
 * thread and report back through InstallCallback on the main-thread handler. Uninstall removes the
 * package and then schedules deletion of its OBB directory.
 */
package cn.valnetia.gamemaster.space;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.space.hook.SpaceHookTrans;

import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.pelrevik.sandbox.SandboxCore;
import com.pelrevik.sandbox.app.configuration.AppLifecycleCallback;
import com.pelrevik.sandbox.app.configuration.ClientConfiguration;
import com.pelrevik.sandbox.entity.pm.InstallResult;

import java.io.File;
import java.util.List;

/**
 * 空间SDK工具类
 * spacesdk相关的函数，请统一调用 [SpaceSandboxHelper] 类中的方法，避免上层调用直接生成 [SandboxCore] 实例
 */
public class SpaceSandboxHelper {

    /**
     * 初始化空间SDK
     */
    public static void initSandbox(Context context){
        // Returning here skips both callback registration and attachment; isBlackProcess,
        // isServerProcess and createSpace make the same check, while the other methods do not.
        if (DalvolinEnvUtils.isSpaceDisabled()){
            return;
        }
        try {
            // The callback is registered before doAttachBaseContext, so the core already holds it
            // when the base context is attached. For each sandboxed app whose Application.onCreate
            // completes, it logs package, process and user, then starts SpaceHookTrans for that
            // package.
            SandboxCore.get().addAppLifecycleCallback(new AppLifecycleCallback() {
                @Override
                public void afterApplicationOnCreate(String packageName, String processName, Application application, int userId) {
                    super.afterApplicationOnCreate(packageName, processName, application, userId);
                    SpaceDialogHelper.logDebug(String.format("sandbox afterApplicationOnCreate packageName:%s, processName:%s, userId:%s", packageName, processName, userId));
                    SpaceHookTrans.startTrans(packageName);
                }
            });
            // The configuration reports the host package name, read from the given context when
            // the core asks for it, and turns the daemon service on.
            SandboxCore.get().doAttachBaseContext(context, new ClientConfiguration() {
                @Override
                public String getHostPackageName() {
                    return context.getPackageName();
                }

                @Override
                public boolean isEnableDaemonService() {
                    return true;
                }
            });
        }catch (Throwable e){
            // Errors from either core call are logged instead of propagating, so the caller
            // continues even when the space failed to initialise.
            SpaceDialogHelper.logException("spaceSdkInit error", e);
        }
    }

    public static void startLog(boolean flag){
        try{
            SandboxCore.get().startLog(flag);
        }catch (Throwable throwable){
            SpaceDialogHelper.logException("start log error", throwable);
        }
    }

    public static void launchGame(String packageName){
        try{
            SpaceDialogHelper.logDebug(String.format("launch space game:%s", packageName));
            // Passes 0 as the user argument; the login, OBB path, install and package-list calls
            // here also pass 0.
            SandboxCore.get().launchApk(packageName, 0);
        }catch (Throwable throwable){
            SpaceDialogHelper.logException(String.format("[%s] launch game error", packageName), throwable);
        }
    }
    public static void uninstallGame(String packageName){
        try{
            // If uninstallPackage throws, the OBB deletion below is skipped and only the error is
            // logged.
            SandboxCore.get().uninstallPackage(packageName);
            deleteObbFiles(packageName);
        }catch (Throwable throwable){
            SpaceDialogHelper.logException(String.format("[%s] uninstall game error", packageName), throwable);
        }
    }

    public static void deleteObbFiles(String packageName){
        try {
            // getObbPath catches its own errors and may return null; whatever it returns is handed
            // to the deletion task.
            File file = getObbPath(packageName);
            // The surrounding try covers only the path lookup and the scheduling; a failure inside
            // deleteFileTree happens on the background thread and is not caught here.
            ThreadHelper.runInBackground("delete-obb-file", () -> deleteFile(file));
        } catch (Throwable throwable){
            SpaceDialogHelper.logException(String.format("[%s] delete obb error", packageName), throwable);
        }
    }

    public static boolean isGoogleLoggedIn(){
        boolean loggedIn = false;
        try{
            // Returns false both when the core reports no login and when the query throws, so
            // callers cannot tell the two apart.
            loggedIn = SandboxCore.get().isGoogleLogin(0);
        }catch (Throwable throwable){
            SpaceDialogHelper.logException("get google login stauts", throwable);
        }
        return loggedIn;
    }

    @Nullable
    public static List<PackageInfo> getInstalledPackages(){
        List<PackageInfo> packageInfos = null;
        try{
            // Null means the query threw, so callers must check before iterating.
            packageInfos = SandboxCore.get().getInstalledPackages(0, 0);
        }catch (Throwable throwable){
            SpaceDialogHelper.logException("get intalled games error", throwable);
        }
        return packageInfos;
    }

    @Nullable
    public static  File getObbPath(String packageName){
        File obbPath = null;
        try{
            obbPath =  SandboxCore.get().getObbPath(packageName, 0);
        }catch (Throwable throwable){
            SpaceDialogHelper.logException(String.format("[%s] get obb path error", packageName), throwable);
        }
        return obbPath;
    }

    /**
     * Returns at once; the install runs on a background thread named install-app, and the listener
     * is called later on the main thread.
     */
    public static void installGameFile(File file, InstallCallback listener){
        ThreadHelper.runInBackground("install-app", () -> installGameFileAsUser(file, listener));
    }

    /**
     * Same flow as installGameFile but installs by package name; the listener must be non-null
     * because both outcomes invoke it.
     */
    public static void installGamePackage(String packageName, @NonNull InstallCallback listener){
        ThreadHelper.runInBackground("install-app", () -> installGamePackageAsUser(packageName, listener));
    }

    public static boolean isBlackProcess() {
        if (DalvolinEnvUtils.isSpaceDisabled()){
            return false;
        }
        try {
            // Returns false when the space is disabled or when this call throws.
            return SandboxCore.get().isBlackProcess();
        }catch (Throwable throwable){
            SpaceDialogHelper.logException("isBlackProcess error", throwable);
        }
        return false;
    }

    public static boolean isMainProcess() {
        boolean mainProcess = false;
        try{
            mainProcess = SandboxCore.get().isMainProcess();
        }catch (Throwable throwable){
            SpaceDialogHelper.logException("get google login stauts", throwable);
        }
        return mainProcess;
    }

    public static boolean isServerProcess(){
        if (DalvolinEnvUtils.isSpaceDisabled()){
            return false;
        }
        try {
            return SandboxCore.get().isServerProcess();
        }catch (Throwable throwable){
            SpaceDialogHelper.logException("isServerProcess error", throwable);
        }
        return false;
    }

    private static void deleteFile(File file){
        FileUtils.deleteFileTree(file);
    }

    private static void notifyFileInstallResult(InstallCallback listener, InstallResult result){
        listener.onResult(result);
    }

    private static void notifyFileInstallFailed(InstallCallback listener){
        // A null result is the failure signal, matching the nullable parameter of
        // InstallCallback.onResult.
        listener.onResult(null);
    }

    private static void installGameFileAsUser(File file, InstallCallback listener){
        try {
            InstallResult result = SandboxCore.get().installPackageAsUser(file, 0);
            // The result is captured before posting, so the listener runs on the main thread no
            // matter which thread started the install.
            MainThread2.getHandler().post(() -> notifyFileInstallResult(listener, result));
        } catch (Throwable throwable){
            SpaceDialogHelper.logException("install game by file error", throwable);
            // On any Throwable the listener still gets one call, with null, on the main thread.
            MainThread2.getHandler().post(() -> notifyFileInstallFailed(listener));
        }
    }

    private static void notifyPackageInstallResult(InstallCallback listener, InstallResult result){
        listener.onResult(result);
    }

    private static void notifyPackageInstallFailed(InstallCallback listener){
        listener.onResult(null);
    }

    private static void installGamePackageAsUser(String packageName, InstallCallback listener){
        try {
            InstallResult result = SandboxCore.get().installPackageAsUser(packageName, 0);
            MainThread2.getHandler().post(()->notifyPackageInstallResult(listener, result));
        } catch (Throwable throwable){
            SpaceDialogHelper.logException(String.format("[%s] install game by package name error", packageName), throwable);
            MainThread2.getHandler().post(()-> notifyPackageInstallFailed(listener));
        }
    }

    public static void loginGoogle(){
        try{
            SandboxCore.get().startGoogleLoginActivity(0);
        }catch (Throwable throwable){
            SpaceDialogHelper.logException("login google error", throwable);
        }
    }

    public static void setSpaceLocale(String packageName) {
        try {
            // Sets language en and region US for the package; the third argument is passed as an
            // empty string.
            SandboxCore.get().setLocale(packageName, "en", "US", "");
        } catch (Throwable e) {
            SpaceDialogHelper.logException(String.format("[%s] set space locale en error", packageName), e);
        }
    }

    public static void createSpace() {
        if (DalvolinEnvUtils.isSpaceDisabled()){
            return;
        }
        try {
            SandboxCore.get().doCreate();
        } catch (Throwable e) {
            SpaceDialogHelper.logException("spaceDoCreate error", e);
        }
    }

    /**
     * Implemented by callers of the two install methods. onResult is called once per install on
     * the main thread, with null when the install call threw.
     */
    public interface InstallCallback{
        void onResult(@Nullable InstallResult result);
    }
}
