/* Stand-in for the channel SDK (sign-in and billing are not rebuilt here): the callback the game's activity hands to initSDK. */
package com.xinxin.game.sdk;

import com.xinxin.game.sdk.verify.XxUser;
import com.xinxin.gamesdk.net.model.ExtensionBean;

public interface XxSDKCallBack {
    void onInitResult(int result);

    void onLoginResult(XxUser user);

    void onLogoutResult(int result);

    void onExtension(ExtensionBean bean);

    void onPayResult(int result);

    void onExitResult(boolean isChannel);
}
