/*
 * Launch screen that walks the player from first start into the game. The flow runs privacy
 * consent (first start only), then the permission check, then the APK version check and optional
 * APK download. After that it extracts the bundled web game if needed, checks for and downloads
 * game resource updates, and finally opens MainActivity. Each step hands off to the next through
 * listener callbacks. Those callbacks can run off the UI thread, so they post their UI work with
 * runOnUiThread. The AlertDialog fields are shared across the flow: a non-null field means that
 * dialog is showing, and each button handler clears it so the dialog can be built again later.
 */
package com.briratix.ball8game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;

import com.briratix.ApkUpdate;
import com.briratix.FileUtils;
import com.briratix.GameUpdate;
import com.briratix.PermissionsCheck;
import com.briratix.TxtDownLoadUtil;
import com.briratix.ZipUtils;
import com.krmtqds.aligames.R;
import com.krmtqdsuc.GameSplashActivity;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import org.apache.cordova.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading-screen activity built on GameSplashActivity; the label, progress text and progress bar
 * come from loading_layout and are updated by showTopTip, showProgress and setBarProcess.
 */
public class LaunchActivity extends GameSplashActivity {

  private int requestCode = 10000;
  /**
   * Loaded in onCreate before any tip is shown, so showTopTip and showProgress can apply it to
   * their labels.
   */
  private Typeface textFont = null; // 字体


  PermissionsCheck permissonsCheck = null;

  private ApkUpdate _apkUpdate = null; // apk更新
  private AlertDialog _updateApkErrDialog; // 更新apk错误弹窗
  private AlertDialog _verUpdateDialog; // 版本更新弹窗
  private AlertDialog _updateDialog; // 更新弹窗
  private AlertDialog _updateErrDialog; // 更新错误弹窗
  private PermissionHelper mPermissionHelper;
  private AlertDialog apkDialog; // 检测apk弹窗
  private AlertDialog _yinsiDialog; // 隐私弹窗
  private GameUpdate _gameUpdate; // 游戏更新

  private Boolean isUnzipGame = false; // 是否解压游戏

  private String apkUrl;      // 更新包地址
  private String apkDes;      // 更新包说明
  private String apkSize;     // 更新包大小
  private Double apkVersion;  // 更新包版本

  /**
   * Set from GameUpdate's success callback and passed to MainActivity as the "isHasUpdate" extra.
   */
  private boolean _isHasUpdate = false;

