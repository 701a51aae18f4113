/*
 * StyledDialog variant whose only change is placing its window at the screen centre.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.Gravity;

public class CenteredDialog3 extends StyledDialog {

    public CenteredDialog3(Activity activity) {
        super(activity);
        // Centre in screen
        getWindow().setGravity(Gravity.CENTER);
    }

}
