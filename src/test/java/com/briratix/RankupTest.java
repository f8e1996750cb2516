/*
 * Checks racks from Ball8Rankup and SnkRankup by parsing each returned text into ball positions.
 * It asserts that all 16 balls appear once, that ball 0 and the 8-ball sit at fixed spots, that
 * every other ball lies inside the triangle, and that the two back corners hold the same group.
 */
package com.briratix;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RankupTest {
  private static final Pattern BALL = Pattern.compile("\\{([^}]*)\\}");

  /** num -> {x, y} of one rack, read from the text rankup() returns. */
  private static Map<Integer, double[]> rack(String text) {
    Map<Integer, double[]> balls = new HashMap<>();
    Matcher m = BALL.matcher(text);
    while (m.find()) {
      Map<String, String> ball = new HashMap<>();
      // Each brace holds pairs such as num=3, index=3, x=70.1, y=-3.0, separated by a comma and a
      // space.
      for (String pair : m.group(1).split(", ")) {
        ball.put(pair.split("=")[0], pair.split("=")[1]);
      }
      assertEquals(ball.get("num"), ball.get("index"));
      int num = Integer.parseInt(ball.get("num"));
      // put returns the earlier entry for a repeated number, so a duplicate fails here.
      assertNull("ball " + num + " twice", balls.put(num, new double[]{Double.parseDouble(ball.get("x")), Double.parseDouble(ball.get("y"))}));
    }
    return balls;
  }

  private static void checkRacks(Callable<String> rankup) throws Exception {
    for (int i = 0; i < 200; i++) {
      Map<Integer, double[]> balls = rack(rankup.call());
      assertEquals(16, balls.size());
      for (int num = 0; num < 16; num++) {
        assertNotNull(balls.get(num));
      }
      assertEquals(-63.5, balls.get(0)[0], 0);
      assertEquals(0, balls.get(0)[1], 0);
      // About 6.15, so the 8-ball is expected near x = 63.5 + 12.30 = 75.80, two rows behind the
      // front ball at 63.5.
      double rowStep = Math.sqrt(3) * 3.527584 + 0.04;
      double[] eight = balls.get(8);
      assertEquals(63.5 + 2 * rowStep, eight[0], 0.2);
      assertEquals(0, eight[1], 0.2);
      // the back row's two corners hold the same group
      Integer left = null;
      Integer right = null;
      for (int num = 1; num < 16; num++) {
        double[] b = balls.get(num);
        assertTrue("inside the rack", b[0] > 63.3 && b[0] < 63.5 + 4 * rowStep + 0.2);
        assertTrue("inside the rack", Math.abs(b[1]) <= (b[0] - 63.5) / Math.sqrt(3) + 0.3);
        // The back row lies beyond 63.5 + 3.5 × 6.15 ≈ 85.0; an |y| above 13 keeps only its two
        // outer balls.
        if (b[0] > 63.5 + 3.5 * rowStep && Math.abs(b[1]) > 13) {
          if (b[1] < 0) left = num; else right = num;
        }
      }
      assertNotNull(left);
      assertNotNull(right);
      assertEquals(left < 8, right < 8);
    }
  }

  @Test
  public void ball8RackIsValid() throws Exception {
    checkRacks(Ball8Rankup::rankup);
  }

  @Test
  public void snkRackIsValid() throws Exception {
    checkRacks(SnkRankup::rankup);
  }
}
