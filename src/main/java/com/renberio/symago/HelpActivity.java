/*
 * Shows the help manual as a zoomable PhotoView image, with a language toggle and a back button
 * placed from MainActivity's screen size. Each toggle tap flips isChinese and swaps both the
 * manual image and the toggle's own icon.
 */
package com.renberio.symago;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.senab.photoview.PhotoView;

public class HelpActivity extends BaseActivity {
	private PhotoView helpcontent;

	private int X = MainActivity.width;
	private int Y = MainActivity.height;

	/**
	 * Starts false; the first tap sets it true, showing helpmanuale and the chinese icon, and the
	 * next tap reverses both.
	 */
	private boolean isChinese = false;

	private ImageView helpback;
	private ImageView chglang;
	private ImageView helptitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_help);

		helpback = findViewById(R.id.helpback);
		chglang = findViewById(R.id.chglang);
		helptitle = findViewById(R.id.helptitle);
		helpcontent = findViewById(R.id.helpcontent);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// For Y=720 the button is 128 by 42 and its top is 108 - 42.19 = 65, so its bottom meets
		// the title's bottom at Y*0.15.
		params.setMargins((int) (X * 0.75), (int) (Y * 0.15 - Y * 0.0586), 0, 0);
		params.width = (int) (Y * 0.0586 * 3.044);
		params.height = (int) (Y * 0.0586);
		chglang.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.setMargins((int) (X * 0.9), (int) (Y * 0.15 - Y * 0.0586), 0, 0);
		// Half the toggle's width at the same height and top, so both buttons share one baseline.
		params1.width = (int) (Y * 0.0586 * 3.044 / 2);
		params1.height = (int) (Y * 0.0586);
		helpback.setLayoutParams(params1);

		// Sets the title band to Y*0.15, the line that both buttons' margins are computed against.
		helptitle.getLayoutParams().height = (int) (Y * 0.15);

		helpback.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});

		chglang.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isChinese) {
					isChinese = true;
					helpcontent.setImageResource(R.drawable.helpmanuale);
					chglang.setImageResource(R.drawable.chinese);
				} else {
					isChinese = false;
					helpcontent.setImageResource(R.drawable.helpmanualc);
					chglang.setImageResource(R.drawable.english);
				}
			}
		});
	}
}
