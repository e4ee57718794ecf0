/*
 * Runs the flight-control screen. It shows live video from the LogicWiFi library, turns stick
 * positions and button flags into a 10-byte control packet sent every 40 ms, and handles photos,
 * recording, Wi-Fi selection and the radio channel. onCreate binds views, sizes them from the
 * screen dimensions, registers the Wi-Fi receiver and starts the send timer; onResume configures
 * and starts the video library and recentres the sticks. Button handlers never send anything
 * directly: they set flag fields, and the timer in startsendMsg folds those flags and the static
 * AirSld and Seekbar_package values into the next packet. Pulse flags (takeoff, landing, stop,
 * reset) are cleared by delayed runnables, so they appear only in the packets sent during that
 * window.
 */
package com.renberio.symago;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.lgEyeView;
import com.renberio.adapter.WifiAdapter;
import com.renberio.myview.Accelerate;
import com.renberio.myview.AirSld;
import com.renberio.symatrack.TrackActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the LogicWiFi callback receiver, set in initLogicLib, and as the item-click listener for
 * the channel list; the Wi-Fi list uses the separate WifiItemClick.
 */
public class NewlibStartActivity extends BaseActivity implements LogicWiFi.LogicWiFiInterface, AdapterView.OnItemClickListener {

    /**
     * Copied once when the activity is constructed from MainActivity's statics, so every size in
     * initlayout and every animation offset uses the values those held at that moment.
     */
    private int screenWidth = MainActivity.width;
    private int screenHeight = MainActivity.height;

    private FrameLayout airslider, tinylayout;

    //定义前进，后退，左移，右移速度滑动条
    private Seekbar_package package1, package2, package3;

    private ImageView photo, record, files;//分别为拍照，录像，查看文件
    private ImageView speed, stopbtn, head;//速度，紧急制动，头灯
    private ImageView sdbtn, phonebtn, onekeystart_landing, onekeystart_takeoff,
            reset, battery, hide, mode, wifi, gravity, fly_hideclick;
    private ImageView fly_corner;
    private RelativeLayout titlelayout, fly_bottom_back;
    private LinearLayout linearlayout;
    private lgEyeView video_view;
    private lgEyeView video_view_r;
    private TextView record_time, wifitext;
    private WifiManager wifiManager;
    private ListView wifi_list;

    /**
     * Folder paths resolved once per instance; onCreate creates them if absent, while the capture
     * and record handlers call FileManageSys again to build file names.
     */
    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();

    /**
     * hideclickbool is true while the bottom bar sits in its lowered start position; expandbool is
     * true while the SD and phone file buttons are shown.
     */
    private boolean hideclickbool,expandbool;

    private TextView versionText;

    private String recordTime;

    /**
     * The only message code UI_Handler reacts to; any other code is ignored.
     */
    private static final int TIME_UPDATE = 256;
    int result;
    public static double margintop = 0, marginleft = 0, textsize = 0;
    /**
     * Static, so they are shared by every instance of this activity and outlive it; initcurrent
     * recentres both and onDestroy calls exitSld on both.
     */
    public static AirSld show1, show2;
    // flag values added into bytes 5-8 of the control packet
    private int Data5_6mode = 0, Data5_7speed, Data6_6photo, Data6_7record, Data7_6takeoff, Data7_7head, Data8_3landing, Data8_5tinyreset;
    /**
     * Like the flags declared above, each holds either 0 or a single bit: speed, record and head
     * use 0x80, takeoff 0x40, reset 0x20, this stop flag 0x10 and landing 0x08. Added to a seekbar
     * value in 0..0x1f, they never carry into each other.
     */
    public static int Data8_4onestop;

    /**
     * Registered in onCreate and unregistered in onDestroy; isConnect records whether it is
     * currently registered.
     */
    public WifiStateReceiver wifistatereceiver = null;

    /**
     * startsendMsg creates the timer and its TimerTask, and stopSendMsg cancels and nulls both, so
     * a null timersend means no packets are being sent.
     */
    private Timer timersend = null;
    private boolean headbool, speedbool, hideswitch = false;
    /**
     * Control packet, rebuilt in place on every tick of the send timer and passed to SendCtrlData;
     * only the timer thread writes it.
     */
    private byte[] targets = new byte[10];
    private float size = 0;
    private SharedPreferences userInfo;

    /**
     * Set before registerReceiver and cleared before unregisterReceiver, so the receiver is never
     * registered or unregistered twice.
     */
    private boolean isConnect = false; //wifi连接状态,防止手机未打开WIFI的情况下,重复注册广播的变量


    /**
     * Shared LogicWiFi singleton; initLogicLib configures it and makes this activity its callback
     * interface.
     */
    private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
    private WifiAdapter mWifiAdapter;

    public NewlibStartActivity instance = null;
    private static final int DISCONNECTED = 0x00000011;
    /**
     * Backing list for mWifiAdapter; getAllNetWorkList refills it in place, so the adapter must be
     * notified after each refill.
     */
    private List<ScanResult> scanWifiList = new ArrayList<ScanResult>();
    private int currentPosition = 0;
    /**
     * Moves record-time updates from the recording timer thread onto the UI thread, where this
     * handler is created and where record_time may be changed.
     */
    @SuppressLint("HandlerLeak")
    Handler UI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_UPDATE:
                    record_time.setText(recordTime);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Recording-duration timer; startTimerTask replaces it and StopTimerTask cancels it.
     */
    private Timer timer;
    private TextView upl, leftl, upr, leftr;
    /**
     * Static accelerometer helper. GravityListener creates a new one each time gravity mode is
     * switched on, and onResume restarts it while AirSld.gravitymode is set.
     */
    public static Accelerate acc;

    private TextView mTextView;
    private ListView mListView;

    private final String[] clickvloaded = {"1", "5", "10"};
    /**
     * Channel labels 1 to 13, filled in onCreate; list position p maps to channel p + 1 in
     * onItemClick.
     */
    private ArrayList<String> mArrayList = new ArrayList<>();
    boolean isChangeWifi = false;

    /**
     * Set from CallbackSdCarBasicInFo; stays -1 until the library first reports.
     */
    int isSdOnline = -1;

    /**
     * Path of the phone-side MP4, set each time a recording starts.
     */
    private String name = "";//Mp4文件保存的名称
    /**
     * Return code of the last StartRecord; 0 is treated as a successful start.
     */
    int recordstatus = -1;

