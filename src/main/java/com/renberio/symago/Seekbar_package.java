/*
 * A trim control that sizes itself from MainActivity.height and shows one of three static trim
 * values, elev, aile or rudd. Each value is kept in 0..63 with 32 as the centre and is saved in
 * the default SharedPreferences. initView(mode) loads all three and picks which one this view
 * edits (1 elev, 2 aile, 3 rudd). A touch-down near either end steps that value by one, commits
 * it, plays a click (a distinct sound at the centre) and shows the offset from 32. Because the
 * values are static, all instances share them.
 */
package com.renberio.symago;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Seekbar_package extends RelativeLayout {
    /**
     * Static, so every instance and any other class see the same three trim values.
     */
    public static int rudd;
    public static int elev;
    public static int aile;
    private RelativeLayout seekbar_layout;
    private ImageView imgsub;
    private ImageView imgadd;
    private ImageView imgbg;
    private TextView slidertext;
    private int screenHeight = MainActivity.height;

    private int setmode = 1;
    /**
     * Trim value shown and used to choose the sound; position() displays it minus 32.
     */
    private int change;
    SharedPreferences userInfocount;
    private SoundPool sp;
    private int normusic;
    private int midmusic;

    private LayoutInflater inflater;
    public int seekbarwidth;
    public int seekbarheight;

    /**
     * Only the attribute constructor below inflates the layout and sets up the views, sounds and
     * preferences that the other methods use.
     */
    public Seekbar_package(Context context) {
        super(context);
    }

    public Seekbar_package(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_seekbar, this, true);
        seekbar_layout = findViewById(R.id.seekbar_layout);
        imgsub = findViewById(R.id.slidersub);
        imgadd = findViewById(R.id.slideradd);
        imgbg = findViewById(R.id.sliderbg);
        slidertext = findViewById(R.id.slidertext);
        // The chained assignment sets the layout size and also keeps it in the public fields; with
        // a height of 1000 the bar is 500 by 130.
        seekbarwidth = seekbar_layout.getLayoutParams().width = (int) (screenHeight * 0.5);
        seekbarheight = seekbar_layout.getLayoutParams().height = (int) (screenHeight * 0.13);
        imgsub.getLayoutParams().width = (int) (screenHeight * 0.035);
        imgsub.getLayoutParams().height = (int) (screenHeight * 0.07);
        imgadd.getLayoutParams().width = (int) (screenHeight * 0.035);
        imgadd.getLayoutParams().height = (int) (screenHeight * 0.07);
        imgbg.getLayoutParams().width = seekbarwidth;
        imgbg.getLayoutParams().height = (int) (screenHeight * 0.09);
        int textSizeWidth = (int) (screenHeight*0.09);
        RelativeLayout.LayoutParams paramtext = new RelativeLayout.LayoutParams(textSizeWidth,textSizeWidth);
        // The left margin centres the square text box within the bar width: with a height of 1000,
        // (500-90)/2+4 = 209, and the top margin is 40.
        paramtext.setMargins((int)((screenHeight*0.5-screenHeight*0.09)/2.0+4), (int) (screenHeight*0.04), 0, 0);
        slidertext.setLayoutParams(paramtext);

        // Up to 10 streams can play at once; the ids returned by load are the ones passed to play.
        sp=new SoundPool(10,AudioManager.STREAM_SYSTEM,0);
        normusic=sp.load(context,R.raw.anjian,1);
        midmusic=sp.load(context,R.raw.center,1);

        userInfocount = PreferenceManager.getDefaultSharedPreferences(context);
        seekbar_layout.setOnTouchListener(tuningtouch);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pool is released when the view leaves the window, so its sound ids cannot be played
        // afterwards.
        sp.release();
    }

    public void initView(int mode) {
        // 32 is the centre, used for a value that was never saved.
        elev = userInfocount.getInt("elev", 32);
        aile = userInfocount.getInt("aile", 32);
        rudd = userInfocount.getInt("rudd", 32);

        setmode = mode;
        // Fallback for a mode outside 1..3, which makes the label show 0.
        change = 32;
        if (setmode == 1) {
            change = elev;
        } else if (setmode == 2) {
            change = aile;
        } else if (setmode == 3) {
            change = rudd;
        }
        position();
    }

    /**
     * The direction depends on the mode: elev goes up while rudd and aile go down. Each step stays
     * within 0..63 and is committed at once. At a bound no step happens, change keeps its previous
     * value, and a sound still plays.
     */
    public void leftMove(){
        if(setmode == 1 && elev+1<=63){
            elev++;
            userInfocount.edit().putInt("elev",elev).commit();
            change = elev;
        }
        if(setmode == 3 && rudd-1>=0){
            rudd--;
            userInfocount.edit().putInt("rudd",rudd).commit();
            change = rudd;
        }
        if(setmode == 2 && aile-1>=0){
            aile--;
            userInfocount.edit().putInt("aile",aile).commit();
            change = aile;
        }
        // The centre sound plays when the result is exactly 32, e.g. when elev goes from 31 to 32.
        if(change == 32){
            sp.play(midmusic, 1, 1, 0, 0, 1);
        }else{
            sp.play(normusic, 1, 1, 0, 0, 1);

        }
        position();

    }

    /**
     * Mirrors leftMove: elev goes down while rudd and aile go up, with the same bounds and sounds.
     */
    public void rightMove(){
        if(setmode == 1){
            if(elev-1>=0){
                elev--;
                userInfocount.edit().putInt("elev",elev).commit();
                change = elev;
            }
        }else if(setmode == 3){
            if(rudd+1<=63){
                rudd++;
                userInfocount.edit().putInt("rudd",rudd).commit();
                change = rudd;
            }
        }else if(setmode == 2){
            if(aile+1<=63){
                aile++;
                userInfocount.edit().putInt("aile",aile).commit();
                change = aile;
            }
        }
        if(change == 32){
            sp.play(midmusic, 1, 1, 0, 0, 1);
        }else{
            sp.play(normusic, 1, 1, 0, 0, 1);

        }
        position();
    }

    /**
     * Saves 32 for all three trims, then reloads through initView so the statics and the label
     * return to 0.
     */
    public void refresh() {
        userInfocount.edit().putInt("elev", 32).commit();
        userInfocount.edit().putInt("rudd", 32).commit();
        userInfocount.edit().putInt("aile", 32).commit();

        initView(setmode);
    }

    private void position() {
        // The label runs from -32 to 31; a value of 40 shows "8".
        slidertext.setText("" + (change - 32));
    }

    private OnTouchListener tuningtouch = new OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    // x is compared with fractions of screenHeight, matching the 0.5-height bar
                    // width. With a height of 1000, x up to 100 steps left, x from 400 steps
                    // right, and the middle does nothing.
                    if(x<=screenHeight*0.1){
                        leftMove();
                    }
                    else if(x>=screenHeight*0.4){
                        rightMove();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;

            }

            // Only ACTION_DOWN steps a value, so holding a finger down does not repeat; returning
            // true keeps the gesture on this view.
            return true;
        }
    };

}
