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
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext=this;

		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				Intent mainIntent = new Intent(mContext,FirstActivity.class);
				mContext.startActivity(mainIntent);
				((Activity) mContext).finish();
			}

		}, 3000);
	}
}
