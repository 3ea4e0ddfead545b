/*
 * Bridges the game's base activity to the XxAPI SDK. initOnCreate installs one callback that turns
 * SDK login, logout and exit events into sendCallback messages, while login, logout, pay and
 * submitExtendData turn game requests into SDK calls, with pay and role data arriving as strings
 * parsed by PayInfo and RoleData. Each lifecycle, intent, result and configuration event is passed
 * to the SDK after the superclass handles it.
 */
package com.brivazo.qoin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xinxin.game.sdk.XXPayParams;
import com.xinxin.game.sdk.XXUserExtraData;
import com.xinxin.game.sdk.XxSDKCallBack;
import com.xinxin.game.sdk.verify.XxUser;
import com.xinxin.gamesdk.XxAPI;
import com.xinxin.gamesdk.net.model.ExtensionBean;

import org.json.JSONObject;

import moyu.MainActivityBase;
import moyu.data.PayInfo;
import moyu.data.RoleData;

public class MainActivity extends MainActivityBase {
    @Override
    public String getPlatformID() {
        return "3006";
    }

    @Override
    public void initOnCreate(Bundle savedInstanceState) {

//横竖屏设置
        XxAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        XxSDKCallBack xxSDKCallBack = new XxSDKCallBack() {
            @Override
            public void onInitResult(int result) {
            }

            @Override
            public void onLoginResult(XxUser user) {
                // Sends {"userid": ..., "token": ...} as text; if a put throws, the object is
                // still sent with whatever fields were added, down to "{}".
                JSONObject paramObj = new JSONObject();
                try {
                    paramObj.put("userid", user.getUserID());
                    paramObj.put("token",user.getToken());
                } catch (Exception e) {
                }

                sendCallback(CALLBACK_LOGIN, paramObj.toString());
            }

            @Override
            public void onLogoutResult(int result) {
                // The integer result goes out as decimal text, e.g. 0 becomes "0".
                sendCallback(CALLBACK_LOGOUT, Integer.toString(result));
            }

            @Override
            public void onExtension(ExtensionBean bean) {
            }

            @Override
            public void onPayResult(int result) {
                // Payment results are not reported to the game; every value falls to the empty
                // default.
                switch (result) {
                    default:
                        break;
                }
            }

            @Override
            public void onExitResult(boolean isChannel) {
                // Only when isChannel is true is the game asked, with an empty payload, to open
                // its own quit window.
                if (isChannel) {
                    sendCallback(CALLBACK_OPENQUITWND, "");
                }
            }
        };
        XxAPI.getInstance().initSDK(this, savedInstanceState, xxSDKCallBack);
    }


     @Override
    public void login(String string) {
    }

    @Override
    public void login() {
        XxAPI.getInstance().login(this);
    }

    @Override
    public void logoutAccount() {
        XxAPI.getInstance().logout(this);
    }

    @Override
    public void changeAccount() {
        // Switching account uses the same SDK logout as logoutAccount.
        XxAPI.getInstance().logout(this);
    }

    @Override
    public void pay(String str) {
        // Price and role level are parsed from text, so a non-numeric value throws
        // NumberFormatException out of pay before the SDK is called; e.g. price "6.00" becomes
        // 6.0f.
        PayInfo payinfo = PayInfo.parse(str);

        XXPayParams params = new XXPayParams();

//设置购买商品的数量
        params.setBuyNum(1);

//设置购买产品的单价
        params.setPrice(Float.parseFloat(payinfo.price));


//设置货币的兑换比例
        params.setCoinNum(100);

//设置商品的id
        params.setProductId(payinfo.productId);

//设置商品名称
        params.setProductName(payinfo.productName);

//设置商品描述
        params.setProductDesc(payinfo.productDesc);

//设置角色id
        params.setRoleId(payinfo.roleId);

//设置游戏服务器ID
        params.setServerId(payinfo.serverId);

//设置游戏服务器名称
        params.setServerName(payinfo.serverName);

//设置角色名
        params.setRoleName(payinfo.roleName);

//设置角色当前等级
        params.setRoleLevel(Integer.parseInt(payinfo.roleLevel));

//扩展字段
        params.setExtension(payinfo.extension);

//VIP等级
        params.setVip(payinfo.vip);
        XxAPI.getInstance().pay(this,params);
    }

    @Override
    public void submitExtendData(String str) {
        // Server id and money amount are turned into strings by appending "", e.g. serverId 12
        // becomes "12".
        RoleData userExtraData = RoleData.parse(str);
        XXUserExtraData extraData = new XXUserExtraData();
        // Only types 1 through 6 are set; 0, negatives and 7 or more leave the field at its
        // XXUserExtraData default.
        if (userExtraData.dataType > 0 && userExtraData.dataType < 7)
            extraData.setDataType(userExtraData.dataType);
//服务器Id
        extraData.setServerID(userExtraData.serverId + "");
//服务器名称
        extraData.setServerName(userExtraData.serverName);
//游戏角色id
        extraData.setRoleID(userExtraData.roleId);
//游戏角色名称
        extraData.setRoleName(userExtraData.roleName);
//游戏角色等级
        extraData.setRoleLevel(userExtraData.roleLevel);
//游戏币余额
        extraData.setMoneyNum(userExtraData.moneyNum + "");

        // Role creation time and profession fields are copied as RoleData holds them, while the
        // profession role id is fixed at 0.
        extraData.setRoleCreateTime(userExtraData.roleCreateTime);
        extraData.setProfessionid(userExtraData.professionId);
        extraData.setProfession(userExtraData.profession);
        extraData.setGender(userExtraData.gender);
        extraData.setProfessionroleid(0);
        extraData.setProfessionrolename(userExtraData.professionRoleName);
        extraData.setVip(userExtraData.vip);
        extraData.setGuildId(userExtraData.guildId); //公会id
        extraData.setGuildName(userExtraData.guildName);
        // Guild role id and role name are fixed values, not taken from RoleData.
        extraData.setGuildroleid(0);
        extraData.setGuildrolename("无");
        extraData.setGuildLevel(userExtraData.guildLevel);
        extraData.setGuildLeader(userExtraData.guildLeader);
        extraData.setPower(userExtraData.power);


        XxAPI.getInstance().submitExtendData(this,extraData);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XxAPI.getInstance().onNewIntent(intent);
    }
    @Override
    protected void onStop() {
        super.onStop();
        XxAPI.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XxAPI.getInstance().onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XxAPI.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XxAPI.getInstance().onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XxAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XxAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XxAPI.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        XxAPI.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XxAPI.getInstance().onRestart();
    }
    @Override
    public void onBackPressed() {
        // Super is not called, so Back does not finish the activity here; closing is left to the
        // SDK exit flow, whose onExitResult may ask the game for its quit window.
        XxAPI.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // The back key starts the SDK exit flow on key down; returning false for every key,
        // without calling super, reports none as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            XxAPI.getInstance().exit(this);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XxAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
