package cn.valnetia.gamemaster;

/**
 * 游戏大师静态类
 */
public final class GameMasterHolder {

}
