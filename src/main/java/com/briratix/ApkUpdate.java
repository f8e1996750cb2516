/*
 * Looks up this build's channel entry in a remote address list, stores the resource host and
 * review flags in static fields, and decides whether a newer APK is offered. checkGameVersion and
 * updateApk each park a CheckVerListener and call getDownloadUrl. One network lookup fills the
 * instance fields, and getDownloadUrlComplete then hands the same result to whichever listeners
 * are waiting. When updateApk learns an update exists, downloadApk fetches the package and checks
 * its MD5, and downloadSuccess moves to the UI thread to request install permission if needed and
 * launch the system installer. The host activity must forward onActivityResult so installation
 * resumes after the settings screen returns.
 */
package com.briratix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.briratix.ball8game.PublicDef;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdate {
    /**
     * Request code for the unknown-sources settings screen; onActivityResult only installs when
     * the returned code equals this value.
     */
    public static int INSTALL_PERMISS_CODE = 10086;

    /**
     * These three statics are shared by every instance; getDownloadUrl clears them before each
     * network lookup, and only a matching channel entry sets them again.
     */
    private static String _hotUpdateUrl = ""; //热更新地址
    private static boolean _shenhe_ishot = false;     //审核地址是否进行热更新
    private static boolean isShenHeVer = false;     //是否是审核版本

    public interface OnApkUpdateListener {
        public void onUpdateSuccess();     //升级成功
        public void onUpdateFailed(String msg, int step);     //升级失败
        public void onDownloadStart(int index, int count);     //准备开始下载(第几次下载，总共几次)
        public void onDownloadProgress(float p, int index, int count, long downloadSize, long total);     //下载进度回调(百分比，第几次下载，总共几次)
    }

    //检查版本
    public interface CheckVerListener {
        public void callback(Boolean isUpdate, String ver, String size, Boolean isReqSuccess);     //是否更新，更新包的版本，更新包的大小,是否请求成功
    }

    private String apkDownloadUrl = "";    //apk更新包地址
    private String apkDownloadVer = "";    //apk更新包版本
    private String apkDownloadSize = "";    //apk更新包大小
    private Boolean apkIsUpdate = false;   //apk是否需要升级
    /**
     * Becomes true only after a response parses without a JSONException; from then on
     * getDownloadUrl reuses the cached fields instead of fetching again.
     */
    private Boolean isGetApkVerInfo = false;  //是否获得了更新信息
    private String apkDownloadMd5 = "";  //apk更新包md5
    private CheckVerListener _checkUpdateCallback = null;  //网络请求升级地址成功的回调
    private CheckVerListener _updateApkGetUrlCallback = null;  //网络请求升级地址成功的回调

    /**
     * Set while a lookup is in flight so overlapping calls do not start a second request. Their
     * callbacks still fire, because getDownloadUrlComplete reads both callback fields when the
     * first lookup finishes.
     */
    private boolean isReqDownloadUrl = false;
    private OnApkUpdateListener _onApkUpdateListener;
    private AlertDialog dialog = null;
    private File installFile = null;
    /**
     * Keeps downloadApk from starting a second download; both download callbacks clear it, but the
     * path that reuses an MD5-matching file leaves it set.
     */
    private boolean isStartDownload;
    private Activity activity;

    public ApkUpdate(Activity _activity) {
        activity = _activity;
    }

    public static String getHotUpdateUrl() {
        // An empty value means no channel entry supplied an address, so the default resource host
        // from PublicDef is used.
        if (TextUtils.isEmpty(_hotUpdateUrl)) {
            return PublicDef.getResHost();
        } else {
            return _hotUpdateUrl;
        }
    }

    public static String getUpdateZipDir() {
        return getHotUpdateUrl() + "game/zips/";
    }

    public static String getUpdateConfigUrl() {
        return getHotUpdateUrl() + "game/game_update.json";
    }

    public static boolean getIsShenHeVer() {
        return isShenHeVer;
    }

    public static boolean getShenHeIsHot() {
        return _shenhe_ishot;
    }

    //包的版本名称
    public String packageVerName() {
        // Returns the versionName of the running package, or an empty string when the package
        // manager cannot find it.
        String version = "";
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Turns a dotted version into a comparable integer by padding the second and third parts of a
     * three-part version to two digits and joining them: "1.2.3" gives "1","02","03" and so 10203,
     * and "1.10.0" gives 11000. Versions with another number of parts are joined unpadded, and
     * empty or non-digit input makes Integer.parseInt throw NumberFormatException.
     */
    public static int getVerInt(String strVer) {
        String[] split = strVer.split("\\.");
        if (split.length == 3) {
            if (split[1].length() == 1) {
                split[1] = "0" + split[1];
            }
            if (split[2].length() == 1) {
                split[2] = "0" + split[2];
            }
        }
        return Integer.parseInt(String.join("", split));
    }

    /**
     * 获取升级地址
     */
    private void getDownloadUrl() {
        // Once a response has been parsed, the cached result is delivered at once without touching
        // the statics or the network.
        if (isGetApkVerInfo) {
            getDownloadUrlComplete(true);
            return;
        }
        // A lookup already in flight will deliver to the newly stored callback when it finishes,
        // so no second request is made.
        if (isReqDownloadUrl) return;
        isReqDownloadUrl = true;  //是否请求了升级地址

        String host_channel = PublicDef.adChannel;  //渠道
        String packname_ver = packageVerName();     //当前玩的包的版本
        int packname_verint = getVerInt(packname_ver);  //包的版本号
        // Results are reset before the request, so if the channel is missing from the list, no
        // update is offered and the default host stays in effect.
        apkIsUpdate = false;
        // A one-element array lets the anonymous listener write the flag, since captured locals
        // must be effectively final.
        final boolean[] isReqSuccess = {false};
        _hotUpdateUrl = "";
        _shenhe_ishot = false;
        isShenHeVer = false;

        //请求地址判断
        String url = "https://res1.update-host.example/hotconfig/hotaddress_list.json";
        TxtDownLoadUtil.get().download(url, new TxtDownLoadUtil.OnTxtDownloadListener() {
            @Override
            public void onDownloadSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject address_list = (JSONObject) jsonObject.get("address_list");
                    Iterator keys = address_list.keys();
                    while (keys.hasNext()) {
                        // Only the first entry whose channel equals PublicDef.adChannel is used;
                        // the break below stops the scan.
                        JSONObject one = (JSONObject) address_list.get((String) keys.next());
                        String pay_channel = one.getString("channel");
                        if (host_channel.equals(pay_channel)) {
                            String shenheVer = one.getString("shenhe_version");
                            // When the installed version equals the entry's review version, the
                            // review address is used and isShenHeVer is set; otherwise the normal
                            // address is used.
                            if (TextUtils.equals(packname_ver, shenheVer)) {
                                _hotUpdateUrl = one.getString("shenhe_address");
                                isShenHeVer = true;
                            } else {
                                _hotUpdateUrl = one.getString("address");
                            }
                            int shenhe_ishot = one.getInt("shenhe_ishot");
                            _shenhe_ishot = shenhe_ishot == 1;

                            int isupdate = one.getInt("isupdate");
                            if (isupdate == 1) {
                                apkDownloadVer = one.getString("apkver");
                                apkDownloadSize = one.getString("size");
                                int verInt = getVerInt(apkDownloadVer);
                                apkDownloadUrl = one.getString("apkdownload");
                                apkDownloadMd5 = one.getString("apkmd5");
                                // An update is offered only when the listed version is strictly
                                // greater and the download URL is non-empty and contains "http".
                                // For example, installed 1.2.3 (10203) against apkver 1.3.0
                                // (10300) qualifies.
                                if (packname_verint < verInt && !TextUtils.isEmpty(apkDownloadUrl) && apkDownloadUrl.indexOf("http") > -1) {
                                    apkIsUpdate = true;
                                }
                            }
                            break;
                        }
                    }
                    // Reached even when no channel matched, so success only means the list parsed.
                    // A missing key throws JSONException, which skips this and leaves the result
                    // uncached.
                    isReqSuccess[0] = true;
                    isGetApkVerInfo = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getDownloadUrlComplete(isReqSuccess[0]);
            }

            @Override
            public void onDownloadFailed() {
                // A network failure reports false and leaves isGetApkVerInfo unset, so the next
                // call fetches again.
                getDownloadUrlComplete(isReqSuccess[0]);
            }

            @Override
            public void onDownloading(float progress) {

            }
        });
    }

    private void getDownloadUrlComplete(Boolean isReqSuccess) {
        // Both callbacks are copied and cleared before being invoked. Each then fires once per
        // lookup, and a callback that starts a new check registers afresh instead of being wiped.
        isReqDownloadUrl = false;
        //获得版本信息
        CheckVerListener checkver = _checkUpdateCallback;
        CheckVerListener checkver1 = _updateApkGetUrlCallback;
        _checkUpdateCallback = null;
        _updateApkGetUrlCallback = null;
        if (checkver != null) {
            checkver.callback(apkIsUpdate, apkDownloadVer, apkDownloadSize, isReqSuccess);
        }
        if (checkver1 != null) {
            checkver1.callback(apkIsUpdate, apkDownloadVer, apkDownloadSize, isReqSuccess);
        }
    }

    /**
     * 检查更新新版本
     */
    public void checkGameVersion(CheckVerListener checkVerListener) {
        // Replaces any check callback still waiting for a lookup, so only the latest caller is
        // notified.
        _checkUpdateCallback = new CheckVerListener() {
            @Override
            public void callback(Boolean isUpdate, String ver, String size, Boolean isReqSuccess) {
                checkVerListener.callback(isUpdate, ver, size, isReqSuccess);
            }
        };
        getDownloadUrl();
    }

    /**
     * 更新apk
     */
    public void updateApk(final OnApkUpdateListener onApkUpdateListener) {
        _onApkUpdateListener = onApkUpdateListener;
        // isReqSuccess is not consulted: a failed lookup reports isUpdate false and so ends in
        // onUpdateSuccess.
        _updateApkGetUrlCallback = new CheckVerListener() {
            @Override
            public void callback(Boolean isUpdate, String ver, String size, Boolean isReqSuccess) {
                if (isUpdate) {
                    downloadApk();
                } else {
                    onApkUpdateListener.onUpdateSuccess();
                }
            }
        };
        getDownloadUrl();
    }

    /**
     * 下载
     */
    private void downloadApk() {
        if (isStartDownload) return;
        isStartDownload = true;
        String localDownloadDir = PublicDef.getLocalDownloadDir();
        // apkPath is passed to DownloadUtil as the save directory; the downloaded file is named
        // after the last segment of apkDownloadUrl.
        final String apkPath = localDownloadDir + "apk_temp";
        _onApkUpdateListener.onDownloadStart(0, 1);    //从0开始，一共需要下载1次
        File file = new File(apkPath);
        // Anything already at apkPath is reused only if an MD5 is known (not null, empty or "0")
        // and matches; otherwise it is deleted before downloading.
        if (file.exists()) { //如果文件存在
            if (apkDownloadMd5 == null || apkDownloadMd5.equals("") || apkDownloadMd5.equals("0")) {
                file.delete();
            } else {
                String md5File = Md5Utils.md5File(new File(apkPath));
                if (md5File.equals(apkDownloadMd5)) {
                    downloadSuccess(new File(apkPath));
                    return;
                } else {
                    file.delete();
                }
            }
        }

        DownloadUtil.get().download(apkDownloadUrl, apkPath, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                isStartDownload = false;
                // With no MD5 given (empty or "0") the file is accepted unchecked; a mismatch
                // deletes it and reports failure with step 1.
                if (!TextUtils.isEmpty(apkDownloadMd5) && !apkDownloadMd5.equals("0")) {
                    String md5File = Md5Utils.md5File(file);
                    if (!apkDownloadMd5.equals(md5File)) {
                        file.delete();
                        _onApkUpdateListener.onUpdateFailed(null, 1);
                        return;
                    }
                }
                downloadSuccess(file);
            }

            @Override
            public void onDownloading(float progress, long downloadedSize, long totalSize) {
                // Progress is passed through as a 0-100 percentage for download 0 of 1.
                _onApkUpdateListener.onDownloadProgress(progress, 0, 1, downloadedSize, totalSize);
            }

            @Override
            public void onDownloadFailed() {
                isStartDownload = false;
                _onApkUpdateListener.onUpdateFailed(null, 1);
            }
        });
    }

    private void downloadSuccess(File file) {
        // Kept so onActivityResult can install the same file after the user returns from the
        // permission settings.
        installFile = file;
        // DownloadUtil calls back on a background thread, but showing the dialog and launching the
        // installer must happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From Android 8.0, installing from unknown sources needs a per-app permission,
                // checked with canRequestPackageInstalls.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (activity.getPackageManager().canRequestPackageInstalls()) {    //有权限
                        install(file.getAbsolutePath());
                    } else {
                        dialog = new AlertDialog.Builder(activity)
                                .setTitle("\u8bf7\u8bbe\u7f6e\u6743\u9650")
                                .setMessage("\u5b89\u88c5\u5e94\u7528\u9700\u8981\u6253\u5f00\u672a\u77e5\u6765\u6e90\u6743\u9650\uff0c\u8bf7\u53bb\u8bbe\u7f6e\u4e2d\u5f00\u542f\u6743\u9650")
                                .setPositiveButton("\u7acb\u5373\u5f00\u542f", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startInstallPermissionSettingActivity();
                                    }
                                })
                                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining closes the activity. The dialog cannot be
                                        // dismissed with back or an outside touch, so one of the
                                        // two buttons must be chosen.
                                        activity.finish();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        dialog.setCanceledOnTouchOutside(false);
                    }
                } else {    //低于8.0无需申请权限
                    install(file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Installs only on RESULT_OK for INSTALL_PERMISS_CODE, using installFile stored by
        // downloadSuccess.
        if (resultCode == Activity.RESULT_OK && requestCode == INSTALL_PERMISS_CODE) {
            install(installFile.getAbsolutePath());
        }
    }

    /**
     * 下载完成安装
     */
    private void install(String savePath) {
        File apkfile = new File(savePath);

        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);

        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String pkName = activity.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(activity, pkName + ".apkupdateProvider", apkfile);//在AndroidManifest中的android:authorities值
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            it.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        activity.startActivity(it);
        // The activity finishes right after handing the APK to the installer.
        activity.finish();
    }
}
