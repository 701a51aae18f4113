package com.pelnefen.game.base.util;

import android.content.Context;

/**
 * Resource ids looked up by name at run time: the name is written as in code, "R.type.name".
 */
public class MResource {

    public static int getIdByName(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    /** The same look-up with the type and name given apart, e.g. ("layout", "mgc_sdk_include_login_merge"). */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
