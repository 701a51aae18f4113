/*
 * Sets the callbacks DataEventDispatcher uses: each method matches one notify method and gets its
 * arguments as given, so an implementation must supply all five.
 */
package cn.valnetia.gamemaster.event;

import androidx.annotation.Nullable;

import com.dalvolin.common.auth.JWTTokenResp;

public interface DataEventObserver {

	void onReady();

	void onTokenResult(int job, int result, @Nullable JWTTokenResp data);

	void onData(String AppId, byte[] data, int offset, int length, boolean bigEndian, int openId);

	void onResult(String AppId, int seqId, String message, boolean bigEndian, int openId);

	void onStatus(String AppId, int status, boolean bigEndian);
}
