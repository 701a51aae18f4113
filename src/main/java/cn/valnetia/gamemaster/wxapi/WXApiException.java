/*
 * Checked exception base for WeChat API setup. Its private constructor allows only nested
 * subclasses, and NotInstalledException takes its message from the localized "not installed"
 * string resource.
 */
package cn.valnetia.gamemaster.wxapi;

import android.content.Context;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public abstract class WXApiException extends Exception {

    private static final long serialVersionUID = 864400303281806735L;

    private WXApiException(String message) {
        super(message);
    }

    static class NotInstalledException extends WXApiException {

        private static final long serialVersionUID = -9054447390543051529L;

        NotInstalledException() {
            super(UiUtils.getString((Context) null, R.string.weixin_no_install));
        }
    }

}
