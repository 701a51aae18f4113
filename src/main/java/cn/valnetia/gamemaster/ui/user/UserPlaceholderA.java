package cn.valnetia.gamemaster.ui.user;

/**
 * 用户模块相关数据空壳
 */
public final class UserPlaceholderA {
}
