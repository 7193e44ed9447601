/* The web SDK's page-side bridge (window.SFAppBridge), injected by NXWebView.injectJS.
   Page -> app: SFAppBridge.call(action, params, callback) hands
   "<scheme>://websdk?action=..&params=<json>&callback=<id>" to HybridAPI.callNative.
   App -> page: setScheme, initData/initReadyEvent, notify(callbackId, base64 json) and
   notifyListener(name, base64 json); base64 carries UTF-8 JSON. */
(function () {
  if (window.SFAppBridge) return;
  var scheme = '', seq = 0, callbacks = {}, listeners = {}, readyFns = [], ready = false;
  function decode(b64) {
    if (!b64) return null;
    var bin = atob(b64), bytes = new Uint8Array(bin.length);
    for (var i = 0; i < bin.length; i++) bytes[i] = bin.charCodeAt(i);
    var text = new TextDecoder('utf-8').decode(bytes);
    try { return JSON.parse(text); } catch (e) { return text; }
  }
  var bridge = {
    data: null,
    setScheme: function (s) { scheme = s; },
    initData: function (b64) { bridge.data = decode(b64); },
    initReadyEvent: function (b64) {
      bridge.pageData = decode(b64); ready = true;
      readyFns.splice(0).forEach(function (fn) { fn(bridge.data, bridge.pageData); });
    },
    ready: function (fn) { if (ready) fn(bridge.data, bridge.pageData); else readyFns.push(fn); },
    call: function (action, params, callback) {
      var url = scheme + '://websdk?action=' + encodeURIComponent(action);
      if (params) url += '&params=' + encodeURIComponent(JSON.stringify(params));
      if (callback) { var id = 'cb' + (++seq); callbacks[id] = callback; url += '&callback=' + id; }
      window.HybridAPI.callNative(url);
    },
    notify: function (id, b64) {
      var cb = callbacks[id]; delete callbacks[id];
      if (cb) { var r = decode(b64) || {}; cb(r.status, r.result); }
    },
    on: function (name, fn) { (listeners[name] = listeners[name] || []).push(fn); },
    notifyListener: function (name, b64) {
      var r = decode(b64) || {};
      (listeners[name] || []).forEach(function (fn) { fn(r.result !== undefined ? r.result : r); });
    }
  };
  window.SFAppBridge = bridge;
})();
