/*
 * Runs once per process before any activity: makes sure the four folders from FileManageSys exist,
 * calls Vitamio.isInitialized, builds the shared DisplayImageOptions kept in a static field, and
 * initializes the ImageLoader singleton.
 */
package com.renberio.symago;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renberio.symasdcard.SdPhotoInfo;
import com.renberio.symasdcard.SdVideoInfo;

import io.vov.vitamio.Vitamio;

import java.io.File;

public class MyApplication extends Application
{
	public static DisplayImageOptions defaultOptions;
	public static SdPhotoInfo minfoPhoto=null;
	public static SdVideoInfo minfoVideo=null;
	/**
	 * Read when the Application object is constructed, before onCreate runs.
	 */
	private String photopath=FileManageSys.get_snapshot_path();
    private String videopath=FileManageSys.get_record_path();
    private String sdphotopath=FileManageSys.get_sdsnapshot_path();
    private String sdvideopath=FileManageSys.get_sdrecord_path();
	@Override
	public void onCreate() {
		super.onCreate();
		CreateFilePath();
		Vitamio.isInitialized(this);
		// Empty URIs and failed loads both show empty_photo; RGB_565 uses 2 bytes per pixel, and
		// corners are rounded with a 10 px radius.
		defaultOptions=new DisplayImageOptions.Builder()
		               .showImageForEmptyUri(R.drawable.empty_photo)//uri is empty
		               .showImageOnFail(R.drawable.empty_photo)//load fail
		               .cacheInMemory(true)
		               .cacheOnDisk(false)
		               .cacheInMemory(false)
		               .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		               .bitmapConfig(Bitmap.Config.RGB_565)
		               .displayer(new RoundedBitmapDisplayer(10))
		               .build();
		// The disc cache limits are 50*1024*1024 = 52,428,800 bytes and 1000 files; loading uses 3
		// threads.
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(getApplicationContext())
		        		.discCacheSize(50*1024*1024)
		        		.discCacheFileCount(1000)
		        		.threadPoolSize(3)
		        		.build();
		// Done here so the singleton is ready before any activity asks it to display an image.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * mkdirs also creates missing parent folders; folders that already exist are left alone.
	 */
	private void CreateFilePath()
	{
		File photofolder=new File(photopath);
    	File videofolder=new File(videopath);
    	File sdphotofolder=new File(sdphotopath);
    	File sdvideofolder=new File(sdvideopath);
    	if(!photofolder.exists() && !photofolder.mkdirs())
    	{
    	}
    	if(!videofolder.exists() && !videofolder.mkdirs())
    	{
    	}
    	if(!sdphotofolder.exists() && !sdphotofolder.mkdirs())
    	{
    	}
    	if(!sdvideofolder.exists() && !sdvideofolder.mkdirs())
    	{
    	}
    }
	
	
}
