/*
 * Shows a grid of the photos or recordings that a connected device keeps on its SD card, fetching
 * them over LogicWiFi and mirroring them in local download folders. onCreate registers the
 * activity as the LogicWiFi callback and asks for the card's file list. CallbackSdCarFileInFo
 * fills the SdFileList queue. Each finished transfer reported to CallbackSdCarDlState moves the
 * head node into mLocalList, rescans the local folder with an AsyncTask and starts the next node,
 * so transfers run one at a time. Taps open a viewer or a download dialog, or toggle selection;
 * the selection buttons delete files on both sides, or download recordings through mediaList and
 * register finished files with the media scanner.
 */
package com.renberio.symago;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.utils.MediaScannerNotifier;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberio.adapter.ScanAdapter;
import com.renberio.adapter.ScanAdapter.ScanHolder;
import com.renberio.bean.ScanImage;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Receives every LogicWiFi callback while it is open, because onCreate installs it as the
 * singleton's Interface; only the file list and download state callbacks do any work.
 */
public class NewLibSdCardActivity extends Activity implements LogicWiFi.LogicWiFiInterface,AdapterView.OnItemClickListener {

    /**
     * Singleton client fetched in onCreate; all card requests, and the local folders SdPhotoDlPath
     * and SdRecordDlPath, come from it.
     */
    private LogicWiFi mLogicWiFi=null;
    public ImageLoader imageLoader = ImageLoader.getInstance();

    private ScanAdapter scanadapter;
    private Button selectbtn,deletebtn,scanback;
    private Button addSnapot;
    private GridView scangrid;
    private ImageView photoicon;
    /**
     * Last download percentage computed in CallbackSdCarDlState; the cancel dialog stores it as
     * the item's progress.
     */
    private float percent=0;

    /**
     * currentfile is the item last tapped in the grid; mediaImage is the last selected item
     * visited by the download button's loop.
     */
    private ScanImage currentfile,mediaImage;
    private int currentposition=0;

    /**
     * isPhoto picks photo or recording mode for the whole screen; isSelect is true while the
     * select button has put the grid into multi-selection mode.
     */
    private boolean isPhoto=false,isSelect=false;
    /**
     * Items ticked in selection mode; the delete and download buttons act on this list and are
     * enabled only while it is non-empty.
     */
    private List<ScanImage> selectfilesList = new ArrayList<>();
    private ArrayList<ScanImage> currentfileList = new ArrayList<>();

    /**
     * Message codes for mHandler; UPDATE is the one sent when a media scan finishes.
     */
    private final static int UPDATE=0x1222,DOWNLOAD=0X11,REFRESH=0X12,PERCENT=0X13,FINISHDOWNLOAD=0X14;

    /**
     * Intent extra key; a missing extra defaults to photo mode.
     */
    public static final String SCAN_PHOTO="photTag";
    /**
     * Screen size is read from MainActivity's static fields when the activity is constructed, and
     * initlayout sizes every view from it.
     */
    private int screenWidth=MainActivity.width;
    private int screenHeight=MainActivity.height;

    /**
     * Dialog items; in both dialog listeners index 0 is the action, and index 1 only closes the
     * dialog.
     */
    private final String[] clickfunc = new String[] {"Cancel Download","Return" };
    private final String[] clickvloaded = new String[] {"Download", "Return"};
    
    /**
     * True while a user-requested recording download runs; onItemClick refuses taps until it is
     * cleared.
     */
    private boolean isDownLoading=false;
    /**
     * SdFileList is the queue of card nodes still to fetch, and its head is the transfer in
     * progress; mLocalList holds nodes whose transfer finished, and its size bounds how many local
     * files the AsyncTasks list.
     */
    private ArrayList<LogicWiFi.lgSdCarFileNode> SdFileList = new ArrayList<>();
	private ArrayList<LogicWiFi.lgSdCarFileNode> mLocalList = new ArrayList<>();
    private List<ScanImage> filesList=new ArrayList<>();
    /**
     * Recordings queued by the download button in selection mode; CallbackSdCarDlState updates and
     * removes the head and starts the next one.
     */
    private List<ScanImage> mediaList=new ArrayList<>();

