/*
 * Holds one media item: photo and video paths, file name, a load mode and load progress, a size
 * and an optional bitmap, all set through constructors or setters. The two public fields mSdPath
 * and nDuration are read and written directly. hashCode is taken from the photo path alone, so
 * items with the same photo path hash alike.
 */
package com.renberio.bean;

import android.graphics.Bitmap;

public class ScanImage {
	private String photoPath;
	private String videoPath;
	private String filename;
	private int loadmode;
	private int loadprogress;
	private int nSize;

	private Bitmap bitmap;//图片文件
	public String mSdPath;
	public int nDuration;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Builds an item known only by name and bitmap; paths stay null and mode, progress and size
	 * stay 0.
	 */
	public ScanImage(String filename, Bitmap bitmap) {
		this.filename = filename;
		this.bitmap = bitmap;
	}

	/**
	 * Sets paths, name, mode and progress; size and bitmap keep their defaults until set.
	 */
	public ScanImage(String photoPath, String videoPath, String filename,
			int loadmode, int loadprogress) {
		super();
		this.photoPath = photoPath;
		this.videoPath = videoPath;
		this.filename = filename;
		this.loadmode = loadmode;
		this.loadprogress = loadprogress;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void setnSize(int nSize) {
		this.nSize = nSize;
	}
	
	public int getnSize() {
		return nSize;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getFileName() {
		return filename;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	public int getLoadmode() {
		return loadmode;
	}

	public void setLoadmode(int loadmode) {
		this.loadmode = loadmode;
	}

	public int getLoadProgress() {
		return loadprogress;
	}

	public void setLoadProgress(int loadProgress) {
		this.loadprogress = loadProgress;
	}

	/**
	 * Calls hashCode on the photo path, so photoPath must be non-null before the item is hashed.
	 */
	@Override
	public int hashCode() {
		return getPhotoPath().hashCode();
	}

}