    /**
     * Cancelled and nulled in onDestroy.
     */
    Timer ShowDebugTimer = new Timer();
    private int connectStatus = -1;
    private TimerTask mTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the window feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start_720);
        // initview must bind every view before initlayout sizes them and before the listeners
        // below are attached; reversing these calls would dereference null fields.
        initview();
        instance = this;
        initlayout();

        // The adapter holds scanWifiList itself, so later refills of that list appear after
        // notifyDataSetChanged.
        mWifiAdapter = new WifiAdapter(this, scanWifiList);
        wifi_list.setAdapter(mWifiAdapter);
        wifi_list.setOnItemClickListener(new WifiItemClick());
        /**
         * 注册Wifi状态广播
         */
        wifistatereceiver = new WifiStateReceiver(this, wifi);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        // The guard keeps registration paired with the single unregister in onDestroy.
        if (!isConnect) {
            isConnect = true;
            registerReceiver(wifistatereceiver, filter);
        }
        // Creates the local photo and video folders up front, so capture and record calls have a
        // directory to write into.
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }
        // The preferences store the control mode under the key values; slidercurrent reads it and
        // ModeListener flips it.
        userInfo = getSharedPreferences("test_info", MODE_PRIVATE);
        gravity.setOnClickListener(new GravityListener());
        hide.setOnClickListener(new HideListener());
        mode.setOnClickListener(new ModeListener());
        files.setOnClickListener(new FilesClickListener());
        fly_hideclick.setOnClickListener(new HideClickListener());

        onekeystart_takeoff.setOnClickListener(new OneKeyListener());
        onekeystart_landing.setOnClickListener(new OneLandingKeyListener());

        // Starts with low speed, the head flag clear, the bottom bar lowered and the file buttons
        // collapsed, matching the zeroed packet flags below.
        speedbool = false;
        headbool = false;
        hideclickbool = true;
        expandbool = false;

        Data5_7speed = 0;
        Data6_6photo = 0;
        Data6_7record = 0;
        Data7_6takeoff = 0;
        Data7_7head = 0;
        Data8_3landing = 0;
        // Adds channels 1 to 13 as strings.
        for (int i = 1; i < 14; i++) {
            mArrayList.add(i + "");
        }
        Log.e("list", "list " + mArrayList.size());
        mListView.setAdapter(new ChannelAdapter(this, mArrayList));
        mListView.setOnItemClickListener(this);
        // Packets begin flowing at creation, before onResume starts the video library; each tick
        // still checks the protocol and control privilege before sending.
        startsendMsg();
    }

    /**
     * 创建一个wifi信息
     *
     * @param SSID     wifi名称
     * @param Password wifi密码
     * @param Type     wifi类型
     */

    public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type) {
        // Builds an open-network configuration. All allowed sets are cleared, the SSID is wrapped
        // in double quotes as WifiConfiguration expects for plain names, and only Type 1 adds
        // KeyMgmt.NONE; for other Type values the sets stay empty.
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        config.status = WifiConfiguration.Status.ENABLED;
        config.priority = 40;

        if (Type == 1) //WIFICIPHER_NOPASS
        {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        Log.e("CreateWifiInfo", "CreateWifiInfo " + config.toString());
        return config;
    }

    /**
     * Compares against the quoted SSID form built in CreateWifiInfo; returns the first match, or
     * null when no saved network has that name.
     */
    private WifiConfiguration isExist(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration configuration : configs) {
            if (configuration.SSID.equals("\"" + ssid + "\"")) {
                return configuration;
            }
        }
        return null;
    }

    public void getWifi() {
        // Uses the application context to get the Wi-Fi service and assigns wifiManager.
        // WifiItemClick needs this to have run first, which holds because the list only becomes
        // visible through the wifitext click that calls getWifi.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        openWifi();
        getAllNetWorkList();
    }

    private void openWifi() {
        // Turns Wi-Fi on when it is off; otherwise it only shows a toast, one text for the
        // enabling state and another for already enabled.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        } else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            Toast.makeText(this, "亲，Wifi正在开启，不用再开了", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "亲，Wifi已经开启,不用再开了", Toast.LENGTH_SHORT).show();
        }
    }

    private void getAllNetWorkList() {
        // startScan only requests a scan, and getScanResults returns the latest results the system
        // holds, so the list can reflect an earlier scan. Only SSIDs starting with FPV_WIFI are
        // kept.
        scanWifiList.clear();
        // 每次点击扫描之前清空上一次的扫描结果
        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // 得到扫描结果
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResult = scanResults.get(i);
            if (scanResult.SSID.startsWith("FPV_WIFI")) {
                scanWifiList.add(scanResult);
            }
        }
    }

    /**
     * Binds fields to layout views; every ID used here must exist in activity_start_720, because
     * later code calls methods on these fields without null checks.
     */
    private void initview() {
        mTextView = findViewById(R.id.channeltextView);
        mListView = findViewById(R.id.channeList);
        wifi_list = findViewById(R.id.wifi_list);
        versionText = findViewById(R.id.textddd);
        wifitext = findViewById(R.id.wifitext);
        fly_corner = findViewById(R.id.fly_corner);
        fly_hideclick = findViewById(R.id.fly_hideclick);

        fly_bottom_back = findViewById(R.id.fly_bottom_back);
        linearlayout = findViewById(R.id.aircraftlayout);
        titlelayout = findViewById(R.id.starttitle_layout);
        airslider = findViewById(R.id.airslider);
        tinylayout = findViewById(R.id.tinylayout);
        photo = findViewById(R.id.take_photo);
        record = findViewById(R.id.record);
        stopbtn = findViewById(R.id.stopbtn);
        files = findViewById(R.id.files);
        sdbtn = findViewById(R.id.sdbtn);
        phonebtn = findViewById(R.id.phonebtn);
        onekeystart_landing = findViewById(R.id.onekeystart_landing);
        onekeystart_takeoff = findViewById(R.id.onekeystart_takeoff);
        gravity = findViewById(R.id.gravity);
        wifi = findViewById(R.id.wifi);
        battery = findViewById(R.id.battery);
        hide = findViewById(R.id.hide);
        reset = findViewById(R.id.resettune);
        record_time = findViewById(R.id.record_time);
        mode = findViewById(R.id.mode);
        video_view = findViewById(R.id.sView);
        // The main video view is forced visible; video_view_r keeps whatever visibility the layout
        // gives it.
        video_view.setVisibility(View.VISIBLE);
        video_view_r = findViewById(R.id.sView_r);
        package1 = findViewById(R.id.package1);
        package2 = findViewById(R.id.package2);
        package3 = findViewById(R.id.package3);
        speed = findViewById(R.id.speedbtn);
        head = findViewById(R.id.head);
        show1 = findViewById(R.id.show1);
        show2 = findViewById(R.id.show2);
        upl = findViewById(R.id.upl);
        leftl = findViewById(R.id.leftl);
        upr = findViewById(R.id.upr);
        leftr = findViewById(R.id.leftr);
        // Tapping the Wi-Fi label scans, reveals the list and refreshes it with the filtered
        // results.
        wifitext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWifi();
                wifi_list.setVisibility(View.VISIBLE);
                mWifiAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initlayout() {
        // Every position is derived from the screen size. For a 1920x1080 screen: margintop 270,
        // marginleft 135, textsize 37.8 and size 540, so each stick view is 540 px square and
        // starts 270 px down.
        margintop = screenHeight / 4;
        marginleft = screenHeight / 8;
        textsize = screenHeight * 0.035;
        size = screenHeight / 2;

        final double seekbartop = screenHeight * 0.77;
        final double seekbarheight = package1.seekbarheight;
        final double seekbarwidth = package1.seekbarwidth;
        // Left edge of the right stick and its seekbar, leaving marginleft plus 3 percent of the
        // width on the right. At 1920x1080 this is 1920 - 135 - 540 - 57.6 = 1187.4, truncated to
        // 1187.
        final int show2left = (int) (screenWidth - marginleft - size - screenWidth * 0.03);

        video_view.getLayoutParams().width = screenWidth;
        // The second video view spans half the screen width.
        video_view_r.getLayoutParams().width = screenWidth / 2;

        photo.getLayoutParams().width = (int) (screenHeight * 0.15);
        record.getLayoutParams().width = (int) (screenHeight * 0.15);
        stopbtn.getLayoutParams().width = (int) (screenHeight * 0.15);
        wifi.getLayoutParams().width = (int) (screenHeight * 0.15);
        battery.getLayoutParams().width = (int) (screenHeight * 0.15);

        linearlayout.getLayoutParams().height = (int) (screenHeight * 0.1);
        fly_hideclick.getLayoutParams().width = (int) (screenWidth * 0.15);
        fly_corner.getLayoutParams().height = (int) (screenHeight * 0.06);
        fly_corner.getLayoutParams().width = (int) (screenWidth * 0.09);

        FrameLayout.LayoutParams paramsbb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.18));
        // A top margin of 98 percent of the height puts the bottom bar almost entirely below the
        // screen; HideClickListener animates its y between this value and 88 percent.
        paramsbb.setMargins(0, (int) (screenHeight * 0.98), 0, 0);
        fly_bottom_back.setLayoutParams(paramsbb);

        // The SD and phone buttons share one position; FilesClickListener later slides only the SD
        // button up by a tenth of the height so both are visible.
        FrameLayout.LayoutParams paramssd = new FrameLayout.LayoutParams(screenWidth / 9, (int) (screenHeight * 0.1 - 1));
        paramssd.setMargins((screenWidth - screenWidth / 4) / 2, (int) (screenHeight * 0.867), 0, 0);
        sdbtn.setLayoutParams(paramssd);
        FrameLayout.LayoutParams paramsphone = new FrameLayout.LayoutParams(screenWidth / 9, (int) (screenHeight * 0.1 - 1));
        paramsphone.setMargins((screenWidth - screenWidth / 4) / 2, (int) (screenHeight * 0.867), 0, 0);
        phonebtn.setLayoutParams(paramsphone);
