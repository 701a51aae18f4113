/*
 * Holds three comma-separated name lists for the goose, duck and neutral keys. When parseParam
 * reads one of those keys, it splits the value into the matching ArrayList. Unknown keys and empty
 * values leave the lists unchanged.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import android.util.JsonReader;

import cn.valnetia.gamemaster.bean.portal.BasePortalConfig;
import cn.valnetia.gamemaster.utils.StringListUtils;

import com.dalvolin.common.utils.JsonStrings;
import com.dalvolin.common.utils.StringUtils2;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 鹅鸭杀的配置Bean类
 */
public class GooseGooseDuckConfig extends BasePortalConfig {

    private static final String KEY_DUCK = "duck";
    private static final String KEY_GOOSE = "goose";
    private static final String KEY_NEUTRAL = "neutral";

    private ArrayList<String> goose = new ArrayList<>();
    private ArrayList<String> duck = new ArrayList<>();
    private ArrayList<String> neutral = new ArrayList<>();

    public ArrayList<String> getDuck() {
        return duck;
    }

    public ArrayList<String> getGoose() {
        return goose;
    }

    public ArrayList<String> getNeutral() {
        return neutral;
    }

    @Override
    protected void parseParam(JsonReader reader) throws IOException {
        String name = reader.nextName();
        String value = JsonStrings.readString(reader);
        if (StringUtils2.isEmpty(name) || StringUtils2.isEmpty(value)) {
            return;
        }

        switch (name) {
            case KEY_DUCK:
                StringListUtils.splitCommaList(value, duck);
                break;
            case KEY_GOOSE:
                StringListUtils.splitCommaList(value, goose);
                break;
            case KEY_NEUTRAL:
                StringListUtils.splitCommaList(value, neutral);
                break;
            default:
                break;
        }
    }
}
