/*
 * Runs Android runtime permission requests for an Activity and reports through
 * OnPermissionOkCallback when it judges the flow finished. Each permission is either skippable or
 * mandatory, as set in isCanJumpDic. Skippable ones are requested only while no per-permission
 * record exists in the "gameData" store kept by FileUtils. Mandatory ones are requested on every
 * check until they are granted. The caller runs CheckPermissions and must forward the Activity's
 * onRequestPermissionsResult here; that method records each answer, may open a dialog that points
 * to the app's system settings page, and then decides whether to fire the callback.
 */
package com.briratix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briratix.ball8game.PublicDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionsCheck{
    /**
     * Default set to check; setPermissions replaces it, and the checking methods read this field,
     * not the array passed to onRequestPermissionsResult.
     */
    private String[] permissions = new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Maps a permission to whether its denial may be skipped: true lets the flow finish without
     * it, false makes it mandatory. Every lookup below treats a permission missing from the map as
     * skippable.
     */
    private HashMap<String,Boolean> isCanJumpDic = new HashMap<>();
    private Activity context;
    /**
     * Only setPermissions sets it; it decides whether a first mandatory denial gets another
     * request later or goes straight to the settings dialog.
     */
    private boolean isMainReq;//是否是主动申请权限
    private Boolean isCanCancel = false;//是否可取消
    private String juJueTip = null;//拒绝后的提示信息，会显示在对话框上
    private OnPermissionOkCallback onComplete;
    /**
     * Non-null while the settings dialog is showing; it keeps a second dialog from being built,
     * and each dismissal path clears it.
     */
    private AlertDialog permissionDialog;
    /**
     * Public and only written here; it becomes true after the settings button opens the system
     * page, and this class never reads it back.
     */
    public boolean isJumpPermissionSetView = false;//是否已跳转到授权设置界面

    /**
     * Passed to requestPermissions; onRequestPermissionsResult ignores results that carry any
     * other code.
     */
    public static final int PERMISSION_REQUEST_CODE = 99;

    //在这里设置是否需要对某个权限进行重复权限检测
    public PermissionsCheck(Activity con, OnPermissionOkCallback complete){
        // The five permissions put below start as skippable; setPermissions overrides the entries
        // for the permissions it is given.
        context = con;
        onComplete = complete;
        //权限选项
        isCanJumpDic.put(Manifest.permission.ACCESS_FINE_LOCATION,true);
        isCanJumpDic.put(Manifest.permission.ACCESS_COARSE_LOCATION,true);
        isCanJumpDic.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
        isCanJumpDic.put(Manifest.permission.READ_EXTERNAL_STORAGE,true);
        isCanJumpDic.put(Manifest.permission.READ_PHONE_STATE,true);
    }
    /**
     * Replaces the default list, marks every given permission mandatory and switches to
     * active-request mode, so call it before CheckPermissions; a non-null juJueTip replaces the
     * built-in dialog text.
     */
    public void setPermissions(String[] pers,Boolean isCan,String juJueTip){//设置主动申请权限
        permissions = pers;
        isCanCancel = isCan;
        this.juJueTip = juJueTip;
        isMainReq = true;
        for(String s:permissions){
            isCanJumpDic.put(s,false);
        }
    }
    public void CheckPermissions(){
        // Runtime requests exist from API 23 (M); below that, permissions are granted at install,
        // so the callback fires at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            List<String> permissionList = new ArrayList<>();
            for(int i=0,j=permissions.length; i<j; i++){
                String isReq = FileUtils.getShareData(context, "gameData",permissions[i]);
                boolean isJump = true;
                if(isCanJumpDic.containsKey(permissions[i])){
                    isJump = isCanJumpDic.get(permissions[i]);
                }
                // A permission is requested when it has no stored record or is mandatory, and only
                // if it is not already granted. Example: a skippable READ_PHONE_STATE that was
                // denied once has a record and is skipped from then on, while a mandatory one is
                // asked for again on each call.
                if(isReq.equals("") || !isJump){//没有申请过，或者可再次申请
                    if(ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED){
                        permissionList.add(permissions[i]);
                    }
                }
            }
            
            // No callback fires when a request is sent; it waits for onRequestPermissionsResult.
            if(permissionList.size()>0){//还有没授权的权限
                String[] permissionList2 = new String[permissionList.size()];
                permissionList.toArray(permissionList2);
                startRequestPermission(permissionList2);
            }else{
                if(onComplete!=null){
                    onComplete.onComplete();
                }
            }
        }else{
            if(onComplete!=null){
                onComplete.onComplete();
            }
        }
    }
    private void startRequestPermission(String[] permissionList) {
        ActivityCompat.requestPermissions(context, permissionList, PERMISSION_REQUEST_CODE);
    }
    private void showJumpToPermissionSetDialog(final String per) {
        // Any locale that PublicDef.isZh does not report as Chinese gets the English texts.
        boolean isEn = !PublicDef.isZh();
        isJumpPermissionSetView = false;
        // Only one dialog at a time: if one is already open, further denials in the same result
        // batch add nothing.
        if (permissionDialog == null) {
            String tipStr = isEn?"Because you choose to prohibit authorization and you are not prompted, some functions will not work normally, you need to go to the settings page to manually authorize.":"由于您选择了禁止授权，导致部分功能无法正常使用，需要到设置页面手动授权。";
            if(juJueTip!=null){
                tipStr = juJueTip;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(isEn?"Permission settings":"权限设置")
                    .setMessage(tipStr)
                    .setPositiveButton(isEn?"confirm":"前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system app-details page for this package, where the user
                            // can grant permissions by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",context.getPackageName(),null);
                            intent.setData(uri);
                            context.startActivity(intent);
                            isJumpPermissionSetView = true;
                            dialog.dismiss();
                            permissionDialog = null;
                        }
                    });
            // Cancelable mode adds a cancel button and allows back or outside-touch cancelling;
            // both routes run checkAllPermissionsRequested so the flow can still finish. Otherwise
            // the settings button is the only way out.
            if(isCanCancel){
                builder.setNegativeButton(isEn?"cancel":"取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        permissionDialog = null;
                        //检查所以是否已全部申请过
                        checkAllPermissionsRequested();
                    }
                });
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        permissionDialog = null;
                        //检查所以是否已全部申请过
                        checkAllPermissionsRequested();
                    }
                });
                permissionDialog = builder.show();
                permissionDialog.setCanceledOnTouchOutside(true);
            }else{
                builder.setCancelable(false);
                permissionDialog = builder.show();
                permissionDialog.setCanceledOnTouchOutside(false);
            }
            
        }
    }
    /**
     * Must be called from the Activity's own callback with the same arguments. The parameter
     * permissions shadows the field: the loop walks the answered permissions, while the checks at
     * the end look at the field's full list.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean needReCheckPermissionCanTip = false;//是否需要检查所有权限是否都已申请过
            for(int i = 0; i < permissions.length; i++){
                //是否可跳过
                boolean isJump = true;
                if(isCanJumpDic.containsKey(permissions[i])){
                    isJump = isCanJumpDic.get(permissions[i]);
                }
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//授权验证未通过
                    if(!isJump){//不可跳过的权限被拒绝
                        // In active mode, a mandatory permission denied with no earlier record
                        // only sets the flag, so it can be asked for again later. A repeated
                        // denial, or any mandatory denial outside active mode, shows the settings
                        // dialog.
                        if(isMainReq){//是否是主动申请权限    
                            String isReq = FileUtils.getShareData(context, "gameData",permissions[i]);
                            if(isReq.equals("")){//还未请求过权限，就只返回，以让其逻辑上来再次申请
                                needReCheckPermissionCanTip = true;
                            }else{
                                //显示授权设置界面
                                delayReqPermission(permissions[i]);
                            }
                        }else{
                            //显示授权设置界面
                            delayReqPermission(permissions[i]);
                        }
                    }
                }
                //记录权限已请求
                FileUtils.saveShareData(context, "gameData",permissions[i], "true");
            }

            // Every answered permission, granted or not, has been recorded by this point. So
            // checkAllPermissionsRequested fires the callback when each listed permission has a
            // record. Example: a first denial of a mandatory WRITE_EXTERNAL_STORAGE takes that
            // branch, and the callback can fire while the permission is still missing.
            if(needReCheckPermissionCanTip){
                //检查所以是否已全部申请过
                checkAllPermissionsRequested();
            }else{
                //检查所有权限是否已授权
                checkAllPermissions();
            }
        }
    }
    //检查是否所有权限都通过了
    private void checkAllPermissions() {
        // Only mandatory permissions are checked, so skippable ones never hold back the callback.
        // When all mandatory ones are granted, an open settings dialog is dismissed before the
        // callback.
        boolean haveAllPers = true;
        for(int i=0,j=permissions.length; i<j; i++){
            boolean isJump = true;
            if(isCanJumpDic.containsKey(permissions[i])){
                isJump = isCanJumpDic.get(permissions[i]);
            }
            if(!isJump){
                if(ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED){//有某个权限没有授权，那么就代表当前权限没全部通过，终止判断
                    haveAllPers = false;
                    break;
                }
            }
        }
        if(haveAllPers){
            if(permissionDialog!=null){
                permissionDialog.dismiss();
                permissionDialog = null;
            }
            if(onComplete!=null){
                onComplete.onComplete();
            }
        }
    }
    //检查是否所有权限都请求过了
    private void checkAllPermissionsRequested() {
        // Fires the callback once every permission in the current list has a stored record,
        // whatever was granted; the loop does not stop early, but the outcome is the same.
        boolean haveAllPersReq = true;
        for(int i=0,j=permissions.length; i<j; i++){
            String isReq = FileUtils.getShareData(context, "gameData",permissions[i]);
            if(isReq.equals("")){
                haveAllPersReq = false;
            }
        }
        if(haveAllPersReq){
            if(onComplete!=null){
                onComplete.onComplete();
            }
        }
    }
    //检查权限是否可以提示
    private boolean checkPermissionIsCanTip(String permission){
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again, so false alone does not tell these apart.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)){//是否还能提示，用于检测是否勾选了不再提示，true代表可以提示，false代表不可提示了
            return false;
        }
        return true;
    }
    /**
     * Shows the settings dialog immediately; nothing is scheduled.
     */
    private void delayReqPermission(final String per) {
        //显示授权设置界面
        showJumpToPermissionSetDialog(per);
    }

    /**
     * Called from CheckPermissions, the result handler or the dialog's cancel paths each time the
     * flow is judged complete, so one instance can call it more than once.
     */
    public interface OnPermissionOkCallback{
        public void onComplete();
    }
}
