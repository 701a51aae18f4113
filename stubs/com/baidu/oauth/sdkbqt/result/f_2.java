// Stand-in for the Baidu OAuth SDK (obfuscated names as the app imports them): one kind of auth result.
package com.baidu.oauth.sdkbqt.result;

public class f_2 extends b_2 {
}
