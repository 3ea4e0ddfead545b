/*
 * Base activity for the game's platform bridge. onCreate starts an OrientationTracker and then
 * hands setup to the subclass through initOnCreate. sendCallback relays messages to the Unity
 * side, and subclasses supply the platform ID and the account, payment and role-data operations.
 */
package moyu;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import moyu.device.OrientationTracker;

public abstract class MainActivityBase extends Activity
{
	/** 接收回调的游戏对象 */
	public static final String CALLBACK_GAMEOBJECT_NAME = "SDKCallback";
	public static final String CALLBACK_LOGIN = "OnLogin";
	public static final String CALLBACK_LOGOUT = "OnLogout";
	public static final String CALLBACK_OPENQUITWND = "OnOpenQuitWnd";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new OrientationTracker(this).enable();
		initOnCreate(savedInstanceState);
	}

	public void sendCallback(String name, String text)
	{
		// A Unity scene object named SDKCallback must exist to receive these messages; name picks
		// the method called on it, such as OnLogin, and text is its single string argument.
		UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, name, text);
	}

	public abstract String getPlatformID();

	public abstract void initOnCreate(Bundle savedInstanceState);

	public abstract void login();

	public abstract void login(String string);

	public abstract void logoutAccount();

	public abstract void changeAccount();

	public abstract void pay(String str);

	public abstract void submitExtendData(String str);
}
