package com.bramelio.plugin.view.template.layout;

/**
 * The header the channel list is shown with.
 */
public enum HeaderType {
    /** A title bar with a back button. */
    HEADER_BACK
}
