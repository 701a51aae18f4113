/*
 * Runs sandboxed Service instances inside this process, keyed in serviceRecords by the
 * Intent.FilterComparison of the unwrapped intent. The startCommand, bindService and handleUnbind
 * entry points parse the wrapped intent through ServiceRequest, then getOrCreateService reuses or
 * creates the service through the activity thread and registers a ServiceRecord before the
 * matching Service lifecycle call. The ServiceRecord tracks bindings, per-intent binders and a
 * rebind flag, so a repeat bind returns the stored binder and calls onRebind after an unbind. The
 * unbind and stop paths destroy the service and drop its record, and the broadcast methods forward
 * configuration, trim and low-memory events to every recorded service.
 */
package app.sandbox.dispatch;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;

import com.pelrevik.sandbox.entity.UnbindRecord;

import f.SystemBridge;

import i0.ServiceRequest;

import j.SandboxManager;

import app.support.ErrorLogger;

import x.ServiceRecord;

import java.util.HashMap;
import java.util.Map;

public class ServiceDispatcher {

	public static final String TAG = "AppServiceDispatcher";
	public static final ServiceDispatcher INSTANCE = new ServiceDispatcher();
	/**
	 * FilterComparison compares intents by filterEquals, so intents matching in action, data,
	 * type, component and categories share one record while extras are ignored.
	 */
	public Map<Intent.FilterComparison, ServiceRecord> serviceRecords = new HashMap<>();
	public final Handler handler;

	public static ServiceDispatcher getInstance() {
		return INSTANCE;
	}

	public ServiceDispatcher() {
		// The main handler is captured at construction, so SandboxManager's app environment must
		// be ready when INSTANCE is created at class initialization.
		handler = SandboxManager.getAppEnvironment().getMainHandler();
	}

