package cn.valnetia.gamemaster.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;

import com.brisario.viewcommon.loading.MaterialFooter;

/**
 * The turning material indicator of the pull-to-refresh views, also shown on its own while
 * something loads (onUIRefreshBegin starts it, onUIRefreshComplete stops it). It is the list
 * foot's MaterialFooter and a LoadingProgress too, so one layout serves all of them.
 */
public class MaterialHeader extends MaterialFooter {

    public MaterialHeader(Context context) {
        super(context);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The indicator's colours from an integer-array resource, on a background colour. */
    public void setupColors(Context context, @ArrayRes int colorsRes, @ColorRes int backgroundRes) {
        setColorSchemeColors(context.getResources().getIntArray(colorsRes));
        setBackgroundColor(context.getResources().getColor(backgroundRes));
    }

    public void init(Context context, @ArrayRes int colorsRes, @ColorRes int backgroundRes) {
        setupColors(context, colorsRes, backgroundRes);
    }
}
