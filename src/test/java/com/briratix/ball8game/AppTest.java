/*
 * Base for the launcher tests. Each test gets a fresh UpdateServer, the Robolectric application
 * and an active Wi-Fi connection, and the server is shut down afterwards. Helpers start
 * LaunchActivity with the privacy answer and storage permissions set beforehand, wait for it to
 * start the game, and read the latest dialog and tip texts. Others tap dialog buttons and pick
 * recorded server requests by path.
 */
package com.briratix.ball8game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.briratix.FileUtils;
import com.krmtqds.aligames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Runs the app's launcher as its user does, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected UpdateServer server;
  protected Application app;
  /**
   * Requests already drawn from the server but not yet asked for by take, kept in arrival order.
   */
  private final List<RecordedRequest> requests = new ArrayList<>();

  @Before
  public void startServer() throws Exception {
    server = new UpdateServer();
    app = RuntimeEnvironment.getApplication();
    setNetwork(ConnectivityManager.TYPE_WIFI);
  }

  @After
  public void stopServer() throws Exception {
    server.server.shutdown();
  }

  protected void setNetwork(int type) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Subtype 0, marked available and connected, so the app sees a working network of the given
    // type.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  /** Starts the launcher; agreed: privacy terms accepted before; granted: storage permissions given. */
  protected LaunchActivity launch(boolean agreed, boolean granted, Intent intent) {
    if (agreed) {
      // Writes the same shared-data flag that the privacy dialog's agree button stores.
      FileUtils.saveShareData(app, "gameData", "isSureYinSi", "true");
    }
    if (granted) {
      shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    // setup runs the activity through create, start and resume.
    return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
  }

  /** Runs the launcher until it starts the game screen and returns that intent. */
  protected Intent launchToGame(Intent intent) throws Exception {
    LaunchActivity launcher = launch(true, true, intent);
    Intent[] started = new Intent[1];
    // Returns the first started activity, whatever its component.
    UpdateServer.waitFor(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
    return started[0];
  }

  protected static Dialog dialog() {
    // The latest dialog of the whole test, which may belong to an earlier launch.
    return ShadowDialog.getLatestDialog();
  }

  protected static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  protected static String tip(LaunchActivity activity) {
    return ((TextView) activity.findViewById(R.id.label_tip)).getText().toString();
  }

  /** The next request whose path starts with the given one (the app runs meanwhile); the others are kept. */
  protected RecordedRequest take(String path) throws Exception {
    RecordedRequest[] found = new RecordedRequest[1];
    UpdateServer.waitFor(() -> {
      // Drains every request already received without waiting; takeRequest returns null when none
      // is queued.
      for (RecordedRequest request; (request = server.server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
        requests.add(request);
      }
      for (RecordedRequest request : requests) {
        // Prefix match, so a path followed by a query string also matches.
        if (request.getPath().startsWith(path)) {
          // The loop returns right after the removal, so its iterator is never advanced past it.
          requests.remove(found[0] = request);
          return true;
        }
      }
      return false;
    });
    return found[0];
  }

  /** Taps a button of a plain AlertDialog (its listener runs from the main looper). */
  protected static void click(int button) {
    ((AlertDialog) dialog()).getButton(button).performClick();
    // Without idling, the click's effect would not yet be visible when this returns.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
