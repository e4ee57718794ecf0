/*
 * Screen that hosts the drawing view and the ball. Each widget is placed as a fraction of the
 * screen size, and the joystick margins and text size come from NewlibStartActivity. onCreate
 * turns off gravity control, puts the joystick in mode 2, registers a WiFi receiver and parks the
 * ball. The buttons set the shared DrawingWithBezier.Translate_Time or pulse a stop flag for one
 * second. onDestroy stops any running track and unregisters the receiver.
 */
package com.renberio.symatrack;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberio.myview.AirSld;
import com.renberio.symago.BaseActivity;
import com.renberio.symago.MainActivity;
import com.renberio.symago.NewlibStartActivity;
import com.renberio.symago.R;
import com.renberio.symago.WifiStateReceiver;

public class TrackActivity extends BaseActivity {
	private double sldmarginleft; 
	private double sldmargintop; 
	private double textsize;
	private AirSld trackslider;
	private TextView tracktextleft;
	private TextView tracktextup;
	private int X = MainActivity.width;
	private int Y = MainActivity.height;
	/**
	 * Static so DrawingWithBezier can move it; it must be assigned in onCreate before initballp
	 * runs.
	 */
	public static ImageView trackball;
	private ImageView trackback;

	private LinearLayout trackrate_layout;
	private ImageView tra_mid;
	private ImageView track_stop;
	private ImageView track_wifi;
	/**
	 * Speed level, kept in 0..2 and shown through tra_mid's image level.
	 */
	private int rate = 0;
	private IntentFilter filter;
	private WifiStateReceiver wifistateReceiver;
	
	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);

		trackslider = findViewById(R.id.trackslider);
		tracktextleft = findViewById(R.id.tracktextleft);
		tracktextup = findViewById(R.id.tracktextup);
		trackball = findViewById(R.id.trackball);
		trackback = findViewById(R.id.trackback);

		trackrate_layout = findViewById(R.id.trackrate_layout);
		tra_mid = findViewById(R.id.tra_mid);
		track_stop = findViewById(R.id.track_stop);
		track_wifi = findViewById(R.id.track_wifi);
		double slidersize = trackslider.airsize;
		//增加WiFi监听
		wifistateReceiver = new WifiStateReceiver(TrackActivity.this, track_wifi);
		filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(wifistateReceiver, filter);
		// 从NewlibStartActivity获取初始化变量
		sldmargintop = NewlibStartActivity.margintop;
		sldmarginleft = NewlibStartActivity.marginleft;
		textsize = NewlibStartActivity.textsize;
		// 如果手机方向传感器已经打开
		if (AirSld.gravitymode) {
			// 关闭手机方向传感器
			NewlibStartActivity.acc.endGravity();
		}

		// 退出键按钮位置
		FrameLayout.LayoutParams paramsbk = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Width is the height times 1.626, and the right edge sits at 93.5% of the width; for
		// Y=1080 the height is 75 and the width is 122.
		paramsbk.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626),
				(int) (Y - Y * 0.15), 0, 0);
		paramsbk.width = (int) (Y * 0.07 * 1.626);
		paramsbk.height = (int) (Y * 0.07);
		trackback.setLayoutParams(paramsbk);
		
		// wifi图标
		FrameLayout.LayoutParams paramswifi = setlayout(X * 0.4, (int) (Y * 0.02), Y * 0.15, Y * 0.1);
		track_wifi.setLayoutParams(paramswifi);
		// 摇杆位置
		FrameLayout.LayoutParams paramssld = setlayout(sldmarginleft,
				sldmargintop, slidersize, slidersize);
		trackslider.setLayoutParams(paramssld);

		// 摇杆上方 THROTTLE 文本位置
		FrameLayout.LayoutParams paramsupl = setlayout(sldmarginleft + slidersize/2 - textsize - 5, sldmargintop - textsize - 3, 0, 0);
		tracktextup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		tracktextup.setText(R.string.throttle);
		tracktextup.setLayoutParams(paramsupl);

		// 摇杆左方 备注文字
		FrameLayout.LayoutParams paramsleftl = setlayout(sldmarginleft - textsize - textsize/2 - 5, sldmargintop + slidersize/2 - textsize/2,0, 0);
		tracktextleft.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		tracktextleft.setText(R.string.lrside);
		tracktextleft.setLayoutParams(paramsleftl);

		//把摇杆模式调整为2
		trackslider.mode = 2;

		// 结束飞行按钮
		FrameLayout.LayoutParams paramstrackstop = new FrameLayout.LayoutParams(
				(int) (Y * 0.15), (int) (Y * 0.1));
		// The stop button's left edge is at the horizontal centre of the screen.
		paramstrackstop.setMargins((X / 2), (int) (Y * 0.02), 0, 0);
		track_stop.setLayoutParams(paramstrackstop);

		// 速度调节
		FrameLayout.LayoutParams paramstramid = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramstramid.setMargins(0, (int) (Y - Y * 0.15), 0, 0);

		// The rate bar is 1.5 times the slider width, and its height is 15% of that.
		paramstramid.width = (int) (slidersize * 1.5);
		paramstramid.height = (int) (slidersize * 1.5 * 0.15);
		trackrate_layout.setLayoutParams(paramstramid);
		
		rate = 0;
		// Runs after trackball is assigned, so the ball starts hidden and parked with the sticks
		// centred.
		DrawingWithBezier.initballp();
	}
	
	/**
	 * Handles clicks by view id.
	 */
	public void onTrackClick(View v) {
		switch (v.getId()) {
		case R.id.trackback://退出键
			finish();
			break;
		case R.id.tra_sub://-号
			 // Clamped at 0; the time becomes (rate+2)*2.3, that is 4.6, 6.9 or 9.2 s, so a higher
			 // rate makes the ball slower.
			 rate = rate - 1;
             if (rate <= 0)
                 rate = 0;
             tra_mid.setImageLevel(rate);
             DrawingWithBezier.Translate_Time = (rate + 2) * 2.3;
			break;
		case R.id.tra_add://+号
			rate = rate + 1;
            if (rate >= 2)
                rate = 2;
            tra_mid.setImageLevel(rate);
            DrawingWithBezier.Translate_Time = (rate + 2) * 2.3;
			break;
		case R.id.track_stop://停止飞行
			// 设置单次急停命令0x10, 1秒后恢复为0x00
			NewlibStartActivity.Data8_4onestop = 0x10;
			// The button is disabled so the stop can't be sent again during its one-second window.
			track_stop.setEnabled(false);
			Runnable r1 = new Runnable() {
				@Override
				public void run() {
					NewlibStartActivity.Data8_4onestop = 0x00;
					track_stop.setEnabled(true);
				}
			};
			// After 1000 ms the flag goes back to 0x00 and the button is enabled again.
			new Handler().postDelayed(r1, 1000);
			break;
		}
	}
	
	/**
	 * A width or height of 0 keeps WRAP_CONTENT, and the double values are truncated to ints.
	 */
	private FrameLayout.LayoutParams setlayout(double marginleft,double margintop,double width,double height) {
		FrameLayout.LayoutParams paramsz = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsz.setMargins((int) marginleft, (int) margintop, 0, 0);
		if(width!=0)
			paramsz.width = (int)width;
		if(height!=0)
			paramsz.height = (int)height;
		return paramsz;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any segment chain, centres the sticks and hides the ball before the screen goes.
		DrawingWithBezier.endAnimator();
		unregisterReceiver(wifistateReceiver);
	}

}
