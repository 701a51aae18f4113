package com.pelnefen.game.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** The on/off switch of the SDK's settings rows (coin float shown). */
public class SwitchButtonO extends Switch {

    public SwitchButtonO(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
