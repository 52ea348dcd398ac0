package com.milador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milador.R;
import com.milador.bean.PlaceHistoryBean;
import com.milador.custom.MyTextView;

import java.util.List;

/**
 * Rows of places (search history, destinations picked so far, saved places): the short address
 * line above the full one. The list is read live, so the host adds to it and calls
 * notifyDataSetChanged.
 */
public class PlaceListAdapter extends BaseAdapter {
    private Context mContext;
    private List<PlaceHistoryBean> placeList;

    public PlaceListAdapter(Context context, List<PlaceHistoryBean> placeList) {
        this.mContext = context;
        this.placeList = placeList;
    }

    @Override
    public int getCount() {
        return placeList == null ? 0 : placeList.size();
    }

    @Override
    public Object getItem(int position) {
        return placeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_place_list_item, parent, false);
            holder = new ViewHolder();
            holder.tvAddressLine1 = (MyTextView) convertView.findViewById(R.id.tvPlaceAddressLine1);
            holder.tvAddressLine2 = (MyTextView) convertView.findViewById(R.id.tvPlaceAddressLine2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlaceHistoryBean place = placeList.get(position);
        holder.tvAddressLine1.setText(place.getAddressLine1());
        holder.tvAddressLine2.setText(place.getAddressLine2());
        // A place without a second line shows its first line only.
        holder.tvAddressLine2.setVisibility(place.getAddressLine2() == null || place.getAddressLine2().length() == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private class ViewHolder {
        MyTextView tvAddressLine1, tvAddressLine2;
    }
}
