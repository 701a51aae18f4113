/*
 * Stores key/value pairs in one string, each written as first|second and followed by ||. putEntry
 * adds a pair, or rewrites the first pair whose first part matches, then rebuilds the string.
 * containsEntry looks for a pair by searching the text directly.
 */
package cn.valnetia.gamemaster.tools;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * PairList ：每一个Pair对象都是两个用|划开的字符串，每个Pair之间用||分割。
 * 即 Pair1|Pair1||Pair2|Pair2||Pair3|Pair3||...
 */

public class PairListUtils {

    /**
     * 向pairList中插入全新的Pair（原pairList不存在与first相同的Pair）：
     * 格式：pairList + first|second||
     * <p>
     * 替换pairList中存在的Pair（原pairList存在与first相同的Pair）：
     * 格式：该Pair替换为first|second，去掉空的Pair，每个Pair后接||
     * <p>
     * 示例如下：
     * pairs:null
     * 插入first为"four",second为"4"的pair：
     * 结果为：four|4||
     * pairs:four|four||
     * 插入first为"four",second为"five"的pair：
     * 结果为：four|five||
     *
     * @param pairList 对应的pairList字符串
     * @param first    对应Pair的first
     * @param second   对应Pair的second
     * @return 添加或替换后的pairList
     */
    public static String putEntry(String pairList, @NonNull String first, @NonNull String second) {
        // A null or empty list starts a new list holding only this pair.
        if (TextUtils.isEmpty(pairList)) {
            return first + '|' + second + "||";
        }

        // Splitting on || gives one "first|second" piece per pair, and split drops trailing empty
        // pieces.
        String[] strList = pairList.split("\\|\\|");
        boolean isOldPair = false;
        for (int i = 0; i < strList.length; i++) {
            String[] tempPair = strList[i].split("\\|");
            if (tempPair.length > 0) {
                // Only the first piece whose first part equals first is rewritten, and the break
                // leaves any later pieces with the same first part unchanged.
                if (first.equals(tempPair[0])) {
                    strList[i] = first + '|' + second;
                    isOldPair = true;
                    break;
                }
            }
        }

        // Rebuilds the list by skipping empty pieces and adding || after each remaining piece,
        // e.g. "a|1||b|2||" with b,3 gives "a|1||b|3||".
        if (isOldPair) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int j = 0; j < strList.length; j++) {
                if (!TextUtils.isEmpty(strList[j])) {
                    stringBuilder.append(strList[j]);
                    stringBuilder.append("||");
                }
            }
            return stringBuilder.toString();
        } else {
            // With no match, the new pair is appended after the original text as given.
            StringBuilder stringBuilder = new StringBuilder(pairList);
            stringBuilder.append(first);
            stringBuilder.append('|');
            stringBuilder.append(second);
            stringBuilder.append("||");
            return stringBuilder.toString();
        }
    }

    /**
     * 检测pairList中是否存在对应的Pair
     *
     * @param pairList pairList
     * @param first    对应Pair的first
     * @param second   对应Pair的second
     * @return 若pairList存在对应的Pair，则返回true；
     * first或second为空时，返回true；
     * 否则，返回false
     */
    public static boolean containsEntry(String pairList, @NonNull String first, @NonNull String second) {
        // An empty first or second counts as present, so the method returns true without
        // searching.
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return true;
        }

        if (!TextUtils.isEmpty(pairList)) {
            // This is a plain substring search for first|second, not a comparison against the
            // split pairs.
            return pairList.contains(first + '|' + second);
        }

        return false;
    }
}
