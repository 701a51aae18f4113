// Stand-in for the Aliyun one-click login SDK (gatewayauth): the SDK's own logging.
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    public void setLoggerEnable(boolean enable) {
    }
}
