/*
 * Fetches the user's growth privileges from the server and keeps the highest upgrade level already
 * shown, stored separately for each user ID, in one process-wide instance. init stores the
 * context, registers the account listener and loads the stored level; start or refresh then sends
 * a query through AccountApi with a new LevelRequest. LevelRequest decrypts 2xx bodies in
 * onResponse, parses the body into upgradeInfo in onSuccess3, and notifies every GrowthListener.
 * On login, the level is reloaded for the new user ID and a refresh is posted 100 ms later.
 */
package cn.valnetia.gamemaster.usergrowth;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.SettingsUtils;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.uiutils.CipherUtils;

import com.dalvolin.common.ObserverSupport;

import java.net.HttpURLConnection;
import java.util.List;

public class GrowthManager extends ObserverSupport<GrowthManager.GrowthListener> {
    /**
     * Settings key for the shown level, stored in the category named by the current user ID, so
     * each account keeps its own value.
     */
    private static final String USER_LEVEL_KEY="user_level";

    /**
     * Latest parse result; null until a 200 or 202 reply with a non-empty body arrives, and null
     * again whenever parsing of such a reply yields null.
     */
    private GrowthUpgradeInfo upgradeInfo;
    /**
     * Highest level passed to setLastShownLevel for the current user, or the stored value; it
     * stays between 0 and 6 and only grows until the user changes.
     */
    private int level;
    /**
     * Set by init; setLastShownLevel and the login listener read and write settings through it.
     */
    private Context context;
    /**
     * The holder class is loaded on the first getInstance call, so the single instance is built at
     * that point.
     */
    private static class InstanceHolder {
        private static final GrowthManager INSTANCE = new GrowthManager();

        static GrowthManager getInstance() {
            return INSTANCE;
        }
    }

    private GrowthManager() {
    }

    public static GrowthManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Iterates the list returned by cloneAllObservers; a null list means no observer is called.
     */
    private void notifyObservers(boolean success) {
        List<GrowthListener> list = cloneAllObservers();
        if (list != null) {
            for (GrowthListener observer : list) {
                observer.onPrivilegesUpdated(success);
            }
        }
    }

    /**
     * Each call sends a fresh query with its own LevelRequest, and results arrive asynchronously;
     * overlapping calls are not merged.
     */
    public void refresh() {
        AccountApi.queryPrivileges(new LevelRequest());
    }

    /**
     * The first privilege query after init.
     */
    public void start() {
        refresh();
    }

    @Nullable
    public GrowthUpgradeInfo getUpgradeInfo() {
        return this.upgradeInfo;
    }

    /**
     * 0 before init, then the stored or raised value for the current user.
     */
    public int getLastShownLevel(){
        return this.level;
    }
    /**
     * Must run before setLastShownLevel, which writes through the stored context. The level defaults to
     * 0 when nothing is stored for the current user ID.
     */
    public void init(@NonNull Context context){
        this.context=context;
        AccountManager.getInstance().addListener(accountListener);
        level=SettingsUtils.getIntInCategory(context,AccountManager.getInstance().getUserId(),0,USER_LEVEL_KEY);
    }

    /**
     * The level only rises and never above 6: with level 2, a call with 4 stores 4, while later
     * calls with 3 or 7 change nothing. The new value is written under the current user ID.
     */
    public void setLastShownLevel(int upgradeLevel){
        if(upgradeLevel > level && upgradeLevel<=6){
            this.level=upgradeLevel;
            SettingsUtils.putIntInCategory(context, AccountManager.getInstance().getUserId(),level,USER_LEVEL_KEY);
        }

    }

    /**
     * Registered with AccountManager in init, so login events before init are not seen.
     */
    private final AccountManager.AccountListener accountListener=new AccountManager.AccountListener() {
        @Override
        public void onLogin(UserSession session) {
            // The user ID has changed, so the stored level for that ID is read again and defaults
            // to 0 when absent.
            level=SettingsUtils.getIntInCategory(context,AccountManager.getInstance().getUserId(),0,USER_LEVEL_KEY);
            // Refresh runs on the main-thread handler 100 ms after login.
            MainThreadHandler.getInstance().postDelayed(()->refreshPrivileges(),100);
        }

        private void refreshPrivileges(){
            GrowthManager.this.refresh();
        }
    };

    /**
     * success is false for an empty response, a code other than 200 or 202, or an empty body; it
     * is true even when parsing produced null.
     */
    public interface GrowthListener {

        void onPrivilegesUpdated(boolean success);
    }


    /**
     * Inner class, so its callbacks write upgradeInfo and notify the enclosing manager's
     * observers.
     */
    private class LevelRequest extends SimpleHttpHandler {

        private void notifyLoadFailed() {
            GrowthManager.this.notifyObservers(false);
        }

        @Override
        protected void onEmptyResponse() {
            GrowthManager.this.notifyObservers(false);
        }

        @MainThread
        private void handlePrivileges(@NonNull Response2 response) {
            byte[] body = response.body;
            if (body == null || body.length == 0) {
                notifyLoadFailed();
                return;
            }
            // Decoded with the platform default charset.
            String jsonContent = new String(body);
            // parse may return null, yet observers still get success=true. Callers of
            // getUpgradeInfo must handle null.
            GrowthManager.this.upgradeInfo = GrowthUpgradeInfo.parse(jsonContent);
            GrowthManager.this.notifyObservers(true);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            int responseCode = response.code;
            // Only 200 and 202 count; e.g. 201 or 204 notifies failure without touching
            // upgradeInfo.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_ACCEPTED:
                    handlePrivileges(response);
                    break;
                default:
                    notifyLoadFailed();
                    break;
            }
        }

        @Override
        protected void onResponse(@NonNull Response2 response) {
            // A null body is left unchanged and no decryption is attempted.
            if(response.body==null){
                return;
            }
            int requestCode=response.code;
            // Only 2xx bodies are decrypted; e.g. a 404 body stays as received.
            if (requestCode>=200 && requestCode<300){
                // Replaces the body in place with the bytes decrypted with the CipherUtils token.
                response.body=CipherUtils.decryptWithKey(CipherUtils.getToken(),response.body);
            }
        }
    }
}
