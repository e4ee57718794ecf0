/*
 * Connects to the media scanner as soon as it is constructed and scans the single given path once
 * connected. When that scan completes, it disconnects and calls onScanFinish once.
 */
package com.zenvevan.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands one file to the media scanner and tells the listener once that scan is complete.
 */
public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
	private final MediaScannerConnection connection;
	private final String path;
	private final ScanListener listener;

	public interface ScanListener {
		void onScanFinish();
	}

	public MediaScannerNotifier(Context context, String path, ScanListener listener) {
		this.path = path;
		this.listener = listener;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		connection.scanFile(path, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnecting here ends the connection, so each instance scans only one file.
		connection.disconnect();
		listener.onScanFinish();
	}
}
