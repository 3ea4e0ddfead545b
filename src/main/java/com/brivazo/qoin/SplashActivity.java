/*
 * Shows the splash for three seconds, then starts FirstActivity and finishes itself.
 */
package com.brivazo.qoin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import moyu.SplashActivityBase;

public class SplashActivity extends SplashActivityBase
{
	Context mContext;
	Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext=this;

		mHandler = new Handler();
		// mContext is this activity, so the cast to Activity holds; the runnable runs after 3000
		// ms.
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				Intent mainIntent = new Intent(mContext,FirstActivity.class);
				mContext.startActivity(mainIntent);
				((Activity) mContext).finish();
			}

		}, 3000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 闪屏提前关闭时不再打开下一个界面
		mHandler.removeCallbacksAndMessages(null);
	}
}
