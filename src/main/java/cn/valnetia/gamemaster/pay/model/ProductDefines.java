/*
 * Annotation types with no elements that serve as namespaces for int product-type constants.
 */
package cn.valnetia.gamemaster.pay.model;

public @interface ProductDefines {

    /**
     * SVIP values start at 110, while continuation purchase values add 5480 to 1 through 4, giving
     * 5481 to 5484.
     */
    @interface ProductFlag {

        int TYPE_MONTH = 1;
        int TYPE_SEASON = 2;
        int TYPE_FREE = 3;
        int TYPE_YEAR = 4;
        int TYPE_WEEK = 5;
        int TYPE_HALF_MONTH = 6;
        int TYPE_HALF_YEAR = 7;
        int TYPE_TWO_MONTHS = 8;
        int TYPE_NEW_YEAR = 9;
        int TYPE_MONTH_SVIP = 110;
        int TYPE_SEASON_SVIP = 111;
        int TYPE_HALF_YEAR_SVIP = 112;
        int TYPE_YEAR_SVIP = 113;

        int TYPE_MONTH_CONTINUE_BUY = 1 + 5480;
        int TYPE_SEASON_CONTINUE_BUY = 2 + 5480;
        int TYPE_HALF_YEAR_CONTINUE_BUY = 3 + 5480;
        int TYPE_YEAR_CONTINUE_BUY = 4 + 5480;
    }
}
