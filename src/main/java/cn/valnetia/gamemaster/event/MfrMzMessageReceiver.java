/*
 * Extends MeizuPushReceiver without adding or overriding anything, so all its behavior is
 * inherited.
 */
package cn.valnetia.gamemaster.event;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MfrMzMessageReceiver extends MeizuPushReceiver {
}
