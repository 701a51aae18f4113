/*
 * Points a WebView's HTTP traffic at a proxy host and port, and later clears it again, by reaching
 * into platform internals through reflection. The public setProxy and revertProxy check their
 * arguments and delegate to the 4.4 path. That path sets or removes the JVM http and https proxy
 * properties, then calls onReceive directly on every registered receiver whose class name contains
 * ProxyChangeListener, so those receivers re-read the properties. The 4.0 and 4.1 paths instead
 * walk private WebView fields down to a bridge object and call its updateProxy method. Every path
 * logs the exceptions it catches and returns false instead of throwing them.
 */
package cn.valnetia.gamemaster.wxapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;

import com.dalvolin.common.DalvolinLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Dictionary;

/**
 * 这个类提供了设置和撤销 WebView 的 http 代理配置的方法.<br>
 * 但是，因为需要通过反射修改系统配置，所以各种 Android 版本得分别处理，很繁琐，也很可能失败.<br>
 */
public class WebViewProxy {

	private static final String TAG = "DalvolinWebviewProxy";

	/**
	 * Reads a field even when it is private: access is enabled only for the read, and the earlier
	 * accessible flag is put back afterwards, so on success the Field is left as it was found.
	 */
	private static Object getFieldValue(@NonNull Field field, @NonNull Object instance) throws IllegalArgumentException, IllegalAccessException {
		boolean isAccessible = field.isAccessible();
		field.setAccessible(true);
		Object value = field.get(instance);
		field.setAccessible(isAccessible);
		return value;
	}

	/**
	 * 恢复 http 代理设置
	 * @param webView 被设置了代理的 WebView 实例
	 * @return true表示成功恢复, false表示恢复失败
	 */
	public static boolean revertProxy(WebView webView) {
		// A null WebView has nothing to revert, so it counts as success.
		if (webView == null) {
			return true;
		}
		return revertProxyApi44(webView);
	}

	/**
	 * 为 WebView 设置 http 代理
	 *
	 * @param webView WebView 实例
	 * @param proxyHost 代理主机名或IP
	 * @param proxyPort 代理端口 (10进制的字符串)
	 * @return true表示成功设置
	 */
	public static boolean setProxy(@NonNull WebView webView, @Nullable String proxyHost, @Nullable String proxyPort) {
		// Host and port must both be non-null and non-empty; otherwise nothing is changed and
		// false is returned.
		if (TextUtils.isEmpty(proxyHost) || TextUtils.isEmpty(proxyPort)) {
			return false;
		}
		return setProxyApi44(webView, proxyHost, proxyPort);
	}

	//
	// For Android 4.0 API
	//

	private static boolean setProxyApi40(WebView webView, String proxyHost, String proxyPort) {
		try {
			DalvolinLog.debug(TAG, "Setting proxy with 4.0 API.");

			// The bridge's updateProxy method, which takes a ProxyProperties, is looked up before
			// the WebView is touched, so a platform lacking either class fails early into the
			// catch.
			Class<?> jwcjbCls = Class.forName("android.webkit.JWebCoreJavaBridge");
			Class<?> proxyPropertiesCls = Class.forName("android.net.ProxyProperties");
			Method updateProxyInstanceMethod = jwcjbCls.getDeclaredMethod("updateProxy", proxyPropertiesCls);

			Class<?> webViewClazz = Class.forName("android.webkit.WebView");
			// Walks WebView.mWebViewCore to WebViewCore.mBrowserFrame to BrowserFrame.sJavaBridge.
			// Each getDeclaredField names a member of that exact class, so a missing field raises
			// NoSuchFieldException and the method returns false.
			Field mWebViewCoreFld = webViewClazz.getDeclaredField("mWebViewCore");
			Object mWebViewCoreObj = getFieldValue(mWebViewCoreFld, webView);

			Class<?> mWebViewCoreCls = Class.forName("android.webkit.WebViewCore");
			Field mBrowserFrameFld = mWebViewCoreCls.getDeclaredField("mBrowserFrame");
			Object mBrowserFrameObj = getFieldValue(mBrowserFrameFld, mWebViewCoreObj);

			Class<?> mBrowserFrameCls = Class.forName("android.webkit.BrowserFrame");
			Field sJavaBridgeFld = mBrowserFrameCls.getDeclaredField("sJavaBridge");
			Object sJavaBridgeObj = getFieldValue(sJavaBridgeFld, mBrowserFrameObj);

			Constructor<?> proxyPropertiesConctor = proxyPropertiesCls.getConstructor(String.class, int.class, String.class);
			// Builds the ProxyProperties from the host, the port and a null third argument, then
			// hands it to the bridge.
			Object proxyPropertiesObj = proxyPropertiesConctor.newInstance(proxyHost, proxyPort, null);

			updateProxyInstanceMethod.invoke(sJavaBridgeObj, proxyPropertiesObj);

			DalvolinLog.debug(TAG, "Setting proxy with 4.0 API successful!");
			return true;
		} catch (Exception e) {
			DalvolinLog.error(TAG, "failed to set HTTP proxy", e);
			return false;
		}
	}

