/*
 * Entry screen that stores the screen size in the public statics width and height, which
 * LocalScanImageActivity copies into its own fields. initView sizes the logo, main icon, start and
 * help buttons and a caption from those values, almost all of them as fractions of the height. The
 * start and help buttons open NewlibStartActivity and HelpActivity with a downward slide.
 */
package com.renberio.symago;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevan.utils.ScreenUtils;

public class MainActivity extends BaseActivity
{
    /**
     * Set in onCreate before any other screen can be opened from here; other activities read them
     * when their objects are built.
     */
    public static int width;
    public static int height;
    
    private ImageView smlogo;
    private ImageView mainicon;
    private ImageView starticon;
    private ImageView helpicon;
	private TextView maintext; 
	private static final int RESPOND_TRUE=21;
	private static final int CONNECT_ERROR=20;
	private static final int RESPOND_ERROR=22;
	private int[] screen=new int[2];
	private Handler UI_Handler;
	private SharedPreferences intoState;
	
	@SuppressLint("HandlerLeak") 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Index 0 is taken as width and index 1 as height.
		screen=ScreenUtils.getScreenSize(this, false);
	    width=screen[0];
	    height=screen[1];
	    setContentView(R.layout.activity_main);	
	    intoState=PreferenceManager.getDefaultSharedPreferences(this);
	    initView();
	    helpicon.setOnClickListener(new HelpListener());
	    starticon.setOnClickListener(new StartListener());
}


	/**
	 * Sizes mostly scale with height, and most views are centred with (width - w)/2. With
	 * 1920x1080 the logo is 108 px tall and 336 px wide, at left 791 and top 149.
	 */
	private void initView()
	{
		smlogo=findViewById(R.id.smlogov);
		mainicon=findViewById(R.id.mainiconv);
		starticon=findViewById(R.id.starticonv);
		helpicon=findViewById(R.id.helpiconv);
		maintext=findViewById(R.id.maintextt);
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int)((width-(height*0.1*3.116))/2), (int)(height*0.138), 0, 0);
		params.width=(int)(height*0.1*3.116);
		params.height=(int)(height*0.1);
		smlogo.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A square of 38.6% of the height, centred both ways; with 1920x1080 it is 416 px at left
		// 751, top 331.
		params2.setMargins((int)((width-(height*0.386))/2), (int)((height-(height*0.386))/2), 0, 0);
		params2.width=(int)(height*0.386);
		params2.height=(int)(height*0.386);
		mainicon.setLayoutParams(params2);
		
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins((int)((width-(height*0.120*3.200))/2), (int)(height*0.775), 0, 0);
		params3.width=(int)(height*0.120*3.200);
		params3.height=(int)(height*0.120);
		starticon.setLayoutParams(params3);
		
		RelativeLayout.LayoutParams params5=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Unlike the others, this button is placed at 80% of the width instead of being centred.
		params5.setMargins((int)((width*0.8)),(int)(height*0.780), 0, 0);
		params5.width=(int)(height*0.0773*2.4);
		params5.height=(int)(height*0.0773);
		helpicon.setLayoutParams(params5);

		RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The caption is twelve times as wide as its text size, which is 3.1% of the height in
		// pixels: 33.48 px at 1080, giving a 401 px width. Its height stays WRAP_CONTENT.
		params4.setMargins((int)((width-(height*0.031*12.000))/2),(int)(height*0.913), 0, 0);
		params4.width=(int)(height*0.031*12.000);
		maintext.setTextColor(this.getResources().getColor(R.color.black));
		maintext.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(height*0.031));
		maintext.setGravity(Gravity.CENTER);
		maintext.setLayoutParams(params4);
	
	}
	
	class StartListener implements View.OnClickListener  
	{
		@Override
		public void onClick(View v)
		{
			startActivity(new Intent(MainActivity.this,NewlibStartActivity.class));
			overridePendingTransition( R.anim.slide_in_down,R.anim.slide_out_top);
		}
	}
	
	class HelpListener implements View.OnClickListener  
	{
		@Override
		public void onClick(View v)
		{
			Intent intent=new Intent();
			intent.setClass(MainActivity.this,HelpActivity.class);
			startActivity(intent);
			overridePendingTransition( R.anim.slide_in_down,R.anim.slide_out_top);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
