/*
 * Shows the logo layout for one second, then a Handler task on the main thread starts PipActivity
 * and finishes this activity, so the logo is not left on the back stack.
 */
package com.tordetix.droid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mmy.sanguo.R;

import java.util.TimerTask;

/**
 * 用于游戏登陆进入游戏前的logo显示
 */
public class LogoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.antlogo);

		Handler handler = new Handler();
		handler.postDelayed(new TimerTask() {

			@Override
			public void run() {
				// 开启游戏页面
				Intent intent = new Intent(LogoActivity.this,PipActivity.class);
				startActivity(intent);
				LogoActivity.this.finish();
			}
		}, 1000);

	}
}
