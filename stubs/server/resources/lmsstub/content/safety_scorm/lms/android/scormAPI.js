/*
 * SCORM 1.2 run-time API for the stand-in packages of the stand-in LMS server (lmsstub).
 * Values are kept in the page and handed to the app's JavaScript bridge "LMSBridge":
 * setValue(parameter, value), commit(), finish().
 */
(function () {
  var values = {};
  var bridge = window.LMSBridge;
  window.API = {
    LMSInitialize: function (arg) { return "true"; },
    LMSFinish: function (arg) { if (bridge) { bridge.finish(); } return "true"; },
    LMSGetValue: function (name) { return values.hasOwnProperty(name) ? values[name] : ""; },
    LMSSetValue: function (name, value) {
      values[name] = String(value);
      if (bridge) { bridge.setValue(name, String(value)); }
      return "true";
    },
    LMSCommit: function (arg) { if (bridge) { bridge.commit(); } return "true"; },
    LMSGetLastError: function () { return "0"; },
    LMSGetErrorString: function (code) { return ""; },
    LMSGetDiagnostic: function (code) { return ""; }
  };
})();
