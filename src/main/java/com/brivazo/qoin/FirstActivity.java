/*
 * Gates game start behind runtime permissions, then hands control to UpdateManager with
 * MainActivity as the target. CheckPermissions either enters the game at once or requests the
 * missing permissions with code 321. A storage or phone-state denial shows a dialog whose button
 * opens system settings with code 123, and onActivityResult rechecks on return. The shared dialog
 * field lets a later successful check dismiss a dialog still showing. XxAPI launcher hooks are
 * forwarded from onCreate, onNewIntent and onResume.
 */
package com.brivazo.qoin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.xinxin.gamesdk.XxAPI;

import java.util.LinkedList;
import java.util.List;

import moyu.FirstActivityBase;
import moyu.update.AppConfig;
import moyu.update.UpdateManager;

public class FirstActivity extends FirstActivityBase
{
	/**
	 * Only storage and phone-state denials block entry; a denied RECORD_AUDIO still lets the game
	 * start.
	 */
	protected String[] PrivacyPermissions = new String[]
	                                                   {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO,
	                                                   };

	/**
	 * Rebuilt on each check on Android 6.0+ to hold only the permissions not yet granted.
	 */
	private List<String> permissionList=null;


    public static int channelId = 0;

	/**
	 * Runtime permissions exist only from API 23, so older devices go straight to EnterGame;
	 * otherwise the request result arrives in onRequestPermissionsResult under code 321.
	 */
	private void CheckPermissions() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			permissionList = new LinkedList<String>();
			for (int i = 0; i < PrivacyPermissions.length; i++)
			{
				String permission = PrivacyPermissions[i];
				boolean result = ContextCompat.checkSelfPermission(this,permission)==PackageManager.PERMISSION_GRANTED;
				if (!result) 
					permissionList.add(permission);
			}
			
			if (permissionList.size()<=0)
			{
				EnterGame();
			}
			else
			{
				String[] permissions = new String[permissionList.size()];
				ActivityCompat.requestPermissions(this, permissionList.toArray(permissions), 321);
			}
		}
		else
		{
			EnterGame();
		}
	}

	private void EnterGame()
	{
		AppConfig.packageName = "lniy.jlni.qoin";
		UpdateManager.getInstance().start(this, MainActivity.class, "https://updates.example:83/android/TW/TW_MYLL_XINXIN4.json", true);


	}

	final void goToAppSetting()
	{
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		// Code 123 is matched in onActivityResult, which rechecks permissions when the user comes
		// back from settings.
		startActivityForResult(intent, 123);
	}
	
	private AlertDialog dialog;

	private void showDialogTipUserGoToAppSettting(String title,String message)
	{
		// Kept in a field so onActivityResult can dismiss it; not cancelable, so the user must
		// pick settings or cancel, and cancel finishes this activity.
		dialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("立即开启", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				goToAppSetting();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		})
		.setCancelable(false)
		.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==123)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			{
				// Each check returns 0 when granted and -1 when denied, so the sum equals
				// PERMISSION_GRANTED (0) only if both are granted; one denial gives -1.
				boolean storageGranted=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						+ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED;
				if (!storageGranted)
				{
					showDialogTipUserGoToAppSettting("存储权限不可用","请开启存储权限");
					return;
				}				
				boolean phoneStateGranted=ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED;
				if (!phoneStateGranted)
				{
					showDialogTipUserGoToAppSettting("无法获取设备信息","请开启设备信息权限");
					return;
				}				
				// A dialog from an earlier denial may still be on screen after returning from
				// settings.
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
				}				
				EnterGame();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		// Any exception from the permission check or the SDK hook is caught and dropped, leaving
		// the activity open.
		try {
			CheckPermissions();

            XxAPI.getInstance().onLauncherCreate(this);

		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		XxAPI.getInstance().onNewIntent(intent);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode==321)
		{			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			{
				
				// Stops at the first denied storage or phone-state permission; other denials are
				// passed over and EnterGame still runs.
				for (int i = 0; i < grantResults.length; i++)
				{
					if (grantResults[i]!=PackageManager.PERMISSION_GRANTED)
					{
						if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)||
								permissions[i].equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
						{
							showDialogTipUserGoToAppSettting("存储权限不可用","请开启存储权限");
							return;
						}
						else if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE))
						{
							showDialogTipUserGoToAppSettting("无法获取设备信息","请开启设备信息权限");
							return;
						}
					}
				}
				
				EnterGame();
			}
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		XxAPI.getInstance().onResume();
	}
}