  @Override
  public int getBackgroundColor() {
    return Color.WHITE;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The font must be created before setContentView and the first showTopTip, because those
    // labels read textFont when they are filled.
    textFont = Typeface.createFromAsset(getAssets(), "www/resource/sourcehansanssc_bold.otf");
    setContentView(R.layout.loading_layout);
    // Clears the top label, which loading_layout may fill with placeholder text.
    showTopTip("");
    Log.e("LaunchActivity   ", "LaunchActivity   onCreate ");


    requestCode = 0;
    Log.e("LaunchActivity", "onCreate");

    // PublicDef is set up before anything else reads device id, paths or language from it.
    PublicDef.init(this);

    // PermissionsCheck calls onComplete once permission handling finishes. From there the flow
    // continues with device id, the first report and the APK check, all on the UI thread because
    // the check itself runs on a background thread (see reqPermissons).
    permissonsCheck = new PermissionsCheck(this, new PermissionsCheck.OnPermissionOkCallback() {
      @Override
      public void onComplete() {
        LaunchActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {

            NotchScreenManager.getInstance().setDisplayInNotch(LaunchActivity.this); // 设置刘海屏全屏显示

            // The device id must be set before pushData, which puts PublicDef.getDeviceId() into
            // both reports.
            PublicDef.setDeviceId(LaunchActivity.this, ""); // 设置设备id
            pushData("1", "0", "0"); // 上报数据
            checkApkUpdate();
          }
        });
      }
    });

    // An empty stored value means consent was never given, so the privacy dialog is shown. Its
    // accept button stores "true" and then requests permissions, so later launches go straight to
    // reqPermissons.
    String isFirstGame = FileUtils.getShareData(this, "gameData", "isSureYinSi");
    if (isFirstGame.equals("")) {
      showYinSiDialog(); // 展示同意隐私弹窗
    }else {
      reqPermissons(); // 请求权限
    }

  }

  /**
   * 初始化ucAdSdk
   */
  private void initUcAdSdk() {

    // Both callbacks are empty, so the launch flow continues the same way whether the SDK starts
    // or not.
    initSdk(this, new NGASDK.InitCallback() {
      @Override
      public void success() {
        // 初始化成功
      }

      @Override
      public void fail(Throwable throwable) {
        //初始化失败
      }
    });

  }

  /**
   * Builds the SDK option map with the app id from PublicDef and debug mode off, then hands it to
   * the SDK factory instance along with the activity and callback.
   */
  private static void initSdk(Activity context, NGASDK.InitCallback callback) {
    NGASDK sdk = NGASDKFactory.getNGASDK();
    Map<String, Object> options = new HashMap<>();
    options.put("appId", PublicDef.UC_AD_APPID);
    options.put("debugMode", false);

    sdk.init(context, options, callback);
  }

  /**
   * 检测APk更新
   */
  private void checkApkUpdate() {
    // Created lazily and kept, so onActivityResult and downloadApk reuse the same ApkUpdate
    // instance that ran the check.
    if (_apkUpdate == null) {
      _apkUpdate = new ApkUpdate(this);
    }
    // The listener reports three outcomes: a newer APK exists, there is no newer APK and the
    // request succeeded, or the request failed. Only the middle case moves on to unzipGame.
    _apkUpdate.checkGameVersion(new ApkUpdate.CheckVerListener() {
      @Override
      public void callback(Boolean isHasNewVer, String ver, String apkSize, Boolean isReqSuccess) {
        LaunchActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (isHasNewVer) {
              // The wording warns about data use when the active network is not Wi-Fi, including
              // when there is no active network at all.
              String tip = isWifiConnected(LaunchActivity.this) ? "是否立即下载？" : "当前正在使用移动网络，是否立即下载？";
              // The content is parsed as HTML by updateApkErrorDialog, so the font tag renders the
              // size in blue.
              String content = "发现新的APK版本，更新包大小为<font color='#3F48CC'>" + apkSize + "</font>,需要更新才能进入游戏。" + tip;
              // 展示更新弹窗
              updateApkErrorDialog("更新", content, "关闭", "确定", new UpdateApkErrorCallback() {
                @Override
                public void okCallback() {
                   // 开始下载APK
                    downloadApk();
                }
              });
            } else {
              if (isReqSuccess) {
                unzipGame(); // 解压游戏
              } else {
                // No new APK and a failed request mean the version check failed. "Retry" runs
                // the check again instead of entering the game.
                updateApkErrorDialog("错误", "检测版本失败，请检查您的网络或稍后再试。", "关闭", "重试", new UpdateApkErrorCallback() {
                  @Override
                  public void okCallback() {
                    checkApkUpdate(); // 点击重试，再次请求版本号
                  }
                });
              }
            }
          }
        });
      }
    });
  }

  /**
   * 下载Apk
   */
  private void downloadApk() {
    // Progress callbacks arrive off the UI thread and are posted back to it. Success continues to
    // unzipGame, and failure offers a retry that calls this method again.
    _apkUpdate.updateApk(new ApkUpdate.OnApkUpdateListener() {
      @Override
      public void onDownloadStart(int msgCurrentCount, int msgTotalCount) {
      }

      @Override
      public void onDownloadProgress(final float progress, final int msgCurrentCount, final int msgTotalCount, final long curByteSize, final long totalByteSize) {
        LaunchActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {

            // The Chinese text shows only the percent. The other text also shows the message
            // counters reported by ApkUpdate.
            if (PublicDef.isZh()) {
              showTopTip("下载APK..." + formatProgress(progress) + "%");
            } else {
              showTopTip("Downloading resources " + msgCurrentCount + "/" + msgTotalCount + "..." + formatProgress(progress) + "%");
            }

            // Integer division by 10000 happens before rounding, then the result is divided by
            // 100. For example, 25,678,901 bytes becomes 2567, then 25.67, shown as "25.67M".
            Float cur = (float) Math.round((curByteSize / 10000)) / 100;
            Float total = (float) Math.round((totalByteSize / 10000)) / 100;
            showProgress(cur + "M/" + total + "M");
            setBarProcess(progress);
          }
        });
      }

      // Reaching unzipGame here is harmless even if the check path also reached it, because
      // unzipGame runs only once per activity.
      @Override
      public void onUpdateSuccess() {
        LaunchActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            unzipGame();
          }
        });

      }


      @Override
      public void onUpdateFailed(String msg, int verOrUpdate) {
        LaunchActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            updateApkErrorDialog("错误", "更新APK失败，请检查您的网络或稍后再试。", "关闭", "重试", new UpdateApkErrorCallback() {
              @Override
              public void okCallback() {
                downloadApk();
              }
            });
          }
        });
      }
    });
  }

  /**
   * Action for the confirm button of updateApkErrorDialog. The cancel button always finishes the
   * activity instead.
   */
  private interface UpdateApkErrorCallback {
    void okCallback();
  }

  /**
   * 更新APk的提示弹窗
   *
   * @param title
   * @param content
   */
  private void updateApkErrorDialog(String title, String content, String noStr, String yesStr, UpdateApkErrorCallback updateApkErrorCallback) {
    // Posted to the UI thread so it can be called from download or version-check callbacks on any
    // thread.
    runOnUiThread(new Runnable() {
      public void run() {
        // While one APK dialog is showing, further calls are dropped. No dialog is built once the
        // activity is finishing, because showing it would fail on a closing window.
        if (_updateApkErrDialog == null && !LaunchActivity.this.isFinishing()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
          _updateApkErrDialog = builder.create();
          _updateApkErrDialog.show();
          // The custom layout is set after show() so it replaces the content the dialog built when
          // it was shown; the views below are looked up in that layout.
          _updateApkErrDialog.setContentView(R.layout.alert_dialog);
          TextView textView = _updateApkErrDialog.findViewById(R.id.textView);
          textView.setText(title);

          TextView textTip = _updateApkErrDialog.findViewById(R.id.textTip);
          // The content is HTML, so callers can colour parts of the text with font tags.
          Spanned html = Html.fromHtml(content);
          textTip.setText(new SpannableStringBuilder(html));

          Button btNo = _updateApkErrDialog.findViewById(R.id.btNo);
          btNo.setText(noStr);

          // Closing this dialog ends the launch screen, because the game cannot go on without a
          // valid APK.
          btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              _updateApkErrDialog.dismiss();
              _updateApkErrDialog = null;
              finish();

            }
          });
          Button btYes = _updateApkErrDialog.findViewById(R.id.btYes);
          btYes.setText(yesStr);
          // The field is cleared before the callback runs, so a callback that opens this dialog
          // again (such as a retry that fails) is not blocked by the null check.
          btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              _updateApkErrDialog.dismiss();
              _updateApkErrDialog = null;
              if (updateApkErrorCallback != null) {
                updateApkErrorCallback.okCallback();
              }
            }
          });

          // Not cancelable, so the back key or an outside tap cannot skip the choice.
          _updateApkErrDialog.setCancelable(false);
        }
      }
    });
  }

  /**
   * ApkUpdate may start an activity for a result while installing; the result is forwarded so it
   * can continue.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (_apkUpdate != null) {
      _apkUpdate.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Swaps one URLSpan for a ClickableSpan over the same range and flags, so the link text keeps
   * its place and look but opens inside the app.
   */
  private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
    int start = clickableHtmlBuilder.getSpanStart(urlSpan);
    int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
    int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
    clickableHtmlBuilder.removeSpan(urlSpan); // 否则点击时先响应URLSpan，用外部浏览器打开
    // Opens WebViewActivity with the link target in the "weburl" extra.
    ClickableSpan clickableSpan = new ClickableSpan() {
      public void onClick(View view) {
        // 在内置网页中打开链接
        String url = urlSpan.getURL();
        Intent intent = new Intent(LaunchActivity.this, WebViewActivity.class);
        intent.putExtra("weburl", url);
        startActivity(intent);
      }

      // Drops the underline; the colour still comes from the font tag in the source HTML.
      public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
      }
    };
    clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
  }

  /**
   * 是否同意隐私权限弹窗
   */
  private void showYinSiDialog() {
    // Builds the dialog only once while it is open; both buttons clear the field.
    if (_yinsiDialog == null) {

      // Like the other custom dialogs, show() comes before setContentView so the layout replaces
      // the dialog's built-in content.
      _yinsiDialog = new AlertDialog.Builder(LaunchActivity.this,R.style.tt_dislikeDialog).create();

      _yinsiDialog.show();
      _yinsiDialog.setContentView(R.layout.yinsi_alert_dialog);

      TextView textTip = _yinsiDialog.findViewById(R.id.textTip);
      Spanned html = Html.fromHtml("亲爱的玩家：<br/>欢迎来到超级台球大师，我们非常重视您的个人信息保护，在您进入游戏前，请您阅读并同意我们的" +
          "<a href='http://www.gamestudio.example/erms_service.html'><font color='#ff0000'>《用户协议》</font></a>和" +
          "<a href='https://cdn.gamestudio.example/privacyagreement/PrivacyAgreement.html'><font color='#ff0000'>《隐私政策》</font></a>。" +
          "<br/>1.保护用户隐私是本游戏的一项基本政策，我们不会泄露您的任何个人信息。<br/>" +
          "2.为了向您正常提供产品和服务，根据你所获取的产品和服务平台方的要求不同，我们可能会收集和使用下列与您相关的信息和权限。如果您不同意被收集或访问相关的必要信息，您可能无法使用我们的产品和服务。<br/>" +
          "3.根据国家相关部门的要求，您在使用产品和服务前，需要通过实名认证。实名认证时需要您提供姓名和身份证信息。我们不会收集您的身份信息，根据相关法律义务，上述实名信息为核验用户真实身份，识别用户年龄以保障服务安全，如果您不同意提供实名信息，您将无法使用我们的产品。<br/>" +
          "4.我们会根据您的游戏具体功能需要，收集必要的用户信息。在您同意以上政策和协议后，我们需要获取您的网络定位权限、IP地址、sim卡信息、手机机型，并会收集系统类型、系统版本、网络环境、网关取号报错日志等数据以提供统计分析服务能力，以保障我们提供正常的产品服务。" +
          "<br/>" +
          "以上政策和协议您还可以在设置-游戏设置中再次查看。");

      // Each URLSpan from the parsed HTML is replaced, so both agreement links open in
      // WebViewActivity.
      SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(html);
      URLSpan[] urls = clickableHtmlBuilder.getSpans(0, html.length(), URLSpan.class);
      for (final URLSpan span : urls) {
        setLinkClickable(clickableHtmlBuilder, span);
      }
      textTip.setText(clickableHtmlBuilder);
      // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
      textTip.setMovementMethod(LinkMovementMethod.getInstance());


      Button btNo = _yinsiDialog.findViewById(R.id.btNo);
      btNo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          _yinsiDialog.dismiss();
          _yinsiDialog = null;
          finish();

        }
      });


      Button btYes = _yinsiDialog.findViewById(R.id.btYes);
      // Storing the flag before requesting permissions means the dialog is not shown again on
      // later launches, even if the player leaves during the permission step.
      btYes.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          _yinsiDialog.dismiss();
          _yinsiDialog = null;
          FileUtils.saveShareData(LaunchActivity.this, "gameData", "isSureYinSi", "true"); // 已经同意了隐私
          reqPermissons();
        }
      });
      _yinsiDialog.setCancelable(false);
    }
  }

  /**
   * 请求所有的权限
   */
  private void reqPermissons() {
    // The check runs on a new thread, which is why PermissionsCheck's completion callback in
    // onCreate posts back to the UI thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        permissonsCheck.CheckPermissions();
      }
    }).start();
  }

  /**
   * 上报数据
   *
   * @param type
   * @param userid
   * @param token
   */
  private void pushData(String type, String userid, String token) {

    // Builds a GET report by appending query parameters. The type argument becomes "step";
    // onCreate sends step 1 with placeholder user id and token "0".
    String url = PublicDef.PUSH_DATA_URL + "?action=advert_log";

    url += "&sid=" + token;
    url += "&appID=" + PublicDef.PUSH_DATA_APPID;
    // Milliseconds since the epoch, while the JSON report below uses seconds.
    url += "&logtime=" + new Date().getTime();
    url += "&uid=" + userid;
    url += "&channel=" + "android_quicksdk";
    url += "&source=" + "android";
    url += "&runtimeType=" + "android";
    url += "&device=" + PublicDef.getDeviceId();
    url += "&step=" + type;
    url += "&model=" + "";
    url += "&pkgname=" + getPackageName();
    url += "&projectid=" + "";

    // Sends the GET report first, then the JSON report below, which goes to
    // PublicDef.DataReportURL as a POST body.
    TxtDownLoadUtil.get().get(url);

    // A JSONException skips only the POST; the GET report above has already been sent.
    try {
      JSONObject jsonObj = new JSONObject();
      jsonObj.put("func", "activity");
      jsonObj.put("game", "chaojitaiqiudashi");
      jsonObj.put("platform", "android");
      jsonObj.put("channel", "android_quicksdk");
      jsonObj.put("pkg", getPackageName());
      jsonObj.put("device_id", PublicDef.getDeviceId());
      // Dividing by 1000 turns milliseconds into whole seconds.
      jsonObj.put("timestamp", new Date().getTime() / 1000);
      jsonObj.put("system_info", "android");
      jsonObj.put("device_model", "");
      jsonObj.put("ip", "");
      jsonObj.put("ad_channel", PublicDef.adChannel);
      jsonObj.put("ad_placement", "");

      TxtDownLoadUtil.get().post(PublicDef.DataReportURL, jsonObj.toString());
    } catch (JSONException e) {
    }

  }


  /**
   * 处理刘海屏信息
   */
  private void fullScreenAdaptation() {
    // Short-edges cutout mode lets the window draw into the notch area along the short screen
    // edges. The layout flags let content extend under the status bar.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    getWindow().setAttributes(lp);
    View content = getWindow().getDecorView();
    content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    // PermissionsCheck receives the results first, so its own flow (and its completion callback)
    // runs before the per-permission reports below.
    permissonsCheck.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // For PermissionsCheck's request, each permission result is reported separately. The
    // phone-state permission gets its own action label; all others share one label.
    if (requestCode == PermissionsCheck.PERMISSION_REQUEST_CODE) {
      for (int i = 0; i < permissions.length; i++) {
        String result = "";
        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
          result = "拒绝";
        } else {
          result = "同意";
        }
        if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
          pushData2("隐私（设备信息）点击允许" + result);
        } else {
          pushData2("隐私1点击允许" + result);
        }
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Same JSON report as in pushData, but with func "action" and an extra "action" field holding
   * the label.
   */
  private void pushData2(String action) {
    try {
      JSONObject jsonObj = new JSONObject();
      jsonObj.put("func", "action");
      jsonObj.put("game", "chaojitaiqiudashi");
      jsonObj.put("platform", "android");
      jsonObj.put("channel", "android_quicksdk");
      jsonObj.put("pkg", getPackageName());
      jsonObj.put("device_id", PublicDef.getDeviceId());
      jsonObj.put("timestamp", new Date().getTime() / 1000);
      jsonObj.put("system_info", "android");
      jsonObj.put("device_model", "");
      jsonObj.put("ip", "");
      jsonObj.put("ad_channel", PublicDef.adChannel);
      jsonObj.put("ad_placement", "");
      jsonObj.put("action", action);
      TxtDownLoadUtil.get().post(PublicDef.DataReportURL, jsonObj.toString());
    } catch (JSONException e) {
    }
  }

  /**
   * 隐藏下方的导航栏
   */
  public void hideNavigationBar() {
    // Any exception while setting the flags is ignored, so the bar simply stays visible.
    try {
      int uiOptions = getSystemUiFlag();
      View decorView = getWindow().getDecorView();
      decorView.setSystemUiVisibility(uiOptions);
    } catch (Exception e) {
    }
  }

  private int getSystemUiFlag() {
    int uiFlag = 0;
    // IMMERSIVE_STICKY exists only from KitKat on. Older versions get LOW_PROFILE instead, so
    // there the bars come back and stay once the user touches the screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      uiFlag =
          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | //悬浮的沉浸式
              View.SYSTEM_UI_FLAG_FULLSCREEN | //全屏，全屏表示把任务栏给隐藏
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | //隐藏导航栏
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE | //稳定的显示，activity总是假装导航栏一直显示着，虽然隐藏，但activity的大小不会改变
              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |// 稳定的布局，隐藏导航栏
              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // 稳定的布局，隐藏状态栏
    } else {
      uiFlag =
          View.SYSTEM_UI_FLAG_LOW_PROFILE | //状态栏字体变暗
              View.SYSTEM_UI_FLAG_FULLSCREEN | //全屏
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // 隐藏导航栏
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      ;
    }
    return uiFlag;
  }

  /**
   * 判断网络环境
   *
   * @param context
   * @return
   */
  public boolean isWifiConnected(Context context) {
    // Returns false for a null context or when no network is active, so callers treat "no network"
    // the same as mobile data.
    if (context != null) {
      ConnectivityManager mConnectivityManager = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
      if (mWiFiNetworkInfo != null) {
        return mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
      }
    }
    return false;
  }

  public void goToGooglePlay() {
  }

  /**
   * 展示顶部提示
   *
   * @param text
   */
  private void showTopTip(final String text) {
    // Posted to the UI thread so the extraction thread and download callbacks can call it
    // directly; if the label is not in the current layout nothing happens.
    runOnUiThread(new Runnable() {
      public void run() {
        TextView obj = findViewById(R.id.label_tip);
        if (obj != null) {
          obj.setTypeface(textFont);
          obj.setText(text);
        }
      }
    });
  }

  /**
   * 展示更新弹窗
   *
   * @param updateListCount
   * @param updateSizeCount
   */
  private void showUpdateDialog(int updateListCount, int updateSizeCount) {

    // Shown only when a game update is found while not on Wi-Fi. "No" finishes the activity and
    // "Yes" starts the download.
    if (_updateDialog == null) {
      _updateDialog = new AlertDialog.Builder(LaunchActivity.this,R.style.tt_dislikeDialog).create();
      _updateDialog.show();
      _updateDialog.setContentView(R.layout.alert_dialog);
      TextView textTip = _updateDialog.findViewById(R.id.textTip);

      // The size is divided by 10 with integer division, rounded, then divided by 100. For
      // example, 123456 becomes 12345, then 123.45.
      Float msCount = (float) Math.round((updateSizeCount / 10)) / 100;
      // The span runs from index 8 (just after the eight-character lead text) to the end of the
      // number plus one character. For 123.45 that is 8 to 15, so the blue covers "123.45M".
      SpannableString msp = new SpannableString(
          "更新包数据大小为" + msCount + "M,正在使用移动网络，是否继续下载？");

      // 将大小及单位标记为蓝色
      msp.setSpan(new ForegroundColorSpan(Color.parseColor("#3F48CC")), 8, msCount.toString().length() + 9,
          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

      textTip.setText(msp);

      Button btNo = _updateDialog.findViewById(R.id.btNo);
      btNo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          _updateDialog.dismiss();
          _updateDialog = null;
          finish();
        }
      });

      Button btYes = _updateDialog.findViewById(R.id.btYes);
      btYes.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          _updateDialog.dismiss();
          _updateDialog = null;
          startUpdateGame(); // 开始热更新
        }
      });

      _updateDialog.setCancelable(false);
    }
  }

  /**
   * 去google play更新
   *
   * @param title
   * @param content
   */
  private void goToGooglePlayUpdateDialog(String title, String content) {
    runOnUiThread(new Runnable() {
      public void run() {
        // Only one version dialog is built at a time. Its one button calls goToGooglePlay and then
        // finishes the activity.
        if (_verUpdateDialog == null) {
          AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
          _verUpdateDialog = builder.setTitle(title).setMessage(content).setPositiveButton("Google Play", new
              DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  goToGooglePlay();
                  _verUpdateDialog.dismiss();
                  _verUpdateDialog = null;
                  finish();

                }
              }).setCancelable(false).create();
          _verUpdateDialog.show();
        }
      }
    });
  }


  /**
   * 格式化进度
   *
   * @param progress
   */
  private String formatProgress(float progress) {
    // Truncates toward zero, so 57.9 is shown as "57".
    return (int) progress + "";
  }

  /**
   * 检测游戏更新
   */
  private void checkGameUpdate() {

    // Shares the GameUpdate instance with startUpdateGame, which creates it too if this method was
    // never called.
    if (_gameUpdate == null) {
      _gameUpdate = new GameUpdate(LaunchActivity.this);
    }
    _gameUpdate.checkGameUpdate(new GameUpdate.OnUpdateUrlListListener() {
      @Override
      public void callback(ArrayList arrayList, boolean isReqOK) {

        // If the update check fails, the game opens with what is already installed instead of
        // blocking.
        if (!isReqOK) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              enterMainActivity();
            }
          });
        } else {
          // Summed on the callback thread before posting, so the UI thread only decides between
          // downloading and asking.
          final int count = arrayList.size();
          int totalSize = 0;
          for (int i = 0; i < count; i++) {
            Object[] data = (Object[]) arrayList.get(i);
            // Each entry is an Object[] whose element 3 is read as that item's size. The sum is
            // what showUpdateDialog shows.
            totalSize += (int) data[3];
          }
          final int updateSize = totalSize;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Only a non-empty list on mobile data asks first. Wi-Fi, or an empty list, goes
              // straight to startUpdateGame, which reports success with or without updates.
              if (count > 0) {

                if (isWifiConnected(LaunchActivity.this)) {
                  startUpdateGame();
                } else {
                  // 展示网络提示
                  showUpdateDialog(count, updateSize);
                }
              } else {
                // 执行游戏更新
                startUpdateGame();
              }
            }
          });

        }

      }
    });
  }


  /**
   * 开始更新游戏
   */
  private void startUpdateGame() {
    // Also reached from the update dialog's "Yes" button, so the instance may need to be created
    // here.
    if (_gameUpdate == null) {
      _gameUpdate = new GameUpdate(LaunchActivity.this);
    }
    _gameUpdate.updateGame(new GameUpdate.OnGameUpdateListener() {
      @Override
      public void onDownloadStart(int msgCurrentCount, int msgTotalCount) {
      }

      @Override
      public void onDownloadProgress(final float progress, final int msgCurrentCount, final int msgTotalCount, final long curByteSize, final long totalByteSize) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Shows the downloading message counter and percent, with bytes converted to megabytes
            // as in downloadApk.
            if (PublicDef.isZh()) {
              showTopTip("下载资源" + msgCurrentCount + "/" + msgTotalCount + "..." + formatProgress(progress) + "%");
            } else {
              showTopTip("Downloading resources " + msgCurrentCount + "/" + msgTotalCount + "..." + formatProgress(progress) + "%");
            }

            Float cur = (float) Math.round((curByteSize / 10000)) / 100;
            Float total = (float) Math.round((totalByteSize / 10000)) / 100;
            showProgress(cur + "M/" + total + "M");
            setBarProcess(progress);
          }
        });
      }

      @Override
      public void onUnZipStart(int msgCurrentCount, int msgTotalCount) {

      }

      // Extraction progress shows the current/total counter in place of megabytes.
      @Override
      public void onUnZipProgress(final float progress, final int msgCurrentCount, final int msgTotalCount) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (PublicDef.isZh()) {
              showTopTip("解压资源" + msgCurrentCount + "/" + msgTotalCount + "..." + formatProgress(progress) + "%");
            } else {
              showTopTip("Unzipping resources " + msgCurrentCount + "/" + msgTotalCount + "..." + formatProgress(progress) + "%");
            }
            showProgress(msgCurrentCount + "/" + msgTotalCount);
            setBarProcess(progress);
          }
        });
      }


      // Both outcomes end in MainActivity. The "update completed" tip appears only when something
      // was actually updated.
      @Override
      public void onUpdateSuccess(boolean isHasUpdate) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Stored here so enterMainActivity can pass it on in the intent.
            _isHasUpdate = isHasUpdate;
            if (isHasUpdate) {
              if (PublicDef.isZh()) {
                showTopTip("更新完成");
              } else {
                showTopTip("Update completed");
              }
            }
            enterMainActivity();
          }
        });
      }


      // verOrUpdate 0 means the version check failed; any other value means the download or
      // extraction failed. Both get a toast plus the retry dialog.
      @Override
      public void onUpdateFailed(String msg, int verOrUpdate) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            boolean isZh = PublicDef.isZh();
            String title = "Error";
            String content = "";
            if (isZh) {
              title = "错误";
              if (verOrUpdate == 0) {
                content = "检测版本失败，请检查网络。";
              } else {
                content = "更新失败，请检查网络。";
              }
            } else {
              if (verOrUpdate == 0) {
                content = "Version check failed, please check your network.";
              } else {
                content = "Update failed,Please check your network.";
              }
            }
            // The toast shows the same text as the dialog.
            Toast.makeText(LaunchActivity.this, content, Toast.LENGTH_LONG).show();
            updateErrorDialog(title, content);
          }
        });
      }
    });
  }

  /**
   * Posted to the UI thread like showTopTip; the text is also printed to standard output before
   * the label check.
   */
  private void showProgress(final String text) {
    runOnUiThread(new Runnable() {
      public void run() {
        TextView obj = findViewById(R.id.label_progress);
        System.out.println("%%%" + text);
        if (obj != null) {
          obj.setTypeface(textFont);
          obj.setText(text);
        }
      }
    });
  }

  /**
   * Progress is read as a percent and truncated to int, so 42.7 sets the bar to 42.
   */
  private void setBarProcess(final float process) {
    runOnUiThread(new Runnable() {
      public void run() {
        ProgressBar bar = findViewById(R.id.bar);
        if (bar != null) {
          // A progress of exactly 0 hides the bar, so it only appears once a download or
          // extraction has started.
          if (process == 0) {
            bar.setVisibility(View.INVISIBLE);
          } else {
            bar.setVisibility(View.VISIBLE);
          }

          bar.setProgress((int) process);
        }
      }
    });
  }

  /**
   * 更新错误弹窗
   *
   * @param title
   * @param content
   */
  private void updateErrorDialog(String title, String content) {
    // "退出" finishes the activity. "重试" runs the whole game update check again, not only the failed
    // step.
    runOnUiThread(new Runnable() {
      public void run() {
        // Like updateApkErrorDialog, repeat calls while the dialog is open are dropped, and no
        // dialog is built for a finishing activity.
        if (_updateErrDialog == null && !LaunchActivity.this.isFinishing()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
          _updateErrDialog = builder.setTitle(title).setMessage(content).setPositiveButton("退出", new
              DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  _updateErrDialog.dismiss();
                  _updateErrDialog = null;
                  finish();
                }
              }).setNegativeButton("重试", new
              DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  _updateErrDialog.dismiss();
                  _updateErrDialog = null;
                  checkGameUpdate();
                }
              }).setCancelable(false).create();
          _updateErrDialog.show();
        }
      }
    });
  }


  /**
   * 解压游戏
   */
  private void unzipGame() {
    // Both the version-check path and the APK download path lead here, so the flag makes the rest
    // run once per activity instance.
    if (isUnzipGame) return;
    isUnzipGame = true;
    // Started here, so the ad SDK is set up only after the APK check has passed.
    initUcAdSdk();
    // When PublicDef says the bundled game must be installed, it is copied or extracted to the
    // local preload path, and the asset game version is recorded before checking for updates.
    // Otherwise the update check starts right away.
    Boolean isNeedLoadAssetGame = PublicDef.getIsNeedLoadAssetGame(); // 是否加载的本地资源
    if (isNeedLoadAssetGame) {
      if (PublicDef.isZh()) {
        showTopTip("资源解压中，请稍等" + 0 + "%");
      } else {
        showTopTip("Unzipping resources… Please wait " + 0 + "%");
      }
      // File names are appended straight onto this path below, so it is expected to end with a
      // separator.
      String target = PublicDef.getLocalPreloadGamePath();
      // Two install modes: one zip stored in assets, or the files under the "www" assets folder
      // copied one by one.
      if (PublicDef.isZipFileSrcAsset) {
        try {
          InputStream inputStream = getAssets().open(PublicDef.srcZipFilePath);
          // The zip reports a whole-number percent that drives the tip. Only onSuccess records the
          // version and continues; onFail leaves the screen on its last tip.
          ZipUtils.uncompress(inputStream, target, null, new ZipUtils.ZipCallback() {
            @Override
            public void onProgress(final int percent) {
              if (PublicDef.isZh()) {
                showTopTip("资源解压中，请稍等" + percent + "%");
              } else {
                showTopTip("Unzipping resources… Please wait " + percent + "%");
              }
            }

            @Override
            public void onSuccess() {
              // The version is recorded before checkGameUpdate, so the update check compares
              // against the version just installed.
              PublicDef.updateGameVer(PublicDef.assetGameVer, LaunchActivity.this);
              checkGameUpdate();
            }

            @Override
            public void onFail(String errorMsg) {
            }
          });
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        // The copy runs on a thread of its own so that the UI thread stays free to draw the tips.
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              // 拷贝www文件到外部目录
              String[] assetStrArr = getAssets().list("www");
              // Only the direct entries of "www" are listed; each is copied with
              // FileUtils.copyAssets.
              int len = assetStrArr.length;

              for (int i = 0; i < len; i++) {
                String assetStr = assetStrArr[i];
                String fileName = target + assetStr;

                FileUtils.copyAssets(LaunchActivity.this, "www/" + assetStr, fileName, null);

                // Percent of top-level entries copied. With 4 entries, the first copy gives
                // (1/4)*100 = 25 and the last gives 100.
                int percent = (int) (((float) (i + 1) / len) * 100.0f);
                if (PublicDef.isZh()) {
                  showTopTip("资源解压中，请稍等" + percent + "%");
                } else {
                  showTopTip("Unzipping resources… Please wait " + percent + "%");
                }

                // After copying, index.html is read back and the asset font path is replaced with
                // PublicDef.fontPath, so the copied page loads the font from that path.
                if (assetStr.equals("index.html")) {
                  Thread.sleep(30);
                  File myPath = new File(fileName);
                  String content = FileUtils.readFile(myPath);
                  content = content.replace("file:///android_asset/www/resource/8ballfont.ttf", PublicDef.fontPath);
                  FileUtils.writeFile(content, fileName);
                }
              }
              // Reached only when every entry copied without an exception. Any exception is
              // printed and the flow stops without going on to the update check.
              PublicDef.updateGameVer(PublicDef.assetGameVer, LaunchActivity.this);

              showTopTip("");
              checkGameUpdate();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }).start();
      }
    } else {
      // Nothing to install locally, so go straight to the update check.
      showTopTip("");
      checkGameUpdate();
    }


  }

  /**
   * setIntent keeps getIntent current, so enterMainActivity forwards the data of the latest intent
   * rather than the one that first started this activity.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    //应用运行时，调用此方法
    setIntent(intent);
  }

  /**
   * 进入主界面
   */
  private void enterMainActivity() {

    // 计算刘海屏显示信息
    DisplayMetrics realMetrics = new DisplayMetrics();
    // Real metrics include the system bars, so the width matches the physical screen that the
    // cutout rectangles are measured against.
    getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
    int realWidth = realMetrics.widthPixels;
    float reDpi = realMetrics.density; // px与dp之间换算比例
    PublicDef.viewOffsetLeft = 0;
    PublicDef.viewOffsetRight = 0;
    // Offsets are reset to 0 so a screen without a notch ends with no offsets. The rotation is
    // stored alongside them for MainActivity.
    PublicDef.screenRotation = this.getWindowManager().getDefaultDisplay().getRotation(); // 设置旋转角度

    // The launch into MainActivity happens inside this callback, so the notch offsets are always
    // stored before the game starts.
    INotchScreen.NotchScreenCallback _notchScreenCallback = new INotchScreen.NotchScreenCallback() {
      @Override
      public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
        Log.i("NotchScreen", "Is this screen notch? " + notchScreenInfo.hasNotch);
        if (notchScreenInfo.hasNotch) {
          for (Rect rect : notchScreenInfo.notchRects) {
            Log.i("NotchScreen", "notch screen Rect =  " + rect.toShortString() + " right " + rect.right + " left " + rect.left + " top " + rect.top + " bottom " + rect.bottom);
            // The cutout width in pixels is divided by density to get dp. For example, a rectangle
            // 0 to 90 px at density 3 gives 30 dp.
            float wid = rect.right - rect.left;
            // A cutout whose left edge lies past the middle of the real width counts as on the
            // right side. If there are several cutouts on one side, the last one sets that side's
            // offset.
            if (rect.left > realWidth * 0.5) {
              PublicDef.viewOffsetRight = wid / reDpi;
            } else {
              PublicDef.viewOffsetLeft = wid / reDpi;
            }
          }
          Log.i("NotchScreen", " PublicDef.viewOffsetLeft " + PublicDef.viewOffsetLeft + " PublicDef.viewOffsetRight " + PublicDef.viewOffsetRight);
        }

        Log.e("LaunchActivity", "enterMainActivity");
        // Incoming link data is copied onto the MainActivity intent so it reaches the game.
        Intent it = LaunchActivity.this.getIntent();
        Intent mIntent = new Intent(LaunchActivity.this, MainActivity.class);
        Uri data = it.getData();
        if (data != null) {
          mIntent.setData(data);
        }
        // Tells MainActivity whether resources were updated in this launch.
        mIntent.putExtra("isHasUpdate", _isHasUpdate); // 传递有更新消息
        // Finishing before starting, with a zero transition, takes the launch screen off the back
        // stack and swaps screens without animation.
        LaunchActivity.this.finish();
        LaunchActivity.this.startActivity(mIntent);
        LaunchActivity.this.overridePendingTransition(0, 0);
      }
    };

    // The notch lookup drives the callback above, which finishes the flow.
    NotchScreenManager.getInstance().getNotchInfo(this, _notchScreenCallback); // 获取刘海屏信息

  }

  /**
   * Reports whether an asset path has entries; a file, an empty folder or an IOException gives
   * false.
   */
  private boolean isDir(String path) {
    try {
      if (this.getAssets().list(path).length > 0) {
        return true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  private void checkPackageVer(final CheckVerListener listener) {
  }

  private interface CheckVerListener {
    void callback(Boolean isNeedUpdate);
  }

  // 获取当前包的版本名
  public static String packageVerName(Context context) {
    // Returns the versionName of this app's package, or null if the package lookup throws
    // NameNotFoundException.
    PackageManager manager = context.getPackageManager();
    String name = null;
    try {
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      name = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return name;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {

    // If PermissionsCheck sent the player to system settings, the flag is cleared and permissions
    // are checked again on return, which can complete the permission step and continue the flow.
    super.onResume();
    // 判断是否需要打开权限
    if (permissonsCheck.isJumpPermissionSetView) {
      permissonsCheck.isJumpPermissionSetView = false;
      permissonsCheck.CheckPermissions();
    }


  }

  @Override
  public void onSplashStop() {
    // 该项暂未使用
  }
}
