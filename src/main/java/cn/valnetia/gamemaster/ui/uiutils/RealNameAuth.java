/*
 * Asks the account service for the user's identity status and notifies a listener when it is
 * verified. requestRealNameAuth sends the query with a RealNameAuthCallback, which parses the JSON
 * body of an HTTP 200 reply and, only for status 0, stores the status in AccountManager and calls
 * onVerified.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;

import com.dalvolin.common.DalvolinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuth {

    public static void requestRealNameAuth(@NonNull Activity activity, final RealNameListener listener) {
        AccountApi.queryAccelPermission(new RealNameAuthCallback(activity, listener));
    }

    private static class RealNameAuthCallback extends NetCallback {

        private final RealNameListener listener;

        /**
         * identityStatus value treated as verified; any other value is only logged and gives no
         * callback.
         */
        private final  static int VERIFIED_STATUS = 0;

        public RealNameAuthCallback(@NonNull Activity activity, @NonNull RealNameListener listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            int httpCode = response.code;
            byte[] bodyData = response.body;
            DalvolinLog.debug("FaceRecognize", String.format(
                    "RealNameAuthRequestCallback response=%s", (bodyData == null ? "null" : new String(bodyData))));
            // Replies other than 200 are only debug-logged above and otherwise ignored.
            if (httpCode == 200) {
                handleResponse(response.body);
            }
        }

        private void handleResponse(byte[] data) {
            // A null body, a non-JSON body or one without an integer identityStatus all go to the
            // inherited onEmptyResponse instead of the listener.
            if (data == null) {
                onEmptyResponse();
                return;
            }
            try {
                JSONObject json = new JSONObject(new String(data));
                int resultCode = json.getInt("identityStatus");
                DalvolinLog.info(
                        "FaceRecognize",
                        String.format("Request real name auth success result=%d.", resultCode));
                if (resultCode == VERIFIED_STATUS) {
                    // Stores the value just read, which is always 0 on this path.
                    AccountManager.getInstance().setIdentityStatus(json.getInt("identityStatus"));
                    if (listener != null) {
                        listener.onVerified();
                    }
                }
            } catch (JSONException e) {
                onEmptyResponse();
                DalvolinLog.error("", "", e);
            }
        }
    }

    /**
     * Has only a success method, so callers get no signal for unverified or failed requests.
     */
    public interface RealNameListener {

        void onVerified();

    }


}