    /**
     * Views must be looked up before initlayout positions them. The callback must be installed
     * before GetSdCarPathInfo so that the file list reply reaches this activity.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.filesphoto);
        selectbtn = findViewById(R.id.select);
        deletebtn = findViewById(R.id.delete);
        scanback = findViewById(R.id.back);
        photoicon=findViewById(R.id.photoicon);
        scangrid=findViewById(R.id.photo_files_grid_view);
        addSnapot=findViewById(R.id.addSnapot);

        initlayout();

        mLogicWiFi = LogicWiFi.getInstance();
		mLogicWiFi.Interface=this;

        isPhoto=getIntent().getBooleanExtra(SCAN_PHOTO,true);

        if (isPhoto){
            photoicon.setBackgroundResource(R.drawable.photoicon);
        }else {
            photoicon.setBackgroundResource(R.drawable.recordicon);
        }
        
		// && binds tighter than ||, so the list is requested when protocol 3 holds control
		// privilege or when the protocol is below 3; a higher protocol, or no connection, requests
		// nothing and the grid stays empty.
		if (mLogicWiFi.IsConnect() == 1) {
			if ((mLogicWiFi.Protocol() == 3) && mLogicWiFi.IsCtrlPrivilege()
					|| mLogicWiFi.Protocol() < 3) {
				// 0: photos, 1: recordings
				mLogicWiFi.GetSdCarPathInfo(isPhoto ? 0 : 1);
			}
		}
        
        scanadapter = new ScanAdapter(this);
        selectbtn.setOnClickListener(new SelectListener());
        deletebtn.setOnClickListener(new DeleteListener());
        scangrid.setAdapter(scanadapter);
        scangrid.setOnItemClickListener(this);
        addSnapot.setOnClickListener(new MediaOnClickListener());

    }



    /**
     * Created while the activity is constructed, so it handles messages on the main thread;
     * scanner callbacks reach the UI through it.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE:
                    // The adapter shows download status while the toast is up; the delayed
                    // runnable below clears that status after 2000 ms and leaves selection mode
                    // once no queued recording is left.
                    scanadapter.isDownloadStatus = true;
                    for(int i=selectfilesList.size()-1;i>=0;i--) {
                        selectfilesList.remove(selectfilesList.get(i));
                        if (i==0){
                            addSnapot.setBackgroundResource(R.drawable.down_nor);
                            selectbtn.setBackgroundResource(R.drawable.selectoff);
                            deletebtn.setBackgroundResource(R.drawable.deleteoff);
                            deletebtn.setEnabled(false);
                        }
                    }
                    scanadapter.notifyDataSetChanged();
                    Toast.makeText(NewLibSdCardActivity.this,"Copied successfully", Toast.LENGTH_SHORT).show();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            scanadapter.isDownloadStatus = false;
                            if (mediaList.isEmpty()) {
                                isSelect=false;
                            }
                        }
                    };
                    new Handler().postDelayed(runnable, 2000);
                    break;
                case PERCENT:
                    scanadapter.notifyDataSetChanged();
                    break;
                // Marks the listing as complete and rebuilds the grid from the local folder for
                // the current mode.
                case REFRESH:{
                	isdownloaded = true;
                    if (isPhoto) {
                        new AsyncLoadedPhotoImage().execute();
                    }
                    else {
                        new AsyncLoadedVideoThumbImage().execute();
                    }
                    break;
                }
                // Starts the head of SdFileList: FileType 1 downloads the whole file, while
                // FileType 2 fetches only a recording thumbnail.
                case DOWNLOAD:{
                    synchronized (SdFileList){
                        if (SdFileList.size()>0) {
                        	isdownloaded = false;
                            LogicWiFi.lgSdCarFileNode node=SdFileList.get(0);
                            if(node.FileType == 1) {
                                mLogicWiFi.SdCarFileDownloadStart(node.FileName);
                            } else if(node.FileType == 2) {
                                mLogicWiFi.SdCarRecordThumbnail(node.FileName);
                            }
                        }
                    }
                    break;
                }

                case FINISHDOWNLOAD:{
                    scanadapter.refreshadapter();
                    break;
                }
            }
        }
    };

    /**
     * Places a view at offset (x, y) from the top left of its RelativeLayout parent with a fixed w
     * by h size; the right and bottom margins stay 0.
     */
    private void setLayout(int x,int y,int w,int h,View view){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
        lp.setMargins(x, y, 0,0);
        view.setLayoutParams(lp);
    }