//one key takeoff / landing

        RelativeLayout.LayoutParams paramsonekey = new RelativeLayout.LayoutParams((int) (screenWidth * 0.07), (int) (screenHeight * 0.14));
        // Both one-key buttons share one x. Takeoff starts at half the height and landing at 0.67
        // of it (1 - 0.15 - 0.18), the same y values HideClickListener animates back to.
        paramsonekey.setMargins((int) (screenWidth * 0.93 / 2), (int) (screenHeight - screenHeight * 0.15 - screenHeight * 0.18), 0, 0);
        onekeystart_landing.setLayoutParams(paramsonekey);

        RelativeLayout.LayoutParams paramsonekeytakeoff = new RelativeLayout.LayoutParams((int) (screenWidth * 0.07), (int) (screenHeight * 0.14));
        paramsonekeytakeoff.setMargins((int) (screenWidth * 0.93 / 2), (int) (screenHeight / 2), 0, 0);
        onekeystart_takeoff.setLayoutParams(paramsonekeytakeoff);

        FrameLayout.LayoutParams paramswifitext = new FrameLayout.LayoutParams((int) (screenWidth * 0.3), (int) (screenHeight * 0.14));
        paramswifitext.setMargins((int) (screenWidth * 0.4), screenHeight / 5, 0, 0);
        wifitext.setLayoutParams(paramswifitext);

        FrameLayout.LayoutParams paramswifilist = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramswifilist.setMargins((int) (screenWidth * 0.4), screenHeight / 3, 0, 0);
        wifi_list.setLayoutParams(paramswifilist);

        FrameLayout.LayoutParams paramstitle = new FrameLayout.LayoutParams((int) (screenWidth * 0.85), (int) (screenHeight * 0.1));
        paramstitle.setMargins((int) (screenWidth * 0.075), (int) (screenHeight * 0.03), 0, 0);
        titlelayout.setLayoutParams(paramstitle);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenHeight * 0.15), (int) (screenHeight * 0.1));
        params.setMargins((int) ((screenWidth - screenHeight * 0.15) / 2), (int) (screenHeight * 0.03 + screenHeight * 0.1), 0, 0);
        record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.05));
        record_time.setLayoutParams(params);

        //position the seekbars
        FrameLayout.LayoutParams paramsbar1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The horizontal margin subtracts half the seekbar width, half its height and 10 px from
        // the screen width; the vertical margin centres the seekbar height on the middle of the
        // screen.
        paramsbar1.setMargins((int) (screenWidth - seekbarwidth / 2 - seekbarheight / 2 - 10), (int) (screenHeight / 2 - seekbarheight / 2), -screenWidth, 0);
        package1.setLayoutParams(paramsbar1);

        FrameLayout.LayoutParams paramsbar2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsbar2.setMargins((int) marginleft, (int) seekbartop, 0, 0);
        package2.setLayoutParams(paramsbar2);

        FrameLayout.LayoutParams paramsbar3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsbar3.setMargins(show2left, (int) seekbartop, 0, 0);
        package3.setLayoutParams(paramsbar3);

        FrameLayout.LayoutParams paramsl = new FrameLayout.LayoutParams(screenHeight / 2, screenHeight / 2);
        paramsl.setMargins((int) marginleft, (int) margintop, 0, 0);
        show1.setLayoutParams(paramsl);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Labels above each stick are centred by taking 8 percent of the height off size and
        // halving the rest, and are raised textsize plus 3 px above the stick's top edge.
        params2.setMargins((int) (marginleft + (size - screenHeight * 0.08) / 2), (int) (margintop - textsize - 3), 0, 0);
        upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
        upl.setGravity(Gravity.CENTER);
        upl.setLayoutParams(params2);

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Side labels sit left of each stick by one and a half times textsize plus a few pixels,
        // and are centred vertically by taking 3.5 percent of the height off size before halving.
        params3.setMargins((int) (marginleft - textsize - textsize / 2 - 5), (int) (margintop + (size - screenHeight * 7 / 200) / 2f), 0, 0);
        leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
        leftl.setGravity(Gravity.CENTER);
        leftl.setLayoutParams(params3);

        FrameLayout.LayoutParams paramsr = new FrameLayout.LayoutParams(screenHeight / 2, screenHeight / 2);
        paramsr.setMargins((show2left), (int) margintop, 0, 0);
        show2.setLayoutParams(paramsr);

        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params5.setMargins((int) (show2left + (size - screenHeight * 0.08) / 2), (int) (margintop - textsize - 3), 0, 0);
        upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
        upr.setGravity(Gravity.CENTER);
        upr.setLayoutParams(params5);

        FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params6.setMargins((int) (show2left - textsize - textsize / 2 - 1), (int) (margintop + (size - screenHeight * 7 / 200) / 2f), 0, 0);
        leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
        leftr.setGravity(Gravity.CENTER);
        leftr.setLayoutParams(params6);
    }

    /**
     * 格式化录像的时间（mm:ss）
     */
    public String lgformatTime(long msTime) {
        // Minutes are not wrapped at 60. Example: 125000 ms gives s = 125 % 60 = 5 and m = 2, so
        // 02:05; 3725000 ms gives 62:05.
        long s = ((msTime / 1000) % 60);
        long m = (msTime / 60000);
        String minute = (m < 10) ? "0" + m : "" + m;
        String second = (s < 10) ? "0" + s : "" + s;

        return minute + ":" + second;
    }

    /**
     * 启动开始定时器
     */
    private void startTimerTask() {
        // A new Timer is created on each start. Its task runs at once and then every 200 ms on the
        // timer thread, so it passes the text to UI_Handler instead of touching record_time
        // itself.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //当前录像时长(单位：毫秒)
                long time = mLogicWiFi.RecordTimes();
                recordTime = lgformatTime(time);
                UI_Handler.sendEmptyMessage(TIME_UPDATE);
            }
        }, 0, 200);
    }

    /**
     * 按钮的点击监听事件（有动画的除外）
     */
    public void onClick(View view) {
        // Dispatches taps by view ID; IDs not listed here are ignored.
        switch (view.getId()) {
            case R.id.track:
                Intent intent = new Intent(this, TrackActivity.class);
                startActivity(intent);
                break;
            case R.id.startback:
                // Stops the packet timer before leaving, so this screen sends no more control
                // data.
                stopSendMsg();
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
            case R.id.take_photo:
                // Capture runs only while the library reports a connection. The file is named by
                // the current time in FileManageSys.y_sformat, and when the SD card is online a
                // second capture is requested on the card.
                if (mLogicWiFi.IsConnect() > 0) {

                    Date pdate = new Date();
                    String ptime = FileManageSys.y_sformat.format(pdate);
                    String photoName = FileManageSys.get_snapshot_path() + ptime + ".jpg";

                    mLogicWiFi.CapturePhoto(photoName, 0, 0);
                    if (mLogicWiFi.SdOnLine()) {
                        mLogicWiFi.SdCarGeneralPhoto(1);
                    }
                    Toast.makeText(this, "snapshot", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.record:
                // A RecordState of 0 is treated as idle, so this branch starts a recording; any
                // other value stops it.
                if (mLogicWiFi.RecordState() == 0) {
                    Data6_7record = 0x80;
                    Date date = new Date();
                    String time = FileManageSys.y_sformat.format(date);
                    name = FileManageSys.get_record_path() + time + ".mp4";
                    // A JPEG with the same time stamp is captured as the video's thumbnail once
                    // StartRecord returns 0.
                    String thum = FileManageSys.get_record_path() + time + ".jpg";
                    if (mLogicWiFi.IsConnect() > 0) {
                        recordstatus = mLogicWiFi.StartRecord(false, name);
                        if (recordstatus == 0) {
                            mLogicWiFi.CapturePhoto(thum, 0, 0);
                            record.setImageResource(R.drawable.recordvga_press);
                            record_time.setVisibility(View.VISIBLE);//显示计时器
                            // The duration timer starts only after a successful StartRecord;
                            // otherwise the button icon and timer display stay unchanged.
                            startTimerTask();
                        }
                        // Recording on the SD card is started as an MP4 whatever the phone-side
                        // result was.
                        if (mLogicWiFi.SdOnLine()) {
                            mLogicWiFi.SetSdCarFileFormat(1, "mp4");
                            mLogicWiFi.StartSdCarRecord();
                        }
                    }

                } else {
                    // Stopping clears the record bit in packet byte 6, stops both the phone and
                    // card recordings, and resets the timer display.
                    Data6_7record = 0;
                    mLogicWiFi.StopRecord();
                    mLogicWiFi.StopSdCarRecord();
                    record.setImageResource(R.drawable.recordvga_off);
                    record_time.setVisibility(View.GONE);
                    record_time.setText("00:00");
                    record_time.setVisibility(View.GONE);//不显示计时器
                    StopTimerTask();
                }
                break;
            case R.id.sdbtn:
                FilesActivity.whethersdcard = true;
                Intent intent2 = new Intent(this, FilesActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            case R.id.phonebtn:
                FilesActivity.whethersdcard = false;
                Intent intent3 = new Intent(this, FilesActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
        }
    }

    /**
     * @param view reset tune, speed, head and stop buttons
     */
    public void onClickFunc(View view) {
        switch (view.getId()) {
            case R.id.resettune:
                // The reset button stays disabled while the 0x20 bit is held, so repeated taps
                // cannot stack pulses; after 3000 ms the bit clears and the button returns to
                // normal.
                reset.setEnabled(false);
                reset.setImageResource(R.drawable.resettune_press);
                // All three seekbars are refreshed before the reset flag goes out in the next
                // packet.
                package1.refresh();
                package2.refresh();
                package3.refresh();
                Data8_5tinyreset = 0x20;
                Runnable resetRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Data8_5tinyreset = 0x00;
                        reset.setEnabled(true);
                        reset.setImageResource(R.drawable.resettune_off);
                    }
                };
                new Handler().postDelayed(resetRunnable, 3000);
                break;
            case R.id.speedbtn:
                // Toggles the top bit of packet byte 5 between 0x80 and 0, and the icon with it.
                if (!speedbool) {
                    speedbool = true;
                    Data5_7speed = 0x80;
                    speed.setImageResource(R.drawable.high_speed);
                } else {
                    speedbool = false;
                    Data5_7speed = 0x00;
                    speed.setImageResource(R.drawable.low_speed);
                }
                break;
            case R.id.head:
                // The same toggle for the top bit of packet byte 7.
                if (!headbool) {
                    headbool = true;
                    Data7_7head = 0x80;
                    head.setImageResource(R.drawable.headbtn);
                } else {
                    headbool = false;
                    Data7_7head = 0x00;
                    head.setImageResource(R.drawable.headbtn_press);
                }
                break;
            case R.id.stopbtn:
                // Holds 0x10 in packet byte 8 for 1000 ms, about 25 packets at the 40 ms send
                // period, with the button disabled meanwhile.
                Data8_4onestop = 0x10;
                stopbtn.setEnabled(false);
                Runnable stopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Data8_4onestop = 0x00;
                        stopbtn.setEnabled(true);
                    }
                };
                new Handler().postDelayed(stopRunnable, 1000);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters. The library is configured and playback started first, then the gravity
        // sensor restarts if that mode was on, then the mode layout and centred sticks are
        // restored.
        initLogicLib();
        if (AirSld.gravitymode) {
            acc.startGravity();
        }
        files.setImageResource(R.drawable.file720_off);
        slidercurrent();
        initcurrent();
    }

    //values up to 0x1f are mirrored (32 - value), capped at 0x1f
    public int getSeekbarValue(int value) {
        // Examples: 0 gives 32, capped to 31; 1 gives 31; 16 gives 16; 31 gives 1; 32 and above
        // pass through unchanged. The result fills the low bits of packet bytes 5 to 7.
        int tmpvalue = value;
        if (tmpvalue <= 0x1f) {
            tmpvalue = 31 - tmpvalue + 1;
            if (tmpvalue > 0x1f) {
                tmpvalue = 0x1f;
            }
        }
        return tmpvalue;
    }

    public void stopSendMsg() {
        // Clears the library's send flag, then cancels the timer and its TimerTask. Each cancel is
        // skipped when its field is already null, so repeated calls do nothing extra.
        mLogicWiFi.EnableSendData = false;
        if (timersend != null) {
            timersend.cancel();//使用cancel()函数可终止此计时器
            timersend = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    public void startsendMsg() {
        // An earlier timer is stopped only when both the timer and its TimerTask exist; a fresh
        // Timer and TimerTask are created every time.
        if (timersend != null && mTask != null) {
            stopSendMsg();
        }
        timersend = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                //thro 0- 255 中位: 128
                targets[0] = (byte) AirSld.thro;

                // Packet byte 1 comes from elev: above 0x80 it subtracts 0x80, exactly 0x80
                // becomes -128 (0x80), and below 0x80 it becomes 255 - elev. Example: elev 0x90
                // gives 0x10, and elev 0x70 (112) gives 143 (0x8F).
                if (AirSld.elev > 0x80) {
                    targets[1] = (byte) (AirSld.elev - 0x80);
                } else if (AirSld.elev == 0x80) {
                    targets[1] = (byte) -128;

                } else {
                    targets[1] = (byte) (255 - AirSld.elev);
                }

                // Rudder and aileron keep values of 0x80 and above unchanged and map lower values
                // to 0x7f - value, so 0x70 becomes 0x0F and 0 becomes 0x7F.
                if (AirSld.rudd >= 0x80) {
                    targets[2] = (byte) AirSld.rudd;
                } else {
                    targets[2] = (byte) (0x7f - AirSld.rudd);
                }

                if (AirSld.aile >= 0x80) {
                    targets[3] = (byte) AirSld.aile;
                } else {
                    targets[3] = (byte) (0x7f - AirSld.aile);
                }

                // Byte 4 is a fixed 0x20 in every packet.
                targets[4] = 0x20;
                // Bytes 5 to 7 add a mirrored seekbar value to one-bit flags and mask the sum to
                // eight bits. Example: an elev seekbar value of 0 mirrors to 31, and adding the
                // speed bit 0x80 gives 0x9F.
                targets[5] = (byte) ((getSeekbarValue(Seekbar_package.elev) + Data5_6mode + Data5_7speed) & 0xff);
                targets[6] = (byte) ((getSeekbarValue(Seekbar_package.rudd) + Data6_6photo + Data6_7record) & 0xff);
                targets[7] = (byte) ((getSeekbarValue(Seekbar_package.aile) + Data7_6takeoff + Data7_7head) & 0xff);
//            targets[8]--tune reset + one key stop + landing flags
                targets[8] = (byte) (Data8_5tinyreset + Data8_4onestop + Data8_3landing);
//            targets[9]-- xor of targets[0..8] plus 0x55
                targets[9] = (byte) ((targets[0] ^ targets[1] ^ targets[2] ^ targets[3] ^ targets[4] ^ targets[5] ^ targets[6] ^ targets[7] ^ targets[8]) + 0x55);
                // Sends only when the link reports Protocol 3 and this side holds control
                // privilege, or when the Protocol is below 3; otherwise the library's send flag is
                // cleared and this tick's packet is dropped.
                if (((mLogicWiFi.Protocol() == 3 && mLogicWiFi.IsCtrlPrivilege()) || mLogicWiFi.Protocol() < 3)) {
                    mLogicWiFi.EnableSendData = true;
                    mLogicWiFi.SendCtrlData(targets, targets.length);
                } else {
                    mLogicWiFi.EnableSendData = false;
                }
            }
        };
        // The first run is immediate, then every 40 ms, about 25 packets a second.
        timersend.schedule(mTask, 0, 40);
    }

    private void slidercurrent() {

        // Modes 1 and 2 swap which stick and which seekbar carry each axis, along with the labels;
        // any other stored value leaves the current layout untouched. The default is mode 1.
        selectmode = userInfo.getInt("values", 1);//控制模式
        if (selectmode == 1) {
            show1.mode = 2;
            show2.mode = 1;
            upl.setText(R.string.throttle);
            leftl.setText(R.string.lrside);
            upr.setText(R.string.fb);
            leftr.setText(R.string.lr);
            mode.setImageResource(R.drawable.mode1);
            package1.initView(1);//前后滑块显示
            package2.initView(3);//左右滑块显示
            package3.initView(2);//遥控器中间右边滑块
        } else if (selectmode == 2) {
            show1.mode = 4;
            show2.mode = 3;
            upl.setText(R.string.throttle);
            leftl.setText(R.string.lr);
            upr.setText(R.string.fb);
            leftr.setText(R.string.lrside);
            mode.setImageResource(R.drawable.mode2);
            package1.initView(1);
            package2.initView(2);
            package3.initView(3);//左右滑块显示
        }
    }

    /**
     * Applies the library settings each time the activity resumes and starts playback last, after
     * the callback interface and buffering options are in place; onDestroy calls StopPlay.
     */
    private void initLogicLib() {
        video_view.setEyeAspectFit(false);  //锁定视频窗口大小
        video_view.setEyeModle(0);      //设置画面缩放模式
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
        video_view.DrawBitmap(bitmap);
        // Turns off touch handling on the video view.
        video_view.EnableTouches = false;
        //设置接收回调接口
        mLogicWiFi.Interface = this;
        //设置连接超时时间
        mLogicWiFi.ConnetTimeOut = 500;
        //设置超时时间
        mLogicWiFi.RecvTimeOutMs = 4000;
        //设置解码类型
        //0表示硬解，1表示软解
        mLogicWiFi.DecodeType = 1;
        //设置缓冲类型
        mLogicWiFi.ListBufferType = 1;
        //设置每次缓冲帧数
        mLogicWiFi.ListCount = 8;
        //设置不发送控制数据
        mLogicWiFi.EnableSendData = false;
        //设置音频播放（最高100）
        mLogicWiFi.AudioPlay = 50;
        //设置音频采集
        mLogicWiFi.AudioCapture = false;
        mLogicWiFi.AudioRecType = 0;
        mLogicWiFi.AudioPushType = 0;
        //自动获取控制权限
        mLogicWiFi.AutoGetPriv = true;
        //关闭飞控调试数据
        mLogicWiFi.EableFlyDbugData = false;
        //卡上文件的下载目录
        mLogicWiFi.SdPhotoDlPath = FileManageSys.get_sdsnapshot_path();
        mLogicWiFi.SdRecordDlPath = FileManageSys.get_sdrecord_path();
        //初始化完成后开始播放视频流
        mLogicWiFi.StartPlay(1, 0);
    }

    private void initcurrent() {
        // Centres all four stick channels at 0x80, which the send timer encodes as 0x80 in packet
        // bytes 0 to 3, and moves both knobs to the middle of their views.
        AirSld.elev = 0x80;
        AirSld.aile = 0x80;
        AirSld.thro = 0x80;
        AirSld.rudd = 0x80;
        // The knob position is (size - radius) / 2 on both axes; show2 also uses show1's radius,
        // so both views need to share one radius to be centred.
        show1.currentY = (size - show1.radius) / 2;
        show1.currentX = (size - show1.radius) / 2;
        show1.postInvalidate();
        show2.currentY = (size - show1.radius) / 2;
        show2.currentX = (size - show1.radius) / 2;
        show2.postInvalidate();
    }

    /**
     * 停止计时定时器
     */
    private void StopTimerTask() {
        // Cancels but keeps the reference. startTimerTask builds a new Timer each time, since a
        // cancelled Timer cannot be scheduled again.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void CallbackConnectState(final int status) {

    }

    @Override
    public void CallbackParameters(final LogicWiFi.lgRecvInFo[] RecvInFoArray) {

    }

    @Override
    public void CallbackStream(final LogicWiFi.lgFrameInFo InFo, final byte[] FrameBuf) {
//        InFo.IsRtStream：是否实时流数据(等于false是为回放流数据)
        if (InFo != null) {
            // Only format-0 real-time frames are drawn, to both video views; playback frames and
            // format-1 frames are ignored.
            if (InFo.StreamFormat == 0) {
                if (InFo.IsRtStream) {
                    if (video_view != null) {
                        video_view.DrawYUV(FrameBuf, InFo.Width, InFo.Height);
                        video_view_r.DrawYUV(FrameBuf, InFo.Width, InFo.Height);
                        //获取固件版本
                        int boardVersion = mLogicWiFi.BoardVersion();
                        // The board version is shown as its upper 16 bits, a dot, then its lower
                        // 16 bits; for 0x00020005 the text reads 2.5. The label is rewritten on
                        // every drawn frame.
                        versionText.setText("固件版本：" + ((boardVersion >> 16) & 0xFFFF) + "." + (boardVersion & 0xFFFF));
                    }
                }
            } else if (InFo.StreamFormat == 1) {

            }
        } else {
            Log.e("CallbackStream", "CallbackStream");
        }
    }

    @Override
    public void CallbackCapturePhoto(final String path) {

    }

    @Override
    public void CallbackH264Stream(final LogicWiFi.lgH264StreamInFo InFo, final byte[] Data) {
//        lgH264StreamInFo InFo-视频流相关信息
//        byte[] Data-视频h264流格式的字节流
//        说明：如果要实现硬解码，需要在initLogicLib中设置 mLogicWiFi.DecodeType=0
//        此回调并不在主线程中，如需更新UI，请在回调中使用 runOnUiThread或handler 切换到主线程操作
    }

    @Override
    public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {

    }

    /**
     * Control mode as last read by slidercurrent; ModeListener branches on it.
     */
    private int selectmode;

    /**
     * Adapter for the channel list. Rows reuse recycled views through Holder, so each row view
     * inflates listitem only once.
     */
    class ChannelAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<String> mChannel;

        public ChannelAdapter(Context context, ArrayList<String> channel) {
            mContext = context;
            mChannel = channel;
        }


        @Override
        public int getCount() {
            return mChannel.size();
        }

        @Override
        public Object getItem(int position) {
            return mChannel.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0; onItemClick relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            Holder holder = null;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(mContext).inflate(R.layout.listitem, null);
                holder.mTextView = view.findViewById(R.id.listTextView);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // A leading space is added before each label.
            holder.mTextView.setText(" " + mChannel.get(position));
            return view;
        }

        class Holder {
            TextView mTextView;
        }
    }

    /**
     * Builds, but does not start, an animation that moves the target's two properties from x1 to
     * x2 and from y1 to y2 together over time ms; callers must call start.
     */
    private AnimatorSet modelAnimator(Object target, String modex, double x1, double x2, String modey, double y1, double y2, long time) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(target, modex, (float) x1, (float) x2);
        ObjectAnimator animY = ObjectAnimator.ofFloat(target, modey, (float) y1, (float) y2);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animX).with(animY);
        animSet.setDuration(time);
        return animSet;
    }


    @Override
    protected void onPause() {
        // Only runs when a recording is active: the timer stops, the UI and the record bit are
        // reset and the phone and SD card recordings are stopped.
        if (mLogicWiFi.RecordState() != 0) {
            Data6_7record = 0;
            mLogicWiFi.StopRecord();
            StopTimerTask();
            record_time.setVisibility(View.GONE);
            record_time.setText(R.string.time);
            record.setImageResource(R.drawable.recordvga_off);
            mLogicWiFi.StopSdCarRecord();
        }
        // Collapses the file buttons, so the screen comes back with them hidden, in line with
        // onResume resetting the files icon.
        if (expandbool) {
            sdbtn.setVisibility(View.GONE);
            phonebtn.setVisibility(View.GONE);
            expandbool = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
//        释放资源
        show1.exitSld();
        show2.exitSld();
        // Unregisters only if onCreate registered the receiver, then resets the Wi-Fi icon level.
        if (isConnect) {
            isConnect = false;
            unregisterReceiver(wifistatereceiver);
            wifi.setImageLevel(0);
        }
        // Packets are stopped before the video library is stopped.
        stopSendMsg();
        mLogicWiFi.StopPlay();
        if (ShowDebugTimer != null) {
            ShowDebugTimer.cancel();
            ShowDebugTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same slide-down transition as the back button handled in onClick.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    public void onChanngleClick(View view) {
        // Shows the channel list; only the success dialog's listener hides it again.
        if (view.getId() == R.id.channeltextView) {
            //显示listView
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Channel last chosen; the success listener displays it.
     */
    private int currentChannel = 0;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List position 0 is channel 1, up to position 12 for channel 13. The channel goes to the
        // library as a one-byte parameter under its channel key.
        currentChannel = position + 1;
        ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<>();

        byte[] channelData = new byte[]{(byte) currentChannel};
        ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getWiFiChannelKId(), channelData));

        result = mLogicWiFi.SetParameters(ParArray);


        // A positive SetParameters result counts as success; zero or a negative result shows a
        // failure toast and leaves the list open.
        if (result > 0) {
            SetSuccess();

        } else {
            Toast.makeText(this, "设置信道失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    private DialogInterface.OnClickListener mSetSuccessListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs only from the dialog's negative button: the label shows the channel just set
            // and the list closes.
            mTextView.setText("Wifi Channel: " + currentChannel);
            mListView.setVisibility(View.GONE);
        }
    };
    TimerTask ShowDebugTask;

    private void SetSuccess() {
        AlertDialog.Builder builderdel = new AlertDialog.Builder(this);
        // The positive button has no listener, so choosing it only dismisses the dialog and leaves
        // the label and list unchanged.
        builderdel.setTitle("设置信道成功, 请重启板子");
        builderdel.setNegativeButton("是", mSetSuccessListener);
        builderdel.setPositiveButton("否", null);
        builderdel.create().show();
    }

    @Override
    public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {

    }

    @Override
    public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {

    }

    @Override
    public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {

    }

    @Override
    public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {
        Log.e("sdcard", "online " + InFo.IsOnLine);
        // Records the SD card state the library reports.
        isSdOnline = InFo.IsOnLine;

    }

    /**
     * Toggles the bottom bar. When it is lowered (hideclickbool true), the bar rises from 98 to 88
     * percent of the height, takeoff moves from 0.5 to 0.4 of the height, and landing moves from
     * 0.67 to 0.598; the other branch reverses all three. At 1080 px the bar moves between about
     * 1058 and 950.
     */
    private class HideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!hideclickbool) {
                // Lowering the bar first collapses the SD and phone buttons.
                if (expandbool) {
                    sdbtn.setVisibility(View.GONE);
                    phonebtn.setVisibility(View.GONE);
                    expandbool = false;
                }
                AnimatorSet animsetbottom = modelAnimator(fly_bottom_back, "x", 0, 0, "y", 0.88 * screenHeight, 0.98 * screenHeight, 200);
                animsetbottom.start();

                modelAnimator(onekeystart_takeoff, "x", screenWidth * 0.93 / 2, screenWidth * 0.93 / 2, "y", screenHeight * 0.4, (screenHeight / 2), 200).start();
                modelAnimator(onekeystart_landing, "x", screenWidth * 0.93 / 2, screenWidth * 0.93 / 2, "y", screenHeight - screenHeight * 0.15 - screenHeight * 0.18 * 1.4, screenHeight - screenHeight * 0.15 - screenHeight * 0.18, 200).start();

                fly_corner.setImageResource(R.drawable.menu_up);
                files.setImageResource(R.drawable.file720_off);
                hideclickbool = true;
            } else {
                AnimatorSet animsetbottom = modelAnimator(fly_bottom_back, "x", 0, 0, "y", 0.98 * screenHeight, 0.88 * screenHeight, 200);
                animsetbottom.start();
                fly_corner.setImageResource(R.drawable.menu_down);
                hideclickbool = false;
                modelAnimator(onekeystart_takeoff, "x", screenWidth * 0.93 / 2, screenWidth * 0.93 / 2, "y", (screenHeight / 2), (int) (screenHeight * 0.4), 200).start();
                modelAnimator(onekeystart_landing, "x", screenWidth * 0.93 / 2, screenWidth * 0.93 / 2, "y", screenHeight - screenHeight * 0.15 - screenHeight * 0.18, (int) (screenHeight - screenHeight * 0.15 - screenHeight * 0.18*1.4), 200).start();
            }
        }
    }

    private class WifiItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Video is stopped before joining the chosen network and restarted only when
            // enableNetwork succeeds; on failure the list stays visible and playback stays
            // stopped.
            currentPosition = position;
            mLogicWiFi.StopPlay();
            //连接到指定wifi
            ScanResult scanResult = scanWifiList.get(position);
            Log.e("123456", "onItemClick: " + scanResult.SSID);
            // Every listed FPV network is added as an open network with an empty password, and
            // enableNetwork is asked to switch to it.
            int netId = wifiManager.addNetwork(CreateWifiInfo(scanResult.SSID, "", 1)); //WIFICIPHER_NOPASS
            boolean enable = wifiManager.enableNetwork(netId, true);
            if (enable) {
                mLogicWiFi.StartPlay(1, 0);
                wifi_list.setVisibility(View.GONE);
            }
        }
    }

    class OneKeyListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            System.out.println("一键起飞的点击事件");
            // Sets the 0x40 takeoff bit in packet byte 7 and clears any landing bit; the landing
            // button does the reverse, so these buttons never leave both bits set at once. After
            // 1000 ms the takeoff bit and its icon reset.
            Data7_6takeoff = Data7_6takeoff | 0x40;
            Data8_3landing = Data8_3landing & 0x00;
            onekeystart_takeoff.setImageResource(R.drawable.takeoff_sel);
            Runnable takeoffRunnable = new Runnable() {
                @Override
                public void run() {
                    onekeystart_takeoff.setImageResource(R.drawable.takeoff_nor);
                    Data7_6takeoff = Data7_6takeoff & 0x00;
                }
            };
            new Handler().postDelayed(takeoffRunnable, 1000);
        }
    }

    class OneLandingKeyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Mirrors takeoff: sets bit 0x08 in packet byte 8, clears the takeoff bit, and resets
            // after 1000 ms. A second tap within that second posts another runnable, and the
            // earlier one still clears the bit at its own time.
            Data8_3landing = Data8_3landing | 0x08;
            Data7_6takeoff = Data7_6takeoff & 0x00;
            onekeystart_landing.setImageResource(R.drawable.landing_sel);
            Runnable landingRunnable = new Runnable() {
                @Override
                public void run() {
                    onekeystart_landing.setImageResource(R.drawable.landing_nor);
                    Data8_3landing = Data8_3landing & 0x00;
                }
            };
            new Handler().postDelayed(landingRunnable, 1000);
        }
    }

    class GravityListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The flag is static on AirSld, so it outlives this activity, and onResume uses it to
            // restart the sensor; a new Accelerate is created each time the mode is switched on.
            AirSld.gravitymode = !AirSld.gravitymode;
            if (AirSld.gravitymode) {
                gravity.setImageResource(R.drawable.gravity_press);
                acc = new Accelerate(NewlibStartActivity.this);
                acc.startGravity();
            } else {
                acc.endGravity();
                gravity.setImageResource(R.drawable.gravity_off);
            }
        }
    }

    class HideListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Hiding removes the sticks, trim bar, stop and one-key buttons, locks the mode button
            // and stops sending packets. Showing restores them and restarts the send timer with a
            // fresh TimerTask.
            if (!hideswitch) {
                airslider.setVisibility(View.GONE);
                tinylayout.setVisibility(View.GONE);
                stopbtn.setVisibility(View.INVISIBLE);
                onekeystart_takeoff.setVisibility(View.GONE);
                onekeystart_landing.setVisibility(View.GONE);
                hide.setImageResource(R.drawable.hide_press);
                mode.setEnabled(false);
                stopSendMsg();
                hideswitch = true;
            } else {
                onekeystart_takeoff.setVisibility(View.VISIBLE);
                onekeystart_landing.setVisibility(View.VISIBLE);
                airslider.setVisibility(View.VISIBLE);
                tinylayout.setVisibility(View.VISIBLE);
                stopbtn.setVisibility(View.VISIBLE);
                hide.setImageResource(R.drawable.hide_off);
                mode.setEnabled(true);
                startsendMsg();
                hideswitch = false;
            }
        }
    }

    class ModeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Flips the stored mode before slidercurrent reads it back; apply updates the
            // in-memory preferences at once, so the new value is seen right away. The sticks are
            // then recentred so no earlier deflection carries into the new mapping.
            if (selectmode == 1) {
                userInfo.edit().putInt("values", 2).apply();
            } else if (selectmode == 2) {
                userInfo.edit().putInt("values", 1).apply();
            }
            slidercurrent();//实现模式的变换
            initcurrent();//遥控器滑杆归为中位
        }
    }

    class FilesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Expanding shows both buttons and slides the SD button up from the shared position by
            // a tenth of the screen height, about 108 px at 1080 px; collapsing hides both without
            // animation.
            if (!expandbool) {
                AnimatorSet animsetsd = modelAnimator(sdbtn, "translationX", 0, 0, "translationY", 0f, (-screenHeight * 0.1), 200);
                AnimatorSet animsetphone = modelAnimator(phonebtn, "translationX", 0, 0, "translationY", 0f, 0f, 200);
                sdbtn.setVisibility(View.VISIBLE);
                phonebtn.setVisibility(View.VISIBLE);
                animsetsd.start();
                animsetphone.start();
                files.setImageResource(R.drawable.file720_press);
                expandbool = true;
            } else {
                sdbtn.setVisibility(View.GONE);
                phonebtn.setVisibility(View.GONE);
                files.setImageResource(R.drawable.file720_off);
                expandbool = false;
            }
        }
    }
}
