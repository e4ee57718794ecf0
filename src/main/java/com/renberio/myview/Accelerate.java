/*
 * Turns accelerometer tilt into stick values and bubble positions for the two sliders held in
 * NewlibStartActivity's static show1 and show2. startGravity registers the listener; each event
 * maps values[0] to y and forward_back, and values[1] to x and left_right, then refreshUi writes
 * them into the sliders whose mode is 1 or 3. endGravity unregisters and puts both sliders back at
 * centre with neutral 0x80 values.
 */
package com.renberio.myview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import com.renberio.symago.NewlibStartActivity;

public class Accelerate implements SensorEventListener{
	private Sensor asensor;
	private SensorManager mSensorManager ;
	/**是否停止重力感应 **/
	private boolean endacc;
	/**第一个滑块 ，第二个滑块**/
	private AirSld show1,show2;
	/**控制的最大角度 **/
	private int MAX_ANGLE;
	/**Y,X方向 , 数控量的值**/
	private float x,y;
	/**
	 * Last computed control values, each within 0 to 255, with 0x80 as neutral.
	 */
	private int left_right,forward_back;
	/**第一个滑块中间坐标**/
	private float middle;
	
	/**
	 * show1 must already be set when this runs, since middle is computed from its size.
	 */
	public Accelerate(Context context){
		//获取SensorManager 负责管理传感器
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        //获取重力传感器 
        asensor =mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        // Only a message is shown here; construction still continues when there is no
        // accelerometer.
        if (asensor==null) {
			Toast.makeText(context, "No sensor, can not control!", Toast.LENGTH_LONG).show();
		}
        
        show1 = NewlibStartActivity.show1;
        show2 = NewlibStartActivity.show2;
        MAX_ANGLE = 7;
        left_right = 0x80;
        forward_back = 0x80;
        
        //middle x|y座标
        middle = (show1.airsize-show1.radius)/2;
	}
	
	
	/**
	 * endacc is cleared first, so events after registration are acted on.
	 */
	public void startGravity(){
		endacc = false;
		mSensorManager.registerListener(this, asensor,  SensorManager.SENSOR_DELAY_GAME);
		
	}
	/**
	 * Sets endacc before unregistering, so an event that still arrives is ignored and cannot
	 * overwrite the centred state that refreshUi sets.
	 */
	public void endGravity(){
		endacc = true;
		mSensorManager.unregisterListener(this);
		refreshUi(middle , middle , 0x80, 0x80);
	}
	

	/* 精度改变事件 */     
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	 /* 传感器信息改变时执行该方法 */     
	public void onSensorChanged(SensorEvent event) { 
		float[] values = event.values;
		int sensorType = event.sensor.getType(); 
		switch (sensorType) {     
		case Sensor.TYPE_ACCELEROMETER:
			if (!endacc) {
				float fba = values[0];            //-9--9 前倾是负数+
				float lra = values[1];           //-9--9 右倾负数+
				
				accY(fba);       //获取y轴的坐标
				accX(lra);		//获取x轴的坐标
				//刷新ui
				refreshUi(x,y,forward_back,left_right);
			}	
			
			break;     
		}     
	}
	
	/**
	 * base_elev goes to the static AirSld.elev; aile and rudd are static in AirSld too, so writing
	 * them through show1 or show2 sets one shared value.
	 */
	private void refreshUi(float x, float y, int base_elev,int base_aile){
		//刷新第一个SldView的 坐标 这里包括音量的变化(控制值的变化)
		AirSld.elev = base_elev;
		if (show1.mode ==1) {//mode主要体现 SldView是右边的还是左边的滑块
			show1.aile = base_aile;
			show1.currentX = x;
			show1.currentY = y;
			show1.postInvalidate();
		}else if (show1.mode ==3) {
			show1.rudd = base_aile;
			show1.currentX = x;
			show1.currentY = y;
			show1.postInvalidate();
		}
		//刷新第二个SldView的 坐标
		if (show2.mode ==1) {
			show2.aile = base_aile;
			show2.currentX = x;
			show2.currentY = y;
			show2.postInvalidate();
		}else if (show2.mode ==3) {
			show2.rudd = base_aile;
			show2.currentX = x;
			show2.currentY = y;
			show2.postInvalidate();
		}
		
	}
	
	/**Y轴的坐标 与 控制值 **/
	private void accY(float fba){
		// With MAX_ANGLE 7, fba -4 gives y = middle*3/6 = middle/2 and forward_back =
		// 127*(-3)/(-6)+128 = 191.5, cast to 191.
		if (fba < -MAX_ANGLE) {//前倾角大于最大角度
			y = 0;
			forward_back = 0xff;
		}else if (fba <= -1&&fba >= -MAX_ANGLE) {//前倾角大于1度 小于最大角度
			y = middle*(MAX_ANGLE+fba)/(MAX_ANGLE-1);
			forward_back = (int)((127*(fba+1)/(1-MAX_ANGLE))+128);
		}else if (-1 < fba&&fba <1) {//前倾大于-1度 小于1度
			y = middle;
			forward_back = 0x80;
		}else if (fba >= 1&&fba <= MAX_ANGLE) {
			y = middle + (middle*(fba-1)/(MAX_ANGLE-1));
			// Maps fba from 1 to MAX_ANGLE onto 128..0, so forward and back tilt drive
			// forward_back in opposite directions; fba 4 gives 128-64 = 64.
			forward_back = (int)(128+(128*(1-fba)/(MAX_ANGLE-1)));
		}else if (fba >MAX_ANGLE) {
			y = middle*2;
			forward_back = 0;
		}
	}
	
	/**X轴的坐标 与 控制值 **/
	private void accX(float lra){
		// lra -4 gives x = middle/2 and left_right = 128*3/6 = 64; lra 4 gives 1.5*middle and
		// 128+63.5, cast to 191.
		if (lra < -MAX_ANGLE) {
			x = 0;
			left_right = 0;
		}else if (lra <= -1&&lra >= -MAX_ANGLE) {
			x = middle*(MAX_ANGLE+lra)/(MAX_ANGLE-1);
			left_right = (int)(128*(MAX_ANGLE+lra)/(MAX_ANGLE-1));
		}else if (-1 < lra&&lra <1) {
			x = middle;
			left_right = 0x80;
		}else if (lra >= 1&&lra <= MAX_ANGLE) {
			x =middle+(middle*(lra-1)/(MAX_ANGLE-1));
			left_right = (int)(128+(127*(lra-1)/(MAX_ANGLE-1)));
		}else if (lra >MAX_ANGLE) {
			x = middle*2;
			left_right = 255;
		}
	}

}
