/*
 * Shows a logo layout, then after one second swaps in a black FrameLayout, opens PipActivity and
 * finishes itself. ActivityHelper.init receives this activity first. The root layout's pre-draw
 * listener copies its measured size into the static screenWidth and screenHeight for other code to
 * read. Permission results with code 1000 either start the game or show a dialog that can only end
 * the activity.
 */
package com.tordetix.droid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.mmy.sanguo.R;
import com.tordetix.util.ActivityHelper;

import java.util.TimerTask;

/**
 * 用于游戏登陆进入游戏前的logo显示
 */
public class InitActivity extends Activity
{
	/**
	 * Becomes the content view only when the delay ends, so the screen size fields are filled only
	 * after that.
	 */
	private FrameLayout rootLayout;

	/**
	 * These are written on every pre-draw of rootLayout and stay 0 until it is first drawn.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Results arriving with any other request code are ignored by onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 1000;
	
	
	private String storageDeniedMessage = "很遗憾，没有获得存储权限，我们无法为您提供游戏服务。请点击确定退出游戏。";
	
	//启动游戏Activity
	private void startPipActivity() {
        // Calling finish right after starting the game keeps this screen off the back stack.
        startActivity(new Intent(this, PipActivity.class));
        finish();
	}		
	
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("错误");
        builder.setMessage(storageDeniedMessage);
        // Because the dialog cannot be cancelled, its button is the only way out, and that button
        // finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivityHelper.init(this);

		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(0xff000000);

		rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				screenWidth = rootLayout.getMeasuredWidth();
				screenHeight = rootLayout.getMeasuredHeight();
				// Returning true lets drawing continue. The listener stays attached, so the sizes
				// follow later layout changes.
				return true;
			}
		});

		setContentView(R.layout.antlogo);

		// 延迟1000毫秒进入游戏
		Handler handler = new Handler();
		// TimerTask is used here only as a Runnable. The Handler runs it on the main thread after
		// 1000 ms.
		handler.postDelayed(new TimerTask() {
				@Override
				public void run() {
					InitActivity.this.setContentView(rootLayout);
                    startPipActivity();
				}
			}, 1000);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            //对应权限是否都允许
            boolean hasGranted = true;
            // Any single denial blocks the game. An empty grantResults leaves hasGranted true, so
            // the game starts.
            for (int result:grantResults) {
                if (result!=PackageManager.PERMISSION_GRANTED) {
                    hasGranted = false;
                    break;
                }
            }
            if (hasGranted) {
                startPipActivity();
            } else {
            	showPermissionDeniedDialog();
            }
        }
    }
	
}
