/*
 * Wraps a ServiceConnection in a dynamic proxy whose handler passes every call, with its
 * arguments, to the original connection. createProxy keeps the intent, the original and the proxy
 * in static fields, so each call replaces the values the previous call left for all callers.
 */
package com.pelrevik.sandbox.fake.delegate;

import android.content.Intent;
import android.content.ServiceConnection;

import app.support.ErrorLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ServiceConnectionDelegate2 {
    private static ServiceConnection originSC;
    private static ServiceConnection delegateSC;
    private static Intent mIntent;

    public static ServiceConnection createProxy(final ServiceConnection conn, Intent intent) {
        try {
            // The intent is stored before the null check, so it is kept even when no proxy is
            // returned.
            mIntent = intent;
            originSC = conn;

            if (originSC == null) {
                ErrorLogger.logMessage("createProxy error, base is null");
                return null;
            }

            delegateSC = (ServiceConnection) Proxy.newProxyInstance(ServiceConnection.class.getClassLoader(), new Class[]{ServiceConnection.class}, new SCDelegate(originSC));
            return delegateSC;
        }catch (Exception e) {
            // Any failure is logged and reported as null, the same as a null connection.
            ErrorLogger.logException(e);
            return null;
        }
    }

    // Forwards every call on the proxy to the original connection.
    public static class SCDelegate implements InvocationHandler {

        private ServiceConnection mBase;

        public SCDelegate(ServiceConnection base) {
            this.mBase = base;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return method.invoke(mBase, args);
        }
    }
}
