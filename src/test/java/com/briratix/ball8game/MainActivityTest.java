/*
 * Tests the game activity under Robolectric by calling the page's plugin as the web page would.
 * Before each test, startGame serves an empty update list, opens the activity with a view link
 * carrying room=12, finishes the first page load and looks up the plugin. exec then runs one
 * action on a separate thread, drains the main looper and returns every javascript: URL the web
 * view loaded, in order. args decodes one of those URLs and parses its arguments as JSON. The
 * tests check those replies, along with dialogs, started activities, clipboard contents and
 * requests that reach the test server.
 */
package com.briratix.ball8game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.briratix.UCAd;
import com.krmtqdsuc.User;

import cn.sirius.nga.properties.NGAVideoListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** The game screen's jobs, called as the page calls them: through the plugin that config.xml registers. */
public class MainActivityTest extends AppTest {
  /**
   * Set again by startGame before every test, so no test sees another test's activity, view or
   * plugin.
   */
  private MainActivity main;
  private SystemWebView webView;
  private NativeCordovaUtils plugin;

  @Before
  public void startGame() throws Exception {
    // Answers registered on the server take priority over its files, so any update check made
    // during launch gets an empty list and has nothing to download.
    server.answers.put("/game/game_update.json", new MockResponse().setBody("{\"updates\": []}"));
    // The query room=12 of this link is what loadEgretComplete later reports as its link
    // parameters.
    Intent game = launchToGame(new Intent(Intent.ACTION_VIEW, Uri.parse("ball8://open?room=12")));
    // setup() takes the activity through create, start and resume and makes it visible, so the web
    // view exists and has begun loading when it returns.
    main = Robolectric.buildActivity(MainActivity.class, game).setup().get();
    // The activity's web view is looked up by id 100 and cast to Cordova's SystemWebView.
    webView = main.findViewById(100);
    // Robolectric's WebView never finishes a page: finish it, or Cordova's load timer ends the page after 20 s
    shadowOf(webView).getWebViewClient().onPageStarted(webView, PublicDef.GAME_URL, null);
    // The URL passed here is the same game URL that startLoadsTheGameHidden expects to be the last
    // one loaded.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, PublicDef.GAME_URL);
    // The plugin is fetched by the name that every reply URL starts with (see args); a different
    // class under that name makes this cast throw.
    plugin = (NativeCordovaUtils) webView.getCordovaWebView().getPluginManager().getPlugin("NativeCordovaUtils");
  }

  /** Calls the plugin from another thread, as Cordova's bridge does, and returns the javascript: URLs sent back. */
  private List<String> exec(String action, Object... args) throws Exception {
    // This is a one-slot array because the lambda can only capture an effectively final local. The
    // thread stores its exception here, and it is read after join.
    Exception[] failure = new Exception[1];
    Thread bridge = new Thread(() -> {
      try {
        // The action must report itself as handled (true); otherwise the assertion fails inside
        // the thread.
        assertTrue(plugin.execute(action, new JSONArray(args), new CallbackContext("1", webView.getCordovaWebView())));
      } catch (Exception e) {
        failure[0] = e;
      }
    });
    bridge.start();
    // Waiting for the thread to end means every task the plugin posted to the main looper is
    // already queued before the draining below starts.
    bridge.join();
    if (failure[0] != null) {
      throw failure[0];
    }
    List<String> sent = new ArrayList<>();
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // A URL that was already loaded before draining starts serves as the baseline and is not
    // returned.
    String last = shadowOf(webView).getLastLoadedUrl();
    while (!looper.isIdle()) {
      looper.runOneTask();
      // This compares references, not text: a new load of the same text is still recorded when it
      // arrives as a different String object.
      if (shadowOf(webView).getLastLoadedUrl() != last) {
        last = shadowOf(webView).getLastLoadedUrl();
        sent.add(last);
      }
    }
    return sent;
  }

