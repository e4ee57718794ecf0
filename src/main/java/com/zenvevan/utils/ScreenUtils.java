package com.zenvevan.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
	/**
	 * {width, height} of the screen in pixels; real includes the system bars, otherwise only the
	 * area the app's windows get.
	 */
	public static int[] getScreenSize(Context context, boolean real) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		if (real) {
			windowManager.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			windowManager.getDefaultDisplay().getMetrics(metrics);
		}
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
