/*
 * Stand-in for the channel SDK, whose sign-in and billing services are not rebuilt here:
 * only the members this app calls. Each call is logged (tag "XxAPI") with what it was given.
 * Sign-in answers with a guest user, billing answers unpaid, exit answers so that the
 * game's quit window opens.
 */
package com.xinxin.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.xinxin.game.sdk.XXPayParams;
import com.xinxin.game.sdk.XXUserExtraData;
import com.xinxin.game.sdk.XxSDKCallBack;
import com.xinxin.game.sdk.verify.XxUser;

import java.util.UUID;

public class XxAPI {
    private static XxAPI instance;
    private XxSDKCallBack callback;

    public static XxAPI getInstance() {
        if (instance == null) {
            instance = new XxAPI();
        }
        return instance;
    }

    private static void log(String call) {
        Log.i("XxAPI", call);
    }

    public void initSDK(Activity activity, Bundle savedInstanceState, XxSDKCallBack callback) {
        log("initSDK " + activity.getLocalClassName());
        this.callback = callback;
    }

    public void login(Activity activity) {
        log("login");
        callback.onLoginResult(new XxUser("guest", UUID.randomUUID().toString()));
    }

    public void logout(Activity activity) {
        log("logout");
        callback.onLogoutResult(1);
    }

    public void pay(Activity activity, XXPayParams params) {
        log("pay " + params);
        callback.onPayResult(-1); // unpaid: there is no billing here
    }

    public void submitExtendData(Activity activity, XXUserExtraData data) {
        log("submitExtendData " + data);
    }

    public void exit(Activity activity) {
        log("exit");
        callback.onExitResult(true);
    }

    public void setScreenOrientation(int orientation) { log("setScreenOrientation " + orientation); }
    public void onLauncherCreate(Activity activity) { log("onLauncherCreate " + activity.getLocalClassName()); }
    public void onNewIntent(Intent intent) { log("onNewIntent " + intent); }
    public void onStart() { log("onStart"); }
    public void onRestart() { log("onRestart"); }
    public void onResume() { log("onResume"); }
    public void onPause() { log("onPause"); }
    public void onStop() { log("onStop"); }
    public void onDestroy() { log("onDestroy"); }
    public void onSaveInstanceState(Bundle outState) { log("onSaveInstanceState"); }
    public void onConfigurationChanged(Configuration newConfig) { log("onConfigurationChanged " + newConfig); }
    public void onWindowFocusChanged(boolean hasFocus) { log("onWindowFocusChanged " + hasFocus); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }
}