	/**
	 * Returns START_NOT_STICKY when the request lacks an intent or service info, the service
	 * cannot be created, or onStartCommand throws; otherwise returns the service's own result. The
	 * startId given to the service comes from the parsed request, not from the startId argument.
	 */
	public int startCommand(Intent arg, int flags, int startId) {
		ServiceRequest request = ServiceRequest.parse(arg);
		Intent intent = request.intent;
		ServiceInfo serviceInfo = request.serviceInfo;

		if (intent == null || serviceInfo == null) {
			return Service.START_NOT_STICKY;
		}

		ErrorLogger.logInfo("onStartCommand, " + intent);

		Service service = getOrCreateService(request);
		if (service == null) {
			return Service.START_NOT_STICKY;
		}
		// Extras are unpacked with the service's class loader so that parcelable types from the
		// sandboxed app can be resolved.
		intent.setExtrasClassLoader(service.getClassLoader());

		// Non-null here because getOrCreateService just found or registered a record under the
		// same intent key.
		ServiceRecord record = findRecord(intent);
		record.setStartId(request.startId);
		try {
			ErrorLogger.logInfo("onStartCommand, " + "调用service.onStartCommand");
			int result = service.onStartCommand(intent, flags, request.startId);

			// The start is recorded in the bind store only after onStartCommand returns normally.
			SandboxManager.getBindStore().recordStart(arg, request.callId);
			return result;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Returns the recorded service for this intent, or creates one from the request's service info
	 * and binder and stores it in a new ServiceRecord, replacing any record that had no service.
	 * Returns null when creation yields null.
	 */
	public final Service getOrCreateService(ServiceRequest request) {
		Intent intent = request.intent;
		ServiceInfo serviceInfo = request.serviceInfo;
		IBinder binder = request.binder;

		Service service;
		ServiceRecord record = findRecord(intent);
		if (record != null && record.getService() != null) {
			service = record.getService();
		} else {
			ErrorLogger.logInfo("getOrCreateService, " + "调用currentActivityThread().createService创建服务对象, " + intent);
			if ((service = SystemBridge.getActivityThread().createService(serviceInfo, binder)) == null)
				return null;

			ErrorLogger.logInfo("getOrCreateService, " + "service class name:" + service.getClass().getName());
			record = new ServiceRecord();
			record.setService(service);
			serviceRecords.put(new Intent.FilterComparison(intent), record);
		}
		return service;
	}

	public final ServiceRecord findRecord(Intent intent) {
		Intent.FilterComparison comparison = new Intent.FilterComparison(intent);
		return serviceRecords.get(comparison);
	}

	/**
	 * Update all services' configuration.
	 */
	public void configurationChangedAll(Configuration newConfig) {
		if (serviceRecords.size() > 0) {
			for (ServiceRecord record : serviceRecords.values()) {
				try {
					record.getService().onConfigurationChanged(newConfig);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Bind the service described by the wrapped intent.
	 *
	 * @param arg The wrapped intent of the bind request.
	 * @return IBinder of the service or null if failed.
	 */
	public IBinder bindService(Intent arg) {
		ServiceRequest request = ServiceRequest.parse(arg);
		Intent intent = request.intent;
		ServiceInfo serviceInfo = request.serviceInfo;

		ErrorLogger.logInfo("onBind, " + intent);

		if (intent == null || serviceInfo == null) {
			return null;
		}

		Service service = getOrCreateService(request);
		if (service == null) {
			return null;
		}

		intent.setExtrasClassLoader(service.getClassLoader());

		ServiceRecord record = findRecord(intent);
		// recordBind runs on every bind, including binds answered from the stored binder.
		record.recordBind(intent);
		// An intent that already has a binder gets the stored one back without another onBind;
		// onRebind runs once first if an unbind set the flag.
		if (record.hasBinding(intent)) {
			if (record.needsRebind()) {
				service.onRebind(intent);
				record.setRebindNeeded(false);
			}
			return record.getBinder(intent);
		}
		try {
			// For a first bind, whatever onBind returns is stored for getBinder and for later
			// binds of the same intent.
			IBinder result = service.onBind(intent);
			record.putBinder(intent, result);
			return result;
		} catch (Exception e) {
			// An exception from onBind falls through to the warning and a null result.
			ErrorLogger.logException(e);
		}

		ErrorLogger.logWarning("onBind return null");
		return null;
	}

	/**
	 * Destroy all services.
	 */
	public void destroyAllServices() {
		if (serviceRecords.size() > 0) {
			for (ServiceRecord record : serviceRecords.values()) {
				try {
					record.getService().onDestroy();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		// The map is cleared after all onDestroy calls, including ones that threw.
		serviceRecords.clear();
	}

	public void trimMemoryAll(int level) {
		if (serviceRecords.size() > 0) {
			for (ServiceRecord record : serviceRecords.values()) {
				try {
					record.getService().onTrimMemory(level);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void notifyLowMemory() {
		if (serviceRecords.size() > 0) {
			for (ServiceRecord record : serviceRecords.values()) {
				try {
					record.getService().onLowMemory();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dispatch onUnbind to the target service; destroy it when the unbind record count is zero.
	 */
	public boolean handleUnbind(Intent arg) {
		ServiceRequest request = ServiceRequest.parse(arg);
		Intent intent = request.intent;
		ServiceInfo serviceInfo = request.serviceInfo;

		if (intent == null || serviceInfo == null) {
			return false;
		}


		ErrorLogger.logInfo("onUnbind, " + intent);

		try {
			UnbindRecord unbindRecord = SandboxManager.getBindStore().findUnbindRecord(arg, SystemBridge.getCallerUserId());
			// No unbind record for the caller's user means the call is ignored.
			if (unbindRecord == null) {
				return false;
			}

			Service service = getOrCreateService(request);
			if (service == null) {
				return false;
			}
			intent.setExtrasClassLoader(service.getClassLoader());

			ServiceRecord record = findRecord(intent);
			// A zero count means no clients remain: the service gets onUnbind then onDestroy, and
			// both its bind record and its map entry are dropped. With clients left, onUnbind is
			// sent only if the record reports this intent as bound.
			final boolean doStop = unbindRecord.getCount() == 0;
			if (doStop || record.isBoundTo(intent)) {
				service.onUnbind(intent);
				if (doStop) {
					service.onDestroy();
					SandboxManager.getBindStore().removeBindRecord(arg, SystemBridge.getCallerUserId());
					serviceRecords.remove(new Intent.FilterComparison(intent));
				}
				// The next bind goes through onRebind.
				record.setRebindNeeded(true);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Returns false on every path, including after onUnbind ran.
		return false;
	}

	/**
	 * Return the binder stored for the intent, or null in case of no binder.
	 */
	public IBinder getBinder(Intent data) {
		ServiceRecord record = findRecord(data);

		if (record == null) {
			return null;
		}
		return record.getBinder(data);
	}

	/**
	 * Stop the service with specified intent.
	 */
	public void stopService(Intent intent) {
		ErrorLogger.logInfo("stopService intent=" + intent);
		if (intent == null) {
			return;
		}
		ServiceRecord r = findRecord(intent);
		if (r == null) {
			return;
		}
		if (r.getService() != null) {

			// Only a service with no bindings is destroyed here; while bindings remain this call
			// does nothing.
			if (r.getBindCount() <= 0) {
				try {
					// onDestroy is posted to the main handler while the bind record and map entry
					// are removed at once, so a lookup right after this call already misses the
					// service before it is destroyed.
					handler.post(()-> {
						r.getService().onDestroy();
					});
					SandboxManager.getBindStore().removeBindRecord(intent, SystemBridge.getCallerUserId());
					serviceRecords.remove(new Intent.FilterComparison(intent));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
}
