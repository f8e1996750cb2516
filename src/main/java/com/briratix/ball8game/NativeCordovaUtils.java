/*
 * Dispatches actions from the page's Cordova bridge to methods of the running MainActivity, taking
 * their string arguments from the JSON array.
 */
package com.briratix.ball8game;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The page's cordova.exec("NativeCordovaUtils", action, args) calls: each action runs the
 * MainActivity method of that name; its answers reach the page through MainActivity.callJs.
 */
public class NativeCordovaUtils extends CordovaPlugin {

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    // The activity comes from a static getter, so MainActivity must already exist when the page
    // calls in.
    MainActivity activity = MainActivity.getContext();
    switch (action) {
      case "loadEgretComplete": activity.loadEgretComplete(); break;
      case "loadBaseResComplete": activity.loadBaseResComplete(); break;
      case "quickSdkLogin": activity.quickSdkLogin(); break;
      // getString throws a JSONException when the argument is absent, which leaves execute by
      // exception; the video actions use optString, which gives an empty string instead.
      case "quickSdkSetUserInfo": activity.quickSdkSetUserInfo(args.getString(0)); break;
      case "quickSdkPay": activity.quickSdkPay(args.getString(0)); break;
      case "loadRewardedVideo": activity.loadRewardedVideo(args.optString(0)); break;
      case "showRewardedVideo": activity.showRewardedVideo(args.optString(0)); break;
      case "nativeSetLocation": activity.nativeSetLocation(); break;
      case "nativeReopenGame": activity.nativeReopenGame(); break;
      case "setPrimaryClip": activity.setPrimaryClip(args.getString(0)); break;
      case "jsExitGameDialog": activity.jsExitGameDialog(); break;
      case "getDeviceId_2": activity.getDeviceId_2(); break;
      case "pushData": activity.pushData(args.getString(0), args.getString(1), args.getString(2)); break;
      case "goToGooglePlay": activity.goToGooglePlay(args.getString(0)); break;
      // Returning false makes Cordova answer the call as an invalid action.
      default: return false;
    }
    // success is sent as soon as the activity method returns and carries no payload, so it only
    // marks that the call was made.
    callbackContext.success();
    return true;
  }
}
