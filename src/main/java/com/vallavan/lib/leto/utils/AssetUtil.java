package com.vallavan.lib.leto.utils;

import com.pelnefen.game.base.bean.WebLoadAssert;

import java.util.ArrayList;
import java.util.List;

/** Files game pages load that the app would serve from its assets; this app ships none. */
public class AssetUtil {

    public static List<WebLoadAssert> getWebAssets() {
        return new ArrayList<>();
    }
}
