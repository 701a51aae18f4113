/*
 * Holds the game_devices config, which Gson reads from JSON into a list of SpaceGame entries by
 * matching JSON keys to field names. deSerialize is the way in. The getters return what was parsed
 * without checking it, except that the top-level list is never returned as null.
 */
package cn.valnetia.gamemaster.space.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The game_devices config: the games that run in the space, each with the devices, Android
 * versions and memory it needs and the texts the space pages show for it.
 */
public class SpaceGames {
    /**
     * Set by Gson from the "gameDeviceList" key. It stays null when the key is absent or the value
     * is JSON null.
     */
    private List<SpaceGame> gameDeviceList;

    /** Null when the text is not a game_devices payload. */
    @Nullable
    public static SpaceGames deSerialize(String data) {
        // Gson also returns null for empty text, so null comes back in that case as well as on a
        // parse error.
        try {
            return new Gson().fromJson(data, SpaceGames.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @NonNull
    public List<SpaceGame> getGameDeviceList() {
        // When nothing was parsed, each call returns a new empty list, so adding to it changes
        // nothing stored.
        return gameDeviceList == null ? new ArrayList<>() : gameDeviceList;
    }

    @NonNull
    @Override
    public String toString() {
        return "SpaceGames{gameDeviceList=" + gameDeviceList + '}';
    }

    public static class SpaceGame {
        private String gameId;
        private String gameName;
        private String clientGameName;
        /**
         * This list and the three below are null when their keys are missing from the JSON, so
         * callers have to check them.
         */
        private List<String> pkgNames;
        private List<String> phoneWhiteList;
        private List<String> phoneBlackList;
        private List<String> osWhiteList;
        /** In megabytes. */
        private int minimumMemory;
        private String accelOrDownloadText;
        private String detailText;
        /**
         * Absent booleans stay false, and an absent minimumMemory stays 0.
         */
        private boolean needChangeEN;
        private boolean needLoginGoogle;
        private boolean needSetDeviceMsg;

        public String getGameId() {
            return gameId;
        }

        public String getGameName() {
            return gameName;
        }

        public String getClientGameName() {
            return clientGameName;
        }

        public List<String> getPkgNames() {
            return pkgNames;
        }

        public List<String> getPhoneWhiteList() {
            return phoneWhiteList;
        }

        public List<String> getPhoneBlackList() {
            return phoneBlackList;
        }

        public List<String> getOsWhiteList() {
            return osWhiteList;
        }

        public int getMinimumMemory() {
            return minimumMemory;
        }

        public String getAccelOrDownloadText() {
            return accelOrDownloadText;
        }

        public String getDetailText() {
            return detailText;
        }

        public boolean needChangeEN() {
            return needChangeEN;
        }

        public boolean needLoginGoogle() {
            return needLoginGoogle;
        }

        public boolean needSetDeviceMsg() {
            return needSetDeviceMsg;
        }

        @NonNull
        @Override
        public String toString() {
            // Prints only the id, name and packages; the device lists and texts are left out.
            return "SpaceGame{gameId=" + gameId + ", gameName=" + gameName + ", pkgNames=" + pkgNames + '}';
        }
    }
}
