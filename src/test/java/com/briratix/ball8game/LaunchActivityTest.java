/*
 * Exercises LaunchActivity end to end against the local update server. It covers the privacy
 * dialog's link, decline and agree paths, the permission request and its reports, the launch
 * report, and unpacking the bundled game when no update is listed. It also covers retry after a
 * failed version check, the APK update with its md5 check and install-permission prompt, hot
 * updates on Wi-Fi and mobile data with failure and retry, and passing a deep-link URI to the
 * game. Tests change the server's behavior by putting responses into server.answers under a
 * request path, and clear the map to return to the defaults.
 */
package com.briratix.ball8game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratix.FileUtils;
import com.briratix.Md5Utils;
import com.krmtqds.aligames.R;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class LaunchActivityTest extends AppTest {

  private void noGameUpdates() {
    // An empty updates array leaves nothing newer than the recorded version, so no hot update
    // runs.
    server.answers.put("/game/game_update.json", new MockResponse().setBody("{\"updates\": []}"));
  }

  @Test
  public void privacyDialogLinksOpenWebViewAndDeclineCloses() throws Exception {
    // Nothing has been agreed yet, so the privacy dialog is the latest dialog.
    LaunchActivity activity = launch(false, false, new Intent());
    Dialog dialog = dialog();
    TextView textTip = dialog.findViewById(R.id.textTip);
    assertTrue(textTip.getText().toString().contains("《隐私政策》"));
    assertEquals("同意", text(dialog, R.id.btYes));

    // a tap on the link: LinkMovementMethod calls the first clickable span there
    Spanned text = (Spanned) textTip.getText();
    int link = text.toString().indexOf("《隐私政策》");
    text.getSpans(link, link, ClickableSpan.class)[0].onClick(textTip);
    Intent web = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    String url = "https://cdn.gamestudio.example/privacyagreement/PrivacyAgreement.html";
    assertEquals(url, web.getStringExtra("weburl"));
    WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
    // WebViewActivity sets the WebView itself as its content, so it is the content frame's first
    // child.
    WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(url, shadowOf(webView).getLastLoadedUrl());

    dialog.findViewById(R.id.btNo).performClick();
    assertTrue(activity.isFinishing());
    // Declining stores no agreement; the shared data reads back as empty.
    assertEquals("", FileUtils.getShareData(app, "gameData", "isSureYinSi"));
  }

  @Test
  public void privacyAgreeIsRememberedAndPermissionsAreAskedAndReported() throws Exception {
    LaunchActivity activity = launch(false, false, new Intent());
    dialog().findViewById(R.id.btYes).performClick();
    assertEquals("true", FileUtils.getShareData(app, "gameData", "isSureYinSi"));

    // Polled, because the request may come after this call returns.
    UpdateServer.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
    assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, asked);
    // One permission is granted and one denied, so both outcomes are reported.
    activity.onRequestPermissionsResult(99, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    // Three reports are drawn and joined, so their order doesn't matter.
    String reports = take("/report").getBody().readUtf8() + take("/report").getBody().readUtf8() + take("/report").getBody().readUtf8();
    assertTrue(reports.contains("\"action\":\"隐私1点击允许同意\""));
    assertTrue(reports.contains("\"action\":\"隐私1点击允许拒绝\""));
    // the skippable storage permissions don't hold the launch: it goes on to the version check
    assertNotNull(take("/hotconfig/hotaddress_list.json"));

    Dialog agreed = dialog();
    // The agreement is now stored, so a second launch opens no new privacy dialog and the latest
    // dialog stays the same.
    launch(false, false, new Intent());
    assertSame(agreed, dialog());
  }

  @Test
  public void launchReportsStepOne() throws Exception {
    launch(true, true, new Intent());
    // Step one goes out as a GET with query parameters, and also as a POST whose JSON body names
    // the activity func.
    RecordedRequest get = take("/push");
    assertEquals("GET", get.getMethod());
    assertEquals("1", get.getRequestUrl().queryParameter("step"));
    assertEquals("advert_log", get.getRequestUrl().queryParameter("action"));
    RecordedRequest post = take("/report");
    assertEquals("POST", post.getMethod());
    assertTrue(post.getBody().readUtf8().contains("\"func\":\"activity\""));
  }

  @Test
  public void noNewApkUnpacksTheBundledGame() throws Exception {
    noGameUpdates();
    LaunchActivity launcher = launch(true, true, new Intent());
    // the copy runs off the UI thread, which shows its tip meanwhile
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // Runs main-looper tasks one by one, so the unpacking tip is seen before a later task replaces
    // it. When the looper is idle, the worker thread gets 20 ms to post more, and 500 rounds bound
    // the wait.
    for (int i = 0; !tip(launcher).startsWith("Unzipping resources"); i++) {
      assertTrue("no unpacking tip", i < 500);
      if (looper.isIdle()) Thread.sleep(20); else looper.runOneTask();
    }
    UpdateServer.waitFor(() -> shadowOf(launcher).getNextStartedActivity() != null);
    String game = PublicDef.getLocalPreloadGamePath();
    String index = FileUtils.readFile(new File(game, "index.html"));
    // The unpacked page must point at the local font file, not at the assets URL.
    assertTrue(index.contains(PublicDef.fontPath));
    assertFalse(index.contains("file:///android_asset/"));
    assertTrue(new File(game, "resource/8ballfont.ttf").isFile());
    // The bundled version, assetGameVer, is recorded after unpacking.
    assertEquals("1.0.0", FileUtils.getShareData(app, "gameData", "gameVer"));
  }

  @Test
  public void failedVersionCheckShowsRetryWhichAsksAgain() throws Exception {
    // The connection drops once the version list is requested, so the check fails.
    server.answers.put("/hotconfig/hotaddress_list.json", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    launch(true, true, new Intent());
    UpdateServer.waitFor(() -> dialog() != null && dialog().findViewById(R.id.btYes) != null);
    assertTrue(text(dialog(), R.id.textTip).contains("检测版本失败"));
    assertEquals("重试", text(dialog(), R.id.btYes));
    // With the override cleared, the retry gets the default list and moves on to the game update
    // list.
    server.answers.clear();
    dialog().findViewById(R.id.btYes).performClick();
    assertNotNull(take("/game/game_update.json"));
  }

  /**
   * One entry for channel uc, matching PublicDef.adChannel, offers APK 1.0.1 with isupdate 1; its
   * size text 3M is what the prompt shows.
   */
  private String newApkList(String md5) {
    return "{\"address_list\": {\"1\": {\"channel\": \"uc\", \"shenhe_version\": \"0.0.1\", \"shenhe_address\": \"\","
        + " \"address\": \"https://res1.update-host.example/\", \"shenhe_ishot\": 0, \"isupdate\": 1, \"apkver\": \"1.0.1\","
        + " \"size\": \"3M\", \"apkdownload\": \"https://res1.update-host.example/apk/game.apk\", \"apkmd5\": \"" + md5 + "\"}}}";
  }

  @Test
  public void newApkIsDownloadedCheckedAndInstalled() throws Exception {
    byte[] apk = "apk bytes".getBytes();
    // The bytes are written to a file, so the listed md5 is computed from exactly the served
    // bytes.
    File reference = File.createTempFile("apk", ".apk");
    java.nio.file.Files.write(reference.toPath(), apk);
    server.answers.put("/hotconfig/hotaddress_list.json", new MockResponse().setBody(newApkList(Md5Utils.md5File(reference))));
    server.answers.put("/apk/game.apk", new MockResponse().setBody(new Buffer().write(apk)));
    LaunchActivity activity = launch(true, true, new Intent());
    UpdateServer.waitFor(() -> dialog() != null && dialog().findViewById(R.id.btYes) != null);
    assertTrue(text(dialog(), R.id.textTip).contains("3M"));
    Dialog prompt = dialog();
    prompt.findViewById(R.id.btYes).performClick();

    // installs from unknown sources are not allowed yet: the settings prompt comes first
    UpdateServer.waitFor(() -> dialog() != prompt);
    // The download has finished before the install prompt appears.
    assertEquals(100, ((ProgressBar) activity.findViewById(R.id.bar)).getProgress());
    click(DialogInterface.BUTTON_POSITIVE);
    // The positive button opens the unknown-sources settings for a result; answering RESULT_OK
    // lets the install go on.
    Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
    shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

    Intent install = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    Uri uri = install.getData();
    assertEquals("com.krmtqds.aligames.apkupdateProvider", uri.getAuthority());
    // Reading through the provider URI returns the served bytes, so the saved APK is the
    // downloaded file.
    assertArrayEquals(apk, app.getContentResolver().openInputStream(uri).readAllBytes());
  }

  /** Agrees to download a new APK with this md5, served as given; returns the dialog that follows. */
  private Dialog updateApk(String md5, MockResponse apk) throws Exception {
    server.answers.put("/hotconfig/hotaddress_list.json", new MockResponse().setBody(newApkList(md5)));
    server.answers.put("/apk/game.apk", apk);
    launch(true, true, new Intent());
    UpdateServer.waitFor(() -> dialog() != null && dialog().findViewById(R.id.btYes) != null);
    Dialog prompt = dialog();
    prompt.findViewById(R.id.btYes).performClick();
    UpdateServer.waitFor(() -> dialog() != prompt);
    return dialog();
  }

  @Test
  public void newApkWithWrongMd5Fails() throws Exception {
    // The served bytes don't match this md5, so the update is reported as failed.
    Dialog failed = updateApk("0123456789abcdef0123456789abcdef", new MockResponse().setBody("apk bytes"));
    assertTrue(text(failed, R.id.textTip).contains("更新APK失败"));
  }

  @Test
  public void newApkErrorStatusFailsEvenWithoutMd5() throws Exception {
    // There is no md5 to check, so the failure here comes from the 404 status.
    Dialog failed = updateApk("", new MockResponse().setResponseCode(404).setBody("Not Found"));
    assertTrue(text(failed, R.id.textTip).contains("更新APK失败"));
  }

  @Test
  public void hotUpdateUnpacksEachNewerZipAndRecordsItsVersion() throws Exception {
    // Uses the server's default answers; the asserts expect a 1.0.1 zip holding js/update.js to be
    // applied.
    Intent game = launchToGame(new Intent());
    assertTrue(new File(PublicDef.getLocalPreloadGamePath(), "js/update.js").isFile());
    assertEquals("1.0.1", FileUtils.getShareData(app, "gameData", "gameVer"));
    assertTrue(game.getBooleanExtra("isHasUpdate", false));
  }

  @Test
  public void hotUpdateOnMobileDataAsksFirstAndShowsProgress() throws Exception {
    // On mobile data the launcher asks before downloading and shows the size, which for the small
    // default zip rounds to 0.0M.
    setNetwork(ConnectivityManager.TYPE_MOBILE);
    LaunchActivity activity = launch(true, true, new Intent());
    UpdateServer.waitFor(() -> dialog() != null && dialog().findViewById(R.id.textTip) != null
        && text(dialog(), R.id.textTip).contains("正在使用移动网络"));
    assertTrue(text(dialog(), R.id.textTip).contains("0.0M"));
    dialog().findViewById(R.id.btYes).performClick();
    UpdateServer.waitFor(() -> tip(activity).equals("Update completed"));
    assertEquals(100, ((ProgressBar) activity.findViewById(R.id.bar)).getProgress());
  }

  @Test
  public void failedHotUpdateShowsErrorAndRetryChecksAgain() throws Exception {
    // Dropping the first zip download makes the hot update fail with a plain AlertDialog.
    server.answers.put("/game/zips/1.0.1.zip", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    LaunchActivity activity = launch(true, true, new Intent());
    UpdateServer.waitFor(() -> dialog() != null);
    assertEquals("Update failed,Please check your network.", shadowOf((AlertDialog) dialog()).getMessage().toString());
    server.answers.clear();
    // The negative button is the one that retries; with the override cleared, the second check
    // downloads and records 1.0.1.
    click(DialogInterface.BUTTON_NEGATIVE);
    UpdateServer.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
    assertEquals("1.0.1", FileUtils.getShareData(app, "gameData", "gameVer"));
  }

  @Test
  public void enterGameHandsOnTheDataUri() throws Exception {
    noGameUpdates();
    // Launching with a VIEW intent on this URI must pass the same URI on to MainActivity.
    Uri link = Uri.parse("ball8://open?room=12");
    Intent game = launchToGame(new Intent(Intent.ACTION_VIEW, link));
    assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
    assertEquals(link, game.getData());
    // The default of true means the extra must be present and false, not just absent.
    assertFalse(game.getBooleanExtra("isHasUpdate", true));
  }
}
