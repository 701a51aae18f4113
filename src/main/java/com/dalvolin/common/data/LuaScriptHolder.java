/*
 * Stores the last body given to setScript by reference, so getScript returns that same array, or
 * null before any set. getScriptPackage gives the AccelSession base a fixed package name.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 保存最近一次设置的Lua脚本的内容。以后任何时刻都可以取回这份脚本内容（如果有的话）。
 */
public class LuaScriptHolder extends AccelSession {

    private byte[] script;

    @Override
    @NonNull
    protected String getScriptPackage() {
        return "com.dalvolin.gamemaster.script";
    }

    @Override
    protected void setScript(@NonNull byte[] body) {
        script = body;
    }

    /**
     * 取得此实例所保存的脚本
     *
     * @return 脚本内容。如果还没有设置脚本，则返回 null
     */
    @Nullable
    public byte[] getScript() {
        return script;
    }
}
