package cn.valnetia.gamemaster.ui;

/**
 * A screen with the action bar whose title the screen sets (shown by ActivityBase's title view).
 */
public class BaseTitleActivity extends ActivityBase {

    protected void setTitleText(CharSequence text) {
        setTitle(text);
    }

    protected void setTitleText(int resId) {
        setTitle(resId);
    }
}
