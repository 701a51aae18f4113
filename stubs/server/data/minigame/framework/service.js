// The mini games' runtime framework (a small stand-in): the bridge between a game's script and the app.
// ServiceJSBridge.invoke(api, params, callback) calls the app's JS API (ServiceJSCore.invokeHandler);
// the app answers through ServiceJSBridge.invokeCallbackHandler and sends events through subscribeHandler.
(function () {
  var callbacks = {}, listeners = {}, nextId = 1;
  window.ServiceJSBridge = {
    invoke: function (api, params, callback) {
      var id = nextId++;
      callbacks[id] = callback;
      ServiceJSCore.invokeHandler(api, JSON.stringify(params || {}), String(id));
    },
    invokeCallbackHandler: function (id, result) {
      var callback = callbacks[id];
      delete callbacks[id];
      if (callback) callback(result);
    },
    on: function (event, listener) { listeners[event] = listener; },
    subscribeHandler: function (event, data, viewId) {
      if (listeners[event]) listeners[event](data, viewId);
    },
    publish: function (event, params) {
      ServiceJSCore.publishHandler('custom_event_' + event, JSON.stringify(params || {}), '[]');
    }
  };
  window.mgc = { getFrameworkVersion: function () { return '3.0.1'; } };
  document.addEventListener('DOMContentLoaded', function () {
    ServiceJSBridge.publish('DOMContentLoaded', {});
    requestAnimationFrame(function () { ServiceJSBridge.publish('FirstFrameRendered', {}); });
  });
})();
