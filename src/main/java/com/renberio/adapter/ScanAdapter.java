/*
 * Drives a grid of scanned files, each cell showing a thumbnail, the file name, download progress
 * and a selection icon. The files sit in a static list that is de-duplicated by file name on add,
 * and selected rows are kept as position strings. getView reads each file's load mode (1 not
 * downloaded, 2 downloading, 3 done) to choose which overlays to show. cancelFiles puts the
 * selected files back to mode 1. Every change ends with notifyDataSetChanged.
 */
package com.renberio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.renberio.bean.ScanImage;
import com.renberio.symago.FilesActivity;
import com.renberio.symago.MainActivity;
import com.renberio.symago.MyApplication;
import com.renberio.symago.R;

import java.util.ArrayList;
import java.util.List;

public class ScanAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public static List<ScanImage> picList = new ArrayList<>();
    private List<String> picNumber = new ArrayList<>();
    private int screenHeight = MainActivity.height;

    public ScanAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        // The list is static, so creating an adapter also empties it for every other reader of
        // ScanAdapter.picList.
        picList.clear();
        picNumber.clear();
    }

    /**
     * Returns without adding when a file with an equal name is already listed, so reporting the
     * same file twice does not duplicate its row.
     */
    public void addFiles(ScanImage scanImage) {
        for (int i = 0; i < picList.size(); i++) {
            if(picList.get(i).getFileName().equals(scanImage.getFileName())){
                return;
            }
        }
        picList.add(scanImage);
        notifyDataSetChanged();
    }

    public void refreshadapter(){
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picList == null ? 0 : picList.size();
    }

    @Override
    public ScanImage getItem(int position) {
        return picList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addNumber(String position) {
        picNumber.add(position);
        notifyDataSetChanged();
    }

    /**
     * The String argument selects remove(Object), so this removes the entry rather than an index.
     */
    public void delNumber(String position) {
        picNumber.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        picNumber.clear();
        notifyDataSetChanged();
    }

    /**
     * The selection is cleared after removal because the positions of the remaining rows shift.
     */
    public void deleteFiles(List<ScanImage> loadimg) {
        for (ScanImage delLoadimg : loadimg) {
            if (picList.contains(delLoadimg)) {
                picList.remove(delLoadimg);
            }
        }
        picNumber.clear();
        notifyDataSetChanged();
    }

    public void deleteFile(ScanImage loadimg) {
        if (picList.contains(loadimg)) {
            picList.remove(loadimg);
        }
        picNumber.clear();
        notifyDataSetChanged();
    }

    /**
     * 取消所选文件的下载，将其状态置为1
     */
    public void cancelFiles(){
        // Each selected string must parse as an int and be a valid index into picList, otherwise
        // parseInt or get throws. Nothing is cleared or redrawn when no row is selected.
        if(picNumber != null && picNumber.size() > 0){
            for(String num : picNumber){
                int index = Integer.parseInt(num);
                picList.get(index).setLoadmode(1);
            }
            picNumber.clear();
            notifyDataSetChanged();
        }
    }
    public boolean isDownloadStatus=false;

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanHolder scanHolder = null;
        if (convertView == null) {
            scanHolder = new ScanHolder();
            convertView = inflater.inflate(R.layout.activity_sdscangrid, null);
            scanHolder.bgimg = convertView.findViewById(R.id.scan_bgimage);
            scanHolder.bottomlayout = convertView.findViewById(R.id.scan_bottom_layout);
            scanHolder.bottomimg = convertView.findViewById(R.id.sd_bottom_img);
            scanHolder.bottompro = convertView.findViewById(R.id.sd_bottom_progress);
            scanHolder.downcompleted = convertView.findViewById(R.id.sd_completed);
            scanHolder.selecticon = convertView.findViewById(R.id.sd_selecticon);
            scanHolder.filename = convertView.findViewById(R.id.sd_filesname);
            convertView.setTag(scanHolder);
        } else {
            scanHolder = (ScanHolder) convertView.getTag();
        }
        //屏幕高度的65%减去间距
        double height = screenHeight*0.65 - (screenHeight*0.6)/30;
        // These sizes are recomputed on every bind. For a 1920-pixel screen the height is 1248 -
        // 38.4 = 1209.6, so the thumbnail gets 604 pixels and the bottom bar 1209.6 / 12 = 100.8,
        // cast to 100.
        scanHolder.bgimg.getLayoutParams().height = (int) (height/2);
        scanHolder.bottomlayout.getLayoutParams().height = (int) (height/2/6);

        final ScanImage imageBean = getItem(position);
        String imageUrl = ImageDownloader.Scheme.FILE.wrap(imageBean.getPhotoPath());
        FilesActivity.imageLoader.displayImage(imageUrl, scanHolder.bgimg,
                MyApplication.defaultOptions);
        // Modes other than 1, 2 and 3 match no branch, so a recycled cell keeps the overlays it
        // showed for its previous row.
        if (imageBean.getLoadmode() == 3) {//下载完成
            scanHolder.downcompleted.setVisibility(View.VISIBLE);
            scanHolder.bottomimg.setVisibility(View.GONE);
            scanHolder.bottompro.setVisibility(View.VISIBLE);
            scanHolder.downcompleted.setText("100%");
            scanHolder.bottompro.setProgress(100);
            if (picNumber.contains("" + position)) {//选中状态
                scanHolder.selecticon.setVisibility(View.VISIBLE);
            } else {
                scanHolder.selecticon.setVisibility(View.GONE);
            }
        } else if (imageBean.getLoadmode() == 1) {//未下载
            scanHolder.bottomimg.setVisibility(View.GONE);
            scanHolder.bottompro.setVisibility(View.VISIBLE);
            scanHolder.downcompleted.setVisibility(View.GONE);
            scanHolder.selecticon.setVisibility(View.GONE);
            scanHolder.bottompro.setProgress(0);
            if (picNumber.contains(position + "")) {//选中状态
                scanHolder.selecticon.setVisibility(View.VISIBLE);
            } else {
                scanHolder.selecticon.setVisibility(View.GONE);
            }

        } else if (imageBean.getLoadmode() == 2) {//下载中
            // While a file downloads, its selection icon is forced visible whatever picNumber
            // holds, and the percentage text mirrors the progress bar.
            scanHolder.bottomimg.setVisibility(View.GONE);
            scanHolder.bottompro.setVisibility(View.VISIBLE);
            scanHolder.downcompleted.setVisibility(View.VISIBLE);
            scanHolder.selecticon.setVisibility(View.VISIBLE);
            scanHolder.bottompro.setProgress(imageBean.getLoadProgress());
            scanHolder.downcompleted.setText(imageBean.getLoadProgress()+"%");
        }
        scanHolder.filename.setText(imageBean.getFileName());

        // In download mode the icon is hidden and the row is dropped from the selection. Through
        // delNumber this also triggers another redraw.
        if(isDownloadStatus){
            scanHolder.selecticon.setVisibility(View.GONE);
            delNumber(position+"");

        }
        return convertView;
    }

    /**
     * Caches the child views of one grid cell. It is stored as the view's tag so that recycled
     * cells skip findViewById.
     */
    public static class ScanHolder {
        public ImageView bgimg;
        public RelativeLayout bottomlayout;
        public TextView downcompleted;
        public ImageView bottomimg;
        public ProgressBar bottompro;
        public ImageView selecticon;
        public TextView filename;
    }
}
