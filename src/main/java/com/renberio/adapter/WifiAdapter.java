/*
 * Lists Wi-Fi scan results by SSID. It keeps the caller's list itself rather than a copy, so later
 * edits to that list appear after notifyDataSetChanged. A tag holder caches each row's text view
 * so recycled rows are reused.
 */
package com.renberio.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renberio.symago.R;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
    private Context mContext;
    private List<ScanResult> wifiName;

    public WifiAdapter(Context context, List<ScanResult> name) {

        wifiName = name;
        this.mContext = context;

    }

    @Override
    public int getCount() {
        return wifiName.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiName.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wifi_list, null);
            viewholder.wifi_tv = convertView.findViewById(R.id.wifilv);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Appending "" makes a null SSID display as the text null.
        viewholder.wifi_tv.setText(wifiName.get(postion).SSID+"");
        return convertView;
    }

    private static class ViewHolder {
        TextView wifi_tv;
    }
}
