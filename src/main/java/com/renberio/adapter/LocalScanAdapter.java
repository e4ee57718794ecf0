/*
 * Backs a grid of scanned images, each with a check icon. The images sit in a static list that
 * every instance shares, and each adapter keeps its own list of selected row positions stored as
 * strings. getView shows a row's check icon only when its position string is selected and the
 * download flag is off. Every mutator ends with notifyDataSetChanged so the grid redraws.
 */
package com.renberio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renberio.bean.ScanImage;
import com.renberio.symago.MainActivity;
import com.renberio.symago.R;

import java.util.ArrayList;
import java.util.List;

public class LocalScanAdapter extends BaseAdapter {

    /**
     * Static, so all instances and any class reading LocalScanAdapter.picList see the same images.
     * The constructor does not reset it.
     */
    public static List<ScanImage> picList = new ArrayList<>();
    /**
     * Selected rows are held as decimal strings such as "3". getView tests position + "", so
     * callers must add positions in that same form.
     */
    private List<String> picNumber = new ArrayList<>();
    private LayoutInflater inflater;

    private int screenHeight = MainActivity.height;

    public LocalScanAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return picList.size();
    }

    @Override
    public String getItem(int position) {
        return picList.get(position).getFileName();
    }
    
    public ScanImage getItemL(int position) {
        return picList.get(position);
    }

    public void addNumber(String position) {
        picNumber.add(position);
        notifyDataSetChanged();
    }
    public void addPhoto(ScanImage LoadVideo) {
        picList.add(LoadVideo);
        notifyDataSetChanged();
    }
    /**
     * The String argument selects remove(Object), so this drops the first matching entry rather
     * than treating the value as an index.
     */
    public void delNumber(String position) {
        picNumber.remove(position);
        notifyDataSetChanged();
    }
    public void clear() {
        picNumber.removeAll(picNumber);
        notifyDataSetChanged();
    }
    /**
     * Rows are matched through ScanImage equality. The selection is emptied afterwards because the
     * remaining rows move to new positions.
     */
    public void deletePhoto(List<ScanImage> loadimgLs) {
        for(ScanImage img: loadimgLs){
            if(picList.contains(img)){
                picList.remove(img);
            }
        }
        picNumber.removeAll(picNumber);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * When true, getView hides every check icon, whatever the selection holds.
     */
    public boolean isDownloadStatus = false;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.imagelayout, null);
            viewHolder.image1 = convertView.findViewById(R.id.snapshot_image);
            viewHolder.image2 = convertView.findViewById(R.id.check_image);
            // The height is set once, when the row is inflated: half of 65% of the screen height
            // minus 1/30 of 60% of it. For a 1920-pixel screen that is (1248 - 38.4) / 2 = 604.8,
            // cast to 604.
            viewHolder.image1
                    .getLayoutParams().height = (int) ((screenHeight * 0.65 - screenHeight * 0.6
                    / 30.0) / 2.0);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.image1.setImageBitmap(picList.get(position).getBitmap());
        viewHolder.image2.setImageResource(R.drawable.selecticon);
        if (picNumber.contains(position + "")) {
            viewHolder.image2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image2.setVisibility(View.GONE);
        }
        if(isDownloadStatus)
        {
            viewHolder.image2.setVisibility(View.GONE);
        }
        return convertView;
    }



    public static class ViewHolder {
        public ImageView image1;
        public ImageView image2;
    }

}
