/*
 * Drives one first launch and prints each step. The privacy dialog is accepted and the requested
 * storage permissions are granted. The launcher's tips are echoed until it starts the game
 * activity. That intent then builds MainActivity, whose loaded URL is printed, and its visibility
 * is printed after the base resources report completion.
 */
package com.briratix.ball8game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.briratix.FileUtils;
import com.krmtqds.aligames.R;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README: mvn test -Dtest=AppStart): the launcher on a first run under Robolectric,
 * against the update server stand-in, through to the game screen; prints what it shows.
 */
public class AppStart extends AppTest {
  @Test
  public void start() throws Exception {
    LaunchActivity launcher = launch(false, false, new Intent(Intent.ACTION_MAIN));
    // substring(0, 40) needs the tip to hold at least 40 characters.
    System.out.println("privacy dialog: " + text(dialog(), R.id.textTip).substring(0, 40) + "...");
    dialog().findViewById(R.id.btYes).performClick();
    System.out.println("agreed, remembered: " + FileUtils.getShareData(app, "gameData", "isSureYinSi"));
    UpdateServer.waitFor(() -> shadowOf(launcher).getLastRequestedPermission() != null);
    String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
    shadowOf(app).grantPermissions(asked);
    // Request code 99 is the one the launcher asks with.
    launcher.onRequestPermissionsResult(99, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    System.out.println("permissions granted: " + String.join(", ", asked));
    Intent[] game = new Intent[1];
    String[] tip = {""};
    UpdateServer.waitFor(() -> {
      // tip[0] keeps the last printed tip, so each change is printed once while polling.
      if (!tip(launcher).equals(tip[0])) {
        System.out.println("launcher: " + (tip[0] = tip(launcher)));
      }
      game[0] = shadowOf(launcher).getNextStartedActivity();
      // Started intents without a component are consumed and skipped.
      return game[0] != null && game[0].getComponent() != null;
    });
    System.out.println("game version " + FileUtils.getShareData(app, "gameData", "gameVer") + "; entering the game: " + game[0]);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, game[0]).setup().get();
    SystemWebView webView = main.findViewById(100);
    System.out.println("game screen loads " + shadowOf(webView).getLastLoadedUrl());
    // Called directly, as the page's loadBaseResComplete action would call it.
    main.loadBaseResComplete();
    System.out.println("game screen shown: " + webView.isShown());
  }
}
