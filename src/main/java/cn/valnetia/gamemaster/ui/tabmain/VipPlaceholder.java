package cn.valnetia.gamemaster.ui.tabmain;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * The home page as HomePageDialogQueue sees it.
 */
public final class VipPlaceholder {

    private VipPlaceholder() {
    }

    public interface MainView {
        /**
         * True while the page may show a queued dialog (it is visible to the user).
         */
        boolean isPageVisible();

        /**
         * The page's activity, or null once it is gone.
         */
        @Nullable
        Activity getAliveActivity();
    }
}
