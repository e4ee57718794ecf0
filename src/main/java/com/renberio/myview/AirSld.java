/*
 * Draws a bubble inside a square pad and turns its position into stick values from 0 to 255. These
 * are kept in the static fields elev, aile, thro and rudd, which every instance shares. Touch
 * events only store x and y and post a message. The handler thread then runs firstmode, move or
 * up, which place the bubble and compute the two channels chosen by mode. Sizes come from
 * MainActivity.height, so it must be set before the view is built. While gravitymode is on, modes
 * 1 and 3 ignore touch so the accelerometer can drive them.
 */
package com.renberio.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renberio.symago.MainActivity;
import com.renberio.symago.R;

@SuppressLint("ClickableViewAccessibility")
public class AirSld extends View{
	/** 重力获取开关  控制重力重传的数值变化
	 * true为开启重力感应
	 * false为关闭重力感应
	 */
	public static boolean gravitymode = false;	
	
	 //遥控器控制量初始值
    public static int elev = 128;//俯仰
    public static int aile = 128;//横移
    public static int thro = 128;//油门
    public static int rudd = 128;//方向
    public int mode ;//遥杆控制模式 1=elv+ail 2=thr+rud 3=elv+rud 4=thr+ail
    

	private float x, y;//在触摸方面的点的x，y坐标
	/**
	 * Read once, when the field is initialised, so later changes to MainActivity.height have no
	 * effect on this view.
	 */
	private int Y = MainActivity.height;
	private Bitmap circleBitmap, bubble;//背景中间的气泡
	public float currentX , currentY ;//气泡左上角的X和Y
	public int radius;//滑块图的高度
	public float airsize;//底部的滑块背景的宽和高
	private boolean straightY, stopY, straightX, stopX;//斜上/静止中位Y stopY为[B到C]斜上[A到D]
	private boolean top, bottom, leftmax, rightmax;//上/下/左/右
	private float A, B, C, D, TT, TB;//平抬--Y轴-------TT到TB
	private boolean throtop, thromiddle, throbottom;//平抬-上/下
	private Handler SldLoop = null;//滑块Loop线程的模板 然滑块具有自主处理多 与控制逻辑
	

	public AirSld(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.sliderbg);//滑块的背景图
		// Height 800 gives radius 100, airsize 400 and a centred top-left corner of 150.
		radius = Y / 8;//气泡大小
		airsize = Y/2;
		currentX = (airsize-radius)/2;
		currentY = (airsize-radius)/2;
		//滑块的最大坐标
		A = radius / 2;
		B = airsize / 2 - radius / 2;
		C = airsize / 2 + radius / 2;
		D = airsize - radius / 2;
		//油门的最大坐标
		TT = radius / 2;
	    TB = airsize - radius/2;
		bubble = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
		circleBitmap = ThumbnailUtils.extractThumbnail(bubble, radius, radius);//把图片变成指定大小   
		
