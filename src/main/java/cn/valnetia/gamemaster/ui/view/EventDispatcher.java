/*
 * Fans application events out to registered EventObserver instances through one static
 * ObserverRegistry. Message, notice, show-loading and reset events are posted to the main thread
 * through MainThreadHandler. Failure, data-update, code-change, status-change and time-update
 * events call their observers at once on whichever thread invokes them. Failure, data-update and
 * status events carry a category and reach only observers whose getTag() equals it; every other
 * event goes to all observers. Observers join and leave through registerObserver and
 * unregisterObserver, and each dispatch walks the list that cloneAllObservers returns at that
 * moment.
 */
package cn.valnetia.gamemaster.ui.view;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * 简易的事件分发器
 */
public class EventDispatcher {

	/**
	 * Single registry behind every static method; an observer keeps receiving events until
	 * unregisterObserver removes it.
	 */
	private static final ObserverRegistry observers = new ObserverRegistry();

	private static void deliverMessage(String msg, int showDuration) {
		observers.dispatchMessage(msg, showDuration);
	}

	/** 在主线程发送一条消息给所有的观察者 */
	public static void postMessage(String msg, int showDuration) {
		// The lambda captures msg and showDuration and runs later on the main thread, so this call
		// returns before any observer sees the message.
		MainThreadHandler.getInstance().post(() -> deliverMessage(msg, showDuration));
	}

	private static void deliverNotice(String text) {
		observers.dispatchNotice(text);
	}

	/**
	 * 在主线程发送一条通知给所有的观察者
	 */
	public static void postNotice(String text) {
		MainThreadHandler.getInstance().post(() -> deliverNotice(text));
	}

	/**
	 * Unlike the post methods, this calls observers directly on the current thread; only observers
	 * whose tag equals category get onFailure, and the category itself is not passed on.
	 */
	public static void notifyFailure(int code, String msg, String category) {
		observers.dispatchFailure(code, msg, category);
	}

	public static void notifyDataUpdate(int code, String msg, String data, String category) {
		observers.dispatchDataUpdate(code, msg, data, category);
	}

	/** 在主线程通知所有的观察者显示加载中 */
	public static void dispatchShowLoading() {
		MainThreadHandler.getInstance().post(() -> observers.dispatchShowLoading());
	}

	public static void notifyCodeChanged(int code) {
		observers.dispatchCodeChanged(code);
	}

	public static void notifyStatusChanged(int code, String msg, String category) {
		observers.dispatchStatusChanged(code, msg, category);
	}

	/**
	 * Runs on the caller's thread and reaches every registered observer, with no tag filter.
	 */
	public static void notifyTimeUpdate(long hourMinute) {
		observers.dispatchTimeUpdate(hourMinute);
	}

	public interface EventCodes {
		int CODE_0 = 0;
		int CODE_1 = 1;
		int CODE_2 = 2;
		int CODE_3 = 3;
		int CODE_4 = 4;
		int CODE_5 = 5;
		int CODE_6 = 6;
		int CODE_7 = 7;
		int CODE_8 = 8;
		int CODE_9 = 9;
		int CODE_10 = 10;
		int CODE_11 = 11;
		int CODE_12 = 12;
		int CODE_13 = 13;
		int CODE_14 = 14;
		int CODE_15 = 15;
		int CODE_16 = 16;
		int CODE_17 = 17;
	}

	private static void deliverReset() {
		observers.dispatchReset();
	}

	public static void postReset() {
		MainThreadHandler.getInstance().post(() -> deliverReset());
	}

	//------------------------------

	/** 事件观察者接口 */
	public interface EventObserver {
		/** 获取该观察者的Tag */
		@NonNull
		String getTag();

		/** 时间更新了 */
		void onTimeUpdate(long hourMinute);

		void onMessage(String msg, int showDuration);

		void onNotice(String text);

		void onFailure(int code, String msg);

		void onStatusChanged(int code, String payload);

		void onReset();

		void onDataUpdate(int code, String msg, String data);

		void onCodeChanged(int code);

		/** A page asks for the loading view. */
		default void onShowLoading() {
		}
	}

	/** 观察者注册表 */
	private static final class ObserverRegistry extends ObserverSupport<EventObserver> {

		void dispatchTimeUpdate(long hourMinute) {
			// A null list means there is nothing to notify, and the dispatch returns without
			// calling anyone.
			List<EventObserver> list = cloneAllObservers();
			if (list != null) {
				for (EventObserver observer: list) {
					observer.onTimeUpdate(hourMinute);
				}
			}
		}

		void dispatchNotice(String text) {
			List<EventObserver> list = cloneAllObservers();
			if (list != null) {
				for (EventObserver observer: list) {
					observer.onNotice(text);
				}
			}
		}

		void dispatchFailure(int code, String msg, String category) {
			List<EventObserver> list = cloneAllObservers();
			if (list != null) {
				for (EventObserver observer: list) {
					// getTag() is declared @NonNull, so equals is called on it; a null category
					// matches no observer, and observers with another tag are skipped without
					// notice.
					if (observer.getTag().equals(category)) {
						observer.onFailure(code, msg);
					}
				}
			}
		}

		void dispatchMessage(String msg, int showDuration) {
			List<EventObserver> list = cloneAllObservers();
			if (list != null) {
				for (EventObserver observer: list) {
					observer.onMessage(msg, showDuration);
				}
			}
		}

		void dispatchDataUpdate(int code, String msg, String data, String category) {
			List<EventObserver> list = cloneAllObservers();
			if (list != null) {
				for (EventObserver observer: list) {
					if (observer.getTag().equals(category)) {
						observer.onDataUpdate(code, msg, data);
					}
				}
			}
		}

		void dispatchCodeChanged(int code) {
			List<EventObserver> list = cloneAllObservers();
			if (list != null) {
				for (EventObserver observer: list) {
					observer.onCodeChanged(code);
				}
			}
		}

		void dispatchStatusChanged(int code, String msg, String category) {
			List<EventObserver> list = cloneAllObservers();
			if (list != null) {
				for (EventObserver observer: list) {
					if (observer.getTag().equals(category)) {
						observer.onStatusChanged(code, msg);
					}
				}
			}
		}

        void dispatchShowLoading() {
            List<EventObserver> list = cloneAllObservers();
            if (list != null) {
                for (EventObserver observer: list) {
                    observer.onShowLoading();
                }
            }
        }

        void dispatchReset() {
            List<EventObserver> list = cloneAllObservers();
            if (list != null) {
                for (EventObserver observer: list) {
                    observer.onReset();
                }
            }
        }
	}

	/**
	 * 注册一个观察者
	 */
	public static boolean registerObserver(EventObserver observer) {
		// Returns the registry's boolean result unchanged; an observer receives nothing until it
		// has been added here.
		return observers.registerObserver(observer);
	}

	/**
	 * 取消注册一个观察者
	 */
	public static boolean unregisterObserver(EventObserver observer) {
		return observers.unregisterObserver(observer);
	}

}
