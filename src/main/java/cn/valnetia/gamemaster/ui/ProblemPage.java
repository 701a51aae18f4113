package cn.valnetia.gamemaster.ui;

/**
 * What the network detail page shows for one problem: the message, the hint (null keeps the hint
 * shown before) and the message colour.
 */
abstract class ProblemPage {

    static final int COLOR_GOOD = 0xFF00D176;
    static final int COLOR_WARN = 0xFFFF9C00;
    static final int COLOR_BAD = 0xFFFF4B4B;

    final ActivityDetailsSecondPage activity;

    ProblemPage(ActivityDetailsSecondPage activity) {
        this.activity = activity;
    }

    abstract String getMessage();

    String getHint() {
        return null;
    }

    int getTextColor() {
        return COLOR_BAD;
    }
}
