package cn.valnetia.gamemaster.ui.tabvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.pay.PayHelper;
import cn.valnetia.gamemaster.ui.ActivityListRefreshBase;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.view.PagerTab;

import com.dalvolin.common.utils.DeviceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * The VIP tab against the replacement server: its products are listed; buying one creates an order,
 * the pay channel's stand-in answers unpaid, the unpaid result is shown and the order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class VipStoreTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";
    private static final String PHONE = "13800000002";

    private String baseUrl;
    private Activity main;

    @Before
    public void startApp() throws Exception {
        File stateDir = new File("target/server-state-vip-test");
        new File(stateDir, "state.json").delete();
        baseUrl = StartApp.startServer(stateDir);
        logIn();
        main = StartApp.launch(StartApp.launcherIntent(), MAIN);
    }

    @After
    public void stopServer() throws Exception {
        setChannel(null);
        StartApp.logOutAndStop();
    }

    @Test
    public void boughtProductStaysUnpaidAndIsListedInOrderHistory() throws Exception {
        FragmentVip vip = openVipTab();
        // Alipay's stand-in answers "cancelled by the user".
        JsonObject order = buy(vip, 1, R.id.layout_pay_Ali, () -> shown() != null
                && shown().findViewById(R.id.layout_failed) != null && shown().findViewById(R.id.layout_failed).isShown());
        assertEquals("vip_season", order.get("productId").getAsString());
        // the result window wraps its content, as a dialog window on the phone does: the message spans the dialog
        View result = shown();
        int screen = result.getResources().getDisplayMetrics().widthPixels;
        result.measure(View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        result.layout(0, 0, result.getMeasuredWidth(), result.getMeasuredHeight());
        assertTrue(result.findViewById(R.id.layout_failed).getWidth() > screen / 2);

        vip.getView().findViewById(R.id.image_orders).performClick();
        Activity history = StartApp.launch(shadowOf(main).getNextStartedActivity(),
                "cn.valnetia.gamemaster.ui.store.ActivityHistoryOrders");
        StartApp.waitUntil(() -> history.findViewById(R.id.text_order_id) != null);
        assertTrue(text(history, R.id.text_name).endsWith(order.get("description").getAsString()));
        assertTrue(text(history, R.id.text_state).endsWith(history.getString(R.string.order_state_unpaid)));
    }

    /** The product tab strip, drawn as its parent draws it, shows its indicator under the selected tab. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void productTabStripShowsItsIndicator() throws Exception {
        ViewGroup strip = openVipTab().getView().findViewById(R.id.product_pager_tab);
        StartApp.layOut(strip.getRootView());
        View bar = (View) strip.getParent();
        Bitmap picture = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(picture));
        assertEquals(Color.BLUE, picture.getPixel(strip.getChildAt(0).getWidth() / 2, strip.getBottom() - 1));
    }

    /** A strip laid out before it gets its pager places the tabs at its next layout, though its size stays the same. */
    @Test
    public void tabStripGivenItsPagerAfterLayoutPlacesTheTabs() throws Exception {
        ViewPager pager = openVipTab().getView().findViewById(R.id.product_view_pager);
        PagerTab strip = new PagerTab(main, Robolectric.buildAttributeSet().addAttribute(R.attr.tab_text_color, "@color/pager_tab_text").build());
        StartApp.layOut(strip);
        strip.setViewPager(pager);
        StartApp.layOut(strip);
        assertTrue(strip.getChildAt(0).getWidth() > 0);
    }

    @Test
    public void orderHistoryLoadsTheOrdersPastTheFirstPage() throws Exception {
        // 25 orders: the first page holds 20, scrolling to the end loads the other 5.
        for (int i = 0; i < 25; i++) {
            post("orders", "{\"productId\":\"vip_season\",\"userId\":\"" + AccountManager.getInstance().getUserId() + "\"}");
        }
        openVipTab().getView().findViewById(R.id.image_orders).performClick();
        Activity history = StartApp.launch(shadowOf(main).getNextStartedActivity(),
                "cn.valnetia.gamemaster.ui.store.ActivityHistoryOrders");
        ListView orders = history.findViewById(android.R.id.list);
        StartApp.waitUntil(() -> ((ActivityListRefreshBase<?>) history).getDataCount() == 20);
        orders.setSelection(orders.getAdapter().getCount() - 1);
        StartApp.idle(500);
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(orders)).onScrollStateChanged(orders, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StartApp.waitUntil(() -> ((ActivityListRefreshBase<?>) history).getDataCount() == 25);
    }

    @Test
    public void weChatPayOnAPhoneWithoutWeChatLeavesTheOrderUnpaid() throws Exception {
        FragmentVip vip = openVipTab();
        // WeChat is not installed: the app tells the user its pay tools are missing or too old.
        JsonObject order = buy(vip, 0, R.id.layout_pay_Weixin,
                () -> main.getString(R.string.message_pay_tools_version_error).equals(StartApp.latestToast()));
        assertEquals(4, order.get("payType").getAsInt());
    }

    @Test
    public void huaweiIapWithoutHmsCoreLeavesTheOrderUnpaid() throws Exception {
        setChannel("huawei");
        // The Huawei build lists only the products IAP knows, and pays through IAP without a choice of
        // channel; without HMS Core IAP knows none and fails.
        JsonObject order = payFromWebPage(openVipTab(), R.id.layout_failed);
        assertEquals(13, order.get("payType").getAsInt());
    }

    @Test
    public void googlePlayBillingWithoutPlayLeavesTheOrderUnpaid() throws Exception {
        setChannel("google");
        // Without a billing client Google Play's failure is shown as the pay result without a network.
        JsonObject order = payFromWebPage(openVipTab(), R.id.layout_network_disabled);
        assertEquals(21, order.get("payType").getAsInt());
    }

    /**
     * On a store build without the store's app: no product is listed; the web VIP page's buy of a server product
     * creates the order, the store's stand-in fails, the unpaid result (its view) is shown and the buyer hears
     * "not paid".
     */
    private JsonObject payFromWebPage(FragmentVip vip, int result) throws Exception {
        StartApp.idle(3000);
        View products = vip.getView().findViewById(R.id.product_view_pager).findViewById(R.id.product_container);
        assertTrue(products == null || ((RecyclerView) products).getChildCount() == 0);
        List<Boolean> paid = new ArrayList<>();
        PayHelper.startPayForWeb("vip_season", null, paid::add);
        StartApp.waitUntil(() -> shown() != null && shown().findViewById(result) != null
                && shown().findViewById(result).isShown());
        assertEquals(Collections.singletonList(false), paid);
        return singleUnpaidOrder();
    }

    /** The channel the APK was built for (its UMENG_CHANNEL meta-data, read once and kept). */
    private static void setChannel(String channel) throws Exception {
        Field field = DeviceUtils.class.getDeclaredField("channel");
        field.setAccessible(true);
        field.set(null, channel);
    }

    /**
     * Picks the product at the position, taps buy and the pay channel; the unpaid result is shown and the
     * server holds the one order, unpaid.
     */
    private JsonObject buy(FragmentVip vip, int position, int channel, BooleanSupplier unpaidShown) throws Exception {
        View pager = vip.getView().findViewById(R.id.product_view_pager);
        StartApp.waitUntil(() -> pager.findViewById(R.id.product_container) != null
                && ((RecyclerView) pager.findViewById(R.id.product_container)).getChildCount() > position);
        ((RecyclerView) pager.findViewById(R.id.product_container)).getChildAt(position).performClick();
        vip.getView().findViewById(R.id.buy_button).performClick();
        shown().findViewById(channel).performClick();
        StartApp.waitUntil(unpaidShown);
        return singleUnpaidOrder();
    }

    /** The server holds the one order, unpaid. */
    private JsonObject singleUnpaidOrder() throws Exception {
        JsonArray orders = get("users/" + AccountManager.getInstance().getUserId() + "/orders")
                .getAsJsonArray("orders");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals(2, order.get("status").getAsInt());
        return order;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private FragmentVip openVipTab() throws Exception {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position) instanceof FragmentVip) {
                tabs.performItemClick(tabs.getChildAt(position), position, position);
                StartApp.idle(1000);
                return (FragmentVip) adapter.getItem(position);
            }
        }
        throw new AssertionError("no VIP tab");
    }

    /** The decor view of the dialog shown last, or null. */
    private static View shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Message login page (mode 7): phone, "get code", the code the server sent, submit. */
    private void logIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)
                .putExtra("extra_start_mode", 7);
        Activity page = Robolectric.buildActivity(ActivityUserAccount.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.edit_phone_number)).setText(PHONE);
        page.findViewById(R.id.text_button_get_verifycode).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(PHONE) != null);
        ((EditText) page.findViewById(R.id.edit_verify_code)).setText(ReplacementServer.smsCode(PHONE));
        ((TextView) page.findViewById(R.id.text_button)).performClick();
        StartApp.waitUntil(AccountManager::isLoggedIn);
        page.finish();
    }

    private void post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/pay/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(201, connection.getResponseCode());
    }

    private JsonObject get(String path) throws Exception {
        try (InputStream in = new URL(baseUrl + "/pay/" + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Lets the app's request threads and the main looper run until the condition holds (at most 15 s). */
}
