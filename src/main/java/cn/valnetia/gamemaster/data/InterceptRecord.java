package cn.valnetia.gamemaster.data;

/**
 * One app whose background actions were intercepted while accelerating, and how often.
 */
public class InterceptRecord {

    private final String packageName;
    private final int count;

    public InterceptRecord(String packageName, int count) {
        this.packageName = packageName;
        this.count = count;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCount() {
        return count;
    }
}
