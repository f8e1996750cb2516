/*
 * Drives one rewarded video ad through the NGA SDK and reports the outcomes to JavaScript through
 * MainActivity.callJs. loadAd starts a single request. showAd plays a loaded ad; if none is ready,
 * it starts a load and a 5-second time-out, and onReadyAd plays the ad when it arrives. The
 * listener callbacks reset the flags and report whether the video was completed, so the next
 * showAd loads a fresh ad.
 */
package com.briratix;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.briratix.ball8game.MainActivity;
import com.briratix.ball8game.PublicDef;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class UCAd{
    private MainActivity mainActivity;
    private NGAVideoController mController;
    /**
     * SDK callbacks; onReadyAd and the time-out task lock on the same UCAd instance.
     */
    NGAVideoListener mAdListener = new NGAVideoListener(){
        @Override
        public void onClickAd(){//广告点击
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller){//广告加载完成
            synchronized (UCAd.this) {
                // While a controller is stored, loadAd returns early, until onErrorAd or onCloseAd
                // clears it.
                mController = (NGAVideoController)controller;
                _isReqAd = false;

                // True only while a showAd is waiting; after a time-out it is false, so a late ad
                // is kept for the next showAd instead of playing.
                if(_isLoadCompleteShowAd){
                    showAd();
                }
            }
        }

        @Override
        public void onErrorAd(int p1, String msg){//广告错误
            mController = null;
            _isLoadCompleteShowAd = false;
            _isReqAd = false;
            stopOutTimer();
            // Reports the current award flag and the SDK's message via showRewardedVideoRet; the
            // controller is dropped, so the next showAd loads again.
            sendMsgToJs(_isGetAward, msg);
        }

        @Override
        public void onShowAd(){//广告展示

        }

        @Override
        public void onCloseAd(){//广告关闭
            mController = null;
            _isReqAd = false;
            _isLoadCompleteShowAd = false;
            // An empty message together with the award flag tells JS that the ad closed; the flag
            // is then reset for the next ad.
            sendMsgToJs(_isGetAward, "");
            _isGetAward = false;
        }

        @Override
        public void onRequestAd(){//广告请求

        }

        @Override
        public void onCompletedAd(){//广告完成
            // Set when playback completes; onCloseAd reports it so JS knows whether to grant the
            // reward, then clears it.
            _isGetAward = true;
        }
    };
    /**
     * Set by showAd to mean "play as soon as loaded"; cleared by an error, a close or a time-out.
     */
    private boolean _isLoadCompleteShowAd = false;
    private boolean _isGetAward = false;
    /**
     * True from loadAd's request until the SDK's ready or error callback, which blocks duplicate
     * requests.
     */
    private boolean _isReqAd = false;
    private Timer outtimeTimer = null;

    public UCAd(MainActivity con){
        mainActivity = con;
    }
    public void loadAd(){
        if(mController!=null){
            return;
        }
        if(_isReqAd){
            return;
        }
        _isReqAd = true;
        NGAVideoProperties props = new NGAVideoProperties(mainActivity, PublicDef.UC_AD_APPID, "YOUR_AD_POSITION_ID");
        props.setListener(mAdListener);
        NGASDKFactory.getNGASDK().loadAd(props);
    }
    public void showAd(){
        // Any earlier timer is stopped, so at most one time-out is pending.
        _isLoadCompleteShowAd = true;
        stopOutTimer();
        if(mController==null){
            outtimeHandle();
            loadAd();
        }else{
            _isGetAward = false;
            // The award flag is reset before playing, so only completion of this playback counts.
            mController.showAd();
        }
    }

    private synchronized void stopOutTimer() {
        if(outtimeTimer!=null){
            outtimeTimer.cancel();
            outtimeTimer = null;
        }
    }

    private void outtimeHandle() {
        stopOutTimer();
        TimerTask timerTask = new TimerTask(){
            @Override
            public void run() {
                //超过5秒后
                synchronized (UCAd.this) {
                    // Stopped meanwhile because the ad became ready: no time-out.
                    if (outtimeTimer == null) return;
                    _isLoadCompleteShowAd = false;
                }
                JSONArray jsArr = new JSONArray();
                mainActivity.callJs("NativeCordovaUtils.showRewardedOuttime", jsArr);
            }
        };
        outtimeTimer = new Timer();
        // Fires once after 5000 ms on the Timer's own thread; stopOutTimer cancels it when showAd
        // runs again (including from onReadyAd) or on an error.
        outtimeTimer.schedule(timerTask, 5000);
    }

    private void sendMsgToJs(Boolean b,String msg){
        JSONArray jsArr = new JSONArray();
        jsArr.put(b);
        // A null message is left out, so JS then receives a one-element array.
        if(msg!=null){
            jsArr.put(msg);
        }
        mainActivity.callJs("NativeCordovaUtils.showRewardedVideoRet", jsArr);
    }
}
