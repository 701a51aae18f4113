/*
 * Represents one recommended game from the portal's game list. HotGameJsonParser.parseGame streams
 * one JSON object from an android JsonReader into a private Builder, skipping nulls and unknown
 * keys. It returns null when the uid, label or package names are missing, and otherwise calls the
 * private constructor. The constructor passes the core identity fields and the given position up
 * to AccelGame and keeps the home-page values as final fields.
 */
package cn.valnetia.gamemaster.portal.data;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GameServerLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A recommended (hot) game of the portal's game list (games?only_recommend=true): the accel game
 * with what the home page shows of it.
 */
public class HotGame extends AccelGame {

    /**
     * The constructor always sets this to null, so getServerLocations returns null for every game
     * parseGame builds; no JSON key fills it.
     */
    @Nullable
    public final List<GameServerLocation> serverLocations;
    @Nullable
    public final String appIconUrl;
    @Nullable
    public final String appLabelCn;
    @Nullable
    public final String appLabelEn;
    /** Whether the game may be accelerated (1) or not (0), as the list item's allow-accel value. */
    public final int isAccel;
    @Nullable
    public final String tips;
    /**
     * These are set from JSON booleans and ints; a key that is missing or null leaves false or 0.
     */
    private final boolean freeTimeLimit;
    private final boolean vipLimit;
    private final boolean foreignGameAccelVideo;
    private final boolean startedFlag;
    private final int tipsLimit;
    private final boolean accountRegister;

    /**
     * Only parseGame calls this constructor. The uid, label, package names and flags go to
     * AccelGame, and gid becomes its ordinal.
     */
    private HotGame(@NonNull Builder b, int ordinal) {
        super(b.gameUid, b.appLabel, b.packageNames, b.flags, ordinal, null, null);
        serverLocations = null;
        appIconUrl = b.appIconUrl;
        appLabelCn = b.appLabelCn;
        appLabelEn = b.appLabelEn;
        isAccel = b.isAccel;
        tips = b.tips;
        freeTimeLimit = b.freeTimeLimit;
        vipLimit = b.vipLimit;
        foreignGameAccelVideo = b.foreignGameAccelVideo;
        startedFlag = b.startedFlag;
        tipsLimit = b.tipsLimit;
        accountRegister = b.accountRegister;
    }

    @Nullable
    public List<GameServerLocation> getServerLocations() {
        return serverLocations;
    }

    /** A game the home page can show: it has a package to match. */
    public boolean isValid() {
        // parseGame already returns null when the package list is empty.
        return !packageNames.isEmpty();
    }

    /** The game is told apart by its package names rather than its label. */
    public boolean isMatchByPackage() {
        return isIdentifiedByPackage(flags);
    }

    public boolean getFreeTimeLimit() {
        return freeTimeLimit;
    }

    public boolean getVipLimit() {
        return vipLimit;
    }

    public boolean getForeignGameAccelVideo() {
        return foreignGameAccelVideo;
    }

    public boolean getStartedFlag() {
        return startedFlag;
    }

    public int getTipsLimit() {
        return tipsLimit;
    }

    public boolean isAccountRegister() {
        return accountRegister;
    }

    /**
     * Collects the parsed values so that HotGame's fields can stay final and be set once in the
     * constructor.
     */
    private static class Builder {
        String gameUid;
        String appLabel;
        final List<String> packageNames = new ArrayList<>();
        int flags;
        String appIconUrl;
        String appLabelCn;
        String appLabelEn;
        /**
         * Defaults to 1, so a game whose JSON omits isAccel, or sends it as null, counts as
         * allowed to accelerate.
         */
        int isAccel = 1;
        String tips;
        boolean freeTimeLimit;
        boolean vipLimit;
        boolean foreignGameAccelVideo;
        boolean startedFlag;
        int tipsLimit;
        boolean accountRegister;
    }

    public static class HotGameJsonParser {

        /**
         * The constructor is private because the class holds only the static parseGame.
         */
        private HotGameJsonParser() {
        }

        /**
         * Reads one game object. A game without uid, label or package name gives null (the reader
         * is past the object either way).
         *
         * @param gid the game's position among the parsed games
         */
        @Nullable
        public static HotGame parseGame(@NonNull JsonReader reader, int gid) throws IOException {
            Builder b = new Builder();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A JSON null for any key is skipped before the switch, because nextString,
                // nextInt and nextBoolean throw on a null token. The builder field keeps its
                // default, so "tips": null leaves tips null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                switch (name) {
                    case "gameUid":
                        b.gameUid = reader.nextString();
                        break;
                    case "appLabel":
                        b.appLabel = reader.nextString();
                        break;
                    case "appLabelCn":
                        b.appLabelCn = reader.nextString();
                        break;
                    case "appLabelEn":
                        b.appLabelEn = reader.nextString();
                        break;
                    // Accepts either one string or an array of strings: "a.b" adds one entry and
                    // ["a.b","c.d"] adds two. A repeated packageName key appends to the list
                    // rather than replacing it.
                    case "packageName":
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                b.packageNames.add(reader.nextString());
                            }
                            reader.endArray();
                        } else {
                            b.packageNames.add(reader.nextString());
                        }
                        break;
                    case "iconUrl":
                        b.appIconUrl = reader.nextString();
                        break;
                    case "flags":
                        b.flags = reader.nextInt();
                        break;
                    case "isAccel":
                        b.isAccel = reader.nextInt();
                        break;
                    case "tips":
                        b.tips = reader.nextString();
                        break;
                    case "freeTimeLimit":
                        b.freeTimeLimit = reader.nextBoolean();
                        break;
                    case "vipLimit":
                        b.vipLimit = reader.nextBoolean();
                        break;
                    case "foreignGameAccelVideo":
                        b.foreignGameAccelVideo = reader.nextBoolean();
                        break;
                    case "startedFlag":
                        b.startedFlag = reader.nextBoolean();
                        break;
                    case "tipsLimit":
                        b.tipsLimit = reader.nextInt();
                        break;
                    case "accountRegister":
                        b.accountRegister = reader.nextBoolean();
                        break;
                    // An unknown key's value is skipped whole, nested objects included, so extra
                    // server fields do not stop the parse.
                    default:
                        reader.skipValue();
                        break;
                }
            }
            // endObject is called before the validity check, so the reader is past this object
            // even when null is returned, and a caller walking an array can go on to the next
            // game.
            reader.endObject();
            // An empty package array rejects the game in the same way as a missing packageName
            // key.
            if (b.gameUid == null || b.appLabel == null || b.packageNames.isEmpty()) {
                return null;
            }
            // The position the caller passes in becomes the game's ordinal in AccelGame.
            return new HotGame(b, gid);
        }
    }
}
