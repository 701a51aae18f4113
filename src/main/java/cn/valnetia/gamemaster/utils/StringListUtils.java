package cn.valnetia.gamemaster.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;

import dalvolin.logging.SdkLog;

/**
 * 对字符串列表的操作
 */
public class StringListUtils {

    /**
     * 去除每一项首尾的空白，并将其中的 '-' 全部替换为 ','。
     *
     * @param valueList 原始列表
     * @return 替换后的新列表
     */
    @NonNull
    public static ArrayList<String> replaceDashesInList(@NonNull ArrayList<String> valueList) {

        ArrayList<String> localList = new ArrayList<>();
        for (String origin : valueList) {
            // Trims before replacing, so " 1-2 " becomes "1,2"; the regex "-" matches only a
            // literal dash. A null element would throw.
            localList.add(origin.trim().replaceAll("-", ","));
        }

        return localList;
    }

    public static boolean checkPortalConfig(@Nullable ConfigResponse config, String caller) {
        // A config with two or fewer data entries is rejected the same way as a null one, and both
        // log the same message.
        if (config == null || config.getDataSize() <= 2) {
            SdkLog.logAssert(
                    "[%s] - Portal." + caller + ": config is null",
                    "DalvolinData");
            return false;
        } else {
            return true;
        }
    }

    public static void parseIntList(String intListStr, @NonNull ArrayList<Integer> dest) {
        // Empty input returns without clearing dest, keeping its previous contents.
        if (StringUtils2.isEmpty(intListStr)) {
            return;
        }
        dest.clear();
        String[] intStringList = intListStr.split(",");

        // Parsing stops at the first bad token, keeping what was already added; for example
        // "1,2,x,4" leaves [1, 2]. Tokens with spaces such as " 3" also count as bad.
        try {
            for (String intString : intStringList) {
                if (!TextUtils.isEmpty(intString)) {
                    dest.add(Integer.parseInt(intString));
                }
            }
        } catch (NumberFormatException nfe) {
        }
    }

    /**
     * 将用逗号分隔的列表转化为List<String>
     *
     * @param listWithComma 用","分隔的列表
     * @param dest          存放结果List
     */
    public static void splitCommaList(@NonNull String listWithComma,
                                      @NonNull ArrayList<String> dest) {
        // dest is cleared even when the input is empty, unlike parseIntList.
        dest.clear();
        if (TextUtils.isEmpty(listWithComma)) {
            return;
        }

        // Empty tokens are skipped, so "a,,b," yields [a, b].
        String[] strs = listWithComma.split(",");
        for (String str : strs) {
            if (!TextUtils.isEmpty(str)) {
                dest.add(str);
            }
        }
    }

    /**
     * 转化逗号分隔字符串时，去除字符串中的所有空格
     */
    public static void splitCommaListNoSpaces(@NonNull String listWithComma,
                                              @NonNull ArrayList<String> dest) {
        // Only the space character is removed, not tabs or newlines; "a, b" becomes [a, b].
        listWithComma = listWithComma.replaceAll(" ", "");
        splitCommaList(listWithComma, dest);
    }
}
