/*
 * Declares an empty final class with no members or behaviour.
 */
package cn.valnetia.gamemaster.translate.screenrecord;

public final class ScreenRecordPlaceholder {

    // 占位 Class，无额外功能实现
}
