/*
 * Starts the replacement server after removing its saved state, logs in with a phone number and
 * opens feedback as the tutorial does. The work-order activity is built from the recorded intent,
 * and its WebView is found by a depth-first search of the window's views. The loaded URL must
 * carry the user id as partnerId and the phone number inside the JSON "params" query value.
 */
package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The feedback work-order page opens the ticket form for the signed-in user, with the app's and phone's details. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackWorkOrderTest {

    @After
    public void stopServer() {
        // Runs after each test, so a later test can start a server of its own.
        server.ReplacementServer.stop();
    }

    /**
     * Depth-first over children in index order; returns the first WebView found, or null if the
     * tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void workOrderFormCarriesTheUser() throws Exception {
        File stateDir = new File("target/server-state-feedback");
        // Removes the state an earlier run saved, so the server starts from this directory afresh.
        new File(stateDir, "state.json").delete();
        StartApp.startServer(stateDir);
        Activity main = StartApp.logInToMain("13800138123");

        UiUtils.openFeedback(main, "tutorial");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySobotCustomerWorkOrder.class.getName(), opened.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ActivitySobotCustomerWorkOrder.class, opened).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        // The page loads its URL after setup, so the test polls the shadow until a URL has been
        // recorded.
        StartApp.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("&partnerId=" + AccountManager.getInstance().getUserId() + "&params="));
        // getQueryParameter decodes the params value, so the JSON substring is matched unescaped.
        assertTrue(url, Uri.parse(url).getQueryParameter("params").contains("\"phone_number\":\"13800138123\""));
    }
}
