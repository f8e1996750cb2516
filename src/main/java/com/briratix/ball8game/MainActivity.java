/*
 * Hosts the game's web page in a Cordova activity and bridges it to a native account, payment and
 * ad SDK. The page calls public methods such as quickSdkLogin, quickSdkPay, loadEgretComplete and
 * nativeSetLocation, and native results go back through callJs as calls to NativeCordovaUtils
 * functions. onCreate initialises the SDK, loads the game URL with the web view hidden, and starts
 * battery and rotation listeners. Until loadEgretComplete sets isEnterGame, deep-link and
 * notch-offset values are only stored; that method then pushes them all. Every lifecycle callback
 * is also forwarded to the Sdk singleton.
 */
package com.briratix.ball8game;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.briratix.FileUtils;
import com.briratix.GetLocalInfo;
import com.briratix.PermissionsCheck;
import com.briratix.TxtDownLoadUtil;
import com.briratix.UCAd;
import com.krmtqds.aligames.R;
import com.krmtqdsuc.Extend;
import com.krmtqdsuc.Payment;
import com.krmtqdsuc.Platform;
import com.krmtqdsuc.Sdk;
import com.krmtqdsuc.User;
import com.krmtqdsuc.entity.GameRoleInfo;
import com.krmtqdsuc.entity.OrderInfo;
import com.krmtqdsuc.entity.UserInfo;
import com.krmtqdsuc.notifier.ExitNotifier;
import com.krmtqdsuc.notifier.InitNotifier;
import com.krmtqdsuc.notifier.LoginNotifier;
import com.krmtqdsuc.notifier.LogoutNotifier;
import com.krmtqdsuc.notifier.PayNotifier;
import com.krmtqdsuc.notifier.SwitchAccountNotifier;
import com.smarx.notchlib.NotchScreenManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity  {

    private String TAG = "MainActivity";

    /**
     * Set in onCreate and read by the static helpers, so it is the most recently created instance
     * and is null before any onCreate has run.
     */
    private static MainActivity cordovaActivity;

    private Typeface textFont = null;

    /**
     * Makes initQuickSDK run only once per activity instance, so notifiers are registered, the SDK
     * is initialised and the URL is loaded a single time.
     */
    private boolean isInit = false;

    private Dialog exitDialog;

    private AlertDialog topDialog = null;


    /**
     * Holds the query string of the last deep-link URI; loadEgretComplete sends it to the page if
     * it arrived before the game was ready.
     */
    private String _applinkParams = "";    //深度链接的参数

    private OrientationEventListener mOrientationListener;
    /**
     * It takes Surface.ROTATION_* values, which run from 0 to 3, so the encoding above matches
     * them; only 1 and 3 are ever stored, and it stays -1 until one is seen.
     */
    private int screenAngle = -1;   //-1代表未知、0代表0度 1代表90度 2代表180度 3代表270度
    /**
     * Horizontal insets sent to the page, taken from PublicDef and swapped when the device is
     * turned the other way round.
     */
    private float viewOffsetLeft = 0;
    private float viewOffsetRight = 0;

    /**
     * Updated from the battery broadcast; it starts at 100 until the first reading arrives.
     */
    public int battery = 100;
    private BroadcastReceiver batteryReceiver = null;

    private UCAd ucAd;

    /**
     * Copies the level extra from each battery broadcast into battery, or -1 when the extra is
     * missing.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without extras is skipped, so the last known value is kept.
            if(intent.getExtras() == null){
                return;
            }

            battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
    }


    /**
     * Order matters: the SDK gets onCreate first, the loading layout is shown, and initQuickSDK
     * then loads the game URL with the web view hidden until loadBaseResComplete.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Sdk.getInstance().onCreate(this);

        textFont = Typeface.createFromAsset(getAssets(), "www/resource/sourcehansanssc_bold.otf");
        cordovaActivity = this;

        // The loading layout stays visible behind the web view while the view is INVISIBLE.
        super.setContentView(R.layout.loading_layout);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        //处理cordova的背景
        boolean isStartInBackground = false;
        // A launch with the cdvStartInBackground extra set to true sends the task to the back
        // straight away.
        if (bundle != null && bundle.getBoolean("cdvStartInBackground", false)){
            isStartInBackground = true;
        }
        if(isStartInBackground){
            moveTaskToBack(true);
        }

        // Shown here and dismissed by initQuickSDK a few calls later in this same onCreate.
        topWindow();

        Log.e("MainActivity   ", "MainActivity   onCreate ");
        startIronSourceInitTask();
        createFacebookLogin();

        //监听系统电池电量
        registerBatteryChange();
        //设置凹槽屏的偏移量
        checkScreenRotation();

        //处理有关深度链接的事情
        handleApplink(getIntent());

        // Set before initQuickSDK so that the landscape flag is in place when Sdk.init runs.
        Platform.getInstance().setIsLandScape(true);
        
        initQuickSDK();
        initTouTiaoSdk();

        // Created last; the rewarded-video methods check for null in case the page calls them
        // before this line.
        ucAd = new UCAd(this);
    }

    /**
     * Registers the notifiers, initialises the SDK, starts loading the game page and dismisses the
     * top dialog; repeat calls return at once.
     */
    private void initQuickSDK(){
        if(isInit){
            return;
        }
        isInit = true;
        
        // The callbacks are attached to Platform before init is called.
        initQkNotifiers();
        Sdk.getInstance().init(this, PublicDef.QUICKSDK_ProductCode, PublicDef.QUICKSDK_ProductKey);

        loadUrl(PublicDef.GAME_URL);
        // Kept hidden until the page reports through loadBaseResComplete that its base resources
        // are loaded.
        appView.getView().setVisibility(View.INVISIBLE);
        if(topDialog != null){
            topDialog.dismiss();
        }
    }
    /**
     * Builds the dialog only once, caching it in topDialog, and shows it on every call.
     */
    private void topWindow(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(topDialog == null){
            topDialog = builder.setTitle("")
                    .setMessage("")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    })
                    .create();
        }
        topDialog.show();
    }

    /**
     * Replaces the stored intent, passes any deep link to the page, and reloads the game when the
     * extra isHasUpdate is true.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets later getIntent calls return this intent rather than the one that first launched
        // the activity.
        this.setIntent(intent);
        //处理有关深度链接的事情
        handleApplink(intent);
        Sdk.getInstance().onNewIntent(intent);

        //有更新时重新加载游戏
        boolean isHasUpdate = intent.getBooleanExtra("isHasUpdate", false);
        // Clearing isEnterGame stops offsets and deep links from being sent to the old page;
        // loadEgretComplete sends them again once the reloaded page is ready.
        if(isHasUpdate){
            isEnterGame = false;
            loadUrl(PublicDef.GAME_URL);
            appView.getView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the URI query in _applinkParams and forwards it at once only if the game page is
     * already running.
     */
    private void handleApplink(Intent intent){
        String params = "";

        Uri uri=intent.getData();
        if(uri!=null) {
            // getQuery can return null for a URI without a query part; an intent with no URI
            // leaves the value as the empty string.
            params = uri.getQuery();
        }

        _applinkParams = params;

        if(isEnterGame){
            JSONArray args = new JSONArray();
            args.put(_applinkParams);
            callJs("NativeCordovaUtils.NativeSetApplinkParams", args);
        }
    }

    /**
     * Sets the notch offsets from the current rotation and then tracks sensor changes while the
     * activity lives.
     */
    private void checkScreenRotation() {

        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();

        // Only the two landscape rotations change screenAngle; at 0 or 180 degrees the angle stays
        // -1, so setScreenOffset applies the default offsets.
        if(rotation == Surface.ROTATION_90){
            setScreenAngle(rotation);
        } else if(rotation == Surface.ROTATION_270){
            setScreenAngle(rotation);
        } else {
            setScreenOffset();
        }

        // Fires on every sensor reading; setScreenAngle ignores repeats, so the page is only
        // called when the rotation actually changes between 90 and 270.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = MainActivity.this.getWindowManager().getDefaultDisplay().getRotation();
                if(rotation == Surface.ROTATION_90){
                    setScreenAngle(rotation);
                } else if(rotation == Surface.ROTATION_270){
                    setScreenAngle(rotation);
                }
            }
        };

        // disable is called when no sensor is present, so onDestroy can still call disable on the
        // listener either way.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    /**
     * Returns early when the angle is unchanged, so a burst of sensor events causes at most one
     * offset update.
     */
    private void setScreenAngle(int num){
        if(screenAngle == num){
            return;
        }
        screenAngle = num;

        setScreenOffset();
    }

    /**
     * Example: if PublicDef.screenRotation is ROTATION_90 and the device turns to ROTATION_270,
     * the configured left and right offsets are swapped.
     */
    private void setScreenOffset(){
        // The unknown angle -1 counts as the configured orientation, so the offsets start
        // unswapped.
        if(screenAngle == PublicDef.screenRotation || screenAngle == -1){
            viewOffsetLeft = PublicDef.viewOffsetLeft;
            viewOffsetRight = PublicDef.viewOffsetRight;
        } else {
            viewOffsetLeft = PublicDef.viewOffsetRight;
            viewOffsetRight = PublicDef.viewOffsetLeft;
        }
        Log.i("NotchScreen", "viewOffsetLeft "+viewOffsetLeft + " viewOffsetRight "+viewOffsetRight);
        // Before the game is ready the values are only stored; loadEgretComplete sends them later.
        if(isEnterGame){
            JSONArray args = new JSONArray();
            try {
                args.put(viewOffsetLeft);
                args.put(viewOffsetRight);
                callJs("NativeCordovaUtils.NativeSetScreenOffset", args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册电量变化监听
     */
    private void registerBatteryChange(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // state soon after registering.
        registerReceiver(batteryReceiver, filter);

        BatteryManager mBatteryManager = (BatteryManager)getSystemService(Context.BATTERY_SERVICE);
        // On API 21 and higher a reading is taken straight away; below that battery keeps 100
        // until the broadcast arrives.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            battery = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
    }


    private void updateUI() {

    }

    private void createHashKey() {
        //输出应用签名的哈希值
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Results are passed to the SDK after Cordova has handled them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("activity:","activity result requestCode:"+requestCode);

        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public void loadInterstitial() {

    }

    public void showInterstitial(String jsonData){

    }

    public void showOfferwall(){

    }

    public void startGoogleLogin(){
        Log.e("startGoogleLogin", "startGoogleLogin");
    }
    public void startFacebookLogin(){
        Log.e("facebookLogin", "facebookLogin");
    }
    /**
     * facebook分享链接
     * @param url
     */
    public void facebookShareLink(String url){
        Log.e("facebookShareLink", "facebookShareLink");
    }
    /**
     * facebook分享照片
     * @param url
     */
    public void facebookSharePhoto(String url, String hashtag){
        Log.e("facebookSharePhoto", "facebookSharePhoto");
    }
    /**
     * facebook分享视频
     */
    public void facebookShareVideo(){
        Log.e("facebookShareVideo", "facebookShareVideo");
    }

    public void initGooglePay(JSONArray args){
        Log.e("initGooglePay", "initGooglePay");
    }
    public void startGooglePay(String productID, String orderId){
    }

    /**
     * The page gets the arguments in this order: token, then user.
     */
    public void callJsGoogleLogin(String token, String user) {
        JSONArray cbargs = new JSONArray();
        cbargs.put(token);
        cbargs.put(user);
        Log.e("callJsGoogleLogin", "google token:" + token);
        callJs("NativeCordovaUtils.googleLoginRet", cbargs);
    }

    /**
     * Four positional arguments in the order productID, orderId, isConsume, orderID; the page side
     * must use the same order.
     */
    public void callJsGooglePay(String productID, String orderId, int isConsume, String orderID){
        JSONArray cbargs = new JSONArray();
        cbargs.put(productID);
        cbargs.put(orderId);
        cbargs.put(isConsume);
        cbargs.put(orderID);
        Log.e("GooglePay userId", orderID);
        callJs("NativeCordovaUtils.googlePayRet", cbargs);
    }

    public void facebookLogout(){
    }

    public void googleSignOut(){
    }

    /**
     * Positional arguments: orderID, productID, originalJson.
     */
    public void callJsGooglePayPending(String orderID, String productID, String originalJson){
        JSONArray cbargs = new JSONArray();
        cbargs.put(orderID);
        cbargs.put(productID);
        cbargs.put(originalJson);

        callJs("NativeCordovaUtils.googlePayPending", cbargs);
    }

    public void consumablePurchasesAsync(String originalJson, String orderID){

    }

    /**
     * Sends the detail JSON as a string, together with the subscription flag.
     */
    public void callJsSetSkuDetailsList(String skuDetailsJson, boolean isSubscription){
        JSONArray cbargs = new JSONArray();
        cbargs.put(skuDetailsJson);
        cbargs.put(isSubscription);

        callJs("NativeCordovaUtils.setSkuDetailsList", cbargs);
    }

    public void callJsAlert(String msg) {
        JSONArray cbargs = new JSONArray();
        cbargs.put(msg);

        callJs("NativeCordovaUtils.nativeAlert", cbargs);
    }

    public void callJsTestFun(){
        JSONArray cbargs = new JSONArray();
        cbargs.put(100);
        cbargs.put(200);

        callJs("NativeCordovaUtils.testFunRet",cbargs);
    }

    /**
     * Calls a page function by loading a javascript: URL. The array's JSON text becomes the
     * argument list, so ["a",1] turns into method("a",1); its % signs are escaped as %25 because
     * the web view percent-decodes a javascript: URL. The view is captured before posting, and the
     * call runs on the UI thread because the web view may only be touched there.
     */
    public void callJs(final String method,final JSONArray cbargs){
        final CordovaWebView appView = this.appView;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appView.loadUrl("javascript:" + method + "(" + String.valueOf(cbargs).replace("%", "%25") + ")");
            }
        });
    };


    /**
     * Returns the static instance, which may be null before onCreate has run.
     */
    public static MainActivity getContext() {
        return cordovaActivity;
    }

    /**
     * Throws NullPointerException if no activity has been created yet, because it calls through
     * cordovaActivity.
     */
    public static void cordovaCallJs(final String method,final JSONArray cbargs){
        cordovaActivity.callJs(method, cbargs);
    };

    /**
     * True from loadEgretComplete until an update reload; it decides whether offsets and deep
     * links go to the page at once or wait.
     */
    private Boolean isEnterGame = false;
    /**
     * True only on the first loadEgretComplete ever on this install, because the stored flag
     * survives restarts.
     */
    private boolean isFirstLogin = false;   //判断是否是首次登陆
    /**
     * Called by the page once the game has loaded. It marks the game as entered and sends its
     * startup values with callJs, in this order: launch info, notch offsets, deep-link query,
     * auto-login flag.
     */
    public void loadEgretComplete() throws JSONException {
        isEnterGame = true;
        isFirstLogin = false;
        String isFirstLogin_  = FileUtils.getShareData(this, "quickSdkLogin", "isFirstLogin");
        // A missing or empty stored flag means the game has never loaded here; writing "false"
        // makes later launches skip this branch.
        if(isFirstLogin_==null || "".equals(isFirstLogin_)){
            isFirstLogin = true;
            FileUtils.saveShareData(this, "quickSdkLogin", "isFirstLogin", "false");
        }

        // Thirteen positional values, such as channel name, device id, language, package name and
        // ad channel; the page reads them by index, so the order must not change.
        JSONArray cbargs = new JSONArray();
        cbargs.put("android_quicksdk");
        cbargs.put(PublicDef.getDeviceId());
        cbargs.put(PublicDef.getSysLG());
        cbargs.put(false);
        cbargs.put("");
        cbargs.put(false);
        cbargs.put(getPackageName());
        cbargs.put("");
        cbargs.put("android_quicksdk");
        cbargs.put(false);
        cbargs.put(PublicDef.adChannel);

        cbargs.put(false);
        cbargs.put("");

        callJs("NativeCordovaUtils.loadEgretCompleteRet", cbargs);
        // Sends the stored offsets again, because setScreenOffset skipped the call while
        // isEnterGame was false.
        JSONArray args = new JSONArray();
        args.put(viewOffsetLeft);
        args.put(viewOffsetRight);
        callJs("NativeCordovaUtils.NativeSetScreenOffset", args);

        // Sends the query stored by handleApplink before the game was ready, or the empty string
        // if there was no deep link.
        JSONArray cb_params = new JSONArray();
        cb_params.put(_applinkParams);
        callJs("NativeCordovaUtils.NativeSetApplinkParams", cb_params);

        //自动登录 true是自动登录 false不自动登录
        JSONArray cb_autoLogin = new JSONArray();
        // Passing true asks the page to log in automatically.
        cb_autoLogin.put(true);
        callJs("NativeCordovaUtils.NativeIsAutoLogin", cb_autoLogin);
    }

    /**
     * Visibility can only be changed on the UI thread, and the page may call this method from
     * another thread.
     */
    public void loadBaseResComplete(){
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                appView.getView().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a GET URL of query parameters and sends it through TxtDownLoadUtil; the values are
     * appended as they are given.
     */
    public void pushData(String type, String token, String userid){
        String url = PublicDef.PUSH_DATA_URL + "?action=advert_log";
        url += "&sid=" + token;
        url += "&appID=" + PublicDef.PUSH_DATA_APPID;
        Date date = new Date();
        // logtime is in milliseconds since the epoch, as returned by Date.getTime.
        url += "&logtime=" + date.getTime();
        url += "&uid=" + userid;
        url += "&channel=android_quicksdk";
        url += "&source=" + "android";
        url += "&runtimeType=android";
        url += "&device=" + PublicDef.getDeviceId();
        url += "&step=" + type;
        url += "&model=";
        url += "&pkgname=" + this.getPackageName();
        url += "&projectid=";

        // The reply is only parsed as JSON and logged; progress and failure callbacks post empty
        // runnables.
        TxtDownLoadUtil.get().download(url, new TxtDownLoadUtil.OnTxtDownloadListener() {
            @Override
            public void onDownloadSuccess(final String textContent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject ret = new JSONObject(textContent);
                            Log.e("mainActivit", textContent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onDownloading(final float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    private AlertDialog permissionAlert;
    private PermissionsCheck permissionsCheck = null;
    /**
     * Passes results to the PermissionsCheck that nativeSetLocation creates; before that exists,
     * only the superclass sees them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissionsCheck != null){
            permissionsCheck.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Boolean permissionRequestTip(String str){
        return false;
    }

    /**
     * Moved onto the UI thread because quicksdkExit may build and show a dialog.
     */
    public void jsExitGameDialog(){
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                quicksdkExit();
            }
        });
    }


    /**
     * Sends the id from PublicDef to the page through nativeGetDeviceIdRet.
     */
    public void getDeviceId_2(){
        callJsSetDeviceId(PublicDef.getDeviceId());
    }



    public void callJsSetDeviceId(String imei){
        JSONArray cbargs = new JSONArray();
        cbargs.put(imei);

        callJs("NativeCordovaUtils.nativeGetDeviceIdRet", cbargs);
    }

    private String getMac(){
        String strMac = null;
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            String line;

            while((line=input.readLine())!=null){
                if(strMac != null){
                    break;
                }
                if(line != null){
                    strMac = line.trim();
                }
            }
        } catch (IOException e) {

        }
        return strMac;
    }

    private void exitGameDialog(){
        if(this.exitDialog == null)
        {
            String normalTitle = "";
            String normalMessage = "";
            String confirmText = "";
            String cancelText = "";
            if(PublicDef.isZh()){
                normalMessage = "您确定退出游戏吗？";
                normalTitle = "是否退出";

                confirmText = "确定";
                cancelText = "取消";
            } else {
                normalMessage = "Are you sure quit this game?";
                normalTitle = "Quit game?";

                confirmText = "Quit";
                cancelText = "Cancel";
            }

            this.exitDialog = DialogUtil.showSelectDialog(this, normalTitle, normalMessage, cancelText, confirmText, new DialogUtil.DialogClickListener() {
                @Override
                public void confirm() {
                    exitDialog = null;
                    finish();
                }

                @Override
                public void cancel() {
                    exitDialog = null;
                }
            });
            this.exitDialog.show();
        }
    }

    /**
     * When the platform shows its own exit dialog, the SDK exit is called directly; otherwise a
     * local confirm dialog is shown first. In both cases the activity finishes only when
     * ExitNotifier reports success.
     */
    private void quicksdkExit(){
        if(Platform.getInstance().isShowExitDialog()){
            Sdk.getInstance().exit(this);
        }else{
            new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定退出游戏吗？").setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Sdk.getInstance().exit(MainActivity.this);
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * The back key goes to the exit flow and super is not called for it; all other keys go to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            quicksdkExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override calls super first and then forwards to the SDK.
     */
    protected void onResume()
    {
        super.onResume();

        Sdk.getInstance().onResume(this);
    }

    /**
     * 加载激励广告
     */
    public void loadRewardedVideo(String placementName) {
        // placementName is not passed on; ucAd loads and shows its own ad.
        if (ucAd != null) {
            ucAd.loadAd();
        }
    }

    public void showRewardedVideo(String placementName){
        if (ucAd != null) {
            ucAd.showAd();
        }
    }

    public void verifyRealName(){
    }

    /**
     * 跳转到Google Play
     * @param url
     */
    public void goToGooglePlay(String url){
        // The view intent is limited to one app package, so startActivity throws
        // ActivityNotFoundException if that app is not installed.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    public void callJsSetSubsProduct(String skuDetails,Boolean autoRenewing ,String state){

        JSONArray cbargs = new JSONArray();
        cbargs.put(skuDetails);
        cbargs.put(autoRenewing);
        cbargs.put(state);

        callJs("NativeCordovaUtils.setSubsProduct", cbargs);

    }

    /**
     * The battery receiver and orientation listener are released before super.onDestroy, and the
     * SDK is told last.
     */
    public void onDestroy()
    {
        if(batteryReceiver != null){
            unregisterReceiver(batteryReceiver);
        }
        mOrientationListener.disable();
        super.onDestroy();

        Sdk.getInstance().onDestroy(this);
    }

    protected void onStart()
    {
        super.onStart();

        Sdk.getInstance().onStart(this);
    }

    protected void onRestart()
    {
        super.onRestart();

        Sdk.getInstance().onRestart(this);
    }

    protected void onPause()
    {
        super.onPause();

        Sdk.getInstance().onPause(this);
    }

    protected void onStop()
    {
        super.onStop();

        Sdk.getInstance().onStop(this);
    }

    /**
     * Registers every SDK callback through one chained call on Platform; each outcome is either
     * sent to the page through callJs or shown as a toast.
     */
    private void initQkNotifiers(){
        Platform.getInstance().setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // A null user is ignored, so the page gets no login callback in that case.
                        if(userInfo != null){
                            try {
                                JSONArray cbargs = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("UserID",userInfo.getUID());//userInfo.getUID()返回用户id
                                jsonObject.put("UserName",userInfo.getUserName());
                                jsonObject.put("Token",userInfo.getToken());
                                jsonObject.put("channelType", Extend.getInstance().getChannelType());

                                // The page receives one argument, a JSON text such as
                                // {"UserID":"..","UserName":"..","Token":"..","channelType":..},
                                // not an object.
                                cbargs.put(jsonObject.toString());
                                callJs("NativeCordovaUtils.quickSdkLoginRet", cbargs);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(MainActivity.this, "取消登陆", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        Toast.makeText(MainActivity.this, "登陆失败:"+errorCode, Toast.LENGTH_SHORT).show();
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {//注销成功后通知游戏
                    @Override
                    public void onSuccess() {
                        // callJs turns a null array into the text "null", so the page runs
                        // quickSdkLogout(null).
                        callJs("NativeCordovaUtils.quickSdkLogout", null);

                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        Toast.makeText(MainActivity.this, "注销失败:"+errorCode, Toast.LENGTH_SHORT).show();

                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        if(userInfo != null){
                            try {
                                JSONArray cbargs = new JSONArray();

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("UserID",userInfo.getUID());//userInfo.getUID()返回用户id
                                jsonObject.put("UserName",userInfo.getUserName());
                                jsonObject.put("Token",userInfo.getToken());
                                jsonObject.put("channelType",Extend.getInstance().getChannelType());

                                cbargs.put(jsonObject.toString());
                                callJs("NativeCordovaUtils.quickSdkSwitchAccount", cbargs);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        Toast.makeText(MainActivity.this, "切换账号失败:"+errorCode, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(MainActivity.this, "取消切换账号", Toast.LENGTH_SHORT).show();
                    }
                })

                .setPayNotifier(new PayNotifier() {

                    @Override
                    public void onSuccess(String productCode, String productName, String orderNo) {
                        try {
                            // The org.json parser accepts single quotes, so this string is sent to
                            // the page as {"res":true,"msg":"支付成功"}.
                            JSONObject jsonObject = new JSONObject("{'res':true,'msg':'支付成功'}");

                            JSONArray cbargs = new JSONArray();
                            cbargs.put(jsonObject.toString());
                            callJs("NativeCordovaUtils.quickSdkPayRet", cbargs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel(String message) {
                        try {
                            JSONObject jsonObject = new JSONObject("{'res':false,'msg':'支付取消'}");

                            JSONArray cbargs = new JSONArray();
                            cbargs.put(jsonObject.toString());
                            callJs("NativeCordovaUtils.quickSdkPayRet", cbargs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String productCode, String errorMsg, String message) {
                        try {
                            // Built field by field so that the SDK's error message can be added to
                            // msg.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("res", false);
                            jsonObject.put("msg", "支付失败:" + errorMsg);
                            JSONArray cbargs = new JSONArray();
                            cbargs.put(jsonObject.toString());
                            callJs("NativeCordovaUtils.quickSdkPayRet", cbargs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                })
                .setExitNotifier(new ExitNotifier() {

                    @Override
                    public void onSuccess() {
                        // The activity finishes only when the SDK reports a successful exit.
                        finish();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        Toast.makeText(MainActivity.this, "退出失败："+errorCode, Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * The result comes back through the LoginNotifier set in initQkNotifiers.
     */
    public void quickSdkLogin(){
        User.getInstance().login(this);
    }

    /**
     * Expects a JSON object text. getString converts numbers, so a level of 5 becomes "5", but any
     * missing key throws and the role is then not passed to the SDK.
     */
    public void quickSdkSetUserInfo(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            // isCreateRole tells the SDK whether the role was just created.
            boolean isCreateRole = jsonObject.getBoolean("isCreateRole");
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            gameRoleInfo.setServerID(jsonObject.getString("serverId"));//必传
            gameRoleInfo.setServerName(jsonObject.getString("serverName"));//必传
            gameRoleInfo.setGameRoleName(jsonObject.getString("roleName"));//必传
            gameRoleInfo.setGameRoleID(jsonObject.getString("id"));//必传
            gameRoleInfo.setGameUserLevel(jsonObject.getString("level"));//必传
            gameRoleInfo.setVipLevel(jsonObject.getString("vipLevel"));//必传
            gameRoleInfo.setGameBalance(jsonObject.getString("balance"));//必传
            gameRoleInfo.setPartyName(jsonObject.getString("partyName"));//必传
            gameRoleInfo.setRoleCreateTime(jsonObject.getString("createTime"));//必传
            // These keys are read with getString as well, so they must be present too, even though
            // they are not marked as required.
            gameRoleInfo.setPartyId(jsonObject.getString("partyId"));
            gameRoleInfo.setGameRoleGender(jsonObject.getString("sex"));
            gameRoleInfo.setGameRolePower(jsonObject.getString("power"));
            gameRoleInfo.setPartyRoleId(jsonObject.getString("partyRoleId"));
            gameRoleInfo.setPartyRoleName(jsonObject.getString("partyRoleName"));
            gameRoleInfo.setProfessionId(jsonObject.getString("professionId"));
            gameRoleInfo.setProfession(jsonObject.getString("professionName"));
            gameRoleInfo.setFriendlist(jsonObject.getString("friendList"));
            User.getInstance().setGameRoleInfo(this,gameRoleInfo,isCreateRole);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"roleInfo":{...},"orderInfo":{...}}; any missing key stops the payment before
     * Payment.pay is called, and nothing is sent back to the page.
     */
    public void quickSdkPay(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONObject rjsonObject = jsonObject.getJSONObject("roleInfo");
            JSONObject ojsonObject = jsonObject.getJSONObject("orderInfo");
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            gameRoleInfo.setServerID(rjsonObject.getString("serverId"));//必传
            gameRoleInfo.setServerName(rjsonObject.getString("serverName"));//必传
            gameRoleInfo.setGameRoleName(rjsonObject.getString("roleName"));//必传
            gameRoleInfo.setGameRoleID(rjsonObject.getString("id"));//必传
            gameRoleInfo.setGameUserLevel(rjsonObject.getString("level"));//必传
            gameRoleInfo.setVipLevel(rjsonObject.getString("vipLevel"));//必传
            gameRoleInfo.setGameBalance(rjsonObject.getString("balance"));//必传
            gameRoleInfo.setPartyName(rjsonObject.getString("partyName"));//必传
            gameRoleInfo.setRoleCreateTime(rjsonObject.getString("createTime"));//必传
            //goodsDesc为商品信息描述
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setCpOrderID(ojsonObject.getString("orderId"));//订单id
            orderInfo.setGoodsName(ojsonObject.getString("goodsName"));//商品名称
            orderInfo.setCount(ojsonObject.getInt("goodsCount"));//购买数量
            // The amount is read from the key "amout" as a double; getDouble throws if that key is
            // missing or the value cannot be read as a number.
            orderInfo.setAmount(ojsonObject.getDouble("amout"));
            orderInfo.setGoodsID(ojsonObject.getString("goodsId"));//商品编号
            orderInfo.setCallbackUrl(ojsonObject.getString("callbackUrl"));
            // goodsName is used for both the name and the description.
            orderInfo.setGoodsDesc(ojsonObject.getString("goodsName"));//商品简介
            orderInfo.setExtrasParams("");

            // The outcome reaches the page later through the PayNotifier's quickSdkPayRet.
            Payment.getInstance().pay(this,orderInfo,gameRoleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the text to the clipboard as a plain-text clip labelled "Label".
     */
    public void setPrimaryClip(String str){
        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mclipData = ClipData.newPlainText("Label", str);
        cm.setPrimaryClip(mclipData);
    }

    public void toutiaoUpData(String paramsJson, String eventName){
    }

    private GetLocalInfo getLocalInfo = null;
    /**
     * Builds the location helper and the permission checker only on the first call; every call
     * then checks the permissions again.
     */
    public void nativeSetLocation(){
        if(getLocalInfo == null){
            getLocalInfo = new GetLocalInfo(this);
        }

        if(permissionsCheck == null){
            permissionsCheck = new PermissionsCheck(this, new PermissionsCheck.OnPermissionOkCallback() {
                @Override
                public void onComplete() {
                    getLocalInfo.getAddress(new GetLocalInfo.onGetLocalInfo() {
                        @Override
                        public void callback(String[] params) {

                            JSONArray cbargs = new JSONArray();
                            // The callback array must have at least four entries; they are passed
                            // on in the same order.
                            cbargs.put(params[0]);
                            cbargs.put(params[1]);
                            cbargs.put(params[2]);
                            cbargs.put(params[3]);

                            callJs("NativeCordovaUtils.nativeSetLocationRet", cbargs);
                        }
                    });
                }
            });

            // The permission list and the settings message are set once, together with the
            // checker.
            permissionsCheck.setPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, true, "由于您选择了禁止定位且不再提示，导致该功能无法正常使用，需要到设置页面手动授权。");
        }

        permissionsCheck.CheckPermissions();
    }

    /**
     * Starts LaunchActivity while this activity keeps running.
     */
    public void nativeReopenGame(){
        Intent it = new Intent();
        it.setClass(this, LaunchActivity.class);
        this.startActivity(it);
    }

    private void createFacebookLogin(){
    }

    private void initIronSource(String appKey, String userId){
    }

    private void initTouTiaoSdk(){
    }

    private void startIronSourceInitTask(){
    }

    public void wxShareImg(JSONArray args){
    }

    public void wxShareUrl(JSONArray args){
    }
}
