/*
 * Tests PublicDef's version handling in a bare Robolectric activity: the ordering of the update
 * list and the choice of whether to unpack the bundled game. Each test records a game version
 * first and then checks the result against it.
 */
package com.briratix.ball8game;

import static org.junit.Assert.*;

import android.app.Activity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicDefTest {
  private Activity activity;

  @Before
  public void init() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // init must run before any other PublicDef call in these tests.
    PublicDef.init(activity);
  }

  @Test
  public void updateListKeepsOnlyNewerVersionsOldestFirst() {
    PublicDef.updateGameVer("1.0.9", activity);
    // With 1.0.9 recorded, the 1.0.9 entry is dropped. 1.0.10 is kept as newer and placed first,
    // which shows versions compare as numbers: as text, "1.0.10" sorts below "1.0.9".
    ArrayList list = PublicDef.getUpdateUrlList("{\"updates\": [{\"ver\": \"1.2.0\", \"zip\": \"b.zip\", \"size\": 30},"
        + " {\"ver\": \"1.0.9\", \"zip\": \"old.zip\", \"size\": 5}, {\"ver\": \"1.0.10\", \"zip\": \"a.zip\", \"size\": 20}]}");
    assertEquals(2, list.size());
    assertArrayEquals(new Object[]{"a.zip", "1.0.10", 10010, 20}, (Object[]) list.get(0));
    assertEquals("b.zip", ((Object[]) list.get(1))[0]);
  }

  @Test
  public void bundledGameIsUnpackedWhenNoneOrAnOlderOneIsRecorded() {
    assertTrue(PublicDef.getIsNeedLoadAssetGame());
    PublicDef.updateGameVer("0.9.9", activity);
    assertTrue(PublicDef.getIsNeedLoadAssetGame());
    // Recording exactly the bundled version is enough to stop unpacking, and a newer version such
    // as 1.0.1 keeps it stopped.
    PublicDef.updateGameVer(PublicDef.assetGameVer, activity);
    assertFalse(PublicDef.getIsNeedLoadAssetGame());
    PublicDef.updateGameVer("1.0.1", activity);
    assertFalse(PublicDef.getIsNeedLoadAssetGame());
  }
}
