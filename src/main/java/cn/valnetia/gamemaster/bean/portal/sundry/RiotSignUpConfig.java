/*
 * Holds sign-up lookup tables filled from separate inputs. parseTargetUrl stores a URL per plate
 * name, parseChineseTurn a boolean per plate name, and parseBlackList a list of package names.
 * getTargetUrl and isNeedChineseTurn trim the plate name before lookup and fall back to the
 * "default" entry when the name is absent. Lookups made before parsing see only the fallbacks.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.utils.StringListUtils;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RiotSignUpConfig {

    /**
     * Filled by parseChineseTurn without clearing, so repeated parses merge and later keys
     * overwrite earlier ones.
     */
    private final Map<String, Boolean> chineseTurnMap = new HashMap<>();

    private final Map<String, String> registerUrlMap = new HashMap<>();

    /**
     * Replaced in full by each parseBlackList call.
     */
    private final ArrayList<String> blackUrlList = new ArrayList<>();

    public static final String MAP_KEY_DEFAULT = "default";

    private static final String RIOT_DEFAULT_REGISTER_URL = "https://auth.riotgames.com/mobile#prompt=signup"
            + "&acr_values=urn%3Ariot%3Abronze&client_id=tftm&display=touch&nonce=bo1-n4GpcKHCKP_XgSgNwQ"
            + "&redirect_uri=http%3A%2F%2Flocalhost%2Fredirect&response_type=token%20id_token"
            + "&scope=openid%20lol%20link%20ban&ui_locales=zh-Hant";

    /**
     * A plate name that is present but maps to an empty value returns the built-in address
     * directly, without consulting the "default" entry. With {"tw":"", "default":"X"}, "tw" gives
     * the built-in address, while " kr " (trimmed to "kr", which is absent) gives X.
     */
    @NonNull
    public String getTargetUrl(@NonNull String plateName) {
        plateName = plateName.trim();
        String url;
        if (registerUrlMap.containsKey(plateName)) {
            url = registerUrlMap.get(plateName);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            return RIOT_DEFAULT_REGISTER_URL;
        } else {
            url = registerUrlMap.get(MAP_KEY_DEFAULT);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            return RIOT_DEFAULT_REGISTER_URL;
        }
    }

    /**
     * Exact, case-sensitive match against the list filled by parseBlackList.
     */
    public boolean inBlackList(@NonNull String packageName) {
        return blackUrlList.contains(packageName);
    }

    /**
     * A present name decides alone, so {"tw":false,"default":true} gives false for "tw". An absent
     * name uses the default entry, and with neither entry the answer is false.
     */
    public boolean isNeedChineseTurn(@NonNull String plateName) {
        plateName = plateName.trim();
        if (chineseTurnMap.containsKey(plateName)) {
            Boolean result = chineseTurnMap.get(plateName);
            return result != null && result;
        } else {
            Boolean defaultResult = chineseTurnMap.get(MAP_KEY_DEFAULT);
            return defaultResult != null && defaultResult;
        }
    }

    public void parseBlackList(@NonNull String input) {
        blackUrlList.clear();
        StringListUtils.splitCommaList(input, blackUrlList);
    }

    /**
     * Expects a flat object of boolean values. Keys are stored untrimmed while lookups trim their
     * argument. If an IOException occurs midway, the pairs read before it stay in the map, the
     * error is logged, and the reader is closed in finally.
     */
    public void parseChineseTurn(@NonNull String jsonData) {
        JsonReader reader = new JsonReader(new StringReader(jsonData));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                boolean value = reader.nextBoolean();
                chineseTurnMap.put(key, value);
            }
            reader.endObject();
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * Same shape as parseChineseTurn, but string values go into registerUrlMap, which is also
     * merged without clearing.
     */
    public void parseTargetUrl(@NonNull String jsonData) {
        JsonReader reader = new JsonReader(new StringReader(jsonData));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                String value = reader.nextString();
                registerUrlMap.put(key, value);
            }
            reader.endObject();
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }
}
