package cn.valnetia.gamemaster.space;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valnetia.gamemaster.space.bean.SpaceGames;

/**
 * The phone-model rule of the space games list: a non-empty white list decides alone, otherwise the phone passes
 * only a non-empty black list that lacks its model (a game with neither list is kept from every phone, as the
 * rule's own description says).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneModelFilterTest {

    @Test
    public void whiteListDecidesThenBlackList() {
        String model = "\"" + Build.MODEL + "\"";
        assertTrue(compatible("{\"phoneWhiteList\": [" + model + "], \"phoneBlackList\": [" + model + "]}"));
        assertFalse(compatible("{\"phoneWhiteList\": [\"Other Phone\"], \"phoneBlackList\": [\"Third Phone\"]}"));
        assertTrue(compatible("{\"phoneWhiteList\": [], \"phoneBlackList\": [\"Other Phone\"]}"));
        assertFalse(compatible("{\"phoneBlackList\": [" + model + "]}"));
        assertFalse(compatible("{\"phoneWhiteList\": [], \"phoneBlackList\": []}"));
    }

    private static boolean compatible(String json) {
        return SpaceGameHelper.isPhoneCompatible(new Gson().fromJson(json, SpaceGames.SpaceGame.class));
    }
}
