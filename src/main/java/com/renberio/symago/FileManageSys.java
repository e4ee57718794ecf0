package com.renberio.symago;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's media folders under external storage. Each path ends in "/", as callers append file
 * names to it.
 */
public class FileManageSys {
	/** Photo and video file names are made from this; it holds no character a file name forbids. */
	public static final SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);

	private static String folder(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/FPVCamera/" + name + "/";
	}

	/** The phone's photos. */
	public static String get_snapshot_path() {
		return folder("Photo");
	}

	/** The phone's videos and their thumbnails. */
	public static String get_record_path() {
		return folder("Video");
	}

	/** Photos downloaded from the board's card. */
	public static String get_sdsnapshot_path() {
		return folder("SdPhoto");
	}

	/** Recordings and thumbnails downloaded from the board's card. */
	public static String get_sdrecord_path() {
		return folder("SdVideo");
	}
}
