/*
 * Records a finger stroke as a smoothed path and a list of sampled points, then moves the shared
 * TrackActivity.trackball along those points one straight segment at a time. Calls run in order:
 * touchDown resets the point list and fixes the speed, touchMove adds points, and touchUp starts
 * the segment chain with message 291. Each segment's direction also sets AirSld.aile and
 * AirSld.elev. Static state (mPath, animatorSet, animend, ballsizepx) is shared with
 * TrackActivity, and endAnimator stops the chain and resets everything.
 */
package com.renberio.symatrack;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renberio.myview.AirSld;
import com.renberio.symago.MainActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class DrawingWithBezier extends View {

	// Screen size is read once when the class loads; it sets the speed and where the ball is
	// parked.
	private static int X = MainActivity.width;
	private static int Y = MainActivity.height;
	private float x;
	private float y;

	private float preX;
	private float preY;
	static double Translate_Time = 2.3;// 动画执行时间 单位:s
	public int count;
	private float distancetime;

	private static final float TOUCH_TOLERANCE = 20;
	// 每个像素对应的速度(px/ms 像素/毫秒)
	private double Translate_Speed;
	private Point touchPoint;
	public static boolean animend;
	private float ballpx;
	public static float ballsizepx;
	private List<Point> positionlist = new ArrayList<Point>();
	private final Paint mGesturePaint = new Paint();
	private int paintWidth = 16;	// 画笔的宽度
	private int ballsizedp = 30;	// 小球的尺寸 单位:dp
	public static Path mPath = new Path();
	static AnimatorSet animatorSet = new AnimatorSet();

	private int pointIndex = 0;

	public DrawingWithBezier(Context context) {
		super(context);
	}

	public DrawingWithBezier(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesturePaint.setAntiAlias(true);
		mGesturePaint.setDither(true);
		mGesturePaint.setStyle(Paint.Style.STROKE);
		mGesturePaint.setColor(android.graphics.Color.BLACK);
		mGesturePaint.setStrokeWidth(paintWidth);
		
		// 根据当前设备的density得到对应的像素大小
		float scale = this.getResources().getDisplayMetrics().density; 		
		// ballpx is half the ball size in pixels, used to put the ball's centre on a point;
		// ballsizedp/2 is integer division, so at density 2 this gives 15*2+0.5 = 30.5 and
		// ballsizepx gives 60.5.
		ballpx = ((ballsizedp/2) * scale + 0.5f) ;
		ballsizepx = ((ballsizedp) * scale + 0.5f) ;
		// Resets the shared static duration each time the view is inflated from a layout.
		Translate_Time = 2.3;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//开始新轨迹时,把之前的那条轨迹停止
				endAnimator();
				touchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				touchUp(event);
				break;
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true keeps this view receiving the MOVE and UP events of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mGesturePaint);
	}

	private void touchDown(MotionEvent event) {
		// Starts a new subpath; endAnimator on ACTION_DOWN has already cleared the old stroke.
		mPath.moveTo(x, y);
		preX = x;
		preY = y;
		count = 1;
		positionlist.clear();
		touchPoint = new Point();
		touchPoint.set((int) x, (int) y);
		positionlist.add(touchPoint);
		pointIndex = 0;
		// Speed in px/ms is chosen so that a full screen width takes Translate_Time seconds:
		// X=1920 at 2.3 s gives 1920/2300 ≈ 0.835 px/ms. It is fixed here, so speed button changes
		// only apply from the next stroke.
		Translate_Speed = X / (Translate_Time * 1000);
	}

	private void touchMove(MotionEvent event) {

		float dx = Math.abs(x - preX);
		float dy = Math.abs(y - preY);
		// Moves under 20 px on both axes are ignored, so only one point is kept per noticeable
		// step.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			float cX = (x + preX) / 2;
			float cY = (y + preY) / 2;
			// The previous point is the control and the midpoint is the end, so the drawn curve
			// passes smoothly through the midpoints.
			mPath.quadTo(preX, preY, cX, cY);
			preX = x;
			preY = y;

			touchPoint = new Point();
			touchPoint.x = (int) x;
			touchPoint.y = (int) y;
			positionlist.add(touchPoint);
			// count stays equal to the size of positionlist.
			count++;
		}
	}

	/**
	 * 松手时先用 mPath.quadTo(preX, preY, x, y) 把最后一个点补上，
	 * 点数不少于三个时才让小球沿记录的点逐段运动。
	 */
	public void touchUp(MotionEvent event) {
		mPath.quadTo(preX, preY, x, y);
		touchPoint = new Point();
		touchPoint.set((int) x, (int) y);
		positionlist.add(touchPoint);
		count++;
		// A tap with no accepted moves gives count 2 (down plus up), so there is nothing to
		// animate.
		if (count >= 3) {
			TrackActivity.trackball.setVisibility(View.VISIBLE);
			TrackActivity.trackball.setX(positionlist.get(0).x - ballpx);
			TrackActivity.trackball.setY(positionlist.get(0).y - ballpx);
			animend = true;//初始化跑完全程的标志(在多个片段中判断最后一组数据 判断是否结束动画)
			handler.sendEmptyMessage(291);
		}
		System.out.println("count = " + count);

	}

	// animend is cleared before end() so the end callback does not chain on; then the sticks are
	// centred, the ball is parked and the drawn path is cleared.
	public static void endAnimator() {
		animend = false;
		animatorSet.end();
		initballp();
		mPath.reset();
	}

	public static void initballp() {
		// 128 is the centre of the 0–255 range that the handler writes.
		AirSld.elev = 128;
		AirSld.aile = 128;
		TrackActivity.trackball.setVisibility(View.GONE);
		// The hidden ball is parked one ball size in from the bottom-right corner.
		TrackActivity.trackball.setX(X - ballsizepx);
		TrackActivity.trackball.setY(Y - ballsizepx);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				// Each segment gets a fresh set, so the static animatorSet always refers to the
				// segment now running and endAnimator can stop it.
				animatorSet = new AnimatorSet();
				if (count >= 3) {
					final Point start = positionlist.get(pointIndex);
					final Point end = positionlist.get(pointIndex + 1);
					// Straight-line length of the current segment.
					float distance = (float) Math.sqrt((end.x - start.x)
							* (end.x - start.x)+(end.y - start.y)
							* (end.y - start.y));

					// Duration in ms is length divided by speed, truncated: 300 px at 0.835 px/ms
					// gives 359 ms.
					distancetime = (int)(distance/Translate_Speed);// 运行时间

					float temp = end.x - start.x;
					// 方向1 左右
					if(temp>6){
						// 最大255=127+128
						if(temp>distance)
							temp=distance;
						AirSld.aile = (int) (128+127*temp/distance);
					} else if(temp<-6) {
						if(temp<-distance)
							temp=-distance;
						AirSld.aile = (int) (128+128*temp/distance);
					} else {
						AirSld.aile = 128;
					}
					
					temp = end.y - start.y;
					// 方向3 上下
					if(temp>6){
						if(temp>distance)
							temp=distance;
						AirSld.elev = (int) (128-128*temp/distance);
					} else if(temp<-6) {
						// 最大255=127+128
						if(temp<-distance)
							temp=-distance;
						AirSld.elev = (int) (128-127*temp/distance);
					} else {
						AirSld.elev = 128;
					}

					// Both axes are animated together, so the ball's centre goes in a straight
					// line from start to end.
					ObjectAnimator animatorx = ObjectAnimator.ofFloat(TrackActivity.trackball, "translationX", start.x-ballpx, end.x-ballpx);
					ObjectAnimator animatory = ObjectAnimator.ofFloat(TrackActivity.trackball, "translationY", start.y-ballpx, end.y-ballpx);
					animatorSet.playTogether(animatorx, animatory);
					animatorSet.setDuration((long) Math.abs(distancetime));
					animatorSet.start();
					animatorSet.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// animend is cleared by endAnimator, so ending the set early does not
							// queue the next segment.
							if (animend) {
								// n points make n-1 segments, so index count-2 is the last one;
								// with count 4 the segments are 0, 1 and 2, and after 2 the ball
								// is parked and the sticks are centred.
								if (pointIndex == count - 2) {
									initballp();
								} else {
									pointIndex++;
									// The next segment is queued through the handler and not
									// started inside this callback.
									handler.sendEmptyMessage(291);
								}
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
				}

			}
		}
	};
}
