package cn.valnetia.gamemaster.pay;

/**
 * Groups use disjoint ranges: results 0 to -24, flow -100 to -108, request -201 to -205, pay -300
 * to -307, sign -401 to -404. A bare int therefore identifies its group. Some names repeat across
 * groups, such as ERR_SCHEME and EMPTY_ORDER_ID, so always qualify them.
 */
public interface PayErrorCodes {
    interface PayRequestCodes {
        //        - scheme
        int ERR_SCHEME = -201;
        //        - host
        int ERR_HOST = -202;
        //        - packageName
        int ERR_PACKAGE_NAME = -203;
        //        - sign
        int ERR_SIGN = -204;
        //        - 其它未知错误
        int ERR_UNKNOWN = -205;
    }
    //    错误码
    interface PayFlowErrorCodes {
//    - 授权成功但没获取到订单号
        int AUTH_OK_NO_ORDER_ID = -100;
        //    - orderId为空取不到相应的订单号
        int EMPTY_ORDER_ID = -101;
        //    - 未联网
        int NO_NETWORK = -102;
        //    - 没有授权码
        int NO_AUTH_CODE = -103;
        //    - order为空
        int NULL_ORDER = -104;
        //    - 支付签名时出错
        int SIGN_ERROR = -105;
        //    - 未登陆
        int NOT_LOGGED_IN = -106;
        /**
         * onPayError answers this with the logout toast.
         */
        int LOGOUT_ERROR = -107;
        //    - parseJson解析出错
        int PARSE_JSON_ERROR = -108;
    }

    interface PayResultCodes {
        /**
         * 0 is the only success code; every failure is negative.
         */
        int SUCCESS =        0;
        //         -失败或其它错误
        int FAILED =       -1;
        //         -华为取消
        int HUAWEI_CANCELLED =       -2;
        //         -华为待支付(交易待处理中)
        int HUAWEI_PENDING =       -3;
        //         -华为拒绝支付
        int HUAWEI_REFUSED =       -4;
        //         -微信用户取消
        int WECHAT_CANCELLED =       -5;
        //         -微信失败
        int WECHAT_FAILED =       -6;
        //         -支付宝用户取消
        int ALIPAY_USER_CANCELLED =       -7;
        //         -支付宝取消支付
        int ALIPAY_CANCELLED =       -8;
        //         -银联其它错误
        int UNIONPAY_OTHER_ERROR =       -9;
        //         -银联用户取消
        int UNIONPAY_CANCELLED =      -10;
        //         -金立等待支付
        int GIONEE_PENDING =      -11;
        //         -支付宝其它错误
        int ALIPAY_OTHER_ERROR =      -12;
        //         -路由器解析错误
        int ROUTER_PARSE_ERROR =      -13;
        //         -创建路由器失败
        int ROUTER_CREATE_FAILED =      -14;
        //         -账号为空
        int EMPTY_ACCOUNT =      -15;
        //         -支付为空
        int EMPTY_PAYMENT =      -16;
        //         -主业务出错
        int MAIN_BUSINESS_ERROR =      -17;
        //         -路由器未绑定
        int ROUTER_NOT_BOUND =      -18;
        //         -其它错误
        int OTHER_ERROR =      -19;
        //         -网络异常
        int NETWORK_ERROR =      -20;
        //         -无法反问指定url
        int URL_UNREACHABLE =      -21;
        //         -非法的域名
        int ILLEGAL_DOMAIN =      -22;
        //         -返回orderId为空
        int EMPTY_ORDER_ID =      -23;
        //         -解析错误
        int PARSE_ERROR =      -24;
    }

    /**
     * Same field order as PayRequestCodes, but in the -400 range.
     */
    interface SignErrorCodes {
        //        - scheme
        int ERR_SCHEME = -401;
        //        - host
        int ERR_HOST = -402;
        //        - packageName
        int ERR_PACKAGE_NAME = -403;
        //        - 签名未知错误
        int ERR_UNKNOWN = -404;
    }

    /**
     * onPayError handles ERR_PAY_NET and ERR_PAY_TOOLS_VERSION specially. ERR_PAY_VERSION appears
     * only in the getPayStatus log for a missing order.
     */
    int ERR_PAY_FAILED          = -300; // - Failed or some other error
    int ERR_PAY_CANCELLED       = -301; // - Cancelled
    int ERR_PAY_PENDING         = -302; // - Pending
    int ERR_PAY_REFUSED         = -303; // - Refused
    int ERR_PAY_TIMEOUT         = -304; // - Time out
    int ERR_PAY_VERSION         = -305; // - Pay App version error
    int ERR_PAY_TOOLS_VERSION   = -306; // - Pay Tools version error
    int ERR_PAY_NET             = -307; // - Network error

}
