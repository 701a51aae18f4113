/*
 * Underlines all text drawn with the view's paint by turning on the paint's underline flag once at
 * construction.
 */
package com.brisario.viewcommon.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class UnderlineTextView extends AppCompatTextView {
    public UnderlineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        getPaint().setUnderlineText(true);
    }

}
