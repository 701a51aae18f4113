/*
 * Reads the auth answer from a streaming JsonReader into public fields. fromJson walks the
 * top-level object one name at a time, skips null values and unknown keys, and hands the nested
 * "scopes" object to Scopes.fromJson. The reader must sit at the start of an object, and on return
 * it sits just past that object's closing brace. Any read error propagates and no partial result
 * is returned.
 */
package com.dalvolin.common.auth;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * The accel backend's answer to an account auth (code 201): the user's accel token, VIP scopes
 * (expiry times in milliseconds), states and counters. Read from its JSON object; keys the app
 * does not know are skipped, missing ones keep their defaults.
 */
public class JWTTokenResp {

    /** Expiry times (milliseconds) of the VIP scopes. */
    public static class Scopes {
        public long domestic;
        public long pcInternational;
        public long mtk;

        /**
         * Each known key must hold a number, read by nextLong. Unknown keys are skipped whole,
         * nested values included. A key that is absent leaves its field at 0.
         */
        @NonNull
        static Scopes fromJson(@NonNull JsonReader reader) throws IOException {
            Scopes scopes = new Scopes();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "domestic":
                        scopes.domestic = reader.nextLong();
                        break;
                    case "pcInternational":
                        scopes.pcInternational = reader.nextLong();
                        break;
                    case "mtk":
                        scopes.mtk = reader.nextLong();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            // This consumes the closing brace, so the outer loop in JWTTokenResp.fromJson can
            // resume at its next name.
            reader.endObject();
            return scopes;
        }
    }

    /**
     * Every field keeps its Java default (0, false or null) when its key is missing or its value
     * is null.
     */
    public int appStatus;
    public boolean useContractDiscount;
    public boolean xySvipOrderValid;
    public int accelBlackStatus;
    public boolean isInAccelBlackList;
    public long partialGameVipExpireTime;
    public String accelExpiredTime;
    public int purchaseTimes;
    public int freeTranslationTimes;
    public int paidTranslationTimes;
    public int appPurchaseTimes;
    public int appUserGroup;
    public int appUserType;
    public int contractStatus;
    public int contractPayType;
    public String registerTime;
    public int userStatus;
    public long currentTime;
    public long firstLoginTime;
    public String shortId;
    public String accelToken;

    /**
     * This stays null unless the object holds a non-null "scopes" value.
     */
    @Nullable
    public Scopes scopes;

    @NonNull
    public static JWTTokenResp fromJson(@NonNull JsonReader reader) throws IOException {
        JWTTokenResp resp = new JWTTokenResp();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is skipped before the typed read so that the field keeps its default.
            // For example, "shortId": null leaves shortId null, and "appStatus": null leaves
            // appStatus at 0.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "appStatus":
                    // nextInt throws when the number is not integral or does not fit in an int,
                    // and that aborts the whole parse.
                    resp.appStatus = reader.nextInt();
                    break;
                case "useContractDiscount":
                    resp.useContractDiscount = reader.nextBoolean();
                    break;
                case "xySvipOrderValid":
                    resp.xySvipOrderValid = reader.nextBoolean();
                    break;
                case "accelBlackStatus":
                    resp.accelBlackStatus = reader.nextInt();
                    break;
                case "isInAccelBlackList":
                    resp.isInAccelBlackList = reader.nextBoolean();
                    break;
                case "partialGameVipExpireTime":
                    resp.partialGameVipExpireTime = reader.nextLong();
                    break;
                case "accelExpiredTime":
                    // accelExpiredTime is kept as the server's text, while other times such as
                    // currentTime are read as longs.
                    resp.accelExpiredTime = reader.nextString();
                    break;
                case "purchaseTimes":
                    resp.purchaseTimes = reader.nextInt();
                    break;
                case "freeTranslationTimes":
                    resp.freeTranslationTimes = reader.nextInt();
                    break;
                case "paidTranslationTimes":
                    resp.paidTranslationTimes = reader.nextInt();
                    break;
                case "appPurchaseTimes":
                    resp.appPurchaseTimes = reader.nextInt();
                    break;
                case "appUserGroup":
                    resp.appUserGroup = reader.nextInt();
                    break;
                case "appUserType":
                    resp.appUserType = reader.nextInt();
                    break;
                case "contractStatus":
                    resp.contractStatus = reader.nextInt();
                    break;
                case "contractPayType":
                    resp.contractPayType = reader.nextInt();
                    break;
                case "registerTime":
                    resp.registerTime = reader.nextString();
                    break;
                case "userStatus":
                    resp.userStatus = reader.nextInt();
                    break;
                case "currentTime":
                    resp.currentTime = reader.nextLong();
                    break;
                case "firstLoginTime":
                    resp.firstLoginTime = reader.nextLong();
                    break;
                case "shortId":
                    resp.shortId = reader.nextString();
                    break;
                case "accelToken":
                    resp.accelToken = reader.nextString();
                    break;
                case "scopes":
                    // Scopes.fromJson consumes the whole nested object, its closing brace
                    // included, so this loop continues with the next name.
                    resp.scopes = Scopes.fromJson(reader);
                    break;
                default:
                    // skipValue passes over a whole value, including nested arrays and objects, so
                    // keys added by the server do not break parsing.
                    reader.skipValue();
                    break;
            }
        }
        // This fails unless the object is properly closed. It leaves the reader positioned for
        // whatever JSON encloses this object.
        reader.endObject();
        return resp;
    }
}
