/*
 * A pull-to-refresh frame layout that, from every constructor, builds a MaterialHeader and
 * installs it as its header. The header is also registered as a UI handler, so it receives the
 * pull and refresh events that drive its animation.
 */
package cn.valnetia.gamemaster.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.DisplayUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrDalvolinFrameLayout extends PtrFrameLayout {

    public PtrDalvolinFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrDalvolinFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrDalvolinFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        Context context = getContext();
        MaterialHeader header = new MaterialHeader(context);
        // The header's color scheme comes from a resource int array, and its background from a
        // fixed color.
        header.setColorSchemeColors(getResources().getIntArray(R.array.material_header_colors));
        header.setBackgroundColor(getResources().getColor(R.color.user_center_background));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header fills the width and wraps its
        // height.
        header.setLayoutParams(new LayoutParams(-1, -2));
        // The 15dp top and 10dp bottom padding are converted to pixels for the current display
        // density.
        header.setPadding(0, DisplayUtil.dpToPx(context, 15.0F), 0, DisplayUtil.dpToPx(context, 10.0F));
        setHeaderView(header);
        addPtrUIHandler(header);
        // A gesture that moves mostly sideways does not start a pull, so horizontally scrolling
        // children keep their swipes.
        disableWhenHorizontalMove(true);
    }


}
