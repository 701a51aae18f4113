/*
 * Groups a callback type for logging a URL with its payload and a holder of four process-wide
 * report flags, which setReportAllow replaces together in one call.
 */
package com.dalvolin.common.msg;

import android.util.Log;

import cn.valnetia.gamemaster.debugger.DebugFlags;

public class MessageLog {

    public interface LogCallback {
        public void onLog(String url, String data);
    }

    public static class ReportAllow {

        /**
         * Static and unsynchronized, so every caller in the process shares one set of flags, all
         * false until setReportAllow runs.
         */
        private static boolean tgAllowed;
        private static boolean authAllowed;
        private static boolean missedLinkAllowed;
        private static boolean wifiAccelAllowed;

        public static void setReportAllow(boolean tg, boolean auth, boolean missedLink, boolean wifiAccelSwitch) {
            ReportAllow.tgAllowed = tg;
            ReportAllow.authAllowed = auth;
            ReportAllow.missedLinkAllowed = missedLink;
            ReportAllow.wifiAccelAllowed = wifiAccelSwitch;

            // The new values are logged only when debug logging is enabled for the "DalvolinMessage"
            // tag.
            if (DebugFlags.isEnabled("DalvolinMessage")) {
                String text = String.format("ReportAllow set: tg=%b, auth=%b, missedLink=%b, wifiAccelSwitch=%b",
                        tg, auth, missedLink, wifiAccelSwitch);
                Log.d("DalvolinMessage", text);
            }
        }
    }

}
