/*
 * Keeps an Activity in landscape while following the system auto-rotate switch. With auto-rotate
 * on, the sensor can turn it between both landscape directions; with it off, it stays in one. The
 * constructor applies the setting and registers a ContentObserver on it, and the observer's
 * onChange applies it again.
 */
package com.briratix;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public class ScreenRotationSet
{
    private ContentResolver mResolver;
    private RotationObserver rotationObserver;
    private Activity context;
    private boolean isRegister = false;

    public ScreenRotationSet(Activity context){
        this.context = context;
        mResolver = context.getContentResolver();
        // new Handler() binds to the Looper of the constructing thread, so build this object on a
        // thread that has one, such as the UI thread; onChange is delivered there.
        rotationObserver = new RotationObserver(new Handler());
        setScreenOrientation();
        registerRotationObserver();
    }

    // 设置横屏随传感器旋转或固定横屏
    public void setScreenOrientation(){
        try{
            // 检查系统是否开启了自动旋转选项
            int statu = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            // 1 means auto-rotate is on; any other value fixes landscape, and if the setting is
            // missing the catch below leaves the orientation unchanged.
            if(statu==1){
                //系统开启了旋转
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }else{
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }catch(Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
    }

    // 注册旋转变化的监听
    public void registerRotationObserver(){
        // The flag prevents a second registration; unRegisterRotationObserver clears it, so
        // registering again works.
        if(!isRegister){
            isRegister = true;
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, rotationObserver);
        }
    }

    // 取消注册
    public void unRegisterRotationObserver(){
        isRegister = false;
        mResolver.unregisterContentObserver(rotationObserver);
    }

    private class RotationObserver extends ContentObserver
    {
        public RotationObserver(Handler handler)    {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)    {
            super.onChange(selfChange);
            setScreenOrientation();
        }
    }
}
