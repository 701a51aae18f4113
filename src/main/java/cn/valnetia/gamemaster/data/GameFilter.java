/*
 * Supplies the game catalog's reject decisions from two data resources opened through the SDK when
 * the filter is built. A black-word list is read line by line, and a bad-game JSON object gives
 * lists of labels and packages. shouldRejectLabel and shouldRejectPackage reject empty strings and
 * exact matches from the JSON lists, while hasBlackWord reports whether a label contains any black
 * word as a substring. Read failures are swallowed and leave the affected list null, which makes
 * its check answer false.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.JsonReader;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.data.GameCatalog;
import com.dalvolin.sdk.DalvolinSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class GameFilter implements GameCatalog.Listener {

    /**
     * 黑名单判断
     */
    private static class BlackWordFilter {
        /**
         * Null when the resource has no non-blank lines or could not be read.
         */
        private final String[] words;

        BlackWordFilter(Context context) {
            String[] items = null;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        DalvolinSdk.openDataStream(context, "black_words")), 2048);
                // The set drops duplicate lines; their order is lost, which does not matter
                // because any single match is enough.
                Set<String> set = new HashSet<String>(256);
                for (; ; ) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    line = line.trim();
                    if (line.length() > 0) {
                        set.add(line);
                    }
                }
                // An empty set leaves items null, so containsBlackWord returns false at once.
                if (!set.isEmpty()) {
                    items = new String[set.size()];
                    int i = 0;
                    for (String item : set) {
                        items[i++] = item;
                    }
                }
            } catch (IOException ignored) {
            } finally {
                CommonUtils.closeQuietly(reader);
            }
            // items is only filled after the whole stream is read, so a failure partway through
            // discards every line read so far.
            words = items;
        }

        boolean containsBlackWord(String search) {
            if (words == null || TextUtils.isEmpty(search)) {
                return false;
            }
            for (String item : words) {
                // Substring and case-sensitive: label "Super Game Test" matches word "Test" but
                // not "test".
                if (search.contains(item)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static class BadGameList {
        private static final Locale LOCALE = Locale.US;
        /**
         * Each array stays null if its key is missing, holds no non-blank strings, or parsing
         * fails before reaching it; an array parsed before a later failure is kept.
         */
        private String[] badLabels;
        private String[] badPackages;

        BadGameList(Context context) {
            JsonReader jsonReader = null;
            try {
                // Expects a top-level object such as {"bad_label":[...],"bad_package":[...]}; any
                // other key is skipped.
                jsonReader = new JsonReader(new InputStreamReader(DalvolinSdk.openDataStream(context, "bad_game")));
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    if ("bad_label".equals(name)) {
                        badLabels = readStringArray(jsonReader);
                    } else if ("bad_package".equals(name)) {
                        badPackages = readStringArray(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            } catch (IOException ignored) {
            } catch (RuntimeException ignored) {
            } finally {
                CommonUtils.closeQuietly(jsonReader);
            }
        }

        /**
         * Entries are trimmed and blank ones dropped; an array left empty comes back as null, not
         * a zero-length array.
         */
        private static String[] readStringArray(JsonReader jsonReader) throws IOException {
            String[] result;
            List<String> listBuffer = new ArrayList<String>(32);
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                String s = jsonReader.nextString().trim();
                if (s.length() > 0) {
                    listBuffer.add(s);
                }
            }
            jsonReader.endArray();
            if (listBuffer.isEmpty()) {
                result = null;
            } else {
                result = listBuffer.toArray(new String[listBuffer.size()]);
            }
            return result;
        }

        public boolean isBadLabel(String label) {
            String[] labels = badLabels;
            if (labels != null) {
                for (String match : labels) {
                    // Exact, case-sensitive comparison of the whole label.
                    if (match.equals(label)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean isBadPackage(@NonNull String packageName) {
            String[] packages = badPackages;
            if (packages != null) {
                // Only the incoming name is lowercased, with a fixed US locale so the result does
                // not depend on the device language; list entries are compared as stored. So
                // "Com.Foo" matches the entry "com.foo", while an entry "Com.Foo" matches no name.
                packageName = packageName.toLowerCase(LOCALE);
                for (String match : packages) {
                    if (match.equals(packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    private final BlackWordFilter blackWords;
    private final BadGameList badGames;

    GameFilter(Context context) {
        this.blackWords = new BlackWordFilter(context);
        this.badGames = new BadGameList(context);
    }

    @Override
    public boolean shouldRejectLabel(@NonNull String label) {
        // Empty labels are rejected even when no bad-label list was loaded.
        return TextUtils.isEmpty(label) || badGames.isBadLabel(label);
    }

    @Override
    public boolean shouldRejectPackage(@NonNull String pkg) {
        return TextUtils.isEmpty(pkg) || badGames.isBadPackage(pkg);
    }

    @Override
    public boolean hasBlackWord(@NonNull String label) {
        return blackWords.containsBlackWord(label);
    }
}
