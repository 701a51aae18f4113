/*
 * A BusinessRequest whose URL path is "/api/v1/" plus the action, a slash, and
 * AccountApi.formatPlatform of the current product's platform name, which is read on each call.
 * For example, action "login" gives a path starting "/api/v1/login/".
 */
package cn.valnetia.gamemaster.ui.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.ProductManager;
import cn.valnetia.gamemaster.service.AccountApi;

import com.dalvolin.common.business.BusinessRequest;
import com.dalvolin.common.data.ServerAddress;

public class UserApiRequest extends BusinessRequest {

    public UserApiRequest(@NonNull String action, @Nullable ServerAddress address, @NonNull BusinessRequest.Callback callback) {
        super(action, address, callback);
    }

    @NonNull
    @Override
    protected String getUrlPath() {
        return String.format("/api/v1/%s/%s", getAction(), AccountApi.formatPlatform(ProductManager.getInstance().getPlatformName()));
    }
}
