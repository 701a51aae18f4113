// Stand-in for the Reyun Tracking (attribution) SDK: sends nothing; it records the calls handed to it
// ("init", "event:<name>", "register:<id>", "login:<id>", "payment:<id>") for the app's own code and tests to read.
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tracking {

    private static final List<String> records = new ArrayList<>();

    public static synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }

    public static synchronized void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        records.add("init");
    }

    public static synchronized void exitSdk() {
        records.add("exit");
    }

    public static synchronized void setEvent(String eventName) {
        records.add("event:" + eventName);
    }

    public static synchronized void setRegisterWithAccountID(String accountId) {
        records.add("register:" + accountId);
    }

    public static synchronized void setLoginSuccessBusiness(String accountId) {
        records.add("login:" + accountId);
    }

    public static synchronized void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        records.add("payment:" + transactionId);
    }
}
