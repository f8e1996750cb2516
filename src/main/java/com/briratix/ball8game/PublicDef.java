/*
 * Holds the app's static settings and derives its local game paths from the application context.
 * init must run first, since the path getters and getGameVerInt read the context it stores. The
 * installed game version lives in shared data under gameData/gameVer: updateGameVer writes it, and
 * getIsNeedLoadAssetGame and getUpdateUrlList compare it with the bundled version and with the
 * server's update list.
 */
package com.briratix.ball8game;

import android.app.Activity;
import android.content.Context;

import com.briratix.ApkUpdate;
import com.briratix.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, its local folders, the recorded game version and the device id.
 */
public class PublicDef {
  public static String UC_AD_APPID = "1000000001";
  public static String QUICKSDK_ProductCode = "00000000000000000000000000000000";
  public static String QUICKSDK_ProductKey = "00000000";
  public static String PUSH_DATA_URL = "https://report.gamestudio.example/push";
  public static String PUSH_DATA_APPID = "1";
  public static String DataReportURL = "https://report.gamestudio.example/report";
  public static String adChannel = "uc"; // 渠道，对应热更新地址列表的channel
  public static String assetGameVer = "1.0.0"; // assets里游戏的版本
  public static boolean isZipFileSrcAsset = false; // assets里的游戏是否是一个zip
  public static String srcZipFilePath = "game.zip";

  public static String GAME_URL = "";
  public static String fontPath = "";
  public static float viewOffsetLeft = 0;
  public static float viewOffsetRight = 0;
  public static int screenRotation = 0;

  /**
   * Stores the application context, so this static field is not tied to the activity's lifetime.
   */
  private static Context context;
  private static String deviceId = "";

  public static void init(Activity activity) {
    context = activity.getApplicationContext();
    GAME_URL = "file://" + getLocalPreloadGamePath() + "index.html";
    fontPath = "file://" + getLocalPreloadGamePath() + "resource/8ballfont.ttf";
  }

  // 热更新地址列表未给出地址时使用
  public static String getResHost() {
    return "https://res1.update-host.example/";
  }

  public static String getLocalPreloadGamePath() {
    return context.getExternalFilesDir(null).getAbsolutePath() + "/game/";
  }

  public static String getLocalDownloadDir() {
    return context.getExternalFilesDir(null).getAbsolutePath() + "/download/";
  }

  public static void updateGameVer(String ver, Context context) {
    FileUtils.saveShareData(context, "gameData", "gameVer", ver);
  }

  private static int getGameVerInt() {
    String ver = FileUtils.getShareData(context, "gameData", "gameVer");
    // No recorded version counts as 0, so on a first run the bundled game is loaded whenever
    // getVerInt of assetGameVer is above 0.
    return ver.equals("") ? 0 : ApkUpdate.getVerInt(ver);
  }

  public static boolean getIsNeedLoadAssetGame() {
    return getGameVerInt() < ApkUpdate.getVerInt(assetGameVer);
  }

  /**
   * game_update.json: {"updates": [{"ver": "1.0.1", "zip": "1.0.1.zip", "size": 120}, ...]}, size in KB.
   * Returns the updates newer than the recorded version, oldest first, as {zip, ver, verInt, size}.
   */
  public static ArrayList getUpdateUrlList(String content) {
    ArrayList<Object[]> list = new ArrayList<>();
    // A malformed list is only logged; the entries read before the error are still returned.
    try {
      JSONArray updates = new JSONObject(content).getJSONArray("updates");
      int gameVer = getGameVerInt();
      for (int i = 0; i < updates.length(); i++) {
        JSONObject one = updates.getJSONObject(i);
        int verInt = ApkUpdate.getVerInt(one.getString("ver"));
        if (verInt > gameVer) {
          list.add(new Object[]{one.getString("zip"), one.getString("ver"), verInt, one.getInt("size")});
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Collections.sort(list, new Comparator<Object[]>() {
      @Override
      public int compare(Object[] a, Object[] b) {
        // Element 2 is the boxed verInt, so the list is ordered by numeric version, not by the
        // version string.
        return Integer.compare((int) a[2], (int) b[2]);
      }
    });
    return list;
  }

  // id为空时使用本机保存的id，没有则生成一个
  public static void setDeviceId(Activity activity, String id) {
    // A generated id is saved, so later runs reuse it; shared data is read through the passed
    // activity, so this does not depend on init.
    if (id.equals("")) {
      id = FileUtils.getShareData(activity, "gameData", "deviceId");
      if (id.equals("")) {
        id = UUID.randomUUID().toString();
        FileUtils.saveShareData(activity, "gameData", "deviceId", id);
      }
    }
    deviceId = id;
  }

  public static String getDeviceId() {
    // Empty until setDeviceId runs.
    return deviceId;
  }

  public static boolean isZh() {
    // getLanguage gives only the language code, so both zh-CN and zh-TW locales count.
    return getSysLG().equals("zh");
  }

  public static String getSysLG() {
    return Locale.getDefault().getLanguage();
  }
}
