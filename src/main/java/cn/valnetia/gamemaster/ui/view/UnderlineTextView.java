/*
 * Text view that underlines its text by turning on the underline flag of its own paint in its only
 * constructor.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class UnderlineTextView extends AppCompatTextView {

    public UnderlineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //设置下划线
        getPaint().setUnderlineText(true);
    }

}
