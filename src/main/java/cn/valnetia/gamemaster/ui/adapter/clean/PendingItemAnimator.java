package cn.valnetia.gamemaster.ui.adapter.clean;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the install-package clean list: cleaned rows fade out while the rows below
 * move up; the clean page sets the remove duration.
 */
public class PendingItemAnimator extends DefaultItemAnimator {
}
