/*
 * Checks that the country code picked in the chooser reaches the login page's code field, both
 * with and without an orientation change of the chooser in between. openChooser taps the code,
 * checks that the started intent names the chooser, and builds it. pickFirst lays the list out and
 * taps its first row. Each test then ends the chooser and expects the code text to differ from
 * +86.
 */
package cn.valnetia.gamemaster.ui.countrycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The login page's country code opens the chooser; the country picked there becomes the page's code, also when the
 * phone was turned while the chooser was open.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

    @Test
    public void pickedCountryCodeReachesTheLoginForm() {
        Activity login = Robolectric.buildActivity(ActivityUserAccount.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)).setup().get();
        TextView code = login.findViewById(R.id.text_country_code);
        ActivityController<ActivityChooseCountryCode> chooser = openChooser(login);
        pickFirst(chooser.get());
        // Ends the chooser's life cycle; the test passes no activity result to the login page, so
        // the picked code has to reach it through the chooser itself.
        chooser.pause().stop().destroy();

        assertNotEquals("+86", code.getText().toString());
    }

    @Test
    public void countryPickedAfterTurningThePhoneReachesTheLoginForm() {
        Activity login = Robolectric.buildActivity(ActivityUserAccount.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)).setup().get();
        TextView code = login.findViewById(R.id.text_country_code);
        ActivityController<ActivityChooseCountryCode> chooser = openChooser(login);
        Configuration turned = new Configuration(chooser.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange applies the turned configuration, recreating the chooser unless it
        // handles the change itself; chooser.get() is read afterwards so the pick goes to the
        // current instance.
        chooser.configurationChange(turned);
        pickFirst(chooser.get());
        chooser.pause().stop().destroy();

        assertNotEquals("+86", code.getText().toString());
    }

    /** Taps the login page's country code; returns the chooser it opens. */
    private static ActivityController<ActivityChooseCountryCode> openChooser(Activity login) {
        login.findViewById(R.id.text_country_code).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityChooseCountryCode.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityChooseCountryCode.class, next).setup();
    }

    /** Taps the chooser's first country. */
    private static void pickFirst(Activity chooser) {
        RecyclerView list = chooser.findViewById(R.id.country_code_recyclerview);
        assertNotEquals(0, list.getAdapter().getItemCount());
        // The list needs an exact size and a layout pass before it has child views; without them
        // getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
    }
}
