/*
 * Holds three constant strings used as Intent extra keys, so that senders and receivers share one
 * spelling.
 */
package cn.valnetia.gamemaster.data;

/**
 * Keys for Intent extras, each namespaced under cn.valnetia.gamemaster.
 */
public class IntentExtraKeys {
    public static final String START_FROM_NOTIFICATION_EXTRA = "cn.valnetia.gamemaster.start_from_notification";
    public static final String PACKAGE_NAME_EXTRA = "cn.valnetia.gamemaster.package_name";
    public static final String DAY_BEFORE_VIP_EXPIRE_EXTRA = "cn.valnetia.gamemaster.day_befor_vip_expire";

}
