/*
 * Stands in for the app's screen-translate server (TranslateUtils). A signed-up user sends a screenshot (PNG or
 * JPEG); the server finds the text lines on it as an OCR server's first step does (small high-contrast marks, the
 * strokes of glyphs, that stand side by side on one line) and answers each line with its box on the screenshot (left,
 * top, height, width in px) and a credit that grows with the number of marks on it. It cannot read the lines, so it
 * gives them, top to bottom, the translations of its small dictionary (data/screen_translation.json) in turn. A body
 * that is no image is refused with 400.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import server.ReplacementServer.Call;

final class TranslateHandler {

    private static final Pattern SCREEN_TRANSLATION = Pattern.compile("^users/([^/]+)/screen_translation$");

    /** Luminance step between neighbouring pixels that counts as a stroke's edge. */
    private static final int EDGE = 64;

    /** Height range of a glyph's mark, in px. */
    private static final int MIN_MARK = 3;
    private static final int MAX_MARK = 64;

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
        BufferedImage image = call.body == null ? null : ImageIO.read(new ByteArrayInputStream(call.body));
        if (image == null) {
            call.reply(400, ReplacementServer.result(400, "no screenshot"));
            return true;
        }
        JsonArray dictionary = ReplacementServer.dataObject("screen_translation.json").getAsJsonArray("translations");
        JsonArray results = new JsonArray();
        List<int[]> lines = textLines(image);
        for (int i = 0; i < lines.size() && dictionary != null && dictionary.size() > 0; i++) {
            int[] line = lines.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("text", dictionary.get(i % dictionary.size()).getAsString());
            JsonArray locations = new JsonArray();
            locations.add(line[0]);
            locations.add(line[1]);
            locations.add(line[3] - line[1]);
            locations.add(line[2] - line[0]);
            item.add("locations", locations);
            item.addProperty("credit", Math.min(99, 80 + 2 * line[4]));
            results.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        call.reply(200, answer);
        return true;
    }

    /** The text lines, top to bottom, as {left, top, right, bottom, marks}. */
    private static List<int[]> textLines(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        boolean[][] edge = new boolean[height][width];
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                int here = luminance(image.getRGB(x, y));
                edge[y][x] = Math.abs(here - luminance(image.getRGB(x + 1, y))) > EDGE
                        || Math.abs(here - luminance(image.getRGB(x, y + 1))) > EDGE;
            }
        }
        // Marks: the connected edge pixels of one stroke, kept when their size fits a glyph.
        List<int[]> marks = new ArrayList<>();
        boolean[][] seen = new boolean[height][width];
        int[] stack = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!edge[y][x] || seen[y][x]) {
                    continue;
                }
                int[] box = {x, y, x, y, 1};
                int top = 0;
                stack[top++] = y * width + x;
                seen[y][x] = true;
                while (top > 0) {
                    int at = stack[--top];
                    int px = at % width;
                    int py = at / width;
                    box[0] = Math.min(box[0], px);
                    box[1] = Math.min(box[1], py);
                    box[2] = Math.max(box[2], px + 1);
                    box[3] = Math.max(box[3], py + 1);
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = px + dx;
                            int ny = py + dy;
                            if (nx >= 0 && ny >= 0 && nx < width && ny < height && edge[ny][nx] && !seen[ny][nx]) {
                                seen[ny][nx] = true;
                                stack[top++] = ny * width + nx;
                            }
                        }
                    }
                }
                int markHeight = box[3] - box[1];
                if (markHeight >= MIN_MARK && markHeight <= MAX_MARK && box[2] - box[0] <= 2 * MAX_MARK) {
                    marks.add(box);
                }
            }
        }
        // Lines: marks that overlap in height and stand at most a line's height apart join one line.
        marks.sort((a, b) -> a[0] - b[0]);
        List<int[]> lines = new ArrayList<>();
        for (int[] mark : marks) {
            int[] joined = null;
            for (int[] line : lines) {
                int lineHeight = line[3] - line[1];
                int overlap = Math.min(line[3], mark[3]) - Math.max(line[1], mark[1]);
                if (overlap * 2 >= Math.min(lineHeight, mark[3] - mark[1]) && mark[0] - line[2] <= lineHeight) {
                    joined = line;
                    break;
                }
            }
            if (joined == null) {
                lines.add(mark.clone());
            } else {
                joined[1] = Math.min(joined[1], mark[1]);
                joined[2] = Math.max(joined[2], mark[2]);
                joined[3] = Math.max(joined[3], mark[3]);
                joined[4]++;
            }
        }
        // A line of one or two marks is an icon or a frame rather than text.
        lines.removeIf(line -> line[4] < 3);
        lines.sort((a, b) -> a[1] != b[1] ? a[1] - b[1] : a[0] - b[0]);
        return lines;
    }

    private static int luminance(int rgb) {
        return (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
    }
}
