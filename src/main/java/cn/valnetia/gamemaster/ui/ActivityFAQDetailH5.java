package cn.valnetia.gamemaster.ui;

/**
 * The help centre's answer page for one question (page=faqdesc&item=...), opened with the
 * question's title.
 */
public class ActivityFAQDetailH5 extends ActivityWeb {
}
