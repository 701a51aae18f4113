/*
 * Groups VIP/SVIP flag constants, a VipType enum and a ProductPresent name holder behind one
 * eagerly created shared instance.
 */
package cn.valnetia.gamemaster.pay.model;

public class Store {
    /**
     * These values differ from ProductDetail's TYPE_ constants; for example, 4 is half-year here
     * but year there.
     */
    public static final int FLAG_VIP_MONTH = 1;
    public static final int FLAG_VIP_SEASON = 2;
    public static final int FLAG_FREE = 3;
    public static final int FLAG_VIP_HALF_YEAR = 4;
    public static final int FLAG_VIP_YEAR = 5;
    public static final int FLAG_SVIP_MONTH = 6;
    public static final int FLAG_SVIP_SEASON = 7;
    public static final int FLAG_SVIP_HALF_YEAR = 8;
    public static final int FLAG_SVIP_YEAR = 9;

    /**
     * Created during class initialization, so getInstance returns this same object without
     * locking.
     */
    private static final Store instance = new Store();

    public static Store getInstance() {
        return instance;
    }

    public enum VipType {
        VIP,
        SVIP
    }

    public static class ProductPresent {
        public final String name;

        /**
         * Package-private, so only classes in this package can create presents.
         */
        ProductPresent(String name) {
            this.name = name;
        }
    }
}
