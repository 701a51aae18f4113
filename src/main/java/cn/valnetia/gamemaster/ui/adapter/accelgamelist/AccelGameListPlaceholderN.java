package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

/**
 * 占位存根类
 */
public final class AccelGameListPlaceholderN { }
