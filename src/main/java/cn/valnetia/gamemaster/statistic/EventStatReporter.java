package cn.valnetia.gamemaster.statistic;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.dalvolin.common.DalvolinLog;

/**
 * ES上报event
 */
public class EventStatReporter {
    /**
     * StringDef makes lint accept only these ids for parameters annotated with EsEventId.
     */
    @StringDef({EsEventId.ACTIVITY_START_DURATION, EsEventId.RIOT_START_TO_REGISTER, EsEventId.RIOT_REGISTER_SUCCESS})
    public @interface EsEventId {
        /*
         ACTIVITY_START_DURATION : 从打开app到首个activity的耗时统计
         RIOT_START_TO_REGISTER : 国服获取设备静默注册开关后的耗时
         RIOT_REGISTER_SUCCESS : 国际、国服加速过程中，买量账号注册完毕的耗时
         */
        String ACTIVITY_START_DURATION = "activitystart_duration";
        String RIOT_START_TO_REGISTER = "riot_start_to_register";
        String RIOT_REGISTER_SUCCESS = "riot_register_success";
    }

    private static final String MODULE_TAG = "ESReport";
    private static final String LOG_TAG = "Dalvolin";

    /**
     * 记录一个需要上报的事件
     * @param eventId 事件Id，定义在EsEventId
     */
    public static void addEvent(@EsEventId String eventId) {
        // Events with no parameter pass an empty string, not null, to satisfy the @NonNull param.
        addEventWithParam(eventId,"");
    }

    /**
     * 记录一个需要上报的事件
     * @param eventId 事件Id，定义在EsEventId
     * @param param 上报所带的参数
     */
    public static void addEventWithParam(@EsEventId String eventId,@NonNull String param) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - addEvent eventId = %s, param = %s", MODULE_TAG, eventId, param));
        // This only logs and hands the event to DalvolinVpnClient. As the doc above says, notifyEvent
        // triggers the actual report.
        DalvolinVpnClient.sendEventToES(eventId, param);
    }

    /**
     * 立即触发上报，上报所有ES事件
     * @param eventId 事件Id，定义在EsEventId
     */
    public static void notifyEvent(@EsEventId String eventId) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - notifyEvent eventId = %s", MODULE_TAG, eventId));
        DalvolinVpnClient.notifyESReport(eventId);
    }
}
