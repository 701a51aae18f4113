package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.activity;

/**
 * 文件占位符
 */
public final class JccLineupPlaceholderOne {
}
