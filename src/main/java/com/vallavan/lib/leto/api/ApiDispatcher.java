/*
 * Keeps one table from API name to module, filled once in the constructor, and routes each call by
 * an exact lookup of its name. The lifecycle methods walk the table's modules once each, however
 * many names a module holds. The context passed in decides whether the ad calls get a module at
 * all. invoke, resume and pause only forward to dispatch, onResume and onPause.
 */
package com.vallavan.lib.leto.api;

import android.content.Context;
import android.content.Intent;

import com.vallavan.lib.leto.api.ad.RewardedVideoAdModule;
import com.vallavan.lib.leto.api.gc.TriggerGcModule;
import com.vallavan.lib.leto.api.mgc.AppInfoModule;
import com.vallavan.lib.leto.api.mgc.GuessYouLikeModule;
import com.vallavan.lib.leto.api.mgc.TopGameModule;
import com.vallavan.lib.leto.api.reward.RewardModule;
import com.vallavan.lib.leto.api.storage.StorageModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands a game's JS API calls to the module that declares the API (@LetoApi names): storage, rewards,
 * app info, recommended games, the recommend button, rewarded video ads (where the game runs in a
 * container), garbage collection. An API no module declares answers a failure. The modules follow
 * the game's screen (resume, pause, destroy).
 */
public class ApiDispatcher {

    private final Map<String, AbsModule> modules = new HashMap<>();

    public ApiDispatcher(Context context, AppConfig appConfig) {
        add(new TriggerGcModule(context));
        add(new StorageModule(context, appConfig));
        add(new RewardModule(context, appConfig));
        add(new AppInfoModule(context, appConfig));
        add(new GuessYouLikeModule(context, appConfig));
        add(new TopGameModule(context, appConfig));
        // The context is either the container itself or a screen that provides one; any other
        // context leaves the three RewardedVideoAd_ calls unregistered, so they get the
        // not-supported failure below.
        ILetoContainer container = context instanceof ILetoContainer ? (ILetoContainer) context
                : context instanceof ILetoContainerProvider ? ((ILetoContainerProvider) context).getLetoContainer() : null;
        if (container != null) {
            add(new RewardedVideoAdModule(container, appConfig));
        }
    }

    private void add(AbsModule module) {
        // Every module class must carry @LetoApi: getAnnotation returns null otherwise, and this
        // line throws.
        for (String name : module.getClass().getAnnotation(LetoApi.class).names()) {
            modules.put(name, module);
        }
        // onCreate runs once per module, right after its names are registered, in the order the
        // constructor adds them.
        module.onCreate();
    }

    public void dispatch(String event, String params, IApiCallback callback) {
        AbsModule module = modules.get(event);
        if (module != null) {
            module.invoke(event, params, callback);
            return;
        }
        JSONObject error = new JSONObject();
        try {
            // For an unknown name such as "foo", the answer carries errMsg "foo is not supported".
            error.put("errMsg", event + " is not supported");
        } catch (JSONException ignored) {
        }
        callback.onResult(AbsModule.packageResultData(AbsModule.RESULT_FAIL, error));
    }

    public void invoke(String event, String params, IApiCallback callback) {
        dispatch(event, params, callback);
    }

    private Set<AbsModule> distinctModules() {
        // The set drops repeats, so a module under several names is called once; its order follows
        // the HashMap, not the order the modules were added.
        return new LinkedHashSet<>(modules.values());
    }

    public void onResume() {
        for (AbsModule module : distinctModules()) {
            module.onResume();
        }
    }

    public void onPause() {
        for (AbsModule module : distinctModules()) {
            module.onPause();
        }
    }

    public void resume() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    /** An activity result (a page a module opened) goes to the modules. */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (AbsModule module : distinctModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroy() {
        for (AbsModule module : distinctModules()) {
            module.onDestroy();
        }
    }
}
