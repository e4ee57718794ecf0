/*
 * Lists the snapshot or recording folder, picked by the isPhoto extra, in a grid. An AsyncTask
 * sorts the files newest first, decodes .jpg and .png files at half size into ScanImage beans and,
 * in video mode, pairs each video with a picture of the same base name; results reach
 * LocalScanAdapter through publishProgress on the main thread. The select button switches taps
 * from opening ImagePagerActivity or PlayerActivity to marking items in selectFileLs and, for
 * videos, selectVideoLs. Delete and addSnapot then act on those lists, and mHandler refreshes the
 * grid after each media scan.
 */
package com.renberio.symago;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvevan.utils.MediaScannerNotifier;
import com.renberio.adapter.LocalScanAdapter;
import com.renberio.bean.ScanImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LocalScanImageActivity extends BaseActivity
{
	/**
	 * Message code that the scan listeners post to mHandler.
	 */
	private static final int UPDATE = 0x111;
	private GridView grid;
	private Button fileback,delete,select,addSnapot;
	/**
	 * Copied once, when the activity object is built, from the screen size MainActivity.onCreate
	 * stores; a later change to those statics is not seen here.
	 */
	private int X=MainActivity.width;
	private int Y=MainActivity.height;
	private boolean isSelect=false;
	/**
	 * Selected beans; in video mode these are the paired pictures, kept in step with selectVideoLs
	 * so index i in both lists is the same item.
	 */
	private List<ScanImage> selectFileLs=new ArrayList<ScanImage>();
	/**
	 * Every decoded picture in either mode; video mode uses them as the thumbnails to pair with.
	 */
	private List<ScanImage> photolist=new ArrayList<ScanImage>();
	private List<String> videolist=new ArrayList<String>();
	/**
	 * Videos that found a matching picture, in the order they were published to the adapter, so a
	 * grid position indexes this list.
	 */
	private List<String> videolisttrue=new ArrayList<String>();
	private List<String> selectVideoLs=new ArrayList<String>();
	
	private ImageView photoicon;
	/**
	 * Folder to scan; set in onCreate before the loading task starts.
	 */
	String path="";
	private ScanImage loadimg;
	private LocalScanAdapter saImageItems;
    /**
     * One Intent reused for every launch from the grid; each tap overwrites the same extra keys.
     */
    Intent intent=new Intent();
	private boolean isLocalPhoto=false;
	private boolean isCopy=false;
	/**
	 * Public static, so the path of the last tapped video stays readable from other classes after
	 * this activity is gone.
	 */
	public static String currentVideo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filesphoto);
		
	    fileback=findViewById(R.id.back);
	    delete=findViewById(R.id.delete);
	    select=findViewById(R.id.select);
	    addSnapot=findViewById(R.id.addSnapot);
		photoicon=findViewById(R.id.photoicon);
	    grid=findViewById(R.id.photo_files_grid_view);
	   	initLayout();
		// An intent without the extra opens snapshot mode, because the default is true.
		isLocalPhoto=getIntent().getBooleanExtra("isPhoto", true);
		if(isLocalPhoto)
		{
			photoicon.setBackgroundResource(R.drawable.photoicon);
			path=FileManageSys.get_snapshot_path();
		}
		else
		{
			photoicon.setBackgroundResource(R.drawable.recordicon);
			path=FileManageSys.get_record_path();
		}
		
		// Started before saImageItems exists; this holds because onProgressUpdate runs on the main
		// thread, which is busy in onCreate until it returns, so the adapter is set by the time
		// any item is published.
		new AsyncLoadedVideo().execute();

		fileback.setOnClickListener(new BackListener());//return
		delete.setOnClickListener(new DeleteListener());//delete selected
		select.setOnClickListener(new SelectListener());//toggle selection
		addSnapot.setOnClickListener(new CopyClickListener());

		saImageItems=new LocalScanAdapter(this);
		grid.setAdapter(saImageItems);
		grid.setOnItemClickListener(new MyItemClick());
	}
	
	/**
	 * Replaces the view's layout params with a fixed size and absolute left/top margins, so the
	 * view's parent must be a RelativeLayout.
	 */
	private void setLayout(int left,int top,int width,int height,View v)
	{
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,height);
		params.setMargins(left, top, 0, 0);
		v.setLayoutParams(params);
	}
	
	private void initLayout()
	{
		// Example with Y=1080 and X=1920: buttonHeight=75, buttonTop=54, backWidth=121.95, so
		// fileback starts at (int)(1795.2-121.95)=1673.
		int buttonHeight=(int)(Y*0.07);
		int buttonTop=(int)(Y*0.05);
	    float backWidth=buttonHeight*1.626f;
		// Y/10 is integer division; with Y=1080 the icon is 108 px tall and (int)(108*1.4)=151 px
		// wide.
		setLayout((int)(X*0.065), (int)(Y*0.03), (int)((Y/10*1.4)), Y/10, photoicon);
		setLayout((int)(X*0.935-backWidth), buttonTop,(int)(buttonHeight *1.626), buttonHeight, fileback);
		// Each step left is buttonHeight/2 (integer, 37) plus a button width of 113.25, so 150.25
		// px.
		// The order from the right is select, delete, addSnapot.
		setLayout((int)(X*0.935-backWidth-(buttonHeight/2+buttonHeight*1.51)*2), buttonTop, (int)(buttonHeight*1.51), buttonHeight, delete);
		setLayout((int)(X*0.935-backWidth-(buttonHeight/2+buttonHeight*1.51)), buttonTop, (int)(buttonHeight*1.51), buttonHeight, select);
		setLayout((int)(X*0.935-backWidth-(buttonHeight/2+buttonHeight*1.51)*3), buttonTop, (int)(buttonHeight*1.51), buttonHeight, addSnapot);
		// The grid spans X minus two 6.5% margins and starts at 19% of Y, below the buttons; with
		// 1920x1080 that is 1670 px wide, 702 px tall, at top 205.
		RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams((int)(X-(X*0.065*2)),(int)(Y*0.65));
		params4.setMargins((int)(X*0.065),(int)(Y*0.05+(Y*0.07*2)), 0, 0);
		// Spacing is 2% of Y, e.g. (int)(1080*0.6/30)=21 px.
		grid.setHorizontalSpacing((int)((Y*0.6)/30));
		grid.setVerticalSpacing((int)((Y*0.6)/30));
		grid.setLayoutParams(params4); 
	}
		
	private class MyItemClick  implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) 
		{
			// Cleared on every tap; only mHandler sets it back to true after a scan finishes.
			saImageItems.isDownloadStatus=false;
			loadimg=saImageItems.getItemL(position);//得到当前的图片所对应的bean文件
            LocalScanAdapter.ViewHolder holder=(LocalScanAdapter.ViewHolder)v.getTag();//对应取出图片所处的位置对应当时的ViewHolder
            if(!isLocalPhoto)
            {
            	// Read on every tap in video mode, selected or not, so it relies on grid positions
            	// matching videolisttrue.
            	currentVideo=videolisttrue.get(position);
            }
            if(isSelect)//select status
            {
            	// A second tap on the same bean finds it in the list and unmarks it, so each tap
            	// toggles.
            	if(selectFileLs.contains(loadimg))
            	{
            		holder.image2.setVisibility(View.GONE);
            		// The adapter tracks marked positions as decimal strings, e.g. position 3
            		// becomes "3".
            		saImageItems.delNumber(""+position);
            		selectFileLs.remove(loadimg);
            		// Both lists change together so CopyClickListener can index them in step.
            		if(!isLocalPhoto)
            			selectVideoLs.remove(currentVideo);
            	}
            	else
            	{
            		holder.image2.setVisibility(View.VISIBLE);
            		saImageItems.addNumber(""+position);
            		selectFileLs.add(loadimg);
            		if(!isLocalPhoto)
            			selectVideoLs.add(currentVideo);
            		
            	}
            }
			else//unselect status
            {
				// Photo mode passes the position and file name, video mode only the video path.
				if(isLocalPhoto)
				{
					 intent.setClass(LocalScanImageActivity.this, ImagePagerActivity.class);
				     intent.putExtra("image_index", position);
				     intent.putExtra("filename", loadimg.getFileName());
				     intent.putExtra("modechose", false);
				}
				else
				{
					intent.setClass(LocalScanImageActivity.this, PlayerActivity.class);
					intent.putExtra("video path", currentVideo);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
            }
              
    	}
	}	
	
	class BackListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			LocalScanImageActivity.this.finish();
			// Called after finish so the up/down slide plays, the same transition as
			// onBackPressed.
			overridePendingTransition( R.anim.slide_in_up,R.anim.slide_out_down);
		}
	}
	
	class SelectListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Select mode can start only when the grid has at least one item; leaving it clears
			// the adapter's marks and both selection lists.
			if(!isSelect)
			{
				if(saImageItems.getCount()!=0)
				{
					isSelect=true;
					select.setBackgroundResource(R.drawable.selectpress);
				}
			}
			else
			{
				isSelect=false;
				select.setBackgroundResource(R.drawable.selectoff);
				delete.setBackgroundResource(R.drawable.deleteoff);
				if(saImageItems.getCount()!=0)
				{
					saImageItems.clear();//delete history data    
					// removeAll with the list itself empties it, the same as clear().
					selectFileLs.removeAll(selectFileLs);  
					selectVideoLs.removeAll(selectVideoLs);
				}
			}
		}
	}
	
	class DeleteListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Outside select mode the button does nothing.
			if(isSelect)
			{
				delete.setBackgroundResource(R.drawable.delete_bg);
				// With nothing selected the dialog is skipped and a toast asks for a choice.
				if(selectFileLs.isEmpty())
				{
					if(isLocalPhoto)
						Toast.makeText(LocalScanImageActivity.this, "Select Photo", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(LocalScanImageActivity.this, "Select Video", Toast.LENGTH_SHORT).show();
				}
				else 
				{
					AlertDialog dialog=new AlertDialog.Builder(LocalScanImageActivity.this)
					.setTitle("Tips")
					.setPositiveButton("Delete", new DialogInterface.OnClickListener() 
					{
						// Runs only after the user confirms; in video mode selectFileLs holds the
						// paired pictures, so both each thumbnail picture and its video file are
						// deleted from disk.
						public void onClick(DialogInterface dialog, int which) 
						{
							//delete view
							saImageItems.deletePhoto(selectFileLs);
							//delete file
							for(ScanImage loadimg:selectFileLs)
							{
								File file=new File(loadimg.getFileName());
								file.delete();
								// The path is passed to the media scanner after deleting, so the
								// media store can catch up with the change.
								updateGallery(file.getAbsolutePath());
							}
							
							selectFileLs.removeAll(selectFileLs);
							
							//delete selected videos
							for(String img:selectVideoLs)
							{
								// remove(Object) drops the first matching path, keeping
								// videolisttrue in line with the items still in the adapter.
								if(videolisttrue.contains(img))
								{
									videolisttrue.remove(img);
								}
							}
							for(String itemvideo:selectVideoLs)
							{
								File file=new File(itemvideo);
								file.delete();
								updateGallery(file.getAbsolutePath());
							}
							
							selectVideoLs.removeAll(selectVideoLs);
							
							// A finished delete also ends select mode and resets both button
							// images.
							isSelect=false;
							select.setBackgroundResource(R.drawable.selectoff);
							delete.setBackgroundResource(R.drawable.deleteoff);
						}
					})
					.setNegativeButton("Cancel",null)
					.create();
					
					dialog.show();
					// getButton returns the buttons only once the dialog is shown, so the text
					// colours are set after show().
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
				}
			}
		}
	}
	
	
	/**
	 * Takes no real parameters, publishes ScanImage beans, and returns whether any item was
	 * published.
	 */
	class AsyncLoadedVideo extends AsyncTask<Object,ScanImage,Boolean>
	{
		@Override
		protected Boolean doInBackground(Object... params) 
		{
			boolean result=false;
			// A missing folder is created, so it simply lists as empty.
			File file=new File(path);
	        if(!file.exists())
	        	file.mkdirs();
	        File[] files=file.listFiles();
	        // A folder that cannot be listed counts as empty.
	        if(files==null)
	        	files=new File[0];
		
			// newest first
			Arrays.sort(files, new Comparator<File>() 
			{
			 @Override
			 public int compare(File f1, File f2) 
			  {
			     // Returns only the sign of the long difference instead of casting it to int; if
			     // f2 is 5000 ms newer, diff is 5000 and f2 sorts first.
			     long diff = f2.lastModified() - f1.lastModified();

			     if (diff > 0)
			     {
			    	 return 1;
			     }
			     else if (diff == 0)
			     {
			    	 return 0;
			     }
			     else 
			     {
			    	 return -1;
			     }
			  }

			});
		 
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isFile())
				{
					String filename=files[i].getName();
					// The suffix checks are case-sensitive, so a name ending in .MP4 is not
					// matched.
					if(filename.endsWith(".mov")||filename.endsWith((".mp4"))||filename.endsWith((".avi")))//get in videolist
					{
						String filePath=files[i].getAbsolutePath(); 
						videolist.add(filePath);
					}
					else if(filename.endsWith(".jpg")||filename.endsWith(".png"))//get in photo
					{
						String filePath=files[i].getAbsolutePath(); 
						
						BitmapFactory.Options options=new BitmapFactory.Options();
						// Decodes at half width and height, a quarter of the pixels; a 1920x1080
						// picture becomes 960x540.
						options.inSampleSize=2;
						
						
						Bitmap bitmap=BitmapFactory.decodeFile(filePath,options);
	                    // Files that cannot be decoded are skipped.
	                    if(bitmap!=null)
	                    {
	                    	 ScanImage loadImage=new ScanImage(filePath,bitmap);
	                    	 photolist.add(loadImage);
	                    	 // In photo mode each picture is shown as soon as it is decoded; in
	                    	 // video mode pictures are held back until a video pairs with them.
	                    	 if(isLocalPhoto)
	                    	 {
	                    		 publishProgress(loadImage);
	                    		 result=true;// add photo
	                    	 }
	                    }
					}
				}	               
			}
			if(!isLocalPhoto)
			{
				// a video is shown only when a picture with the same base name exists
				for(String itemv:videolist)
				{
					// Both names drop their last four characters, a dot and a three-letter
					// extension, so /rec/clip1.mp4 and a picture /rec/clip1.jpg both become
					// /rec/clip1.
					String itemvname=itemv.substring(0,itemv.length()-4);

					for(ScanImage itemp:photolist)
					{ 
						String itempname=itemp.getFileName().substring(0, itemp.getFileName().length()-4);
						if(itemvname.equals(itempname))
						{
							videolisttrue.add(itemv);
							publishProgress(itemp);
							result=true;// add video
							// A video pairs with its first matching picture only, but one picture
							// can serve several videos, e.g. clip1.mp4 and clip1.avi both use
							// clip1.jpg.
							break;
						}
					}
				}	
			}
			return result;
		}
		  
		@Override
		public void onProgressUpdate(ScanImage... value)
		{ 
			// Runs on the main thread, so adding to the adapter here is allowed.
			for (ScanImage scanImage : value) 
			{
				saImageItems.addPhoto(scanImage);
			}
		}
		
		  //任务执行结束时调用的这个方法
		@Override
		protected void onPostExecute(Boolean result) 
		{
			// False means nothing was published, so the empty grid gets a toast for the current
			// mode.
			if(!result)
			{
				if(isLocalPhoto)
					Toast.makeText(LocalScanImageActivity.this, "No Photo", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(LocalScanImageActivity.this, "No Video", Toast.LENGTH_SHORT).show();
			}
		}
	 }


	/**
	 * Asks the platform media scanner to scan one path; the completion callback does nothing.
	 */
	private void updateGallery(String filename)
	{
		MediaScannerConnection.scanFile(this, 
				new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() 
        		{
		            public void onScanCompleted(String path, Uri uri) 
					{
		            
		            }
         		});
	}

	//回收对应的list数据
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// picList is reached through the class, so it is shared across instances and outlives this
		// one; clearing it leaves it empty for the next.
		LocalScanAdapter.picList.clear();
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Same slide as the back button, so both ways out look alike.
		overridePendingTransition( R.anim.slide_in_up,R.anim.slide_out_down);
	}
	
	class CopyClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			// Acts only in select mode, over every selected index.
			if(isSelect)
			{
				// Shows the busy image until mHandler handles the first UPDATE and sets down_nor.
				addSnapot.setBackgroundResource(R.drawable.down_sel);
				
				// In video mode selectVideoLs.get(i) relies on selectVideoLs having the same size as
				// selectFileLs.
				for(int i=0;i<selectFileLs.size();i++)
				{
					if(isLocalPhoto)
					{
						// The listener posts UPDATE instead of touching views, so the grid refresh
						// runs on mHandler's thread whatever thread calls onScanFinish.
						new MediaScannerNotifier(LocalScanImageActivity.this,selectFileLs.get(i).getFileName(),new MediaScannerNotifier.ScanListener()
						{
							@Override
							public void onScanFinish() {
								mHandler.sendEmptyMessage(UPDATE);	
							}
						});
					}
					else
					{
						new MediaScannerNotifier(LocalScanImageActivity.this,selectVideoLs.get(i),new MediaScannerNotifier.ScanListener()
						{
							@Override
							public void onScanFinish() {
								mHandler.sendEmptyMessage(UPDATE);	
							}
						});

					}
				}
				
				// Shown right away, before any scan has finished, when anything is selected.
				if(selectFileLs.size()>0)
					Toast.makeText(LocalScanImageActivity.this, "Copied successfully", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Created while the activity object is built on the main thread, so it handles messages on the
	 * main looper.
	 */
	@SuppressLint("HandlerLeak") 
	Handler mHandler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case UPDATE:
                	// Restores the button image, sets the adapter flag and redraws every visible
                	// cell.
                	addSnapot.setBackgroundResource(R.drawable.down_nor);
                	saImageItems.isDownloadStatus=true;
                	saImageItems.notifyDataSetChanged();
                	break;
                default:
                    break;
            }
        }
    };

	
}