	private static boolean revertProxyApi40(WebView webView) {
		try {
			DalvolinLog.debug(TAG, "Setting proxy with 4.0 API.");

			Class<?> jwcjbCls = Class.forName("android.webkit.JWebCoreJavaBridge");
			Class<?> proxyPropertiesCls = Class.forName("android.net.ProxyProperties");
			Method updateProxyInstanceMethod = jwcjbCls.getDeclaredMethod("updateProxy", proxyPropertiesCls);

			Class<?> webViewClazz = Class.forName("android.webkit.WebView");
			Field mWebViewCoreFld = webViewClazz.getDeclaredField("mWebViewCore");
			Object mWebViewCoreObj = getFieldValue(mWebViewCoreFld, webView);

			Class<?> mWebViewCoreCls = Class.forName("android.webkit.WebViewCore");
			Field mBrowserFrameFld = mWebViewCoreCls.getDeclaredField("mBrowserFrame");
			Object mBrowserFrameObj = getFieldValue(mBrowserFrameFld, mWebViewCoreObj);

			Class<?> mBrowserFrameCls = Class.forName("android.webkit.BrowserFrame");
			Field sJavaBridgeFld = mBrowserFrameCls.getDeclaredField("sJavaBridge");
			Object sJavaBridgeObj = getFieldValue(sJavaBridgeFld, mBrowserFrameObj);

			// The constructor found here is discarded; the lookup only makes the method fail into
			// the catch when ProxyProperties lacks that constructor.
			Class.forName("android.net.ProxyProperties").getConstructor(String.class, int.class, String.class);

			// Wrapping null in an array passes one null argument to updateProxy, whereas a bare
			// null would be taken by invoke as an empty argument list.
			updateProxyInstanceMethod.invoke(sJavaBridgeObj, new Object[] { null });

			DalvolinLog.debug(TAG, "Setting proxy with 4.0 API successful!");
			return true;
		} catch (Exception e) {
			DalvolinLog.error(TAG, "failed to set HTTP proxy", e);
			return false;
		}
	}

    //
    // For Android 4.1 API
    //