  /** The arguments of a call sent to the page, read as the web view reads them: percent-decoded. */
  private static JSONArray args(String url, String method) throws Exception {
    // Exactly one decode is done. For example, a link query code=a%2541 is read back as code=a%41,
    // because %25 is the percent sign.
    url = Uri.decode(url);
    assertTrue(url, url.startsWith("javascript:NativeCordovaUtils." + method + "("));
    // The text runs from the first '(' to the last ')', so a call with several arguments must be
    // comma-separated JSON values. loadEgretCompleteRet, for example, carries 13 of them.
    return new JSONArray(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
  }

  @Test
  public void startLoadsTheGameHidden() {
    // The game page is loaded, but the view stays invisible until loadBaseResComplete shows it.
    assertEquals(PublicDef.GAME_URL, shadowOf(webView).getLastLoadedUrl());
    assertTrue(PublicDef.GAME_URL.endsWith("/game/index.html"));
    assertEquals(View.INVISIBLE, webView.getVisibility());
  }

  @Test
  public void loadEgretCompleteSendsStartValuesOffsetsLinkAndAutoLogin() throws Exception {
    // One call sends four URLs in a fixed order: the start values, the screen offsets, the link
    // parameters and the auto-login flag.
    List<String> sent = exec("loadEgretComplete");
    JSONArray start = args(sent.get(0), "loadEgretCompleteRet");
    assertEquals(13, start.length());
    assertEquals(PublicDef.getDeviceId(), start.getString(1));
    assertEquals("uc", start.getString(10));
    assertEquals(2, args(sent.get(1), "NativeSetScreenOffset").length());
    assertEquals("room=12", args(sent.get(2), "NativeSetApplinkParams").getString(0));
    assertTrue(args(sent.get(3), "NativeIsAutoLogin").getBoolean(0));
  }

  @Test
  public void loadBaseResCompleteShowsTheGame() throws Exception {
    exec("loadBaseResComplete");
    assertEquals(View.VISIBLE, webView.getVisibility());
  }

  @Test
  public void loginIsReported() throws Exception {
    // The login reply's single argument is itself a JSON string, so it is parsed a second time.
    JSONObject user = new JSONObject(args(exec("quickSdkLogin").get(0), "quickSdkLoginRet").getString(0));
    assertEquals("guest", user.getString("UserName"));
    assertFalse(user.getString("UserID").isEmpty());
  }

  /**
   * The role object fills every field; the next test drops one field from it to check that an
   * incomplete role is rejected.
   */
  private static final String ROLE = "{\"isCreateRole\": true, \"serverId\": \"1\", \"serverName\": \"S1\", \"roleName\": \"ann\","
      + " \"id\": \"7\", \"level\": \"3\", \"vipLevel\": \"0\", \"balance\": \"10\", \"partyName\": \"p\", \"createTime\": \"1\","
      + " \"partyId\": \"2\", \"sex\": \"f\", \"power\": \"9\", \"partyRoleId\": \"1\", \"partyRoleName\": \"m\","
      + " \"professionId\": \"1\", \"professionName\": \"cue\", \"friendList\": \"\"}";

  @Test
  public void roleInfoIsHandedToTheChannelAndIncompleteRoleIsNot() throws Exception {
    exec("quickSdkSetUserInfo", ROLE);
    assertEquals("ann", User.getInstance().getGameRoleInfo().getGameRoleName());
    JSONObject noPower = new JSONObject(ROLE).put("roleName", "bob");
    noPower.remove("power");
    // The role without "power" is renamed bob, so if it had been handed on, the name checked below
    // would change.
    exec("quickSdkSetUserInfo", noPower.toString());
    assertEquals("ann", User.getInstance().getGameRoleInfo().getGameRoleName());
  }

  @Test
  public void payIsReportedUnpaid() throws Exception {
    // The order nests roleInfo and orderInfo. Nothing here marks the purchase as paid, so the
    // reply's res is expected to be false.
    String order = "{\"roleInfo\": " + ROLE + ", \"orderInfo\": {\"orderId\": \"o1\", \"goodsName\": \"cue\", \"goodsCount\": 1,"
        + " \"amout\": 6.0, \"goodsId\": \"g1\", \"callbackUrl\": \"\"}}";
    JSONObject result = new JSONObject(args(exec("quickSdkPay", order).get(0), "quickSdkPayRet").getString(0));
    assertFalse(result.getBoolean("res"));
  }

  @Test
  public void rewardedVideoIsReported() throws Exception {
    // A video is loaded first so that the show call that follows has one ready.
    exec("loadRewardedVideo", "");
    JSONArray result = args(exec("showRewardedVideo", "").get(0), "showRewardedVideoRet");
    assertTrue(result.getBoolean(0));
    // a later show whose load fails: the reward of the ad watched before is not reported again
    Field ucAd = MainActivity.class.getDeclaredField("ucAd");
    Field listener = UCAd.class.getDeclaredField("mAdListener");
    ucAd.setAccessible(true);
    listener.setAccessible(true);
    ((NGAVideoListener) listener.get(ucAd.get(main))).onErrorAd(1, "no ad");
    // The URL is read right after the callback, without draining the looper; the reply after the
    // error must be false, not the earlier true.
    assertFalse(args(shadowOf(webView).getLastLoadedUrl(), "showRewardedVideoRet").getBoolean(0));
  }

  /** Robolectric's geocoder knows no address: this one names the place by the location given. */
  @Implements(Geocoder.class)
  public static class AddressGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      Address address = new Address(Locale.CHINA);
      address.setCountryName("China");
      address.setAdminArea("Guangdong");
      // For example, 23.1 and 113.3 become the locality "23.1,113.3".
      address.setLocality(latitude + "," + longitude);
      address.setCountryCode("CN");
      return Collections.singletonList(address);
    }
  }

  @Test
  @Config(shadows = AddressGeocoder.class)
  public void locationIsAskedAndItsAddressReported() throws Exception {
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(23.1);
    location.setLongitude(113.3);
    // The network provider is turned on and given a last known location, so there is a location to
    // find once permission is granted.
    shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    exec("nativeSetLocation");
    String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
    assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked);
    // The permissions are granted in the shadow before the result callback, so any permission
    // check the activity makes after the callback passes.
    shadowOf(app).grantPermissions(asked);
    main.onRequestPermissionsResult(99, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    JSONArray address = args(shadowOf(webView).getLastLoadedUrl(), "nativeSetLocationRet");
    // The reply lists country, admin area, locality and country code, in that order.
    assertEquals("[\"China\",\"Guangdong\",\"23.1,113.3\",\"CN\"]", address.toString());
  }

  @Test
  public void locationDeniedAgainShowsTheSettingsDialog() throws Exception {
    String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    exec("nativeSetLocation");
    Dialog before = dialog();
    main.onRequestPermissionsResult(99, asked, denied);
    // After the first denial, no new dialog appears: the one showing before the denial is still
    // the latest.
    assertSame(before, dialog());
    exec("nativeSetLocation");
    main.onRequestPermissionsResult(99, asked, denied);
    // After a second request is also denied, a dialog is shown whose message contains the text
    // tested here.
    assertTrue(shadowOf((AlertDialog) dialog()).getMessage().toString().contains("禁止定位"));
    click(DialogInterface.BUTTON_POSITIVE);
    Intent started;
    // Other started activities are skipped. If no settings intent was started, the loop reaches a
    // null intent and the test fails.
    do {
      started = shadowOf(main).getNextStartedActivity();
    } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction()));
  }

  @Test
  public void exitAsksThenFinishes() throws Exception {
    exec("jsExitGameDialog");
    assertEquals("您确定退出游戏吗？", shadowOf((AlertDialog) dialog()).getMessage().toString());
    // The negative button dismisses the question and leaves the activity running.
    click(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(main.isFinishing());
    // Pressing back asks the same question again, and this time the positive button finishes the
    // activity.
    main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    click(DialogInterface.BUTTON_POSITIVE);
    assertTrue(main.isFinishing());
  }

  @Test
  public void textIsCopiedToTheClipboard() throws Exception {
    exec("setPrimaryClip", "room 12");
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    // The first item of the primary clip holds exactly the text that was passed.
    assertEquals("room 12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void deviceIdIsSent() throws Exception {
    JSONArray id = args(exec("getDeviceId_2").get(0), "nativeGetDeviceIdRet");
    assertEquals(PublicDef.getDeviceId(), id.getString(0));
    // The id must also be non-empty, so two empty ids cannot pass the equality check by matching.
    assertFalse(id.getString(0).isEmpty());
  }

  @Test
  public void reopenStartsTheLauncher() throws Exception {
    exec("nativeReopenGame");
    // Only the next started activity is checked, so the launcher must be the first activity
    // started after the call.
    assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void pageReportIsSent() throws Exception {
    exec("pushData", "login", "token1", "uid1");
    RecordedRequest request;
    // Requests are taken from /push until one has step=login, so other reports sent to /push
    // before it do not fail the test.
    do {
      request = take("/push");
    } while (!"login".equals(request.getRequestUrl().queryParameter("step")));
    assertEquals("uid1", request.getRequestUrl().queryParameter("uid"));
  }

  @Test
  public void storePageIsOpened() throws Exception {
    exec("goToGooglePlay", "market://details?id=com.krmtqds.aligames");
    Intent store = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The intent is limited to the store package, and its data is exactly the link that was
    // passed.
    assertEquals("com.android.vending", store.getPackage());
    assertEquals("market://details?id=com.krmtqds.aligames", store.getDataString());
  }

  @Test
  public void newIntentSendsItsLinkOrReloadsAfterAnUpdate() throws Exception {
    // Both load steps run first, so the page counts as loaded and shown before the new intents
    // arrive.
    exec("loadEgretComplete");
    exec("loadBaseResComplete");
    main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ball8://open?room=30")));
    assertEquals("room=30", args(shadowOf(webView).getLastLoadedUrl(), "NativeSetApplinkParams").getString(0));
    main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ball8://open?code=a%2541")));
    // The percent-encoded link shows the single decode made by args, as in the example there.
    assertEquals("code=a%41", args(shadowOf(webView).getLastLoadedUrl(), "NativeSetApplinkParams").getString(0));
    main.onNewIntent(new Intent().putExtra("isHasUpdate", true));
    // An intent flagged isHasUpdate reloads the game URL and hides the view again, as at start.
    assertEquals(PublicDef.GAME_URL, shadowOf(webView).getLastLoadedUrl());
    assertEquals(View.INVISIBLE, webView.getVisibility());
  }

  @Test
  public void otherActionsAreNotHandled() throws Exception {
    // An action the plugin does not know returns false. This call is made directly on the test
    // thread.
    assertFalse(plugin.execute("showInterstitial", new JSONArray(), new CallbackContext("1", webView.getCordovaWebView())));
  }
}
