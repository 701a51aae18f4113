/*
 * Runs the points and exchange screens against the replacement server, seeded with 30 points, one
 * earlier exchange and its points record. Setup starts the server for the user and logs in to
 * main, and each test opens screens by reading the started intents. get and exchangedCoupons read
 * the server's JSON directly to check what the app changed. The tests cover spending points on a
 * 20-point coupon, listing the earlier exchange in both histories, and claiming the
 * questionnaire's coupon without spending points. They also cover a point centre refresh with the
 * server stopped.
 */
package cn.valnetia.gamemaster.ui.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.dialog.QuestionnaireDialog;
import cn.valnetia.gamemaster.ui.ActivityPointCenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityPointsHistory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;


/**
 * Points and an exchange against the replacement server: a user holding 30 points opens the exchange
 * centre, picks the 20-point coupon and exchanges it; the server takes the points and the code is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    private static final String PHONE = "13800000003";
    /** An exchange the user made earlier: its coupon, code and the points it took are on the server. */
    private static final String EARLIER_COUPON = "加速1天体验券";
    private static final String EARLIER_CODE = "EARLIER1234";

    /**
     * The server's base URL returned at setup; get builds API paths on it.
     */
    private String baseUrl;
    private Activity main;

    @Before
    public void startApp() throws Exception {
        // The server's records for this run: the user already holds 30 points.
        baseUrl = StartApp.startServerForUser(new File("target/server-state-exchange-test"), PHONE, "\"totalPoints\":30,"
                + "\"couponHistory\":[{\"couponId\":\"c-accel-1d\",\"couponType\":1,\"couponName\":\"" + EARLIER_COUPON + "\","
                + "\"couponStatus\":2,\"timestamp\":\"1765000000000\",\"usedPoints\":20,\"couponContent\":\"" + EARLIER_CODE + "\"}],"
                + "\"pointsHistory\":[{\"timestamp\":\"1765000000000\",\"changeInfo\":\"" + EARLIER_COUPON + "\",\"points\":-20}]");
        main = StartApp.logInToMain(PHONE);
    }

    @After
    public void stopServer() {
        StartApp.logOutAndStop();
    }

    @Test
    public void exchangingACouponSpendsPoints() throws Exception {
        UiUtils.startActivity(main, ActivityExchangeCenter.class);
        Activity center = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityExchangeCenter.class.getName());
        ListView coupons = center.findViewById(android.R.id.list);
        StartApp.waitUntil(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() > 1);
        // The 20-point coupon's row, as the list binds it.
        int position = 0;
        // Walks the positions until a coupon needing 20 points is found; if there is none, getItem
        // runs past the end and throws.
        while (((AppCoupon) coupons.getAdapter().getItem(position)).getNeedPoints() != 20) {
            position++;
        }
        // The adapter builds the coupon's row, and clicking it starts the goods page for that
        // coupon.
        coupons.getAdapter().getView(position, null, coupons).performClick();
        // a login may already have earned the daily sign-in's points
        String pointsPath = "users/" + AccountManager.getInstance().getUserId() + "/privilege/points";
        // The total is read from the server instead of assuming the seeded 30; the check below
        // expects exactly 20 fewer, for example 30 before and 10 after.
        int before = get(pointsPath).get("totalPoints").getAsInt();

        Activity goods = StartApp.launch(shadowOf(center).getNextStartedActivity(), ActivityGoodsDiscription.class.getName());
        goods.findViewById(R.id.text_button).performClick();
        TextView code = goods.findViewById(R.id.text_exchange_code);
        // The code text is filled once the exchange answer arrives, so the test waits for it
        // before reading the server again.
        StartApp.waitUntil(() -> code.getText().length() > 0);

        assertEquals(before - 20, get(pointsPath).get("totalPoints").getAsInt());
        assertFalse(code.getText().toString().trim().isEmpty());
    }

    @Test
    public void exchangeHistoryAndPointsHistoryListEarlierExchanges() throws Exception {
        UiUtils.startActivity(main, ActivityExchangeCenter.class);
        Activity center = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityExchangeCenter.class.getName());
        center.findViewById(R.id.text_orders).performClick();
        Activity history = StartApp.launch(shadowOf(center).getNextStartedActivity(), ActivityExchangeHistory.class.getName());
        ListView records = history.findViewById(android.R.id.list);
        StartApp.waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() > 0);
        View record = records.getAdapter().getView(0, null, records);
        assertEquals(EARLIER_COUPON, ((TextView) record.findViewById(R.id.text_name)).getText().toString());
        // The code is checked with contains, so other text on the row does not matter.
        assertTrue(((TextView) record.findViewById(R.id.text_exchange_code)).getText().toString().contains(EARLIER_CODE));

        history.findViewById(R.id.iv_exchange_history).performClick();
        Activity points = StartApp.launch(shadowOf(history).getNextStartedActivity(), ActivityPointsHistory.class.getName());
        ListView changes = points.findViewById(android.R.id.list);
        StartApp.waitUntil(() -> changes.getAdapter() != null && changes.getAdapter().getCount() > 0);
        View change = changes.getAdapter().getView(0, null, changes);
        assertEquals(EARLIER_COUPON, ((TextView) change.findViewById(R.id.text_title)).getText().toString());
        // The score text only has to end with -20, so anything in front of the number is allowed.
        assertTrue(((TextView) change.findViewById(R.id.text_score)).getText().toString().endsWith("-20"));
    }

    @Test
    public void scoringAnAccelerationLowClaimsTheQuestionnaireCoupon() throws Exception {
        // The score dialog the app shows when an acceleration stops.
        QuestionnaireDialog.showQuestionnaire(main, "Test Game", 30 * 60 * 1000L);
        Dialog questionnaire = ShadowDialog.getLatestDialog();
        questionnaire.findViewById(R.id.img_star_two).performClick();
        ((RadioGroup) questionnaire.findViewById(R.id.radio_group_question)).check(R.id.radio_button_Q2);
        questionnaire.findViewById(R.id.button_questionnaire_submit).performClick();
        // 1-4 stars offer the gift coupon; getting it exchanges the coupon the questionnaire's parameters name.
        Dialog gift = ShadowDialog.getLatestDialog();
        gift.findViewById(R.id.button_get_gift).performClick();
        // Polls the server's coupon history until the questionnaire coupon's id appears in its
        // JSON text.
        StartApp.waitUntil(() -> exchangedCoupons().contains("c-questionnaire-1d"));
        // The total is expected to stay at the seeded 30, so getting the gift coupon must take no
        // points.
        assertEquals(30, get("users/" + AccountManager.getInstance().getUserId() + "/privilege/points")
                .get("totalPoints").getAsInt());
    }

    @Test
    public void pointCentreRefreshWithTheServerDownShowsOnlyTheError() throws Exception {
        // Stopping the server before the point centre opens makes its refresh fail.
        server.ReplacementServer.stop();
        // The toast count before opening is kept so that exactly one new toast, the error, can be
        // asserted.
        int toasts = ShadowToast.shownToastCount();
        UiUtils.startActivity(main, ActivityPointCenter.class);
        Activity center = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityPointCenter.class.getName());
        StartApp.waitUntil(() -> center.getString(R.string.text_vip_info_update_client_error).equals(StartApp.latestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /**
     * Wraps get so it can be called from the wait condition; any failure becomes an
     * AssertionError.
     */
    private String exchangedCoupons() {
        try {
            return get("users/" + AccountManager.getInstance().getUserId() + "/history/coupons").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a JSON object from the Android API path under the base URL, decoding the body as
     * UTF-8; try-with-resources closes the stream.
     */
    private JsonObject get(String path) throws Exception {
        try (InputStream in = new URL(baseUrl + "/api/v1/android/" + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
