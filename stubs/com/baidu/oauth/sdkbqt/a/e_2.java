// Stand-in for the Baidu OAuth SDK (obfuscated names as the app imports them): the callback marker the
// app's auth callback adapter carries.
package com.baidu.oauth.sdkbqt.a;

public interface e_2 {
}
