package cn.valnetia.gamemaster;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.cache.VersionQuery;
import com.dalvolin.common.data.UserInfo2;
import com.dalvolin.common.net.IspTypes;

/**
 * 启动时的查询：应用启动（当天未显示过开屏、应用不在前台）时发起 VersionQuery，
 * 结果交给调用者设置的回调（AppMain 据此标记数据就绪）。
 */
public class AccelerateLauncher {

    @NonNull
    private final VersionQuery query;

    private AccelerateLauncher(@NonNull VersionQuery query) {
        this.query = query;
    }

    /**
     * Starts the query at once. Its result is delivered on the main thread, so a callback set
     * right after this call, on the main thread, does not miss it.
     */
    @NonNull
    public static AccelerateLauncher launch(@NonNull Context context, @Nullable UserInfo2 userInfo,
                                            @NonNull IspTypes netTypeDetector) {
        VersionQuery query = new VersionQuery(context, userInfo, netTypeDetector);
        query.start();
        return new AccelerateLauncher(query);
    }

    public void setCallback(@Nullable VersionQuery.QueryCallback callback) {
        query.setCallback(callback);
    }
}
