/*
 * Runs a level recalculation request and broadcasts the result. refreshLevel sends a
 * privilege-growth query for a logged-in user. The callback decrypts a 200 body with the token
 * key, parses it as UserLevelData, stores it through AccountManager, tells every
 * LevelAccountingListener true and sends a statistics event. Empty responses, non-200 responses
 * and responses without a body notify false instead. The manager is a lazily created singleton,
 * and listeners register through ObserverSupport.
 */
package cn.valnetia.gamemaster.ui.user;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserLevelData;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.CipherUtils;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 等级核算管理
 */
public class LevelAccountingManager extends ObserverSupport<LevelAccountingManager.LevelAccountingListener> {

    public interface LevelAccountingListener {
        void onAccountingResult(boolean success);
    }

    private static class InstanceHolder {
        /**
         * Built when getInstance first touches the holder class; JVM class initialization creates
         * it exactly once.
         */
        private static final LevelAccountingManager INSTANCE = new LevelAccountingManager();
        static LevelAccountingManager get() {
            return INSTANCE;
        }
    }

    public static LevelAccountingManager getInstance() {
        return InstanceHolder.get();
    }

    private void notifyObservers(boolean flag) {
        // Walks the list returned by cloneAllObservers; a null list means no listener is notified.
        List<LevelAccountingListener> list = cloneAllObservers();
        if(list != null) {
            for(LevelAccountingListener listener: list) {
                listener.onAccountingResult(flag);
            }
        }
    }

    /**
     * 刷新用户特权成长值，即：触发等级核算
     */
    public void refreshLevel() {
        // With no logged-in user nothing is sent and no listener is called.
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        AccountApi.queryPrivilegeGrowth(
                new LevelAccountingCallback(AppMain.getContext()));
    }

    /**
     * An inner class, so it can reach the enclosing manager through LevelAccountingManager.this to
     * notify listeners.
     */
    private class LevelAccountingCallback extends SimpleHttpHandler {
        private final WeakReference<Context> contextRef;

        public LevelAccountingCallback(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onResponse(@NonNull Response2 response) {
            final byte[] body = response.body;
            // A response without a body is left as it is.
            if (body == null) {
                return;
            }
            switch (response.code) {
                case 200: {
                    // Decrypts only for code 200 and writes the plaintext back into response.body
                    // on this same object; other codes keep the raw bytes.
                    response.body = CipherUtils.decryptWithKey(CipherUtils.getToken(), response.body);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onEmptyResponse() {
            // An empty response counts as a failure, both for listeners and in statistics.
            dispatchResult(LevelAccountingManager.this, false);
            reportResult(null, false);
        }

        @Override
        public void onSuccess3(@NonNull Response2 response) {
            // Logs the body as text, or "null", before any code check.
            DalvolinLog.debug("DalvolinUser", "userlevelAccount body = " + (response.body == null? "null": new String(response.body)));
            switch (response.code) {
                case 200: {
                    handleResponse(response.body);
                    break;
                }
                default: {
                    dispatchResult(LevelAccountingManager.this, false);
                    // Any code other than 200 is a failure and the body is not read.
                    reportResult(null, false);
                    break;
                }
            }
        }

        private void handleResponse(byte[] body) {
            // A 200 response without a body is treated as a failure.
            if (body == null) {
                dispatchResult(LevelAccountingManager.this, false);
                reportResult(null, false);
                return;
            }
            String bodyText = new String(body);
            UserLevelData data = UserLevelData.fromJson(bodyText);
            // Saved before listeners are notified, so listeners that read AccountManager see the
            // new level.
            AccountManager.getInstance().saveLevelData(data);
            dispatchResult(LevelAccountingManager.this, true);
            reportResult(data, true);
        }

        private void reportResult(@Nullable UserLevelData data, boolean flag) {
            Context context = contextRef.get();
            // Once the context is collected, no event is sent; listeners have already been told.
            if (context == null) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("result", flag? "success" : "fail");
            if (data == null) {
                // A failure event carries only result=fail.
                UmengStatistic.sendEventWithMap(context, "level_accounting_result", params);
                return;
            }

            // For example, level 3 is reported as "lv3".
            String lvStr = String.format("lv%d", data.getLevel());
            params.put("current_level", lvStr);
            // The reported value is the sum of both growth values; for example, permanent 120 and
            // temporary 30 give "150".
            int levelVal = data.getPermanentGrowthValue() + data.getTemporaryGrowthValue();
            String valStr = String.valueOf(levelVal);
            params.put("value", valStr);
            UmengStatistic.sendEventWithMap(context, "level_accounting_result", params);
        }
    }

    /**
     * Static bridge that the inner callback uses to reach the private notifyObservers.
     */
    static void dispatchResult(LevelAccountingManager manager, boolean flag) {
        manager.notifyObservers(flag);
    }
}
