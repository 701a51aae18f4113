package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring drawn behind the network detail page's loading icon.
 */
public class LoadingRing extends View {

    public LoadingRing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
