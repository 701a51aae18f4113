/*
 * Checks the deck tracker against hand-written game logs. Card data is set on the deck data
 * manager, and a Decks.log entry and a Power.log game are written under the game's external data
 * folder. WindowService is then started with a callback that records each tab's card list. The
 * test pumps the main looper until tab 0 holds exactly one row, then checks that row.
 */
package com.brisario.hearthstonemarkerkotlin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.brisario.viewcommon.utils.ExternalStorageUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The deck tracker reads the deck the game was queued with and takes off the cards the player
 * draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeckLogParserTest {
    /**
     * Prefix put before every Power.log line, so each written line has the shape of a power-log
     * entry.
     */
    private static final String POWER = "D 10:00:00.0000000 GameState.DebugPrintPower() - ";

    @After
    public void tearDown() {
        WindowService.stop();
    }

    @Test
    public void drawnCardsLeaveTheDeckList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Card[] cards = new Gson().fromJson("[{\"id\":\"CARD_A\",\"dbfId\":1001,\"name\":\"A\",\"cost\":1,\"rarity\":\"COMMON\"},"
                + "{\"id\":\"CARD_B\",\"dbfId\":1002,\"name\":\"B\",\"cost\":2,\"rarity\":\"RARE\"}]", Card[].class);
        HearthStoneDeckDataManager.getInstance().setCardList(Arrays.asList(cards));

        // The logs folder sits under the game package's data path; mkdirs creates any missing
        // parents and just returns false if the folder already exists.
        File logs = new File(ExternalStorageUtil.getDataFilePath("com.blizzard.wtcg.hearthstone"), "files/Logs");
        logs.mkdirs();
        // One copy of A, two of B.
        String deckCode = Base64.getEncoder().encodeToString(varints(0, 1, 2, 1, 7, 1, 1001, 1, 1002, 0));
        // The deck code is the Base64 of the listed values written as varints, so 1001 becomes
        // bytes 233, 7 and 1002 becomes 234, 7, while every other value fits in one byte.
        write(new File(logs, "Decks.log"),
                "I 10:00:00.0000000 Finding Game With Deck:",
                "I 10:00:00.0000000 ### Test deck",
                "I 10:00:00.0000000 # Deck ID: 1",
                "I 10:00:00.0000000 " + deckCode);
        write(new File(logs, "Power.log"),
                POWER + "CREATE_GAME",
                POWER + "    FULL_ENTITY - Creating ID=4 CardID=",
                POWER + "        tag=ZONE value=DECK",
                POWER + "        tag=CONTROLLER value=1",
                POWER + "    FULL_ENTITY - Creating ID=5 CardID=CARD_B",
                POWER + "        tag=ZONE value=HAND",
                POWER + "        tag=CONTROLLER value=1",
                POWER + "BLOCK_START BlockType=TRIGGER Entity=GameEntity EffectCardId= Target=0",
                POWER + "    SHOW_ENTITY - Updating Entity=[entityName=UNKNOWN ENTITY [cardType=INVALID] id=4 zone=DECK zonePos=0 cardId= player=1] CardID=CARD_A",
                POWER + "        tag=ZONE value=HAND",
                POWER + "    TAG_CHANGE Entity=[entityName=A id=4 zone=DECK zonePos=0 cardId=CARD_A player=1] tag=ZONE value=HAND");

        // Keyed by tab index; tabs::put replaces a tab's list on each report, so the map holds
        // only the latest list for each tab.
        Map<Integer, List<CardBean>> tabs = new HashMap<>();
        WindowService.start(context, tabs::put);
        // The wait is capped at 10 seconds, and if it runs out the asserts below fail instead of
        // the test hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        // The first report has the whole deck; the one after the draw has one card less.
        while (System.currentTimeMillis() < deadline && (tabs.get(0) == null || tabs.get(0).size() != 1)) {
            // Runs pending main-looper work, then sleeps 20 ms so the service's other work has
            // time to move on between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        List<CardBean> main = tabs.get(0);
        assertEquals(1, main.size());
        assertEquals("CARD_B", main.get(0).getCard().getId());
        assertEquals(1, main.get(0).getCount());
    }

    /**
     * Writes each value in 7-bit groups, low group first, with the top bit set on every byte but
     * the last; for 1001, 1001 & 0x7F = 105 is written as 105 | 0x80 = 233, then 1001 >>> 7 = 7 is
     * written as is.
     */
    private static byte[] varints(int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int value : values) {
            while (value >= 0x80) {
                out.write((value & 0x7F) | 0x80);
                value >>>= 7;
            }
            out.write(value);
        }
        return out.toByteArray();
    }

    /**
     * Joins the lines with \n and adds one more, so the last line ends like the others; an
     * existing file is replaced.
     */
    private static void write(File file, String... lines) throws Exception {
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