    /**
     * Lays out a row of buttons from right to left, starting at 93.5% of the screen width, with a
     * step of buttonHeight/2 + 1.51*buttonHeight. On a 1280x720 screen buttonHeight is 50,
     * buttonTop is 36 and backWidth is 81.3. The back button sits at x 1115 with width 81, and the
     * step is 25 + 75.5 = 100.5. Select then lands at 1015, delete at 914 and download at 814, each
     * 75 by 50 at y 36.
     */
    private void initlayout(){
        int buttonHeight=(int)(screenHeight*0.07);
        int buttonTop=(int)(screenHeight*0.05);
        float backWidth=(float) (buttonHeight*1.626);
        setLayout((int)(screenWidth*0.065),(int)(screenHeight*0.03),(int)((screenHeight/10)*1.4),screenHeight/10,photoicon);
        setLayout((int)((screenWidth*0.935)-backWidth),buttonTop,(int)(buttonHeight*1.626),buttonHeight,scanback);
        setLayout((int)((screenWidth*0.935)-backWidth-(((buttonHeight/2)+(buttonHeight*1.51))*2)),buttonTop,(int)(buttonHeight*1.51),buttonHeight,deletebtn);
        setLayout((int)((screenWidth*0.935)-backWidth-((buttonHeight/2)+(buttonHeight*1.51))),buttonTop,(int)(buttonHeight*1.51),buttonHeight,selectbtn);
        setLayout((int)((screenWidth*0.935)-backWidth-(((buttonHeight/2)+(buttonHeight*1.51))*3)),buttonTop,(int)(buttonHeight*1.51),buttonHeight,addSnapot);
        // The grid spans the width between 6.5% margins and 65% of the height, below the button
        // row; at 1280x720 it is 1113 by 468 at (83, 136) with 14 pixel spacing.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(screenWidth-((screenWidth*0.065)*2)),(int)(screenHeight*0.65));
        params.setMargins((int)(screenWidth*0.065), (int)(screenHeight*0.05+screenHeight*0.07*2), 0,0);
        scangrid.setHorizontalSpacing((int)((screenHeight*0.6/30)));
        scangrid.setVerticalSpacing((int)((screenHeight*0.6/30)));
        scangrid.setLayoutParams(params);
    }


    @Override
    public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {

    }

    @Override
    public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {

    }

    /**
     * Makes the same choice of task as the REFRESH message: photo mode lists SdPhotoDlPath, and
     * recording mode lists the thumbnails in SdRecordDlPath.
     */
    private void updateLocalImage(){
        if (isPhoto) {
            new AsyncLoadedPhotoImage().execute();
        }
        else {
            new AsyncLoadedVideoThumbImage().execute();
        }
    }

    /**
     * Receives the card listing, possibly in several batches; a null array or one with no nodes
     * changes nothing. Even 0 or 1 starts a fresh listing, so the pending queue and the finished
     * list are emptied before appending. The first transfer starts once Even is 3 or 4, or once
     * one batch holds all AllCount nodes; later nodes are started one by one from
     * CallbackSdCarDlState, so only the head is requested here.
     */
    @Override
    public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {

        if (null != FileNodeArray){
            if (FileNodeArray.NodeList.length>0) {
                synchronized (SdFileList) {
                    if (FileNodeArray.Even == 0 || FileNodeArray.Even == 1) {
                    	synchronized (mLocalList) {
                    		mLocalList.clear();
                    	}
    					SdFileList.clear();
    				}
                    for (int i = 0; i < FileNodeArray.NodeList.length; i++) {
                        SdFileList.add(FileNodeArray.NodeList[i]);
                    }
                }
				// download
				if (FileNodeArray.Even == 3 || FileNodeArray.Even == 4 || FileNodeArray.NodeList.length == FileNodeArray.AllCount) {
					synchronized (SdFileList) {
                        if (SdFileList.size() > 0) {
                        	isdownloaded = false;
                            LogicWiFi.lgSdCarFileNode node = SdFileList.get(0);
                            if (node.FileType == 1) {
                                mLogicWiFi.SdCarFileDownloadStart(node.FileName);
                            }
                            else if (node.FileType == 2) {
                                mLogicWiFi.SdCarRecordThumbnail(node.FileName);
                            }
                        }
                    }
				}
            }
        }
    }

