/*
 * Builds a randomized 8-ball rack and returns it as text. getRackTriangle lays out 15 jittered
 * spots in a five-row triangle, and rankup assigns ball numbers to them. The cue ball sits at x
 * -63.5 and the 8 takes the centre of the third row. The two back corners of the fifth row get
 * numbers from the same group (both 1-7 or both 9-15), and the remaining numbers fill the
 * remaining spots at random. The result is the toString of a list of HashMaps, each holding x, y,
 * index and num.
 */
package com.briratix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Ball8Rankup {
    public final static double nSQRT3 = Math.sqrt(3.0);  //  1.7320508075688772
    public final static float BALL_RADIUS_SCALE = 0.823f;  //  球的大小
    public final static float nBALL_RADIUS = 2.8575f;  //  球半径
    public final static float nBALL_RADIUS_OVER_SIZE = 1.5f;  //  球半径放大值（放大1.5倍）
    public final static float nHALF_SPACE_BETWEEN_BALLS = 0.02f;
    public final static float nMAX_SPACE_BETWEEN_BALLS = 0.04f;  //  球之间的间隔
    public final static float TRUNCATE_LENGTH = 6.0f;  //  位置截取小数位数
    public final static float nRANDOM_BETWEEN_BALLS = 0.02f;  //  球与球之间的随机偏差

    public final static float nPOSITION_VARIATION = 0.1f;  //   球结盘期间的位置允许变化量

    /**
     * Returns a jitter in [-0.01, 0.01), that is, half of nRANDOM_BETWEEN_BALLS either side of
     * zero.
     */
    protected static float getRandomBetweenBalls() {
        return (float) ((Math.random() - 0.5) * nRANDOM_BETWEEN_BALLS);
    }

    public static String rankup() {
        ArrayList<HashMap<String, Object>> rack_triangle = getRackTriangle();
        ArrayList<HashMap<String, Object>> return_balls = new ArrayList<>();
        HashMap<String, Object> cue = new HashMap<>();
        cue.put("x", -63.5);
        cue.put("y", 0);
        cue.put("index", 0);
        cue.put("num", 0);
        return_balls.add(cue);

        //直接拿出8放在16的位置保持不动
        HashMap<String, Object> ball8 = rack_triangle.remove(4);
        ball8.put("index", 8);
        ball8.put("num", 8);
        return_balls.add(ball8);

        //剩余的15个球index 记录
        ArrayList<Integer> ball_num = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15));
        //先取出第一个作为第一颗球，第一颗球可以是任意值，用来作参考（第一颗球和最后一颗球不能是8）
        HashMap<String, Object> firstBall = rack_triangle.remove(13);
        //位置是固定的，14
        //从ball_num 随机取出
        int rand_index = (int) (Math.floor(Math.random() * ball_num.size()));
        int ball_numIndex = ball_num.remove(rand_index);

        firstBall.put("index", ball_numIndex);
        firstBall.put("num", ball_numIndex);
        return_balls.add(firstBall);
        int firstIndex = ball_numIndex;

        //最后一颗球放在9的位置，与第一颗球同为1-7或同为9-15
        HashMap<String, Object> lastBall = rack_triangle.remove(9);
        // Retries random picks until the number is in the first ball's group. This always ends,
        // since at least six numbers of that group remain; the pick is removed only after the
        // loop.
        while (true) {
            //从ball_num 随机取出
            rand_index = (int) (Math.floor(Math.random() * ball_num.size()));
            ball_numIndex = ball_num.get(rand_index);
            //第一个球在1-7范围内
            if (firstIndex < 8) {
                if (ball_numIndex < 8) {
                    break;
                }
            } else { //第一颗球在9 - 15 范围内
                if (ball_numIndex > 8) {
                    break;
                }
            }
        }
        lastBall.put("index", ball_numIndex);
        lastBall.put("num", ball_numIndex);
        ball_num.remove(rand_index);
        return_balls.add(lastBall);

        //随机放球
        while (ball_num.size() > 0 && rack_triangle.size() > 0) {
            int rand_trriangle_index = (int) (Math.floor(Math.random() * rack_triangle.size()));
            //从三角盘里随机找一个坐标
            HashMap<String, Object> one = rack_triangle.remove(rand_trriangle_index);
            //拿出剩余排序列表里面的最后一个数字
            ball_numIndex = ball_num.remove(ball_num.size() - 1);
            one.put("index", ball_numIndex);
            one.put("num", ball_numIndex);
            return_balls.add(one);
        }
        // HashMap.toString gives entries like {x=..., y=..., index=..., num=...}; key order
        // follows HashMap and is not fixed by this code.
        return return_balls.toString();
    }

    private static float truncateNumber(float number) {
        // Rounds to TRUNCATE_LENGTH decimal places: 3.5275838 times 10^6 is 3527583.8, which
        // rounds to 3527584 and gives 3.527584.
        double multiplier = Math.pow(10, TRUNCATE_LENGTH);
        double a = Math.round(number * multiplier);

        return (float) (a / multiplier);
    }


    private static ArrayList<HashMap<String, Object>> getRackTriangle() {
        ArrayList<HashMap<String, Object>> triangle = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> start_ball = new HashMap<String, Object>();
        // The apex spot sits at x 63.5 and y 0, each moved by up to 0.05 through
        // nPOSITION_VARIATION.
        start_ball.put("x", (float) (nPOSITION_VARIATION * (Math.random() - 0.5) + 63.5));
        start_ball.put("y", (float) (nPOSITION_VARIATION * (Math.random() - 0.5)));
        float bias = truncateNumber(3.5275838f);
        // Five rows of 1 to 5 spots give the 15 rack positions.
        for (float row = 1f; row < 6f; row += 1f) {
            // Each row starts (row-1) spacings below the apex y, where a spacing is bias plus
            // 0.04. Each spot then steps up by two spacings, so the row is centred on the apex
            // line.
            float off_y = (float) start_ball.get("y") - (row - 1f) * (bias + nMAX_SPACE_BETWEEN_BALLS);
            for (float ball_num = 0f; ball_num < row; ball_num += 1f) {
                HashMap<String, Object> temp = new HashMap<String, Object>();
                temp.put("x", (float) start_ball.get("x") + getRandomBetweenBalls());
                temp.put("y", off_y + getRandomBetweenBalls());
                // Spots left of the row centre move up 0.01 in y and spots right of it move down
                // 0.01; the centre spot is unchanged.
                if (ball_num < (row - 1f) / 2) {
                    temp.put("y", (float) temp.get("y") + 0.01f);
                } else if (ball_num > (row - 1f) / 2) {
                    temp.put("y", (float) temp.get("y") - 0.01f);
                }
                // x grows by 0.04 per spot of distance from the row centre; for example, the outer
                // spots of row 5 are 2 away and gain 0.08.
                temp.put("x", (float) temp.get("x") + Math.abs(ball_num - ((row - 1f) / 2)) * nMAX_SPACE_BETWEEN_BALLS);
                triangle.add(temp);
                off_y += (bias + nMAX_SPACE_BETWEEN_BALLS) * 2.0f;
            }
            // The next row moves along x by sqrt(3)*bias + 0.04, about 6.15.
            start_ball.put("x", (float) (((float) start_ball.get("x") + (nSQRT3 * bias + nMAX_SPACE_BETWEEN_BALLS))));
        }
        return triangle;
    }
}