	private static boolean setProxyApi41(WebView webview, String proxyHost, String proxyPort) {
		DalvolinLog.debug(TAG, "Setting proxy with 4.1 - 4.3 API.");

		try {
			Class<?> webViewClazz = Class.forName("android.webkit.WebView");
			// From 4.1 the walk starts at WebViewClassic. Its static fromWebView is invoked with a
			// null receiver to get the object behind the WebView, and mWebViewCore is read from
			// that object instead of from WebView.
			Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
			Class<?> webViewCoreClass = Class.forName("android.webkit.WebViewCore");
			Class<?> mBrowserFrameClazz = Class.forName("android.webkit.BrowserFrame");
			Class<?> jwcjbCls = Class.forName("android.webkit.JWebCoreJavaBridge");
			Class<?> proxyPropertiesClazz = Class.forName("android.net.ProxyProperties");

			Constructor<?> proxyPropertiesConstructor = proxyPropertiesClazz.getConstructor(String.class, int.class, String.class);
			Method updateProxyInstanceMethod = jwcjbCls.getDeclaredMethod("updateProxy", proxyPropertiesClazz);

			Method getWebViewClassicMethod = webViewClassicClass.getDeclaredMethod("fromWebView", webViewClazz);
			Object webViewClassic = getWebViewClassicMethod.invoke(null, webview);
			Field webViewCoreFiled = webViewClassicClass.getDeclaredField("mWebViewCore");
			Object mWebViewCoreObj = getFieldValue(webViewCoreFiled, webViewClassic);
			Field mBrowserFrameFiled = webViewCoreClass.getDeclaredField("mBrowserFrame");
			Object mBrowserFrameObj = getFieldValue(mBrowserFrameFiled, mWebViewCoreObj);
			Field sJavaBridgeFiled = mBrowserFrameClazz.getDeclaredField("sJavaBridge");
			Object sJavaBridgeObj = getFieldValue(sJavaBridgeFiled, mBrowserFrameObj);

			Object proxyPropertiesObj = proxyPropertiesConstructor.newInstance(proxyHost, proxyPort, null);
			updateProxyInstanceMethod.invoke(sJavaBridgeObj, proxyPropertiesObj);
		} catch (Exception e) {
			DalvolinLog.error(TAG, "Setting proxy with >= 4.1 API failed with error", e);
			return false;
		}

		// Success is logged only after the try completes, because every failure has already
		// returned from the catch.
		DalvolinLog.debug(TAG, "Setting proxy with 4.1 - 4.3 API successful!");
		return true;
	}

	private static boolean revertProxyApi41(WebView webview) {
		DalvolinLog.debug(TAG, "revert proxy with 4.1 - 4.3 API.");

		try {
			Class<?> webViewClazz = Class.forName("android.webkit.WebView");
			Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
			Class<?> webViewCoreClass = Class.forName("android.webkit.WebViewCore");
			Class<?> mBrowserFrameClazz = Class.forName("android.webkit.BrowserFrame");
			Class<?> jwcjbCls = Class.forName("android.webkit.JWebCoreJavaBridge");
			Class<?> proxyPropertiesClazz = Class.forName("android.net.ProxyProperties");

			// As in revertProxyApi40, this lookup only checks that the constructor exists; its
			// result is not kept.
			proxyPropertiesClazz.getConstructor(String.class, int.class, String.class);
			Method updateProxyInstanceMethod = jwcjbCls.getDeclaredMethod("updateProxy", proxyPropertiesClazz);

			Method getWebViewClassicMethod = webViewClassicClass.getDeclaredMethod("fromWebView", webViewClazz);
			Object webViewClassic = getWebViewClassicMethod.invoke(null, webview);
			Field webViewCoreFiled = webViewClassicClass.getDeclaredField("mWebViewCore");
			Object mWebViewCoreObj = getFieldValue(webViewCoreFiled, webViewClassic);
			Field mBrowserFrameFiled = webViewCoreClass.getDeclaredField("mBrowserFrame");
			Object mBrowserFrameObj = getFieldValue(mBrowserFrameFiled, mWebViewCoreObj);
			Field sJavaBridgeFiled = mBrowserFrameClazz.getDeclaredField("sJavaBridge");
			Object sJavaBridgeObj = getFieldValue(sJavaBridgeFiled, mBrowserFrameObj);

			// Passes a single null in place of a ProxyProperties, the same call shape as
			// revertProxyApi40.
			updateProxyInstanceMethod.invoke(sJavaBridgeObj, new Object[] { null });
		} catch (Exception e) {
			DalvolinLog.error(TAG, "Setting proxy with >= 4.1 API failed with error", e);
			return false;
		}

		DalvolinLog.debug(TAG, "revert proxy with 4.1 - 4.3 API successful!");
		return true;
	}

