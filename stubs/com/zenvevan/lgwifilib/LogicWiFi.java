/*
 * Stand-in for the drone camera board's SDK (a device that can't be had here). It plays the board
 * inside the app: StartPlay connects to a simulated board that sends a live grey YUV picture, the
 * control packets are kept, photos and recordings are written as files, and the board's SD card is
 * the folder SdCarDir on this machine (online while it exists). Callbacks to Interface come on the
 * main looper. Only the members the app calls are here.
 */
package com.zenvevan.lgwifilib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogicWiFi {

    public interface LogicWiFiInterface {
        void CallbackConnectState(int status);

        void CallbackParameters(lgRecvInFo[] RecvInFoArray);

        void CallbackStream(lgFrameInFo InFo, byte[] FrameBuf);

        void CallbackCapturePhoto(String path);

        void CallbackH264Stream(lgH264StreamInFo InFo, byte[] Data);

        void CallbackBroadcastInFo(lgBroadcastInFo bInFo);

        void CallbackSdCarDlState(lgSdCarDlState ScdlStatus);

        void CallbackSdCarFileInFo(lgSdCarFileInFo FileNodeArray);

        void CallbackSdCarState(lgSdCarStatusInFo SCSInFo);

        void CallbackSdCarBasicInFo(lgSdCarBasicInFo InFo);
    }

    public static class lgFrameInFo {
        public int StreamFormat;
        public boolean IsRtStream;
        public int Width;
        public int Height;
    }

    public static class lgH264StreamInFo {
    }

    public static class lgBroadcastInFo {
    }

    public static class lgSdCarStatusInFo {
    }

    public static class lgSdCarBasicInFo {
        public byte IsOnLine;
        public int PicCount;
        public int RecCount;
    }

    public static class lgSdCarFileNode {
        public String FileName;
        public int FileType;
    }

    public static class lgSdCarFileInFo {
        public lgSdCarFileNode[] NodeList;
        public int AllCount;
        public int Even;
    }

    public static class lgSdCarDlState {
        public String FileName;
        public int FileType;
        public int Even;
        public long RecvSize;
        public long FileSize;
    }

    public class lgRecvInFo {
        public int KId;
        public byte[] Value;

        public lgRecvInFo(int kId, byte[] value) {
            KId = kId;
            Value = value;
        }
    }

    private static final int WIFI_CHANNEL_KID = 0x21;
    private static final int WIDTH = 160, HEIGHT = 120, FRAME_MS = 100, CHUNK = 8192, CHUNK_MS = 20;
    private static final LogicWiFi INSTANCE = new LogicWiFi();

    public int ConnetTimeOut, RecvTimeOutMs, DecodeType, ListBufferType, ListCount;
    public int AudioPlay, AudioRecType, AudioPushType;
    public volatile boolean EnableSendData;
    public boolean AudioCapture, AutoGetPriv, EableFlyDbugData;
    public volatile LogicWiFiInterface Interface;
    public String SdPhotoDlPath, SdRecordDlPath;

    /** The simulated board's card. */
    public File SdCarDir = new File(System.getProperty("java.io.tmpdir"), "lgwifi-sdcard");
    /** The last control packet the board received. */
    public volatile byte[] CtrlData;
    /** The board's WiFi channel, set through SetParameters. */
    public int WiFiChannel = 1;

    private volatile boolean connected;
    private int frameNo;
    private byte[] frame = frame(0);
    private ByteArrayOutputStream record, sdRecord;
    private String recordPath, sdRecordExt = "mp4";
    private long recordStart;
    private Handler main;
    private final Set<String> downloading = new HashSet<>();

    public static LogicWiFi getInstance() {
        return INSTANCE;
    }

    private final Runnable stream = new Runnable() {
        @Override
        public void run() {
            if (!connected) {
                return;
            }
            frame = frame(++frameNo);
            if (record != null) {
                record.write(frame, 0, frame.length);
            }
            if (sdRecord != null) {
                sdRecord.write(frame, 0, frame.length);
            }
            lgFrameInFo info = new lgFrameInFo();
            info.StreamFormat = 0;
            info.IsRtStream = true;
            info.Width = WIDTH;
            info.Height = HEIGHT;
            LogicWiFiInterface target = Interface;
            if (target != null) {
                target.CallbackStream(info, frame);
            }
            main.postDelayed(this, FRAME_MS);
        }
    };

    public void StartPlay(int a, int b) {
        StopPlay();
        main = new Handler(Looper.getMainLooper());
        connected = true;
        main.post(stream);
    }

    public void StopPlay() {
        connected = false;
        downloading.clear();
        if (main != null) {
            main.removeCallbacks(stream);
        }
    }

    public int IsConnect() {
        return connected ? 1 : 0;
    }

    public int Protocol() {
        return 2;
    }

    public boolean IsCtrlPrivilege() {
        return connected;
    }

    public int BoardVersion() {
        return (1 << 16) | 2;
    }

    public void SendCtrlData(byte[] data, int len) {
        if (connected && EnableSendData) {
            CtrlData = Arrays.copyOf(data, len);
        }
    }

    public int getWiFiChannelKId() {
        return WIFI_CHANNEL_KID;
    }

    public int SetParameters(List<lgRecvInFo> list) {
        int applied = 0;
        for (lgRecvInFo info : list) {
            if (connected && info.KId == WIFI_CHANNEL_KID && info.Value.length == 1
                    && info.Value[0] >= 1 && info.Value[0] <= 13) {
                WiFiChannel = info.Value[0];
                applied++;
            }
        }
        return applied;
    }

    public void CapturePhoto(String path, int a, int b) {
        writeJpeg(frame, new File(path));
    }

    public int StartRecord(boolean audio, String path) {
        if (!connected || record != null) {
            return -1;
        }
        record = new ByteArrayOutputStream();
        recordPath = path;
        recordStart = SystemClock.uptimeMillis();
        return 0;
    }

    public void StopRecord() {
        if (record != null) {
            write(record.toByteArray(), new File(recordPath));
            record = null;
        }
    }

    public int RecordState() {
        return record != null ? 1 : 0;
    }

    public long RecordTimes() {
        return record != null ? SystemClock.uptimeMillis() - recordStart : 0;
    }

    public boolean SdOnLine() {
        return connected && SdCarDir.isDirectory();
    }

    public boolean BoardIsSupportSdCar() {
        return SdOnLine();
    }

    public void SdCarGeneralPhoto(int a) {
        if (SdOnLine()) {
            writeJpeg(frame, new File(SdCarDir, "IMG_" + SystemClock.uptimeMillis() + ".jpg"));
        }
    }

    public void SetSdCarFileFormat(int a, String ext) {
        sdRecordExt = ext;
    }

    public void StartSdCarRecord() {
        if (SdOnLine() && sdRecord == null) {
            sdRecord = new ByteArrayOutputStream();
        }
    }

    public void StopSdCarRecord() {
        if (sdRecord != null) {
            write(sdRecord.toByteArray(), new File(SdCarDir, "VID_" + SystemClock.uptimeMillis() + "." + sdRecordExt));
            sdRecord = null;
        }
    }

    public void GetSdCarBasicInfo() {
        final lgSdCarBasicInFo info = new lgSdCarBasicInFo();
        info.IsOnLine = (byte) (SdOnLine() ? 1 : 0);
        info.PicCount = cardFiles(0).size();
        info.RecCount = cardFiles(1).size();
        post(0, new Runnable() {
            @Override
            public void run() {
                Interface.CallbackSdCarBasicInFo(info);
            }
        });
    }

    /** type 0 lists the card's photos, 1 its recordings. */
    public void GetSdCarPathInfo(int type) {
        List<String> names = cardFiles(type);
        final lgSdCarFileInFo info = new lgSdCarFileInFo();
        info.NodeList = new lgSdCarFileNode[names.size()];
        for (int i = 0; i < names.size(); i++) {
            info.NodeList[i] = new lgSdCarFileNode();
            info.NodeList[i].FileName = names.get(i);
            info.NodeList[i].FileType = type == 0 ? 1 : 2;
        }
        info.AllCount = names.size();
        info.Even = 0;
        post(0, new Runnable() {
            @Override
            public void run() {
                Interface.CallbackSdCarFileInFo(info);
            }
        });
    }

    /**
     * Copies a card file into SdPhotoDlPath or SdRecordDlPath, a chunk every CHUNK_MS. A
     * request for a file that is already on its way is ignored.
     */
    public void SdCarFileDownloadStart(final String name) {
        if (!downloading.add(name)) {
            return;
        }
        final boolean photo = isPhoto(name);
        final File source = new File(SdCarDir, name);
        final File target = new File(photo ? SdPhotoDlPath : SdRecordDlPath, name);
        final int type = photo ? 1 : 3;
        final long size = source.length();
        final InputStream in;
        final OutputStream out;
        try {
            if (!SdOnLine() || !source.isFile()) {
                throw new IOException("no such file on the card: " + name);
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
        } catch (IOException e) {
            dlState(name, type, -1, 0, size);
            return;
        }
        dlState(name, type, 0, 0, size);
        post(CHUNK_MS, new Runnable() {
            long received;

            @Override
            public void run() {
                byte[] buf = new byte[CHUNK];
                try {
                    if (!downloading.contains(name)) {
                        // StopPlay ended the connection: the transfer is dropped.
                        in.close();
                        out.close();
                        target.delete();
                        return;
                    }
                    int n = in.read(buf);
                    if (n > 0) {
                        out.write(buf, 0, n);
                        received += n;
                    }
                    if (n > 0 && received < size) {
                        report(name, type, 1, received, size);
                        post(CHUNK_MS, this);
                        return;
                    }
                    in.close();
                    out.close();
                    report(name, type, 3, received, size);
                } catch (IOException e) {
                    report(name, type, -1, received, size);
                }
            }
        });
    }

    /** Writes the recording's first picture as name + ".jpg" into SdRecordDlPath. */
    public void SdCarRecordThumbnail(String name) {
        byte[] first = new byte[WIDTH * HEIGHT];
        try (InputStream in = new FileInputStream(new File(SdCarDir, name))) {
            in.read(first);
        } catch (IOException e) {
            dlState(name, 2, -1, 0, 0);
            return;
        }
        File thumb = new File(SdRecordDlPath, name + ".jpg");
        writeJpeg(first, thumb);
        dlState(name, 2, 3, thumb.length(), thumb.length());
    }

    public void DeleteSdCarFile(String name) {
        new File(SdCarDir, name).delete();
    }

    /** A grey picture of a frame's luminance plane. */
    static Bitmap grey(byte[] yuv, int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int y = yuv[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** A YUV 4:2:0 picture: a diagonal grey ramp that moves a little each frame. */
    private static byte[] frame(int n) {
        byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                yuv[y * WIDTH + x] = (byte) (x + y + n * 4);
            }
        }
        Arrays.fill(yuv, WIDTH * HEIGHT, yuv.length, (byte) 128);
        return yuv;
    }

    private void writeJpeg(byte[] yuv, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            grey(yuv, WIDTH, HEIGHT).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            android.util.Log.e("LogicWiFi", "cannot write " + file, e);
        }
    }

    private static void write(byte[] data, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            android.util.Log.e("LogicWiFi", "cannot write " + file, e);
        }
    }

    private static boolean isPhoto(String name) {
        return name.endsWith(".jpg") || name.endsWith(".png");
    }

    private List<String> cardFiles(int type) {
        List<String> names = new ArrayList<>();
        String[] all = SdOnLine() ? SdCarDir.list() : null;
        if (all != null) {
            Arrays.sort(all);
            for (String name : all) {
                if (isPhoto(name) == (type == 0)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private void dlState(final String name, final int type, final int even, final long recv, final long size) {
        post(0, new Runnable() {
            @Override
            public void run() {
                report(name, type, even, recv, size);
            }
        });
    }

    private void report(String name, int type, int even, long recv, long size) {
        // A thumbnail (type 2) leaves a download of the same recording running.
        if (type != 2 && (even < 0 || even == 3)) {
            downloading.remove(name);
        }
        lgSdCarDlState state = new lgSdCarDlState();
        state.FileName = name;
        state.FileType = type;
        state.Even = even;
        state.RecvSize = recv;
        state.FileSize = size;
        Interface.CallbackSdCarDlState(state);
    }

    private static void post(long delayMs, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }
}
