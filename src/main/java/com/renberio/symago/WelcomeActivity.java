/*
 * Shows a splash image for at least two seconds, then opens MainActivity and finishes. onCreate
 * records the start time, loads the saved "mode" into the static preboardtype (default 2) and
 * sends LIBLOAD_SUCCESS. Its handler delays the launch by whatever part of SHOW_TIME_MIN is left.
 */
package com.renberio.symago;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.renberio.bean.JsonBean;

public class WelcomeActivity extends BaseActivity {
	// 获取SharedPreferences对象
	private SharedPreferences intoState;
	public static String jsmode;
	private JsonBean js;
	public static int preboardtype;

	private long mStartTime; // 保存App进入时的启动时间
	private final static int SHOW_TIME_MIN = 2000; // 欢迎界面默认显示时间

	public static String lastStatus=null;

	private RelativeLayout layout;

	// Handler:跳转到不同界面
	private final int LIBLOAD_SUCCESS = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIBLOAD_SUCCESS:
				long loadingTime = System.currentTimeMillis() - mStartTime;
				// E.g. a message handled 300 ms after start posts goToMainActivity 1700 ms later.
				if (loadingTime < SHOW_TIME_MIN) {
					mHandler.postDelayed(goToMainActivity, SHOW_TIME_MIN - loadingTime);
				} else {
					mHandler.post(goToMainActivity);
				}
				break;
			}
		}
	};

	Runnable goToMainActivity = new Runnable() {
		public void run() {
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			// Finishing removes the splash, so going back from MainActivity does not return to it.
			finish();
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new RelativeLayout(this);
		setContentView(layout);
		layout.setBackgroundResource(R.drawable.startimg);
		mStartTime = System.currentTimeMillis();
		intoState = PreferenceManager.getDefaultSharedPreferences(this);
		preboardtype = intoState.getInt("mode", 2);
		mHandler.sendEmptyMessage(LIBLOAD_SUCCESS);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left within the two seconds opens nothing afterwards.
		mHandler.removeCallbacksAndMessages(null);
	}

}
