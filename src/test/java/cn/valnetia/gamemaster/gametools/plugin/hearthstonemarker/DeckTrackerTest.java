/*
 * Drives the deck tracker end to end under Robolectric. It grants overlay and all-files access,
 * seeds the card database, and writes Decks.log and Power.log into the game's data folder. It then
 * taps the entry switch twice and taps the floating ball. The checks follow that same path: a
 * log.config written beside the logs, the switch reading close, and a card list whose adapter
 * holds the one logged card. Much of this state sits in singletons such as the deck data manager
 * and the window service, so the @After hook tears it down after every run.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

import static cn.valnetia.gamemaster.gametools.ToolsHost.floating;
import static cn.valnetia.gamemaster.gametools.ToolsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.ui.gamedetails.HearthStoneMarkerEntryView;

import com.brisario.hearthstonemarkerkotlin.Card;
import com.brisario.hearthstonemarkerkotlin.HearthStoneDeckDataManager;
import com.brisario.hearthstonemarkerkotlin.WindowService;
import com.brisario.viewcommon.utils.ExternalStorageUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

/**
 * The card-game deck tracker switched on from the game's tool card by a VIP user: the game's log settings are
 * written into its data folder, the ball floats, and a tap on it lists the deck the game's log names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeckTrackerTest {

    /**
     * Runs after each test, pass or fail, so no floating window or server outlives one test and
     * leaks into the next.
     */
    @After
    public void stop() {
        // Stops the tracker's window service first, which removes the ball and any card list it
        // floated.
        WindowService.stop();
        server.ReplacementServer.stop();
    }

    @Test
    public void switchOnListsTheLoggedDeck() throws Exception {
        // Leaves a home screen with a VIP account signed in; the entry view below needs this
        // activity as both context and host.
        Activity main = ToolsHost.startToHomeAsVip();
        // Without overlay permission the tool would not float its ball, and the wait below would
        // time out.
        ShadowSettings.setCanDrawOverlays(true);
        // The user granted all-files access (the system checks it for the app's uid).
        int uid = main.getApplicationInfo().uid;
        // All-files access needs mounted external storage and a known external root before the
        // game folder below can be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // Maps the app's uid to its package, so the app-ops lookup for that uid and package pair
        // finds the mode set on the next line.
        shadowOf(main.getPackageManager()).setPackagesForUid(uid, main.getPackageName());
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The card database as its sync stores it, and the game installed with its log folder.
        HearthStoneDeckDataManager.getInstance().setCardList(Arrays.asList(new Gson().fromJson(
                "[{\"id\":\"CARD_A\",\"dbfId\":1001,\"name\":\"Fireball\",\"cost\":4,\"rarity\":\"COMMON\"}]", Card[].class)));
        // The game's data folder under external storage; the logs and the log.config checked later
        // all live under it.
        File gameDir = new File(ExternalStorageUtil.getDataFilePath(HearthStoneMarker.hearthstonePackage));
        // mkdirs creates any missing parents, so the Logs folder can be made even if the data
        // folder does not exist yet.
        File logs = new File(gameDir, "files/Logs");
        logs.mkdirs();
        // A deck header, its name and ID, then the deck itself as Base64 of variable-length
        // integers. 1001 in that list is the dbfId of the only card put into the card list above.
        Files.write(new File(logs, "Decks.log").toPath(), ("I 10:00:00.0000000 Finding Game With Deck:\n"
                + "I 10:00:00.0000000 ### Test deck\nI 10:00:00.0000000 # Deck ID: 1\nI 10:00:00.0000000 "
                + Base64.getEncoder().encodeToString(varints(0, 1, 2, 1, 7, 1, 1001, 0, 0)) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        // A CREATE_GAME line in Power.log, so the tracker's power log holds a started game
        // alongside the deck log.
        Files.write(new File(logs, "Power.log").toPath(),
                "D 10:00:00.0000000 GameState.DebugPrintPower() - CREATE_GAME\n".getBytes(StandardCharsets.UTF_8));

        // Only cardCounterCfg is present and enabled, so the entry view binds as the deck tracker
        // tool.
        DisplayGame game = new Gson().fromJson("{\"gameId\":\"hs\",\"toolConfig\":{\"cardCounterCfg\":"
                + "{\"isEnabled\":true,\"title\":\"Deck tracker\",\"description\":\"Cards left\"}}}", DisplayGame.class);
        HearthStoneMarkerEntryView entry = new HearthStoneMarkerEntryView(main);
        entry.setActivity(main);
        entry.bindData(game, "game_detail");
        // The same button both starts the tracker and, once it is running, shows the close text
        // asserted below.
        TextView switchButton = entry.findViewById(R.id.hearthstone_marker_entry_switch_btn);
        // The first tap shows the tutorial, the second starts the tracker.
        switchButton.performClick();
        // Lets the tutorial from the first tap settle before the second tap, which is the one that
        // starts the tracker.
        ToolsHost.idle(200);
        switchButton.performClick();
        waitFor(() -> floating(FloatHSMarkerView.class).size() == 1);
        // Starting the tracker writes the game's log settings as files/log.config in the game
        // folder.
        assertTrue(new File(gameDir, "files/log.config").isFile());
        assertEquals(main.getString(R.string.close), switchButton.getText().toString());

        // A tap on the ball floats the card list at once, so the next line asserts without
        // waiting; only its contents load later.
        ToolsHost.tap(floating(FloatHSMarkerView.class).get(0));
        assertEquals(1, floating(HearthstoneCardListFloatView.class).size());
        // One row is expected, for the single card named both in the deck string and in the card
        // database.
        waitFor(() -> ((RecyclerView) floating(HearthstoneCardListFloatView.class).get(0).findViewById(R.id.hs_card_rv))
                .getAdapter().getItemCount() == 1);
    }

    /**
     * Encodes each value as a little-endian base-128 varint: 7 bits per byte, with the high bit
     * set on every byte except the last. For example, 1001 = 7·128 + 105 gives 0xE9 (105 | 0x80)
     * and then 0x07, while any value under 128 takes a single byte.
     */
    private static byte[] varints(int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int value : values) {
            while (value >= 0x80) {
                out.write((value & 0x7F) | 0x80);
                // An unsigned shift moves the next 7 bits down into place.
                value >>>= 7;
            }
            // The last group is below 0x80, so it is written without the continuation bit, which
            // ends this value.
            out.write(value);
        }
        return out.toByteArray();
    }
}
