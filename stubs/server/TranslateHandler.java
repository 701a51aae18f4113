/*
 * Stands in for the app's screen-translate server (TranslateUtils): it cannot read the screenshot, so every
 * screenshot a signed-up user sends is answered with the lines of data/screen_translation.json (text, box on the
 * screen as left, top, height, width, and credit).
 */
package server;

import java.io.IOException;
import java.util.regex.Pattern;

import server.ReplacementServer.Call;

final class TranslateHandler {

    private static final Pattern SCREEN_TRANSLATION = Pattern.compile("^users/([^/]+)/screen_translation$");

    private TranslateHandler() {
    }

    static boolean handle(Call call, String part) throws IOException {
        java.util.regex.Matcher matcher = SCREEN_TRANSLATION.matcher(part);
        if (!matcher.matches() || !"POST".equals(call.method)) {
            return false;
        }
        if (ReplacementServer.state.user(matcher.group(1)) == null) {
            call.reply(404, ReplacementServer.result(404, "no such user"));
            return true;
        }
        if (call.body == null || call.body.length == 0) {
            call.reply(400, ReplacementServer.result(400, "no screenshot"));
            return true;
        }
        call.reply(200, ReplacementServer.dataObject("screen_translation.json"));
        return true;
    }
}
