package com.dradetix.qmcjqs.nearme.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.quatenex.ad.librarydemo.AdversionControl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the Unity player view and receives named calls that it turns into handler messages.
 */
public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;
	public static String[] columnid = { "4116", "4117", "4118" };

	public static int num2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before any content is set, because Android rejects window features
		// requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		// This static field holds the most recently created instance and is set only after the
		// player view is in place.
		mActivity = this;
		AdversionControl.Instance().getIsAdOn();
	}
    public static  Activity mActivity;

	/**
	 * It is built with no Looper argument, so it handles messages on the thread that first loads
	 * this class.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and 1 do the same thing; any other code, including the 2 sent by the timers,
			// is ignored.
			switch (msg.what) {
			case 0:
				AdversionControl.Instance().getIsAdOn();
				break;
			case 1:
				AdversionControl.Instance().getIsAdOn();
				break;
			default:
				break;
			}
		}
	};
	// The one thread that runs the timers' tasks; onDestroy cancels it.
	private static Timer timer;

	/**
	 * 定时器，每隔30秒发送一次消息2
	 * 
	 * @param mActivity
	 */
	public static void dingshiqi(final Activity mActivity){
		// Each call adds another task to the shared timer, so calling it twice doubles the messages.
		// The first send comes after 30000 ms, then one every 30000 ms.
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask task = new TimerTask() {
			private int count = 0;


			@Override
            public void run() {
                count++;
				Log.e("sbsb", "count=======" + count);
				handler.sendEmptyMessage(2);
            }
        };
        timer.schedule(task, 30000, 30000);
    }
	/**
	 * 定时器，每隔15秒发送一次消息2
	 * 
	 * @param mActivity
	 */
	public static void dingshiqit(final Activity mActivity) {
		// Same as dingshiqi but on a 15000 ms delay and period. Each call adds another task.
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask task = new TimerTask() {
			private int count = 0;

			@Override
			public void run() {
				count++;
				Log.e("sbsb", "count=======" + count);
				handler.sendEmptyMessage(2);
			}
		};
		timer.schedule(task, 15000, 15000);
    }

	// 按名称向handler发送消息
	public void JniInit(final String cName) {
		Log.e("sbsb", "Name--->" + cName);
		if (cName.equals("LoadGame")) {
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(1);
		}

		if (cName.equals("Game1")) {
			handler.sendEmptyMessage(0);
		}
		if (cName.equals("Game2")) {
			handler.sendEmptyMessage(0);
		}
		if (cName.equals("LoadStore")) {
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(1);
		}
		if (cName.equals("getCoin")) {
			handler.sendEmptyMessage(0);
		}
		if (cName.equals("updateOneGun")) {
			handler.sendEmptyMessage(0);
		}
		if (cName.equals("updateTwoGun")) {
			handler.sendEmptyMessage(0);
		}
		if (cName.equals("updateSniperGun")) {
			handler.sendEmptyMessage(0);
		}
		if (cName.equals("LoadStart")) {
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(1);
		}

		if (cName.equals("EmptyWeapon")) {
			handler.sendEmptyMessage(0);
		}
		if (cName.equals("OneWeapon")) {
			handler.sendEmptyMessage(0);
		}

		if (cName.equals("TwoWeapon")) {
			handler.sendEmptyMessage(0);
		}

		if (cName.equals("SniperWeapon")) {
			handler.sendEmptyMessage(0);
		}

		if (cName.equals("Quit")) {	//退出游戏
			okExit();
		}
	}

	public static Handler handlero = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
		}
	};

	public void one()
	{
		Log.e("sbsb", "-->" +"one");

	}
	public void two()
	{
		Log.e("sbsb", "-->" +"two");

	}
	public void three()
	{
		Log.e("sbsb", "-->" +"three");

	}
	public void four()
	{
		Log.e("sbsb", "-->" +"four");

	}
	public void five()
	{
		Log.e("sbsb", "-->" +"five");

	}
	public void six()
	{
		Log.e("sbsb", "-->" +"six");

	}
	public void kaishi()
	{
		Log.e("sbsb", "-->" +"kaishi");

	}
	public void shangdian()
	{
		Log.e("sbsb", "-->" +"shangdian");

	}
	public void tuichu_onClick() {
		Log.e("sbsb", "--->退出");
		okExit();
	}

	// Keep the most recent intent available via getIntent().
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Unity is shut down before the Activity's own teardown runs, and the timers end with it.
		mUnityPlayer.quit();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();

	}

	// Pause UnityPlayer when we pause
	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume UnityPlayer when we resume
	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();

	}

	// Notify Unity of the configuration change.
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Multiple-type key events go straight to UnityPlayer.
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.injectEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}


	/**
	 * System.exit ends the process right after finish() is only requested, so onDestroy and its
	 * Unity quit cannot be counted on to run.
	 */
	public void okExit() {
		finish();
		System.exit(0);
	}

	// Low Memory Unity
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	// Trim Memory Unity
	@Override
	public void onTrimMemory(final int level) {
		super.onTrimMemory(level);
		// Only the critical running level is passed to Unity; milder trim levels are ignored.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

	// Back exits the game; other keys go to UnityPlayer
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		// Back ends the whole process instead of navigating back, and Unity never receives this
		// key.
		case KeyEvent.KEYCODE_BACK:
			okExit();
			Log.e("sbsbsbsbsbsb", "==2222222");
			return false;

		default:
			return mUnityPlayer.injectEvent(event);
		}

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(final MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
}
