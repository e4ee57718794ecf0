/*
 * Plays a local video file full screen on a SurfaceView, with a seek bar, elapsed and total time
 * labels and a play/pause button; the file path comes from the launching intent's "video path"
 * extra. Playback is set up only in surfaceCreated. After that a Timer polls the player every 100
 * ms, writes a 0–100 percent into the seek bar and passes the elapsed-time text to mHandler, which
 * sets it on the main thread. The shared isChanging flag pauses that polling while the user drags
 * the bar or the activity is paused, and isExisted gates every call that needs a prepared player.
 * Tapping the screen toggles the top and bottom bars, which hide again after three seconds.
 */
package com.renberio.symago;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity{

    private SurfaceView surfaceView;

    private RelativeLayout mReviewvideoTopLayout;
    private ImageView mReviewvideobackBtn;
    private TextView mReviewvideonames;
    private RelativeLayout mReviewvideoBottomLayout;
    private ImageView mReviewplayBtn;
    private TextView mReviewplayTime;
    private TextView mReviewtotalTime;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private FrameLayout videolayout;

    /**
     * Becomes true only after the player is prepared and started; play/pause and seeking check it
     * before touching mediaPlayer, which stays null otherwise.
     */
    private boolean isExisted = false;

    /**
     * Last percentage written by the timer, from 0 to 100, as a share of totalTime.
     */
    private int progress = 0;

    private boolean isChanging = false;// 拖动进度条时暂停刷新

    /**
     * Written on the timer thread and read by mHandler on the main thread.
     */
    private String currentTime;

    private int currentProgress = -1;   //拖动进度条前的播放位置标志

    /**
     * Latest seek-bar value from onProgressChanged, whether a user drag or a timer update set it;
     * onStopTrackingTouch turns it into the seek target.
     */
    private int newCurrentProgress;
    /**
     * Starts true because playback begins as soon as the file is prepared.
     */
    private boolean isplay = true;

    private boolean isHide = false;
    /**
     * Length in seconds as a double, so the percent and seek arithmetic keep the fractional part.
     */
    private double totalTime;
    private SeekBar mReviewseekbar;
    private MediaPlayer mediaPlayer;


    /**
     * The timer task sends message 2 after each tick so the time label is changed on the thread
     * that owns the views; the same handler also schedules hideRunnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    mReviewplayTime.setText(currentTime);
                    break;
            }
        }
    };

    /**
     * Calls showOrHide, which hides the bars when they are visible; it is posted 3000 ms after the
     * bars appear or a drag ends.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showOrHide();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        initView();

        // initView has to run first, since mReviewseekbar is null until it is looked up.
        mReviewseekbar.setOnSeekBarChangeListener(new MySeekbar());


        surfaceView = findViewById(R.id.sur);
        // The player is created in surfaceCreated because setDisplay needs a live SurfaceHolder.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                String path = getIntent().getStringExtra("video path");

                File video = new File(path);
                // A missing file only shows a toast; mediaPlayer stays null and isExisted stays
                // false, so play/pause and seeking do nothing.
                if (!video.exists()) {
                    Toast.makeText(PlayerActivity.this, "path invalide !", Toast.LENGTH_SHORT).show();
                } else {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.setDisplay(surfaceHolder);
                        // prepare() blocks until the file is ready, so getDuration below returns
                        // the real length.
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        Toast.makeText(PlayerActivity.this, "path invalide !", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // isExisted is set only once the file is ready to play; otherwise a toast
                    // shows and no timer starts.
                    isExisted = true;
                    // totalTime is in seconds.
                    totalTime = mediaPlayer.getDuration() / 1000.0;
                    mediaPlayer.start();
                    // The int cast drops the fractional second, e.g. 125.7 s is shown as "02:05".
                    mReviewtotalTime.setText(getTotalDuration((int) totalTime));
                    // The timer starts only after this point, since its task reads
                    // getCurrentPosition and divides by totalTime.
                    startTimer();

                }


            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag lets the timer resume updating the bar and label when the activity
        // returns to the foreground.
        isChanging=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer keeps running while paused; setting the flag only makes each tick skip its
        // update.
        isChanging=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped before release so later ticks do not read a released player.
        stopTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Drops any pending hideRunnable and time messages so none run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);

    }

    private void initView() {
        mReviewvideobackBtn = findViewById(R.id.reviewvideoback_btn);
        mReviewvideonames = findViewById(R.id.reviewvideonames);
        mReviewplayBtn = findViewById(R.id.reviewplay_btn);
        mReviewplayTime = findViewById(R.id.reviewplay_time);
        mReviewtotalTime = findViewById(R.id.reviewtotal_time);
        mReviewseekbar = findViewById(R.id.reviewseekbar);

        mReviewvideoBottomLayout = findViewById(R.id.reviewvideo_bottom_layout);
        mReviewvideoTopLayout = findViewById(R.id.reviewvideo_top_layout);

        videolayout = findViewById(R.id.activity_player);
        // Only ACTION_UP toggles the bars, so one tap toggles once; returning true consumes the
        // gesture so the layout keeps getting its events.
        videolayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        showOrHide();
                        break;
                }
                return true;
            }
        });

    }


    /**
     * Closes with the same slide animation as the back button in onClick.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }


    /**
     * 启动计时器
     */
    public void startTimer() {
        // Stopping first means a repeated call never leaves two timers polling.
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {

                if(!isChanging){
                        int position = mediaPlayer.getCurrentPosition();
                        // position is in ms and totalTime in s, so dividing by 10 and then by
                        // totalTime gives a percent: 30000 ms into a 120 s video is 30000/10/120 =
                        // 25.
                        progress = (int) (position / 10.0 / totalTime);
                        currentTime = getTotalDuration(position / 1000);
                        // This also reaches MySeekbar.onProgressChanged, so once playback reaches
                        // 99 percent the activity closes.
                        mReviewseekbar.setProgress(progress);
                        mHandler.sendEmptyMessage(2);
                }

            }

        };

        // First run without delay, then every 100 ms.
        mTimer.schedule(mTimerTask, 0, 100);

    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        // Both are nulled so a later call sees no timer and startTimer can create a fresh one.
        if (mTimer != null && mTimerTask != null) {
            mTimer.cancel();
            mTimerTask.cancel();
            mTimer = null;
            mTimerTask = null;
        }

    }

    /**
     * Formats whole seconds as mm:ss below one hour: 9 gives "00:09", 75 gives "01:15", 605 gives
     * "10:05". Negative values and values of an hour or more fall through to "00:00".
     */
    public String getTotalDuration(int total){

        if(total<60){//小于60秒表示播放0：58

            if(total<10&&total>=0){

                return "00:0"+total;

            }else if(total>=10){

                return "00:"+total;

            }

        }else if(total>=60&&total<10*60){//小于10分钟钟

            if(total/(60)<10){

                // total - (total/60)*60 is the seconds within the minute; the added 0 pads a
                // single digit, e.g. 65 gives "01:05".
                if((total-(total/60)*60)<10)
                    return "0"+(total/(60))+":"+0+(total-(total/60)*60);
                else if((total-(total/60)*60)>= 10)
                    return "0"+(total/(60))+":"+(total-(total/60)*60);

            }

        }else if(total>=10*60&&total<60*60){//大于10分钟小于1小时

            if(total/(60)<60){

                if((total-(total/60)*60)<10)
                    return (total/(60))+":"+0+(total-(total/60)*60);
                else if((total-(total/60)*60)>= 10)
                    return (total/(60))+":"+(total-(total/60)*60);

            }

        }

        return "00:00";

    }


    /**
     * Dispatches on the view id: the back button closes with the slide animation, and the play
     * button switches between pause and start and swaps its icon. The play button does nothing
     * until isExisted is true.
     */
    public void onClick(View v) {

        switch (v.getId()){
            // 返回
            case R.id.reviewvideoback_btn:
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
            // 播放或暂停
            case R.id.reviewplay_btn:

                if (!isExisted) {
                    break;
                }
                // The flag is flipped together with the icon, so the next tap does the opposite.
                if (isplay) {
                    isplay = false;
                    mediaPlayer.pause();
                    mReviewplayBtn.setImageResource(R.drawable.video_btn_down);
                } else {
                    isplay = true;
                    mediaPlayer.start();
                    mReviewplayBtn.setImageResource(R.drawable.video_btn_on);
                }

                break;

        }

    }

    // 底部隐藏滑动动画
    private void showOrHide() {

        // The top bar's visibility decides the state of both bars, so they are always shown or
        // hidden together.
        if (mReviewvideoTopLayout.getVisibility() == View.VISIBLE) {
            // 标题栏
            mReviewvideoTopLayout.clearAnimation();
            Animation exitTitles = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
            exitTitles.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // The view becomes GONE only when the exit animation ends, so the slide-out
                    // stays visible while it plays.
                    mReviewvideoTopLayout.setVisibility(View.GONE);
                }
            });
            mReviewvideoTopLayout.startAnimation(exitTitles);

            //   底部控制键
            mReviewvideoBottomLayout.clearAnimation();
            Animation exitOptionBar = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
            exitOptionBar.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mReviewvideoBottomLayout.setVisibility(View.GONE);
                }
            });
            mReviewvideoBottomLayout.startAnimation(exitOptionBar);
            // Removing the pending auto-hide matters here: hideRunnable calls showOrHide, which
            // would show the bars again right after a manual hide.
            mHandler.removeCallbacks(hideRunnable);

        } else {
            // 标题栏
            mReviewvideoTopLayout.setVisibility(View.VISIBLE);
            mReviewvideoTopLayout.clearAnimation();
            Animation enterTitles = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
            mReviewvideoTopLayout.startAnimation(enterTitles);

            //   底部控制键
            mReviewvideoBottomLayout.setVisibility(View.VISIBLE);
            mReviewvideoBottomLayout.clearAnimation();
            Animation enterOptionBar = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
            mReviewvideoBottomLayout.startAnimation(enterOptionBar);

            // Removing before posting restarts the three-second countdown instead of queuing two
            // toggles.
            mHandler.removeCallbacks(hideRunnable);
            mHandler.postDelayed(hideRunnable, 3000);
        }
    }


    /**
     * An empty listener, so the exit handlers above only need to override onAnimationEnd.
     */
    private class AnimationImp implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }


    class MySeekbar implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            Log.e(ImageLoader.TAG,"---------->onprogresschange :"+progress);
            newCurrentProgress = progress;

            // Any value of 99 or more, whether from a drag or from the timer, finishes the
            // activity with the close animation.
            if(newCurrentProgress >=99){
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Auto-hide is cancelled during a drag so the bars stay up; onStopTrackingTouch posts
            // it again.
            mHandler.removeCallbacks(hideRunnable);
            Log.e(ImageLoader.TAG,"---------->onprogressStart :");

            // This also keeps the timer from moving the thumb under the user's finger.
            isChanging = true;//暂停
            Log.e(ImageLoader.TAG, "拖动开始进度：" + currentProgress);


        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mHandler.postDelayed(hideRunnable, 3000);

            Log.e(ImageLoader.TAG,"---------->onprogressEnd :");
            Log.e(ImageLoader.TAG,"拖动结束进度："+newCurrentProgress);
            // Turns the percent back into seconds and then ms: 25 on a 120 s video gives 30 s and
            // seekTo(30000).
            double seektime = totalTime * (newCurrentProgress / 100.0);
            Log.e(ImageLoader.TAG, "seek to ;" + seektime );
            if (isExisted) {
                mediaPlayer.seekTo((int) (seektime * 1000));
            }
            // Cleared only after the seek, so polling resumes from the new position.
            isChanging = false;

        }
    }



}