		HandlerThread handlerthread = new HandlerThread("" + System.currentTimeMillis());
		handlerthread.start();
		Looper looper = handlerthread.getLooper();
		// Runs on its own thread; message 4 quits the looper, and after that posted messages are
		// no longer handled.
		SldLoop = new Handler(looper) {
			
			 @Override    
	         public void handleMessage(Message msg){    
	             switch (msg.what){    
	                 case 1:{  
	                	 firstmode(x,y);//touch 按下
	                     break;    
	                 }    
                     case 2:{  
                    	 move();//move
	                     break;    
	                 }  
                     case 3:{  
                    	 up();//up
	                     break;    
	                 }
		             case 4: {
		                 getLooper().quit();
		                 break;
		              }
	            }    
	         }   
			
		};
	}
    @Override
	protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(circleBitmap, currentX, currentY, null);//绘制之前定义好的bitmap
	}
    
    //touch
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// x and y are shared with the handler thread, which reads the latest values when it runs,
		// not the values at send time.
		y = event.getY();
		x = event.getX();
		
		//如果模式为左边滑轮飞行模式或右边滑轮飞行模式,且gravitymode模式是传感器模式,返回
		if ((mode == 1 || mode == 3)&&gravitymode) {		
			// Consumes the event without moving the bubble while gravity drives this slider.
			return true;	
		}
		
		try {    
			switch (event.getAction()) {    
			case MotionEvent.ACTION_DOWN: 
				SldLoop.sendEmptyMessage(1);
				break;    
			case MotionEvent.ACTION_MOVE:    
				SldLoop.sendEmptyMessage(2);
				break;    
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_CANCEL:
				SldLoop.sendEmptyMessage(3);
				break;    
			}    
			
             
		} catch (Exception e) {    
			e.printStackTrace();    
		}    
		return true;
	}

	/** 点击位置移动到点击的地方
	 * currentX在气泡的左上角的点位
	 */
    
	public void firstmode(float x, float y) {
		float viewX = airsize / 2F;
		float viewY = airsize / 2F;
		// round is how far the bubble's centre may move from the pad centre.
		float round =(airsize-radius)/2F;
		double dis = Math.sqrt((x - viewX) * (x - viewX)
				+ (y - viewY) * (y - viewY))  ;
		//1 当触碰点在大圆内,小圆的位置和触碰点位置重合 2 当触碰点在大圆外 点位置在大圆内离出接点最近的点
		if (dis < round) {
			currentX = x - radius / 2;
			currentY = y - radius / 2;
		} else {
			float lengthX = x - viewX;
			float lengthY = viewY - y;				
			float newX = (float) (round * lengthX / dis);
			float newY = (float) (round * lengthY / dis);				
		    currentX = viewX + newX - radius / 2;
		    currentY = viewY - newY - radius / 2;         
		}		
	    postInvalidate();//刷新
	}
    
	private void move() {
		firstmode(x, y);//操作值的变化在各感应里
		
	  	//分为4种情况 滑块的妙用
		top = y <= A;
		straightY = y >= A && y <= D;
		bottom = y >= D;
		stopY = y >= B && y <= C;
		leftmax = x <= A;
		straightX = x >= A && x <= D;
		rightmax = x >= D;
		stopX = x >= B && x <= C;
		//--------------
		throtop = y <= TT;
		thromiddle = y >= TT && y <= TB;
		throbottom = y >= TB;
       //按mode计算控制量
		if (mode == 1) {
			ELEV();//判断一个滑块 移动的坐标 得出控制量 
			AILE();
		} else if (mode == 2) {
			THRO();
			RUDD();
		} else if (mode == 3) {
			ELEV();
			RUDD();
		} else if (mode == 4) {
			THRO();
			AILE();
		}

	}

	/**
	 * Only the two channels of this mode return to 128; in modes 2 and 4 the throttle is
	 * re-centred too.
	 */
	private void up() {
		if (mode == 1) {
			elev = 128;
			aile = 128;
		} else if (mode == 2) {
			rudd = 128;
			thro = 128;
		} else if (mode == 3) {
			elev = 128;
			rudd = 128;
		} else if (mode == 4) {
			thro = 128;
			aile = 128;
		}
		currentX = (airsize - radius  )/  2 ;
		currentY = (airsize - radius )/2 ;
		postInvalidate();//刷新
	}

	//(2轴)控制器的运算区
	
	public void ELEV() {
		// Later checks override earlier ones: stopY replaces the linear value, and bottom wins at
		// D. With A=50 and D=350, y=100 gives 255*250/300 = 212.5, rounded to 213.
		if (top) //移动到最上 控制量255
			elev = 255;
		if (straightY) 
			elev = Math.round((255) * (y - D) / (A - D));
		if (stopY) //中位 控制量128
			elev = 128;
		if (bottom) //移动到最下 控制量0
			elev = 0;
	}

	public void AILE() {
		if (leftmax) //移动到最小坐标 控制量0
			aile = 0;
		if (straightX) 
			aile = Math.round((255) * (x - A) / (D - A));
		if (stopX) 
			aile = 128;
		if (rightmax)//移动到最大坐标 控制量255
			aile = 255;
	}

	/**
	 * There is no centre band. y=200 with TT=50 and TB=350 gives 127.5, rounded to 128.
	 */
	public void THRO() {
		if (throtop)//移动到最大坐标 控制量255
			thro = 255;
		if (thromiddle)
			thro= Math.round((255)*(TB-y)/(TB-TT));
		if (throbottom)//移动到最小坐标 控制量0
			thro = 0;
	}

	public void RUDD() {
		if (leftmax)//移动到最小坐标 控制量0
			rudd = 0;
		if (straightX) 
			rudd = Math.round((255) * (x - A) / (D - A));
		// Snaps 65 to 191 to 128, a wider band than AILE's B to C. x=120 gives 59.5, rounded to
		// 60, which stays.
		if(rudd>64&&rudd<192)
			rudd=128;
		if (rightmax)//移动到最大坐标 控制量255
			rudd = 255;
	}
	//退出Loop线程
	public void exitSld() {
		// Sent as a message so the looper quits on its own thread after the touch work already
		// queued.
		SldLoop.sendEmptyMessage(4);
	};

}