    @Override
    public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {

    }

    @Override
    public void CallbackConnectState(int status) {

    }

    @Override
    public void CallbackParameters(LogicWiFi.lgRecvInFo[] RecvInFoArray) {

    }

    @Override
    public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {

    }

    @Override
    public void CallbackCapturePhoto(String path) {

    }

    @Override
    public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo InFo, byte[] Data) {

    }

    /**
     * GridView 某项被选中
     */
    public void selectItemClick(ScanHolder holder,ScanAdapter adapter,int position){
        // Toggles one item in and out of the selection: selecticon visibility, the adapter's
        // marked positions (keyed by the position as a string) and selectfilesList change
        // together. It also rebinds scanadapter to the adapter passed in. Afterwards the download
        // and delete buttons are enabled exactly when at least one item is selected; unticking the
        // last one disables both.
        scanadapter=adapter;
        ScanImage currentfile=scanadapter.getItem(position);
        Log.e("selectitem", "selectfilesList.contains(currentfile) "+selectfilesList.contains(currentfile));
        if (selectfilesList.contains(currentfile)) {
            holder.selecticon.setVisibility(View.GONE);
            scanadapter.delNumber(position+"");
            selectfilesList.remove(currentfile);
        } else {
            scanadapter.addNumber(position+"");
            selectfilesList.add(currentfile);
            holder.selecticon.setVisibility(View.VISIBLE);
        }
        if (selectfilesList.size() != 0) {
            addSnapot.setBackgroundResource(R.drawable.down_sel);
            addSnapot.setEnabled(true);
            deletebtn.setBackgroundResource(R.drawable.deletepress);
            deletebtn.setEnabled(true);
        }else {
            addSnapot.setBackgroundResource(R.drawable.down_nor);
            addSnapot.setEnabled(false);
            deletebtn.setBackgroundResource(R.drawable.deleteoff);
            deletebtn.setEnabled(false);
        }
    }
    /**
     * Dispatches a tap by the item's load mode: 1 not yet fetched, 2 downloading, 3 on the phone.
     * While a recording download runs, every tap only shows a toast. In selection mode, modes 1
     * and 3 toggle the item, while mode 2 always opens the cancel dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (isDownLoading){
            Toast.makeText(NewLibSdCardActivity.this, "The last video have not download,please Waiting for a moment..", Toast.LENGTH_SHORT).show();
        }else{
            currentposition=position;
            currentfile = scanadapter.getItem(position);
            // currentfileList collects each tapped item once; contains() keeps repeat taps from
            // adding duplicates.
            if (!currentfileList.contains(scanadapter.getItem(position))) {
                currentfileList.add(scanadapter.getItem(position));
            }
            if (currentfile.getLoadmode()==1){
                if (isSelect) {
                    ScanHolder holder = (ScanHolder) view.getTag();
                    selectItemClick(holder,scanadapter,position);
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this).setTitle("Options");
                    builder1.setItems(clickvloaded, downloaded);
                    builder1.create().show();
                }
            }else if (currentfile.getLoadmode()==2){ // 正在下载
                AlertDialog.Builder builder2 =new AlertDialog.Builder(this);
                builder2.setTitle("Options");
                builder2.setItems(clickfunc, downloading);
                builder2.show();
            }else if (currentfile.getLoadmode()==3){ //已经下载
                // A finished item clears the download flags before it is opened or toggled.
                isDownLoading=false;
                scanadapter.isDownloadStatus = false;
                if (isSelect) {
                    ScanHolder holder = (ScanHolder) view.getTag();
                    selectItemClick(holder,scanadapter,position);
                } else {
                    // A non-null video path marks a recording, which is played from its downloaded
                    // copy in SdRecordDlPath; otherwise the image pager opens at the tapped
                    // position with the photo's name.
                    if (currentfile.getVideoPath() !=null){
                        String videopath=mLogicWiFi.SdRecordDlPath+currentfile.getFileName();
                        Intent intent = new Intent(this,PlayerActivity.class);
                        intent.putExtra("video path", videopath);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(this,ImagePagerActivity.class);
                        intent.putExtra("image_index", currentposition);
                        intent.putExtra("filename", currentfile.getFileName());
                        intent.putExtra("modechose", false);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Leaves selection mode and empties selectfilesList, resetting the download, select and delete
     * buttons to their off look and disabling delete. SelectListener calls scanadapter.clear()
     * before it.
     */
    public void cancelSelect(){
        isSelect = false;
        addSnapot.setBackgroundResource(R.drawable.down_nor);
        selectbtn.setBackgroundResource(R.drawable.selectoff);
        deletebtn.setBackgroundResource(R.drawable.deleteoff);
        deletebtn.setEnabled(false);
        selectfilesList.clear();
    }

    /**
     * Runs on the confirmation dialog's Yes. Each selected item is removed from the grid and
     * deleted on the card, then its local copy is deleted: a recording loses its file in
     * SdRecordDlPath and its thumbnail, and a photo loses its file in SdPhotoDlPath.
     */
    private DialogInterface.OnClickListener deletelistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            scanadapter.deleteFiles(selectfilesList);
            if (!selectfilesList.isEmpty()){
                for (int i=0;i<selectfilesList.size();i++){
                    mLogicWiFi.DeleteSdCarFile(selectfilesList.get(i).getFileName());
                }
                for (ScanImage fileimg:selectfilesList) {
                    if (fileimg.getVideoPath()!=null){
                        File filev = new File(mLogicWiFi.SdRecordDlPath+fileimg.getFileName());
                        if (filev.exists()) {
                            filev.delete();
                        }
                        // The thumbnail name keeps the text before the first dot and appends
                        // .mp4.jpg, so clip.mp4 maps to clip.mp4.jpg. The recording task splits
                        // the same pair back apart by removing the last extension.
                        String sdpicname = fileimg.getFileName().substring(0,fileimg.getFileName().indexOf("."))+".mp4.jpg";
                        File filepic = new File(mLogicWiFi.SdRecordDlPath+sdpicname);
                        if (filepic.exists()) {
                            filepic.delete();
                        }
                    }else{
                        File filep = new File(mLogicWiFi.SdPhotoDlPath+fileimg.getFileName());
                        if (filep.exists()) {
                            filep.delete();
                        }
                    }
                }
                // Selection is cleared only after both loops, because they iterate selectfilesList
                // itself.
                cancelSelect();
                // With nothing left in the grid, select is disabled too, since there is nothing to
                // pick.
                if (scanadapter.getCount()==0){
                    selectbtn.setBackgroundResource(R.drawable.selectoff);
                    deletebtn.setBackgroundResource(R.drawable.deleteoff);
                    selectbtn.setEnabled(false);
                    deletebtn.setEnabled(false);
                }
            }
        }
    };
    
    /**
     * Index 0 is Cancel Download. If the tapped item is still downloading, it goes back to mode 1
     * with the last reported percentage as its progress, and the grid is refreshed.
     */
    private DialogInterface.OnClickListener downloading = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) { //正在下载状态时可以选择取消下载
            if (which == 0){
                if (currentfile.getLoadmode()==2){
                    currentfile.setLoadmode(1);
                    currentfile.setLoadProgress((int)percent);
                    scanadapter.refreshadapter();
                }
            }
        }
    };

    /**
     * Index 0 is Download. Only recordings are fetched on demand: the item is marked as
     * downloading at 0%, isDownLoading blocks further taps, and the transfer starts by file name.
     * In photo mode this choice does nothing.
     */
    private DialogInterface.OnClickListener downloaded = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0){
                if (!isPhoto){
                    isDownLoading =true;
                    currentfile.setLoadmode(2) ;
                    currentfile.setLoadProgress(0);
                    scanadapter.refreshadapter();
                    mLogicWiFi.SdCarFileDownloadStart(currentfile.getFileName());
                }
            }
        }
    };

    /**
     * Empties the adapter's picList and the ImageLoader memory and disc caches when the screen
     * closes; picList is static, so it would otherwise outlive this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScanAdapter.picList.clear();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Handles the back button; the slide animation is set right after finish(), which is where
     * overridePendingTransition takes effect.
     */
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
                break;
        }
    }

    /**
     * Set false when a card transfer is started and true on REFRESH.
     */
    private boolean isdownloaded=false;
    /**
     * Applies a progress value to one item. At 100 or more the item turns to mode 3. When select
     * is true, the downloaded recording in SdRecordDlPath is passed to MediaScannerNotifier, which
     * sends UPDATE once scanned, and isDownLoading is cleared in either case. The adapter is
     * notified on every call so the progress bar moves.
     */
    private void applyProgress(ScanImage scanImage, boolean select, float progress){
        scanImage.setLoadProgress((int) progress);
        if (progress>=100){
            scanImage.setLoadProgress((int) progress);
            scanImage.setLoadmode(3);
            if (scanImage.getLoadmode()==3) {
                if (select) {
                    new MediaScannerNotifier(NewLibSdCardActivity.this, mLogicWiFi.SdRecordDlPath + scanImage.getFileName(), new MediaScannerNotifier.ScanListener() {
                        @Override
                        public void onScanFinish() {
                            mHandler.sendEmptyMessage(UPDATE);
                        }
                    });
                }
                isDownLoading = false;
            }
        }
        scanadapter.notifyDataSetChanged();
    }
    /**
     * Tracks transfer progress. FileType 3 events drive user-requested downloads, while Even 3 or
     * 4 of any type means the current transfer ended and advances the SdFileList queue.
     */
    @Override
    public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {
        if (ScdlStatus.FileType == 3) {
            // Percentage of bytes received: 512000 of 2048000 gives 25.0. The arithmetic is in
            // float, so a zero FileSize yields Infinity or NaN rather than an exception.
            percent=(ScdlStatus.RecvSize*1.0f/ScdlStatus.FileSize)*100;

            if (isSelect && mediaList.size()>0) {
                // In selection mode with recordings queued, a non-negative Even other than 3 or 4
                // is a progress tick for the head of mediaList; anything else finishes that head,
                // removes it and starts the next queued recording, or lets taps through once the
                // queue is empty.
                if (ScdlStatus.Even>=0 && ScdlStatus.Even !=3 && ScdlStatus.Even!=4){
                    applyProgress(mediaList.get(0),isSelect,percent);
                }else{
                    applyProgress(mediaList.get(0),isSelect,percent);
                    mediaList.remove(0);
                    if (mediaList.size()>0){
                        isDownLoading =true;
                        mediaList.get(0).setLoadmode(2);
                        mediaList.get(0).setLoadProgress(0);
                        scanadapter.refreshadapter();
                        mLogicWiFi.SdCarFileDownloadStart(mediaList.get(0).getFileName());
                    } else {
                        isDownLoading = false;
                    }
                }
            } else {
                // Otherwise, a negative Even is a failure: the tapped item's progress goes back to
                // 0, taps are let through again, and -7 is reported to the user as a timeout.
                if (ScdlStatus.Even <0){
                    isDownLoading = false;
                    if (currentfile != null){
                        currentfile.setLoadProgress(0);
                    }
                    if (ScdlStatus.Even == -7) {
						Toast.makeText(this, "The downLoads is timeout.Please return to the previous page and come in again ",Toast.LENGTH_SHORT ).show();
					}
                }
                else {
                	// Progress is applied only when the event names the tapped item, so events for
                	// queued card transfers do not move its bar.
                	if(currentfile != null && currentfile.getFileName().equals(ScdlStatus.FileName)){
                		applyProgress(currentfile, isSelect, percent);
                	}
                }
            }
        }

        // Even 3 or 4 ends the head transfer: the node moves from SdFileList to mLocalList, the
        // grid is rebuilt from the local folder, and then the new head is started, so the queue is
        // worked strictly in order.
        switch (ScdlStatus.Even) {
		case 3:
		case 4:
			LogicWiFi.lgSdCarFileNode node = null;
			synchronized (SdFileList) {
				if (SdFileList.size() > 0) {
					node = SdFileList.get(0);
					SdFileList.remove(0);
				}
			}
			if (node != null) {
				
				synchronized (SdFileList) {
					mLocalList.add(node);
					if (isPhoto) {
		                new AsyncLoadedPhotoImage().execute();
		            }
					else {
						new AsyncLoadedVideoThumbImage().execute();
					}
				}
			}
			
			synchronized (SdFileList) {
			    if (SdFileList.size() > 0) {
			        LogicWiFi.lgSdCarFileNode downnode=SdFileList.get(0);
			        if(downnode.FileType == 1) {
			            mLogicWiFi.SdCarFileDownloadStart(downnode.FileName);
			        } else if(downnode.FileType == 2) {
			        	mLogicWiFi.SdCarRecordThumbnail(downnode.FileName);
			        }
			    }
			}
			break;
		default:
			break;
		}
    }

    /**
     * Lists SdRecordDlPath in the background and posts each thumbnail as a grid item through
     * publishProgress, since adapter changes must happen on the UI thread in onProgressUpdate.
     */
    @SuppressLint("StaticFieldLeak")
	class AsyncLoadedVideoThumbImage  extends AsyncTask<Object,ScanImage,Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;
            File sdvideofolder = new File(mLogicWiFi.SdRecordDlPath);
            final File[] videoFilesname = sdvideofolder.listFiles();
            if (videoFilesname.length==0){
                result=false;
            }else {
                // Sorts newest first: for f1 at 1000 ms and f2 at 2000 ms, diff is 1000, compare
                // returns 1 and f2 comes before f1.
                Arrays.sort(videoFilesname, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        long diff = f2.lastModified() - f1.lastModified();
                        if (diff > 0)
                            return 1;
                        else if (diff == 0)
                            return 0;
                        else
                            return -1;
                    }
                });
                // Only the newest mLocalList.size() entries are examined, one for each finished
                // card transfer.
                for (int i = 0; i<mLocalList.size() && i<videoFilesname.length; i++) {
                    if (videoFilesname[i].isFile()) {
                        File file = videoFilesname[i];
                        String name = file.getName();
                        if (name.endsWith(".jpg") || name.endsWith(".png")) {
                            String path = file.getAbsolutePath();
                            // Dropping the last extension gives the recording's name, so
                            // clip.mp4.jpg gives clip.mp4. If that file is present locally the
                            // item is shown as downloaded (mode 3, 100); otherwise it is shown as
                            // not downloaded (mode 1, 0).
                            String newfilename = name.substring(0, name.lastIndexOf("."));
                            ScanImage loadImage;
                            if(new File(mLogicWiFi.SdRecordDlPath+newfilename).exists()){
                                loadImage = new ScanImage(path, mLogicWiFi.SdRecordDlPath+newfilename, newfilename,3,100);
                            }else{
                                loadImage = new ScanImage(path, mLogicWiFi.SdRecordDlPath+newfilename, newfilename,1,0);
                            }
                            publishProgress(loadImage);
                            result = true;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public void onProgressUpdate(ScanImage... value){
            for (ScanImage loadImage:value){
                scanadapter.addFiles(loadImage);
            }
        }

        /**
         * An empty folder, or one with no matching image, disables select and delete; otherwise
         * select is enabled and given its off look unless selection mode is on.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                deletebtn.setEnabled(false);
                selectbtn.setEnabled(false);
            }else {
                if (!isSelect) {
                    selectbtn.setBackgroundResource(R.drawable.selectoff);
                }
                selectbtn.setEnabled(true);
            }
        }

    }
    
    /**
     * Same listing as the recording task but over SdPhotoDlPath; a photo is its own image, so
     * every .jpg or .png found is shown as downloaded at 100%.
     */
    @SuppressLint("StaticFieldLeak")
	class AsyncLoadedPhotoImage extends AsyncTask<Object,ScanImage,Boolean> {
    	
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;
			File sdphotofolder = new File(mLogicWiFi.SdPhotoDlPath);
			final File[] photofilesname = sdphotofolder.listFiles();
			if (photofilesname.length==0){
			    result=false;
			}else {
				Arrays.sort(photofilesname, new Comparator<File>() {
					@Override
					public int compare(File f1, File f2) {
						long diff = f2.lastModified() - f1.lastModified();
						if (diff > 0)
							return 1;
						else if (diff == 0)
							return 0;
						else
							return -1;
					}
				});
                for(int i = 0; i < mLocalList.size() && i < photofilesname.length; i++) {
	       			 if(photofilesname[i].isFile()) {

		                 File file = photofilesname[i];
		                 String name = file.getName();
		                 if (name.endsWith(".jpg") || name.endsWith(".png")) {
		                     String path = file.getAbsolutePath();
		                     ScanImage loadImage = new ScanImage(path, null, name,3, 100);
		                     publishProgress(loadImage);
		                     result = true;
	                 	}
	       			 }
                }
            }
            return result;
        }

        @Override
        public void onProgressUpdate(ScanImage... value){
            for (ScanImage loadImage:value){
                scanadapter.addFiles(loadImage);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                deletebtn.setEnabled(false);
                selectbtn.setEnabled(false);
            }
            else {
                if (!isSelect) {
                    selectbtn.setBackgroundResource(R.drawable.selectoff);
                }
                selectbtn.setEnabled(true);
            }
        }

    }

    /** 删除文件 **/
    private class DeleteListener implements View.OnClickListener {
        /**
         * Asks for confirmation before deleting; Yes runs deletelistener and No just closes the
         * dialog. The button colours are set after show() because AlertDialog creates its buttons
         * only when shown, and getButton returns null before that.
         */
        @Override
        public void onClick(View arg0) {
            AlertDialog dialog = new AlertDialog.Builder(NewLibSdCardActivity.this).setTitle("Are you sure to delete the selected file?").
                    setPositiveButton("Yes", deletelistener).setNegativeButton("No", null).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        }
    }

    /** 取消编辑 **/
    private class SelectListener implements View.OnClickListener {
        /**
         * The first press enters selection mode; the second clears the adapter's state and leaves
         * selection mode through cancelSelect.
         */
        @Override
        public void onClick(View arg0) {
            if (isSelect == false) {
                isSelect = true;
                selectbtn.setBackgroundResource(R.drawable.selectpress);
            } else {
                scanadapter.clear();
                cancelSelect();
            }
        }
    }
    /**
     * Acts on every selected item. Items already on the phone are passed to the media scanner from
     * the folder for the current mode, and each scan sends UPDATE. Recordings that are not yet
     * downloaded, or mid-download, are appended to mediaList and marked as downloading, and the
     * first one appended to an empty mediaList is requested; CallbackSdCarDlState then works
     * through the rest. Photos not yet downloaded are left alone, and outside selection mode the
     * button is disabled.
     */
    private class MediaOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(isSelect){
                addSnapot.setEnabled(true);
                for (int i=0;i<selectfilesList.size();i++){
                    mediaImage=selectfilesList.get(i);
                    if (mediaImage.getLoadmode()==3) { // 已经下载
                        if (isPhoto) {
                            new MediaScannerNotifier(NewLibSdCardActivity.this,mLogicWiFi.SdPhotoDlPath+mediaImage.getFileName(), new MediaScannerNotifier.ScanListener() {
                                @Override
                                public void onScanFinish() {
                                    mHandler.sendEmptyMessage(UPDATE);
                                }
                            });
                        }else{
                            new MediaScannerNotifier(NewLibSdCardActivity.this,mLogicWiFi.SdRecordDlPath+mediaImage.getFileName(), new MediaScannerNotifier.ScanListener() {
                                @Override
                                public void onScanFinish() {
                                    mHandler.sendEmptyMessage(UPDATE);
                                }
                            });
                        }
                    }else if (mediaImage.getLoadmode()==2 || mediaImage.getLoadmode()==1){//未开始下载或者下载中
                        if(!isPhoto){
                            mediaList.add(mediaImage);
                            isDownLoading = true;
                            mediaImage.setLoadmode(2);
                            mediaImage.setLoadProgress(0);
                            scanadapter.refreshadapter();
                            if (mediaList.size()==1) {
                                mLogicWiFi.SdCarFileDownloadStart(mediaList.get(0).getFileName());
                            }
                        }
                    }
                }
            }else{
                addSnapot.setEnabled(false);
            }

        }
    }

}
