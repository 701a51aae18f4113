/*
 * Keeps one shared dispatcher that passes five kinds of data events on to the DataEventObserver
 * instances held by the ObserverSupport base class. Each notify method gets the observer list from
 * cloneAllObservers and does nothing if that list is null. Otherwise it calls the matching
 * callback on every observer in list order, on the caller's own thread, with the arguments
 * unchanged.
 */
package cn.valnetia.gamemaster.event;

import androidx.annotation.Nullable;

import com.dalvolin.common.auth.JWTTokenResp;
import com.dalvolin.common.ObserverSupport;

import java.util.List;

public class DataEventDispatcher extends ObserverSupport<DataEventObserver> {
	/**
	 * Created eagerly when the class loads, and getInstance always returns this same object.
	 */
	private static final DataEventDispatcher INSTANCE = new DataEventDispatcher();

	public static DataEventDispatcher getInstance() {
		return INSTANCE;
	}

	public void notifyReady() {
		List<DataEventObserver> observers = cloneAllObservers();
		if (observers == null) {
			return;
		}
		for (DataEventObserver observer : observers) {
			observer.onReady();
		}
	}

	public void notifyTokenResult(int job, int result, @Nullable JWTTokenResp data) {
		List<DataEventObserver> observers = cloneAllObservers();
		if (observers == null) {
			return;
		}
		for (DataEventObserver observer : observers) {
			observer.onTokenResult(job, result, data);
		}
	}

	/**
	 * The dispatcher does not check offset and length against data, so each observer must read the
	 * range they describe within the array.
	 */
	public void notifyData(String AppId, byte[] data, int offset, int length, boolean bigEndian, int openId) {
		List<DataEventObserver> observers = cloneAllObservers();
		if (observers == null) {
			return;
		}
		for (DataEventObserver observer : observers) {
			observer.onData(AppId, data, offset, length, bigEndian, openId);
		}
	}

	public void notifyResult(String AppId, int seqId, String message, boolean bigEndian, int openId) {
		List<DataEventObserver> observers = cloneAllObservers();
		if (observers == null) {
			return;
		}
		for (DataEventObserver observer : observers) {
			observer.onResult(AppId, seqId, message, bigEndian, openId);
		}
	}

	public void notifyStatus(String AppId, int status, boolean bigEndian) {
		List<DataEventObserver> observers = cloneAllObservers();
		if (observers == null) {
			return;
		}
		for (DataEventObserver observer : observers) {
			observer.onStatus(AppId, status, bigEndian);
		}
	}
}