	// For Android 4.4
	@SuppressLint("NewApi")
	private static boolean setProxyApi44(WebView webView, String proxyHost, String proxyPort) {
		DalvolinLog.debug(TAG, "Setting proxy with >= 4.4 API.");

		// The application context serves both as the object that mLoadedApk is read from and as
		// the context passed to each receiver.
		Context appContext = webView.getContext().getApplicationContext();

		// System properties are process-wide, so these apply to every user of the JVM proxy
		// settings, not just this WebView. They also stay set when the reflection below fails and
		// false is returned.
		System.setProperty("http.proxyHost", proxyHost);
		System.setProperty("http.proxyPort", proxyPort);
		System.setProperty("https.proxyHost", proxyHost);
		System.setProperty("https.proxyPort", proxyPort);

		try {
			// mLoadedApk is looked up as a public field reachable through AppMain. Field.get
			// throws IllegalArgumentException if the application context is not an instance of the
			// field's declaring class, which lands in the catch below.
			Field loadedApkField = AppMain.class.getField("mLoadedApk");
			loadedApkField.setAccessible(true);
			Object loadedApk = loadedApkField.get(appContext);
			Class<?> loadedApkClass = Class.forName("android.app.LoadedApk");
			// mReceivers is read as a map whose values are themselves maps keyed by registered
			// receiver objects, hence the two nested loops and casts.
			Field receiversField = loadedApkClass.getDeclaredField("mReceivers");
			receiversField.setAccessible(true);
			ArrayMap<?, ?> receivers = (ArrayMap<?, ?>) receiversField.get(loadedApk);
			for (Object receiverMap : receivers.values()) {
				for (Object rec : ((ArrayMap<?, ?>) receiverMap).keySet()) {
					Class<?> clazz = rec.getClass();
					// Matching is by substring of the class name, so every receiver class
					// containing ProxyChangeListener is called. If none matches, the loops still
					// end and true is returned.
					if (clazz.getName().contains("ProxyChangeListener")) {
						Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
						// A fresh intent with the proxy-change action and no extras is built for
						// each call, and onReceive runs synchronously on the calling thread.
						Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);
						onReceiveMethod.invoke(rec, appContext, intent);
					}
				}
			}
			DalvolinLog.debug(TAG, "Setting proxy with >= 4.4 API successful!");
			return true;
		} catch (ClassNotFoundException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (NoSuchFieldException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (IllegalAccessException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (IllegalArgumentException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (NoSuchMethodException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (InvocationTargetException e) {
			DalvolinLog.error(TAG, "", e);
		}
		return false;
	}

	// For Android 4.4
	@SuppressLint("NewApi")
	private static boolean revertProxyApi44(WebView webView) {
		Context appContext = webView.getContext().getApplicationContext();

		// System.getProperties returns the live Properties object, a Dictionary subtype, so
		// removing keys here clears them for the whole process.
		Dictionary<Object, Object> properties = System.getProperties();

		properties.remove("http.proxyHost");
        properties.remove("http.proxyPort");
        properties.remove("https.proxyHost");
        properties.remove("https.proxyPort");

		// The receivers are notified exactly as in setProxyApi44, so they re-read the properties
		// that were just removed.
		try {
			Field loadedApkField = AppMain.class.getField("mLoadedApk");
			loadedApkField.setAccessible(true);
			Object loadedApk = loadedApkField.get(appContext);
			Class<?> loadedApkClass = Class.forName("android.app.LoadedApk");
			Field receiversField = loadedApkClass.getDeclaredField("mReceivers");
			receiversField.setAccessible(true);
			ArrayMap<?, ?> receivers = (ArrayMap<?, ?>) receiversField
					.get(loadedApk);
			for (Object receiverMap : receivers.values()) {
				for (Object rec : ((ArrayMap<?, ?>) receiverMap).keySet()) {
					Class<?> clazz = rec.getClass();
					if (clazz.getName().contains("ProxyChangeListener")) {
						Method onReceiveMethod = clazz.getDeclaredMethod(
								"onReceive", Context.class, Intent.class);
						Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);
						onReceiveMethod.invoke(rec, appContext, intent);
					}
				}
			}
            DalvolinLog.debug(TAG, "Revert proxy with >= 4.4 API successful!");
			return true;
		} catch (ClassNotFoundException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (NoSuchFieldException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (IllegalAccessException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (IllegalArgumentException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (NoSuchMethodException e) {
			DalvolinLog.error(TAG, "", e);
		} catch (InvocationTargetException e) {
			DalvolinLog.error(TAG, "", e);
		}
		return false;
	}

}
