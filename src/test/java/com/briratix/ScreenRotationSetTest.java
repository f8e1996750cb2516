/*
 * Checks that ScreenRotationSet requests sensor landscape while auto-rotate is on, and fixed
 * landscape after the setting is turned off.
 */
package com.briratix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenRotationSetTest {
  @Test
  public void landscapeFollowsTheAutoRotateSetting() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
    // The constructor applies the current setting immediately.
    new ScreenRotationSet(activity);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

    Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
    // The content observer is notified through the main looper, so the looper must be idled before
    // the orientation changes.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
  }
}
