/*
 * Builds a random opening layout for an 8-ball game and returns it as text: the cue ball at a
 * fixed spot and fifteen numbered balls in a jittered triangle rack. getRackTriangle computes the
 * fifteen rack positions row by row. rankup then assigns numbers to them: 8 in the middle, two
 * balls of the same group at the back corners, and the rest at random.
 */
package com.briratix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SnkRankup {
	public static final float BALL_RADIUS_SCALE = 0.823f;
	public static final float nBALL_RADIUS_OVER_SIZE = 1.5f;
	public static final float nBALL_RADIUS = 2.8575f;

	public static final float nPOSITION_VARIATION = 0.1f;
	public static final float nMAX_SPACE_BETWEEN_BALLS = 0.04f;//球之间最大间隔的距离
	public static final float nHALF_SPACE_BETWEEN_BALLS =
			nMAX_SPACE_BETWEEN_BALLS/2.0f;
	public static final float nRANDOM_BETWEEN_BALLS =
			nHALF_SPACE_BETWEEN_BALLS;//球在球堆里的最大随机位置偏移值
	/**
	 * Serves both as the rounding precision in truncateNumber (six decimals) and as the row bound
	 * in getRackTriangle, giving rows 1 to 5.
	 */
	public static final float TRUNCATE_LENGTH = 6.0f;
	public static final double nSQRT3 = Math.sqrt(3);

	public static String rankup() {
		ArrayList<HashMap<String,Object>> posArr = getRackTriangle();
		ArrayList<HashMap<String,Object>> rarr = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> posObj;
		ArrayList<Integer> nums;
		double n3Index;

		//Ball0
        posObj = new HashMap<String, Object>();
		posObj.put("x",-63.5);
        posObj.put("y", 0);
        posObj.put("index",0);
        posObj.put("num",0);
		rarr.add(posObj);

		//Ball8
		posObj = posArr.remove(4);
		posObj.put("index",8);
		posObj.put("num",8);
		rarr.add(posObj);


		//先random出1个单独的solids或srtipe
		nums = new ArrayList<Integer>(Arrays.asList(1,2,3,4,5,6,7,9,10,11,12,13,14,15));
		// Index 13 of the now 14-entry list is original index 14, one end of the five-ball back
		// row.
		posObj = posArr.remove(13);
		n3Index = Math.floor(Math.random()*nums.size());
		int r1SorS = nums.remove((int)n3Index);
		posObj.put("index",r1SorS);
		posObj.put("num",r1SorS);
		rarr.add(posObj);

		//再random出另外一个球，且该球与前一个球同为solid或同为stripe
		posObj = posArr.remove(9);
		// Retries random picks until the ball is in the same group as the first (below 8 solids,
		// above 8 stripes); 8 is not in nums and at least six numbers of that group remain, so the
		// loop ends.
		while(true){
			n3Index = Math.floor(Math.random()*nums.size());
			int r2SorS = nums.get((int)n3Index);
			boolean isIgnore = false;
			if(r1SorS<8){//r1SorS是solids
				if(r2SorS>8){
					isIgnore = true;
				}
			}else{//r1SorS是stripes
				if(r2SorS<8){
					isIgnore = true;
				}
			}
			if(!isIgnore){
				posObj.put("index",r2SorS);
				posObj.put("num",r2SorS);
				nums.remove((int)n3Index);
				rarr.add(posObj);
				break;
			}
		}

		//其余的球
		while((nums.size()>0) && (posArr.size()>0)){
			n3Index = Math.floor(Math.random()*posArr.size());
			posObj = posArr.remove((int)n3Index);
			n3Index = nums.remove(nums.size()-1);
			posObj.put("index",(int)n3Index);
			posObj.put("num",(int)n3Index);
			rarr.add(posObj);
		}
		// The result is the toString text of List and HashMap, "[{key=value, ...}, ...]", with key
		// order left to HashMap, not JSON. Ball 0 stores x as a double and y as an int; rack balls
		// store floats.
		return rarr.toString();
	}

	private static float truncateNumber(float num){
		double pow = Math.pow(10,TRUNCATE_LENGTH);
		// Rounds to six decimals; for example, 3.5275838 becomes 3.527584.
		return (float)(Math.round(num * pow)/pow);
	}
	protected static float getRandomBetweenBalls(){
		// Gives a jitter in [-0.01, 0.01).
		return  (float)((Math.random()-0.5f) * nRANDOM_BETWEEN_BALLS);
	}

	private static ArrayList<HashMap<String,Object>> getRackTriangle(){
		ArrayList<HashMap<String,Object>> aBalls = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> aBll;
		float nRackRandomFactor = 0.1f;//球堆整体位置的最大随机偏移
		// The rack origin is 63.5 shifted by up to ±0.05; y is shifted the same way around 0.
		float xBigBall = (float)(((Math.random()-0.5f) * nRackRandomFactor) + nStart);//63.5 is the left middle position of table
		float yBigBall = (float)((Math.random()-0.5f) * nRackRandomFactor);
		float ballSpace = truncateNumber(3.5275838f);//摆球用的球半径

		float xAdjust = xBigBall;
		float yAdjust;
		float nYadjustment;

		// Row r (1 to 5) holds r balls, 15 in all. Each row is centred on yBigBall: its first ball
		// sits (r-1)*3.567584 below it and each next one 7.135168 higher. For example, row 3 lands
		// near -7.135, 0 and +7.135.
		for(float indexRow=1; indexRow<TRUNCATE_LENGTH; indexRow++)	{
			nYadjustment = ballSpace + nMAX_SPACE_BETWEEN_BALLS;
			yAdjust = yBigBall - (indexRow-1)*nYadjustment;
			for(float indexAcross=0; indexAcross<indexRow; indexAcross++) 			{

				aBll = new HashMap<String,Object>();

				aBll.put("x", getRandomBetweenBalls() + xAdjust);
				aBll.put("y", getRandomBetweenBalls() + yAdjust);

				// Balls off the row centre are nudged 0.01 toward it in y and pushed back 0.04 in
				// x per step from the centre; row 2's centre falls at 0.5, so both of its balls
				// move.
				if(indexAcross<(indexRow-1)/2){
					aBll.put("y",(Float)aBll.get("y") + 0.01f);
				}
				else if(indexAcross>(indexRow-1)/2){
					aBll.put("y",(Float)aBll.get("y") - 0.01f);
				}
				aBll.put("x",(Float)aBll.get("x") +Math.abs(indexAcross-(indexRow-1)/2)*nMAX_SPACE_BETWEEN_BALLS);

				aBalls.add(aBll);
				yAdjust = yAdjust+ (2.0f*nYadjustment);

			}//indexAcross

			// Each row advances x by sqrt(3)*3.527584 + 0.04, about 6.150, the row spacing of
			// tightly packed balls.
			xAdjust = (float)(xAdjust +((nSQRT3 *ballSpace) +nMAX_SPACE_BETWEEN_BALLS));
		}

		return aBalls;
	}
	private static float nStart = 63.5f;
}
