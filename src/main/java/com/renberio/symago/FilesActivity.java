/*
 * Shows a media screen with a photo tile and a video tile, each with a count badge, plus a back
 * button, all sized and placed as fractions of MainActivity's screen width X and height Y. On
 * every resume the counts come from one of two sources chosen by the static whethersdcard flag:
 * background tasks that scan the local snapshot and record folders, or the LogicWiFi device, which
 * is asked for SD card info and answers through CallbackSdCarBasicInFo. Tapping a tile opens the
 * local viewer or the SD card browser, passing a photo/video flag on a shared Intent. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.renberio.symago;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.LogicWiFi.LogicWiFiInterface;
import com.zenvevan.lgwifilib.LogicWiFi.lgBroadcastInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgFrameInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgH264StreamInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgRecvInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarBasicInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarDlState;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarFileInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarStatusInFo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class FilesActivity extends BaseActivity implements LogicWiFiInterface {

	/**
	 * Read from MainActivity's static fields when the instance is built; most sizes below are
	 * multiples of Y, so the tiles keep their shape across screen widths.
	 */
	private int X = MainActivity.width;
	private int Y = MainActivity.height;

	private String picpath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();
	/**
	 * Extra key under which nextLocalPage tells LocalScanImageActivity whether to show photos
	 * (true) or videos (false).
	 */
	public static final String ISLOCALPHOTO = "isPhoto";

	private ImageView photoButton, videoButton;
	private Button backButton;
	private TextView videoCountText, photoCountText;

	Integer videoCount, photoCount;
	private RelativeLayout layout = null;

	/**
	 * One Intent is reused by every tap, so extras put by an earlier tap stay on it alongside the
	 * new ones.
	 */
	Intent intent = new Intent();
	/**
	 * Filled only by VideoTextTask; onResume empties both lists before the task runs, and the task
	 * empties them again once its count is shown.
	 */
	private List<String> photolist = new ArrayList<String>();
	private List<String> videolist = new ArrayList<String>();

	private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
	/**
	 * 1: true(sd有效)； 0：false(无效sd)
	 */
	private boolean isSupport = false;
	/**
	 * Static source switch: false means local folders, true means the WiFi device's SD card;
	 * onResume and both tile listeners read it.
	 */
	public static boolean whethersdcard = false;
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = new RelativeLayout(this);
		// 主页背景
		layout.setBackgroundResource(R.drawable.filesbg);
		setContentView(layout);
		EventBus.getDefault().register(this);

		photoButton = new ImageView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With X=1280, Y=720: left = 576 - 191.52*1.326 = 322, top = 264, width = 260, height =
		// 216, so the tile ends near X*0.45 while the video tile starts at X*0.55.
		params.setMargins((int) (X * 0.45 - Y * 0.266 * 1.326), (int) (Y * 0.734 / 2), 0, 0);
		params.width = (int) (Y * 0.266 * 1.3626);
		params.height = (int) (Y * 0.30);
		photoButton.setLayoutParams(params);

		videoButton = new ImageView(this);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.setMargins((int) (X * 0.55), (int) (Y * 0.734 / 2), 0, 0);
		params1.width = (int) (Y * 0.266 * 1.3626);
		params1.height = (int) (Y * 0.30);
		videoButton.setLayoutParams(params1);

		photoButton.setBackgroundResource(R.drawable.filesphoto_bg);
		videoButton.setBackgroundResource(R.drawable.filesrecord_bg);

		photoCountText = new TextView(this);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// For Y=720, X=1280 this gives left 518 and top 393 (264.24 + 129.6), placing the
		// 61-pixel-wide badge on the lower right of the photo tile.
		params2.setMargins((int) (X * 0.45 - Y * 0.266 * 1.25 + Y * 0.266 * 1.25 * 0.76), (int) (Y * 0.734 / 2 + Y * 0.3 * 0.6), 0, 0);
		params2.width = (int) (Y * 0.266 * 0.16 * 2);
		photoCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.266 * 0.16));
		photoCountText.setGravity(Gravity.CENTER);
		photoCountText.setBackgroundResource(R.color.white);
		photoCountText.setTextColor(getResources().getColor(R.color.black));
		photoCountText.setText("0");
		photoCountText.setLayoutParams(params2);

		videoCountText = new TextView(this);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// For X=1280, Y=720 the left edge is 704 + 190.47 = 894, the same relative spot on the
		// video tile.
		params3.setMargins((int) (X * 0.55 + Y * 0.266 * 1.326 * 0.75), (int) (Y * 0.734 / 2 + Y * 0.3 * 0.6), 0, 0);
		params3.width = (int) (Y * 0.266 * 0.16 * 2);
		videoCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.266 * 0.16));
		videoCountText.setGravity(Gravity.CENTER);
		videoCountText.setBackgroundResource(R.color.white);
		videoCountText.setTextColor(getResources().getColor(R.color.black));
		videoCountText.setText("0");
		videoCountText.setLayoutParams(params3);

		backButton = new Button(this);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// For Y=720 the button is 81 by 50; left = 1196.8 - 81.95 = 1114, so its right edge lands
		// at about X*0.935.
		params4.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626), (int) (Y * 0.05), 0, 0);
		params4.width = (int) (Y * 0.07 * 1.626);
		params4.height = (int) (Y * 0.07);
		backButton.setBackgroundResource(R.drawable.fileback_bg);
		backButton.setLayoutParams(params4);

		// Badges are added after the tiles so RelativeLayout draws them on top.
		layout.addView(photoButton);
		layout.addView(videoButton);
		layout.addView(photoCountText);
		layout.addView(videoCountText);

		layout.addView(backButton);

		photoButton.setOnClickListener(new PhotoListener());
		videoButton.setOnClickListener(new VideoListener());
		backButton.setOnClickListener(new BackListener());
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	protected void onResume() {
		super.onResume();
		// With whethersdcard false, both counts come from local folders; otherwise they come from
		// the WiFi device's SD card.
		if (!whethersdcard) {
			// Runs on each resume, so counts refresh after returning from a viewer.
			new UpdateTextTask().execute();

			photolist.clear();
			videolist.clear();
			new VideoTextTask().execute();
		} else {
			// Routes the library's callbacks, including the SD card info reply, to this activity.
			mLogicWiFi.Interface = FilesActivity.this;
			if (mLogicWiFi.IsConnect() == 1) {
				// Parsed as (protocol 3 and control privilege) or protocol below 3; any other case
				// sends no request and the badges keep their current text.
				if ((mLogicWiFi.Protocol() == 3) && (mLogicWiFi.IsCtrlPrivilege()) || (mLogicWiFi.Protocol() < 3)) {
					isSupport = mLogicWiFi.BoardIsSupportSdCar();

					if (!isSupport) {
						Toast.makeText(FilesActivity.this, "Not support SdCard", Toast.LENGTH_SHORT).show();
					} else {
						// The reply arrives later in CallbackSdCarBasicInFo, which writes both
						// badges.
						mLogicWiFi.GetSdCarBasicInfo();
					}
				}
			}
		}
	}

	class BackListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			FilesActivity.this.finish();
			// Called after finish so the slide animations replace the default exit transition.
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
		}
	}

	class PhotoListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (!whethersdcard) {// 本地
				nextLocalPage(true);
			} else { // WIFI存储卡

				// true here and false in VideoListener, telling NewLibSdCardActivity which media
				// type to list.
				intent.putExtra("photTag", true);
				intent.setClass(FilesActivity.this, NewLibSdCardActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			}
		}

	}

	class VideoListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (!whethersdcard) {// 本地
				nextLocalPage(false);
			} else {// WIFISD卡
				intent.putExtra("photTag", false);
				intent.setClass(FilesActivity.this, NewLibSdCardActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			}
		}

	}

	// 本地多图查看Activity
	private void nextLocalPage(boolean isLocalPhoto) {
		intent.setClass(FilesActivity.this, LocalScanImageActivity.class);
		intent.putExtra(ISLOCALPHOTO, isLocalPhoto);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
	}

	/**
	 * Counts files directly inside picpath (no subfolders) whose names end in lowercase .jpg or
	 * .png; the count goes out through publishProgress and the return value is unused.
	 */
	class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			photoCount = 0;
			File file = new File(picpath);
			// Creates the folder on first use; if listing still fails, files is null and the count
			// stays 0.
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						String filename = files[i].getName();
						if (filename.endsWith(".jpg") || filename.endsWith(".png")) {
							photoCount++;
						}
					}
				}
			}
			publishProgress(photoCount);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reads the field rather than values[0]; both hold the same number.
			photoCountText.setText("" + photoCount);
		}
	}

	/**
	 * Counts a video only when a photo with the same base name sits in the same folder; videos
	 * without such a photo add nothing.
	 */
	class VideoTextTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			videoCount = 0;
			File file = new File(videopath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						String filename = files[i].getName();
						if (filename.endsWith(".mov") || filename.endsWith(".mp4") || filename.endsWith(".avi")) {
							String filePath = files[i].getAbsolutePath();
							videolist.add(filePath);
						}
						if (filename.endsWith(".jpg") || filename.endsWith(".png")) {
							String filePath = files[i].getAbsolutePath();
							photolist.add(filePath);
						}
					}
				}
				// 以下总个数将视频与图片进行比较，以得到总个数
				for (String itemv : videolist) {
					// Dropping four characters removes a dot plus the three-letter extension,
					// which fits every matched suffix: /rec/a.mp4 and /rec/a.jpg both become
					// /rec/a, so videoCount gains 1, while a lone /rec/b.avi adds 0.
					String itemvname = itemv.substring(0, itemv.length() - 4);
					for (String itemp : photolist) {
						String itempname = itemp.substring(0, itemp.length() - 4);
						if (itemvname.equals(itempname)) {
							videoCount++;
							// Stops at the first match so a video with both a .jpg and a .png
							// counterpart counts once.
							break;
						}
					}
				}
			}

			publishProgress(videoCount);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			videoCountText.setText("" + videoCount);
			// Emptied after display so the next resume starts from empty lists.
			videolist.clear();
			photolist.clear();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	/**
	 * The callbacks with empty bodies exist only to satisfy LogicWiFiInterface; this screen reacts
	 * just to the SD card info reply.
	 */
	@Override
	public void CallbackConnectState(int status) {
	}

	@Override
	public void CallbackSdCarState(lgSdCarStatusInFo SCSInFo) {
	}

	@Override
	public void CallbackSdCarBasicInFo(lgSdCarBasicInFo InFo) {
		// PicCount and RecCount from the device replace whatever the badges showed.
		photoCountText.setText("" + InFo.PicCount);
		videoCountText.setText("" + InFo.RecCount);
	}

	@Override
	public void CallbackSdCarDlState(lgSdCarDlState ScdlStatus) {
	}

	@Override
	public void CallbackSdCarFileInFo(lgSdCarFileInFo FileNodeArray) {
	}

	@Override
	public void CallbackStream(lgFrameInFo InFo, byte[] FrameBuf) {
	}

	@Override
	public void CallbackCapturePhoto(String path) {
	}

	@Override
	public void CallbackParameters(lgRecvInFo[] RecvInFoArray) {
	}

	@Override
	public void CallbackH264Stream(lgH264StreamInFo InFo, byte[] Data) {
	}

	@Override
	public void CallbackBroadcastInFo(lgBroadcastInFo bInFo) {
	}
}
