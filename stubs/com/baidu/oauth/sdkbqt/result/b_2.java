// Stand-in for the Baidu OAuth SDK (obfuscated names as the app imports them): the base of every auth result.
package com.baidu.oauth.sdkbqt.result;

public class b_2 {
}
